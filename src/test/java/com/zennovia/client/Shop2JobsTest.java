package com.zennovia.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.linearlistview.LinearListView;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.zennovia.client.shopping.view.AddressActivity;
import com.zennovia.client.shopping.view.BillActivity;
import com.zennovia.client.shopping.view.LivingRecommendFragment;
import com.zennovia.client.shopping.view.LogisticsInformationActivity;
import com.zennovia.client.shopping.view.OrderActivity;
import com.zennovia.client.shopping.view.OrderListActivity;
import com.zennovia.client.shopping.view.ProductConsultationActivity;
import com.zennovia.client.shopping.view.ProductDetailActivity;
import com.zennovia.client.shopping.view.RefundActivity;
import com.zennovia.client.shopping.view.ShoppingCartActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.activity.ShoppingWebActivity;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.view.MyFragmentTabHost;
import com.zennovia.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.zennovia.client.ShopJobsTest.cartRow;
import static com.zennovia.client.ShopJobsTest.click;
import static com.zennovia.client.ShopJobsTest.find;
import static com.zennovia.client.ShopJobsTest.modelDialog;
import static com.zennovia.client.ShopJobsTest.pick;
import static com.zennovia.client.ShopJobsTest.signIn;
import static com.zennovia.client.ShopJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Orders and after: bill, Ping++, order list and order, delivery, refund, address, questions. */
@RunWith(RobolectricTestRunner.class)
public class Shop2JobsTest {
    private Store store;
    /**
     * The signed-in user's id, set at the start of each test that signs in; order() reads it, so
     * signIn must run before any order is made.
     */
    private String uid;

    @Before
    public void server() {
        store = AppRun.server().store;
        // Only these six tables are emptied, so rows left by an earlier test cannot appear in
        // lists or satisfy a find; the other tables keep their rows.
        for (String t : new String[]{"cart", "orders", "charges", "refunds", "addresses", "consultations"}) store.table(t).clear();
    }

    @After
    public void settle() {
        // Puts Ping++'s answer back to "cancel", so the "success" that one test sets does not
        // carry into the next; the idle then runs whatever work the last screen left queued.
        Pingpp.setTestResult("cancel");
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // Buy at once: the cushion, 米白/45cm, bought from its page: an unpaid order and its bill.
    @Test
    public void buyAtOnceOpensTheBill() throws Exception {
        uid = signIn();
        ProductDetailActivity detail = product("https://shop.example/#/proInfo/1");
        click(detail, R.id.activity_product_detail_buy_textView);
        Dialog dialog = modelDialog();
        // Option 0 of group 0 and option 0 of group 1 make model id "0-0", the id the stored item
        // shows below.
        pick(dialog, 0, 0);
        pick(dialog, 1, 0);
        click(dialog, R.id.dialog_select_product_standard_sure_textView);
        BillActivity bill = bill(detail);
        Map<String, Object> order = store.find("orders", "uid", uid);
        assertEquals("unpaid", order.get("state"));
        // The order's items are compared as exact JSON, so key order and value types count: ids as
        // strings, count as a number.
        assertEquals("[{\"productId\":\"1\",\"modelId\":\"0-0\",\"count\":1}]", JSON.toJSONString(order.get("items")));
        assertEquals("￥89.0", text(bill, R.id.title_bar_price_tx));
        // No address was ever saved for this user, so the bill shows its empty-address row.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.bill_address_empty_view).getVisibility());
    }

    // Check out the cart: both rows ticked and checked out: one order of both, and the cart is empty.
    @Test
    public void checkOutTheCart() {
        uid = signIn();
        // Two rows are written straight into the user's cart; ticked together they sum to 263.0 in
        // the bottom bar.
        cartRow(store, uid, "1", "1", "0-1", 2);
        cartRow(store, uid, "3", "2", "1", 1);
        ShoppingCartActivity cart = AppRun.open(myLivingRow(R.id.activity_living_shopping_view));
        List<View> rows = new ArrayList<>();
        // cartRows refills rows on every poll, so after the wait the list holds the two product
        // views the test then ticks.
        AppRun.until(() -> cartRows(cart, rows).size() == 2);
        rows.get(0).performClick();
        rows.get(1).performClick();
        // The sum updates only after both ticks have been handled, so the charge button is pressed
        // after this wait.
        AppRun.until(() -> "263.0".equals(text(cart, R.id.activity_shopping_cart_bottom_title_sum_money_textView)));
        click(cart, R.id.activity_shopping_cart_bottom_charge_textView);
        BillActivity bill = bill(cart);
        assertEquals("￥263.0", text(bill, R.id.title_bar_price_tx));
        assertEquals(2, ((List<?>) store.find("orders", "uid", uid).get("items")).size());
        // Checking out moves both rows into one order and leaves the cart table empty.
        assertTrue(store.table("cart").isEmpty());
    }

    // The bill gets an address (picked region -> freight), a remark and points; paying asks the store for a charge
    // and opens Ping++, whose stand-in answers "cancel": the order page opens, the order is still unpaid.
    @Test
    public void confirmTheBillAndStartPayment() throws Exception {
        uid = signIn();
        // 300 points for the user, so the bill starts at "剩余300积分" and points can be applied to
        // the product.
        store.find("users", "uid", uid).put("credit", 300);
        ProductDetailActivity detail = product("https://shop.example/#/proInfo/2");
        click(detail, R.id.activity_product_detail_buy_textView);
        Dialog dialog = modelDialog();
        pick(dialog, 0, 0);
        click(dialog, R.id.dialog_select_product_standard_sure_textView);
        BillActivity bill = bill(detail);
        assertEquals("剩余300积分", text(bill, R.id.bill_credit_tx));

        click(bill, R.id.bill_address_empty_view);
        // The intent is kept so that back can return AddressActivity's result against the request
        // that started it.
        Intent toAddress = AppRun.nextStarted(bill);
        AddressActivity address = AppRun.open(toAddress);
        fillAddress(address, "林小满", "13800001111", "桂溪路8号", "四川省", "成都市", "武侯区");
        click(address, R.id.title_bar_right_tx);
        AppRun.until(address::isFinishing);
        back(bill, toAddress, address);
        assertEquals("林小满", text(bill, R.id.bill_address_name_tx));
        assertEquals("四川省成都市武侯区桂溪路8号", text(bill, R.id.bill_address_tx));
        assertEquals("￥12.0", text(bill, R.id.bill_freight_textView));
        // The freight for 四川省 is 12.0; with the cup's 68.0 (the price order() records for product
        // 2 model 0), the total is 80.0.
        assertEquals("￥80.0", text(bill, R.id.title_bar_price_tx));

        LinearListView products = bill.findViewById(R.id.bill_product_list);
        // Applying the product's points takes 100 of them and 1.0 off the price: 300 → 200 points
        // and 80.0 → 79.0.
        products.getChildAt(0).findViewById(R.id.adapter_bill_product_credit_select_img).performClick();
        assertEquals("剩余200积分", text(bill, R.id.bill_credit_tx));
        assertEquals("￥79.0", text(bill, R.id.title_bar_price_tx));
        ((EditText) bill.findViewById(R.id.bill_remark_edit_edit)).setText("请周末送达");

        click(bill, R.id.title_bar_right_tx);
        assertEquals("￥79.0", text(ShadowDialog.getLatestDialog(), R.id.dialog_pay_price_tx));
        click(ShadowDialog.getLatestDialog(), R.id.dialog_pay_btn);
        Intent pay = payScreen(bill);
        // The charge amount is in cents, so 79.0 becomes 7900; the channel is alipay because no
        // other pay button was chosen.
        JSONObject charge = JSON.parseObject(pay.getStringExtra(PaymentActivity.EXTRA_CHARGE));
        assertEquals(7900, charge.getIntValue("amount"));
        assertEquals("alipay", charge.getString("channel"));
        Map<String, Object> order = store.find("orders", "uid", uid);
        assertEquals("请周末送达", order.get("memo"));
        // The remark and the one applied points entry are saved on the order when the charge is
        // asked for.
        assertEquals(1, ((List<?>) order.get("creditCut")).size());

        // Once Ping++ has answered, the bill starts the order page and finishes itself.
        Intent toOrder = AppRun.nextStarted(bill);
        assertTrue(bill.isFinishing());
        OrderActivity page = AppRun.open(toOrder);
        // With the "cancel" answer the order page shows the unpaid status and keeps its pay
        // button, and the store's order keeps paytime 0.
        AppRun.until(() -> "待付款".equals(text(page, R.id.order_status_tx)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_bar_right_tx).getVisibility());
        assertEquals("unpaid", order.get("state"));
        assertEquals(0L, order.get("paytime"));
    }

    // An unpaid order paid from its row in the list with WeChat: a charge is made, Ping++ answers unpaid, and the
    // order, as the list opened again shows it and as the store holds it, stays unpaid.
    @Test
    public void payForAnOrderLeavesItUnpaid() {
        uid = signIn();
        // An unpaid order made now, so it is still within the time in which a charge is allowed.
        Map<String, Object> order = order("unpaid", now());
        OrderListActivity list = AppRun.open(myLivingRow(R.id.activity_living_order_view));
        View row = orderRows(list).get(0);
        assertEquals("待付款", text(row, R.id.adapter_order_list_status_textView));
        row.findViewById(R.id.adapter_order_list_pay_textView).performClick();
        Dialog payDialog = ShadowDialog.getLatestDialog();
        // 113.0 is the notebook's 45.0 plus the cup's 68.0, with no freight to 上海.
        assertEquals("￥113.0", text(payDialog, R.id.dialog_pay_price_tx));
        payDialog.findViewById(R.id.dialog_pay_chatpay_rb).performClick();
        click(payDialog, R.id.dialog_pay_btn);
        Intent pay = payScreen(list);
        assertEquals("wx", JSON.parseObject(pay.getStringExtra(PaymentActivity.EXTRA_CHARGE)).getString("channel"));
        // The stored charge is 113.0 in cents, found by the order's id.
        assertEquals(11300L, ((Number) store.find("charges", "orderNo", order.get("orderId")).get("amount")).longValue());
        assertEquals("unpaid", order.get("state"));
        // A fresh list is opened from the Living tab, so its rows come from the store again, not
        // from the first list.
        OrderListActivity fresh = AppRun.open(myLivingRow(R.id.activity_living_order_view));
        assertEquals("待付款", text(orderRows(fresh).get(0), R.id.adapter_order_list_status_textView));
        assertEquals(View.VISIBLE, orderRows(fresh).get(0).findViewById(R.id.adapter_order_list_pay_textView).getVisibility());
    }

    // The list shows both orders, newest first; a product row opens that order with its address, times and actions.
    @Test
    public void theOrderListAndOneOrder() {
        uid = signIn();
        order("unpaid", now());
        // The sent order is inserted after the unpaid one.
        Map<String, Object> sent = sentOrder();
        OrderListActivity list = AppRun.open(myLivingRow(R.id.activity_living_order_view));
        List<View> rows = orderRows(list);
        assertEquals(2, rows.size());
        // The sent order, inserted second, is the first row; only the unpaid row keeps its pay
        // button.
        assertEquals("已发货", text(rows.get(0), R.id.adapter_order_list_status_textView));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.adapter_order_list_pay_textView).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.adapter_order_list_pay_textView).getVisibility());
        ((LinearListView) rows.get(0).findViewById(R.id.adapter_order_list_content_listView)).getChildAt(0).performClick();
        OrderActivity page = AppRun.open(AppRun.nextStarted(list));
        AppRun.until(() -> "已发货".equals(text(page, R.id.order_status_tx)));
        assertEquals(String.valueOf(sent.get("orderId")), text(page, R.id.order_number_tx));
        // The address line joins prov, city, district and desc of the stored addressInfo.
        assertEquals("上海市上海市徐汇区漕溪路1号", text(page, R.id.order_address_tx));
        assertEquals("SF1234567", text(page, R.id.order_logistics_number_tx));
        assertEquals("￥113.0", text(page, R.id.order_total_price_tx));
        assertEquals(View.VISIBLE, page.findViewById(R.id.order_pay_time_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.title_bar_right_tx).getVisibility());
        // A sent order shows its pay time and the refund action, and has no pay button in the
        // title bar.
        assertEquals(View.VISIBLE, page.findViewById(R.id.order_refund_tx).getVisibility());
    }

    // The sent order's delivery page names the parcel and its steps; its product link opens the product.
    @Test
    public void trackADelivery() throws Exception {
        uid = signIn();
        Map<String, Object> sent = sentOrder();
        OrderActivity page = orderPage(sent);
        click(page, R.id.order_logistics_check_textView);
        LogisticsInformationActivity track = AppRun.open(AppRun.nextStarted(page));
        WebView web = track.findViewById(R.id.activity_logistic_information_content_webView);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // The tracking page URL is built from the order id.
        assertEquals("https://store.app.example/order/" + sent.get("orderId") + "/logistic", url);
        // The same URL is fetched here through java.net.URL to check the page's text: the company,
        // the number and one of the steps.
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("顺丰速运 SF1234567") && html.contains("已到达成都转运中心"));
        // Calling the web client's shouldOverrideUrlLoading stands in for a tap on the page's
        // product link; the app answers by starting ProductDetailActivity with id "1".
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zennovia://shop/info/1");
        Intent product = AppRun.nextStarted(track);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1", product.getStringExtra("extra_id"));
    }

    // A refund asked for a sent order: the store holds it, the order page shows "退款中" and drops the button.
    @Test
    public void requestARefund() {
        uid = signIn();
        Map<String, Object> sent = sentOrder();
        OrderActivity page = orderPage(sent);
        click(page, R.id.order_refund_tx);
        // The intent is kept so that back can hand the refund screen's result to the order page.
        Intent toRefund = AppRun.nextStarted(page);
        RefundActivity refund = AppRun.open(toRefund);
        ((EditText) refund.findViewById(R.id.refund_reason_et)).setText("杯子有裂纹");
        ((EditText) refund.findViewById(R.id.refund_amount_et)).setText("60");
        click(refund, R.id.title_bar_right_tx);
        AppRun.until(refund::isFinishing);
        Map<String, Object> row = store.find("refunds", "uid", uid);
        assertEquals("杯子有裂纹", row.get("refundReason"));
        // The amount typed as "60" is held as the number 60.0.
        assertEquals(60.0, row.get("refundAmount"));
        // sent is the row map that order() got back from store.insert and is read after the app's
        // request, so it shows the state the server set.
        assertEquals("refunding", sent.get("state"));
        // Handing the result back makes the order page show the refund status and hide the refund
        // button.
        back(page, toRefund, refund);
        assertEquals("退款中", text(page, R.id.order_status_tx));
        assertEquals(View.GONE, page.findViewById(R.id.order_refund_tx).getVisibility());
    }

    // My living -> address: a new address saved; opened again, it shows what the store now holds.
    @Test
    public void manageTheDeliveryAddress() {
        uid = signIn();
        AddressActivity address = AppRun.open(myLivingRow(R.id.activity_living_address_view));
        fillAddress(address, "周一", "13900002222", "文三路99号", "浙江省", "杭州市", "西湖区");
        click(address, R.id.title_bar_right_tx);
        AppRun.until(address::isFinishing);
        // The saved row carries the region names picked level by level, e.g. the district 西湖区.
        Map<String, Object> saved = store.find("addresses", "uid", uid);
        assertEquals("周一", saved.get("name"));
        assertEquals("西湖区", saved.get("district"));

        AddressActivity again = AppRun.open(myLivingRow(R.id.activity_living_address_view));
        AppRun.until(() -> "文三路99号".equals(text(again, R.id.address_info_et)));
        assertEquals("13900002222", text(again, R.id.address_phone_et));
        // The region row joins the three picked names without spaces.
        assertEquals("浙江省杭州市西湖区", text(again, R.id.address_info_select));
    }

    // The product page's "咨询" link -> its questions (none yet); a question asked is held and listed when opened again.
    @Test
    public void askAboutAProduct() throws Exception {
        uid = signIn();
        ProductDetailActivity detail = product("https://shop.example/#/proInfo/3");
        // The product page's URL has a #/proInfo/3 part; links reads the hrefs of that part of the
        // page, and the first one is the questions link.
        String link = links(Shadows.shadowOf(web(detail)).getLastLoadedUrl()).get(0);
        assertEquals("zennovia://shop/consultation/3", link);
        ProductConsultationActivity ask = AppRun.open(tap(detail, web(detail), link));
        // No question has been asked about product 3 yet, so the empty layout shows first.
        AppRun.until(() -> ask.findViewById(R.id.product_consultation_empty_layout).getVisibility() == View.VISIBLE);
        click(ask, R.id.product_consultation_question_btn);
        ((EditText) ask.findViewById(R.id.product_consultation_edit_tx)).setText("  A5的有横线吗？ ");
        click(ask, R.id.product_consultation_send_tx);
        AppRun.until(() -> "咨询提交成功,请等待客服处理".equals(ShadowToast.getTextOfLatestToast()));
        // The spaces around the typed question are trimmed before it is held.
        assertEquals("A5的有横线吗？", store.find("consultations", "uid", uid).get("problem"));
        ProductConsultationActivity again = AppRun.open(tap(detail, web(detail), link));
        ListView list = again.findViewById(R.id.product_consultation_list);
        // Waits for more than two items; item 0 is the header with the product's name and question
        // count, and item 1 is the question just asked.
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("牛皮笔记本", text(header, R.id.product_consultation_name_tx));
        assertEquals("1个咨询", text(header, R.id.product_consultation_count_tx));
        assertEquals("A5的有横线吗？", text(list.getAdapter().getView(1, null, list), R.id.adapter_consultation_problem_tx));
    }

    // The Living page's Taobao link opens the item through the Alibaba trade stand-in (the item's web page).
    @Test
    public void openATaobaoItem() throws Exception {
        MainActivity main = livingTab();
        WebView recommend = web(recommend(main));
        String item = "https://item.taobao.com/item.htm?id=520000001";
        // The recommend page's links are read from the page the web view loaded, and must include
        // the item's Taobao URL.
        assertTrue(links(Shadows.shadowOf(recommend).getLastLoadedUrl()).contains(item));
        Intent view = tap(main, recommend, item);
        // The Taobao link leaves the app as an ACTION_VIEW intent for the item's URL.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(item, view.getDataString());
    }

    // A zennovia://web/ link opens the shopping web screen on that host; its close button ends it.
    @Test
    public void openAShoppingWebPage() throws Exception {
        MainActivity main = livingTab();
        WebView recommend = web(recommend(main));
        assertTrue(links(Shadows.shadowOf(recommend).getLastLoadedUrl()).contains("zennovia://web/shop.example"));
        ShoppingWebActivity page = AppRun.open(tap(main, recommend, "zennovia://web/shop.example"));
        WebView web = page.findViewById(R.id.activity_product_detail_content_webView);
        assertEquals("https://shop.example", Shadows.shadowOf(web).getLastLoadedUrl());
        String html = new String(new URL("https://shop.example/").openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("<title>生活馆</title>"));
        click(page, R.id.activity_product_detail_close_view);
        assertTrue(page.isFinishing());
    }

    // ---- rules and error paths ----

    // The bill's pay button without an address only asks for one: no charge, no Ping++.
    @Test
    public void aBillWithoutAnAddressIsNotCharged() throws Exception {
        uid = signIn();
        ProductDetailActivity detail = product("https://shop.example/#/proInfo/3");
        click(detail, R.id.activity_product_detail_buy_textView);
        Dialog dialog = modelDialog();
        pick(dialog, 0, 1);
        click(dialog, R.id.dialog_select_product_standard_sure_textView);
        BillActivity bill = bill(detail);
        click(bill, R.id.title_bar_right_tx);
        // Pressing pay without an address only shows the toast: no charge row is written and
        // nothing is started.
        click(ShadowDialog.getLatestDialog(), R.id.dialog_pay_btn);
        assertEquals("请填写完整的地址信息", ShadowToast.getTextOfLatestToast());
        assertTrue(store.table("charges").isEmpty());
        assertNull(AppRun.nextStarted(bill));

        // the order so made, paid from the order list, asks for the address the same way
        ShadowToast.reset();
        OrderListActivity list = AppRun.open(myLivingRow(R.id.activity_living_order_view));
        orderRows(list).get(0).findViewById(R.id.adapter_order_list_pay_textView).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_pay_btn);
        assertEquals("请填写完整的地址信息", ShadowToast.getTextOfLatestToast());
        // The order list's pay path makes the same address check before any charge.
        assertTrue(store.table("charges").isEmpty());
    }

    // An order past its 30 minutes gets no charge from the store: "订单生成失败", Ping++ is not opened.
    @Test
    public void anExpiredOrderGetsNoCharge() {
        uid = signIn();
        // An hour old, so past the 30 minutes for which the store still makes a charge.
        Map<String, Object> old = order("unpaid", now() - 3600);
        OrderActivity page = orderPage(old);
        click(page, R.id.title_bar_right_tx);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_pay_btn);
        AppRun.until(() -> "订单生成失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.table("charges").isEmpty());
        // No charge means Ping++'s screen is never started.
        assertNull(AppRun.nextStarted(page));
    }

    // Only Ping++'s "success" (set by this test's own call) marks a listed order paid, on the phone only: the store
    // still holds it unpaid, and the list opened again says so.
    @Test
    public void onlyASuccessfulPaymentMarksTheRow() {
        uid = signIn();
        Map<String, Object> order = order("unpaid", now());
        OrderListActivity list = AppRun.open(myLivingRow(R.id.activity_living_order_view));
        orderRows(list).get(0).findViewById(R.id.adapter_order_list_pay_textView).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_pay_btn);
        // Set after the pay button and before payScreen opens Ping++'s screen, which gives this
        // answer; settle restores "cancel" afterwards.
        Pingpp.setTestResult("success");
        payScreen(list);
        // The row's label changes on the phone only; the store is untouched, and a fresh list
        // shows the unpaid label again.
        AppRun.until(() -> "支付完成".equals(text(orderRows(list).get(0), R.id.adapter_order_list_status_textView)));
        assertEquals("unpaid", order.get("state"));
        OrderListActivity fresh = AppRun.open(myLivingRow(R.id.activity_living_order_view));
        assertEquals("待付款", text(orderRows(fresh).get(0), R.id.adapter_order_list_status_textView));
    }

    // A cart row above the stock is refused when ordered; the store's message is shown and no order is made.
    @Test
    public void orderingMoreThanTheStockIsRefused() {
        uid = signIn();
        // A count of 9 for model "0-0" is more than the store has in stock.
        cartRow(store, uid, "1", "1", "0-0", 9);
        ShoppingCartActivity cart = AppRun.open(myLivingRow(R.id.activity_living_shopping_view));
        List<View> rows = new ArrayList<>();
        AppRun.until(() -> cartRows(cart, rows).size() == 1);
        rows.get(0).performClick();
        click(cart, R.id.activity_shopping_cart_bottom_charge_textView);
        AppRun.until(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.table("orders").isEmpty());
        // The refusal leaves no order and starts no bill.
        assertNull(AppRun.nextStarted(cart));
    }

    // An empty refund field only warns; an amount that is no number is refused by the store and the page stays.
    @Test
    public void aRefundNeedsAReasonAndAnAmount() {
        uid = signIn();
        Map<String, Object> sent = sentOrder();
        OrderActivity page = orderPage(sent);
        click(page, R.id.order_refund_tx);
        RefundActivity refund = AppRun.open(AppRun.nextStarted(page));
        ((EditText) refund.findViewById(R.id.refund_amount_et)).setText("60");
        // An amount without a reason gets only the local warning, and nothing is sent.
        click(refund, R.id.title_bar_right_tx);
        assertEquals("请填写的完整的信息", ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.refund_reason_et)).setText("不想要了");
        ((EditText) refund.findViewById(R.id.refund_amount_et)).setText("六十");
        // With both fields filled, the non-numeric amount is sent, and the store refuses it.
        click(refund, R.id.title_bar_right_tx);
        AppRun.until(() -> "申请退款失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refund.isFinishing());
        // The refusal leaves the order sent and the refund screen open.
        assertEquals("sent", sent.get("state"));
        assertTrue(store.table("refunds").isEmpty());
    }

    // A phone number that is no phone number is refused by the store; an empty name sends nothing.
    @Test
    public void aBadAddressIsNotSaved() {
        uid = signIn();
        AddressActivity address = AppRun.open(myLivingRow(R.id.activity_living_address_view));
        // The empty name stops the save locally, so the bad phone number is not yet sent.
        fillAddress(address, "", "12345", "文三路99号", "浙江省", "杭州市", "西湖区");
        click(address, R.id.title_bar_right_tx);
        assertFalse(address.isFinishing());
        ((EditText) address.findViewById(R.id.address_name_et)).setText("周一");
        click(address, R.id.title_bar_right_tx);
        // With a name given, the request goes out and the store refuses the phone number "12345".
        AppRun.until(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(address.isFinishing());
        assertTrue(store.table("addresses").isEmpty());
    }

    // An empty question only warns; logged out, sending asks for a login first. Nothing is held.
    @Test
    public void anEmptyQuestionOrNoLoginSendsNothing() throws Exception {
        uid = signIn();
        ProductDetailActivity detail = product("https://shop.example/#/proInfo/2");
        ProductConsultationActivity ask = AppRun.open(tap(detail, web(detail), "zennovia://shop/consultation/2"));
        click(ask, R.id.product_consultation_question_btn);
        ((EditText) ask.findViewById(R.id.product_consultation_edit_tx)).setText("   ");
        // A question of spaces only counts as empty.
        click(ask, R.id.product_consultation_send_tx);
        assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());
        // Blanking the stored user info signs the app out without leaving the screen, so the next
        // send opens the login dialog.
        PreferenceUtils.putString("com.zennovia.client.userinfo", "");
        ((EditText) ask.findViewById(R.id.product_consultation_edit_tx)).setText("有现货吗");
        click(ask, R.id.product_consultation_send_tx);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fragment_login_btn) != null);
        assertTrue(store.table("consultations").isEmpty());
    }

    // A question the server fails to take says so, and stays in the box to send again.
    @Test
    public void aQuestionThatFailsToSendSaysSo() throws Exception {
        uid = signIn();
        ProductDetailActivity detail = product("https://shop.example/#/proInfo/2");
        ProductConsultationActivity ask = AppRun.open(tap(detail, web(detail), "zennovia://shop/consultation/2"));
        AppRun.until(() -> ask.findViewById(R.id.product_consultation_empty_layout).getVisibility() == View.VISIBLE);
        click(ask, R.id.product_consultation_question_btn);
        ((EditText) ask.findViewById(R.id.product_consultation_edit_tx)).setText("有现货吗");
        try (AutoCloseable down = AppRun.failing("/product/*/consultation")) {
            click(ask, R.id.product_consultation_send_tx);
            AppRun.until(() -> "咨询提交失败".equals(ShadowToast.getTextOfLatestToast()));
        }
        // A failed send leaves the typed question in the box.
        assertEquals("有现货吗", ((EditText) ask.findViewById(R.id.product_consultation_edit_tx)).getText().toString());
        assertTrue(store.table("consultations").isEmpty());
    }

    // ---- the user's path ----
    private MainActivity livingTab() {
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        // Tapping the Living radio button switches the main tabs; the recommend fragment appears
        // later, hence the wait.
        click(main, R.id.main_living_rb);
        AppRun.until(() -> recommend(main) != null);
        return main;
    }

    /** Living tab -> "my living" icon -> one of its rows. */
    private Intent myLivingRow(int row) {
        MainActivity main = livingTab();
        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        ViewGroup home = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
        // The my-living image view is looked for only among the direct children of the current tab
        // fragment's root view, and clicked when found.
        for (int i = 0; i < home.getChildCount(); i++) {
            if (home.getChildAt(i).getId() == R.id.fragment_living_my_life_imageView) home.getChildAt(i).performClick();
        }
        Activity my = AppRun.open(AppRun.nextStarted(main));
        click(my, row);
        // Returns the intent the row's screen started, without opening it, so callers decide when
        // to open it.
        return AppRun.nextStarted(my);
    }

    private ProductDetailActivity product(String link) {
        MainActivity main = livingTab();
        // The link is followed from the recommend page's web view and the started screen is
        // opened.
        return AppRun.open(tap(main, web(recommend(main)), link));
    }

    /** The order screen, as the list's product row opens it. */
    private OrderActivity orderPage(Map<String, Object> order) {
        OrderListActivity list = AppRun.open(myLivingRow(R.id.activity_living_order_view));
        for (View row : orderRows(list)) {
            ((LinearListView) row.findViewById(R.id.adapter_order_list_content_listView)).getChildAt(0).performClick();
            Intent i = AppRun.nextStarted(list);
            if (i.getStringExtra("orderId").equals(String.valueOf(order.get("orderId")))) {
                OrderActivity page = AppRun.open(i);
                // The order page fills in its number only after loading the order, so the page is
                // returned after this wait.
                AppRun.until(() -> !text(page, R.id.order_number_tx).isEmpty());
                return page;
            }
        }
        // Reached only when no listed row opens the given order.
        throw new AssertionError("order not listed");
    }

    private static BillActivity bill(Activity from) {
        // The bill may be started only after the screen's request returns, so this waits for a
        // started activity before taking it.
        AppRun.until(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        BillActivity bill = AppRun.open(AppRun.nextStarted(from));
        // The bill's product list fills after its data loads; callers read prices only after this
        // wait.
        AppRun.until(() -> ((LinearListView) bill.findViewById(R.id.bill_product_list)).getChildCount() > 0);
        return bill;
    }

    /** Name, phone and street typed; the region picked in the city list, level by level. */
    private static void fillAddress(AddressActivity address, String name, String phone, String desc, String... region) {
        ((EditText) address.findViewById(R.id.address_name_et)).setText(name);
        ((EditText) address.findViewById(R.id.address_phone_et)).setText(phone);
        ((EditText) address.findViewById(R.id.address_info_et)).setText(desc);
        // The select row is clicked again on each poll until it has started the city screen;
        // nextStarted then takes that start.
        AppRun.until(() -> {
            click(address, R.id.address_info_select);
            return Shadows.shadowOf(address).peekNextStartedActivity() != null;
        });
        Intent toCities = AppRun.nextStarted(address);
        Activity cities = AppRun.open(toCities);
        ListView list = cities.findViewById(R.id.listView_city_list);
        // Each name is looked up in the list as it stands at that level and its item clicked, so
        // the list is read again for each level; each name must be in the list, and a name that
        // appears twice uses its last index.
        for (String name2 : region) {
            int at = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) if (name2.equals(list.getAdapter().getItem(i))) at = i;
            list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        }
        // Handing the city screen's result back fills the address screen's region row, checked
        // against the joined names.
        back(address, toCities, cities);
        assertEquals(String.join("", region), text(address, R.id.address_info_select));
    }

    /** Ping++'s screen, started by the host, answers; its answer goes back to the host. */
    private static Intent payScreen(Activity host) {
        // Ping++'s screen may be started only after the charge request returns, hence the wait.
        AppRun.until(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
        Intent pay = AppRun.nextStarted(host);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        // Ping++'s screen is opened, and the answer it gives is handed back to the host.
        back(host, pay, AppRun.open(pay));
        return pay;
    }

    /** A finished screen's result handed to the screen that started it for a result. */
    private static void back(Activity host, Intent started, Activity child) {
        // The child's result code and data are delivered to the host as if the started intent had
        // finished, then the main looper runs so the host's result handling is done before the
        // caller's asserts.
        ShadowActivity c = Shadows.shadowOf(child);
        Shadows.shadowOf(host).receiveResult(started, c.getResultCode(), c.getResultIntent());
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<View> orderRows(OrderListActivity list) {
        List<View> rows = new ArrayList<>();
        // Rebuilt on each poll; only list children holding a status text view count as order rows,
        // so the wait lasts until the list has loaded at least one.
        AppRun.until(() -> {
            rows.clear();
            ListView l = list.findViewById(R.id.activity_order_list_listView);
            for (int i = 0; i < l.getChildCount(); i++) {
                if (l.getChildAt(i).findViewById(R.id.adapter_order_list_status_textView) != null) rows.add(l.getChildAt(i));
            }
            return !rows.isEmpty();
        });
        return rows;
    }

    /**
     * Fills the given list rather than a new one, so an until lambda can poll it and the test
     * keeps the result.
     */
    private static List<View> cartRows(ShoppingCartActivity cart, List<View> into) {
        into.clear();
        ViewGroup list = cart.findViewById(R.id.activity_shopping_cart_listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The cart lists store groups, each holding a product list; groups without one are
            // skipped, and each product's row view is collected.
            ViewGroup products = list.getChildAt(i).findViewById(R.id.adapter_store_list_content_listView);
            for (int j = 0; products != null && j < products.getChildCount(); j++) {
                into.add(products.getChildAt(j).findViewById(R.id.adapter_shopping_cart_product));
            }
        }
        return into;
    }

    private static Fragment recommend(MainActivity main) {
        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
        // Returns null until the tab fragment and its view exist, which livingTab's wait relies
        // on.
        if (home == null || home.getView() == null) return null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof LivingRecommendFragment && f.getView() != null) return f;
        }
        return null;
    }

    private static WebView web(Fragment page) { return page.getView().findViewById(R.id.fragment_living_content_webView); }

    private static WebView web(Activity a) { return a.findViewById(R.id.activity_product_detail_content_webView); }

    private static Intent tap(Activity host, WebView web, String href) {
        // Stands in for a tap on that link in the page; whatever the app starts in answer is
        // returned.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
        return AppRun.nextStarted(host);
    }

    /** The links of the part of the shop page the URL's #hash shows (the whole page without one). */
    private static List<String> links(String url) throws Exception {
        int hash = url.indexOf('#');
        String html = new String(new URL(url.substring(0, hash)).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // Anything after a "?" in the hash is dropped before the id is looked up.
        String part = url.substring(hash + 1).split("\\?")[0];
        int start = html.indexOf("id=\"" + part + "\"");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"([^\"]+)\"").matcher(html.substring(start, html.indexOf("</div>", start)));
        List<String> links = new ArrayList<>();
        while (m.find()) links.add(m.group(1));
        return links;
    }

    /** An order the store holds for the user, to 上海 (no freight): the notebook A5 (45.0) and the cup 白 (68.0). */
    private Map<String, Object> order(String state, long addtime) {
        // Product 3 model 0 and product 2 model 0, one of each: 45.0 + 68.0 = 113.0, the total the
        // tests assert with no freight.
        JSONArray items = new JSONArray(Arrays.asList(
                item("3", "0", 1), item("2", "0", 1)));
        // An ordered JSONObject keeps its keys in insertion order.
        JSONObject o = new JSONObject(true);
        o.put("orderId", Long.parseLong(store.nextId()));
        o.put("uid", uid);
        o.put("addtime", addtime);
        // An unpaid order has paytime 0, and any other is paid a minute after addtime; only a sent
        // order gets a sendtime, an hour after addtime.
        o.put("paytime", state.equals("unpaid") ? 0L : addtime + 60);
        o.put("sendtime", state.equals("sent") ? addtime + 3600 : 0L);
        o.put("state", state);
        o.put("items", items);
        o.put("freight", 0.0);
        o.put("memo", "");
        o.put("creditCut", new JSONArray());
        o.put("addressInfo", JSON.parseObject("{\"name\":\"陈默\",\"phone\":\"13700003333\",\"prov\":\"上海市\",\"city\":\"上海市\","
                + "\"district\":\"徐汇区\",\"desc\":\"漕溪路1号\"}"));
        // sentOrder adds logistics to the returned map after the insert and the order page then
        // shows them, so this map is the row the store holds.
        return store.insert("orders", o);
    }

    private Map<String, Object> sentOrder() {
        // A day old, so it is past the charge time, but it is already paid and sent.
        Map<String, Object> o = order("sent", now() - 86400);
        o.put("logistics", JSON.parseObject("{\"logisId\":\"SF1234567\",\"company\":\"顺丰速运\",\"traces\":[\"已揽收\",\"已到达成都转运中心\"]}"));
        return o;
    }

    private static JSONObject item(String productId, String modelId, int count) {
        // Ordered keys, as in the order itself.
        JSONObject i = new JSONObject(true);
        i.put("productId", productId);
        i.put("modelId", modelId);
        i.put("count", count);
        return i;
    }

    /** Seconds, as the store counts time. */
    private static long now() { return System.currentTimeMillis() / 1000; }
}
