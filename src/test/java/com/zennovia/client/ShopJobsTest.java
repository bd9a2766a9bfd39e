/*
 * Robolectric tests that walk the app's shop screens the way a user would and then check the
 * screens, toasts and store tables. Each test opens MainActivity past the splash and switches to
 * the Living tab. It moves between screens by handing link URLs to a WebView's client and opening
 * whichever intent the host activity started next. The links a page offers are read by fetching
 * the HTML at the loaded URL and collecting the hrefs inside the element named by the URL's hash.
 * The dialog and cart helpers find views by id and tap them, running the main looper after each
 * tap. The package-private static helpers (modelDialog, pick, text, click, signIn, cartRow) can be
 * reused by other tests in the package.
 */
package com.zennovia.client;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.zennovia.client.shopping.view.LivingCateListFragment;
import com.zennovia.client.shopping.view.LivingRecommendFragment;
import com.zennovia.client.shopping.view.ProductDetailActivity;
import com.zennovia.client.shopping.view.ProductListActivity;
import com.zennovia.client.shopping.view.ShoppingCartActivity;
import com.zennovia.client.ui.activity.MainActivity;
import com.zennovia.client.ui.dialog.SelectProductStandardDialog;
import com.zennovia.client.utils.PreferenceUtils;
import com.zennovia.client.view.MyFragmentTabHost;
import com.zennovia.standin.ShopRoutes;
import com.zennovia.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The shop: from the Living tab through its pages, a product, the model dialog and the cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * Taken from AppRun.server() before every test; the tests seed rows in its tables and read
     * results back from it.
     */
    private Store store;
    /**
     * Set only by tests that sign in, and used to look up that user's rows in the cart and shares
     * tables.
     */
    private String uid;

    @Before
    public void server() {
        store = AppRun.server().store;
        // Only the cart table is cleared between tests, so rows left by an earlier test cannot
        // change later counts or lookups. Any product a test adds must be removed by that test
        // itself.
        store.table("cart").clear();
    }

    /** Runs what the screens left queued (ButterKnife re-enables clicks from the looper). */
    @After
    public void settle() {
        // Idles the main looper so callbacks queued by the last screen run before the next test
        // starts.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // Living tab -> recommend page -> a recommend list; category page -> a category -> a product in it.
    @Test
    public void browseTheShopFromTheLivingTab() throws Exception {
        MainActivity main = livingTab();
        WebView recommend = web(page(main, LivingRecommendFragment.class));
        assertTrue(url(recommend).startsWith("https://living.app.example/#/?client=2"));
        // Gives the hrefs inside the element whose id matches the recommend URL's hash part. Each
        // link is checked as a string here; none of them is opened yet.
        List<String> links = links(url(recommend));
        assertTrue(links.contains("zennovia://shop/index"));
        // An https link handed to the page's client comes back as an intent for
        // ProductListActivity. The list then loads the same address with a night query parameter
        // appended.
        ProductListActivity list = AppRun.open(tap(main, recommend, "https://shop.example/#/proList/recommend/1"));
        assertTrue(url(web(list)).startsWith("https://shop.example/#/proList/recommend/1?night="));
        assertEquals(2, links(url(web(list))).size());

        WebView cates = web(page(main, LivingCateListFragment.class));
        assertTrue(links(url(cates)).contains("zennovia://shop/cateList/2"));
        ProductListActivity cate = AppRun.open(tap(main, cates, "zennovia://shop/cateList/1"));
        assertTrue(url(web(cate)).startsWith("https://shop.example/#/proList/cate/1?night="));
        assertEquals(1, links(url(web(cate))).size());
        // The first link of category 1's list is a product link; the client turns it into an
        // intent carrying the product id and its detail URL as extras.
        Intent detail = tap(cate, web(cate), links(url(web(cate))).get(0));
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("extra_id"));
        assertTrue(detail.getStringExtra("extra_url").startsWith("https://shop.example/#/proInfo/1?night="));

        // The custom-scheme index link opens the same list activity, but with its own title and
        // three product links.
        ProductListActivity more = AppRun.open(tap(main, recommend, "zennovia://shop/index"));
        assertEquals("更多良品", ((TextView) more.findViewById(R.id.activity_product_detail_title_name)).getText().toString());
        assertEquals(3, links(url(web(more))).size());
    }

    // A product from the recommend page, shared to WeChat through the share popup.
    @Test
    public void viewAProductAndShareIt() throws Exception {
        uid = signIn();
        ProductDetailActivity detail = product(livingTab(), "https://shop.example/#/proInfo/2");
        assertTrue(url(web(detail)).startsWith("https://shop.example/#/proInfo/2?night="));
        // The click is repeated on each retry of AppRun.until, until the application's shadow
        // records a popup window.
        AppRun.until(() -> {
            click(detail, R.id.activity_product_detail_share_imageView);
            return Shadows.shadowOf(detail.getApplication()).getLatestPopupWindow() != null;
        });
        PopupWindow popup = Shadows.shadowOf(detail.getApplication()).getLatestPopupWindow();
        click(popup.getContentView(), R.id.popup_share_weixin_img);
        // The share option starts a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = AppRun.nextStarted(detail);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("手作陶杯 ￥68.0 https://shop.example/#/proInfo/2", send.getStringExtra(Intent.EXTRA_TEXT));
        // The share record reaches the store after the send intent has started, so the test waits
        // for it instead of reading it right away.
        AppRun.until(() -> store.find("shares", "uid", uid) != null);
        assertEquals("product2", store.find("shares", "uid", uid).get("shareId"));
    }

    // Product 1, model 灰蓝/60cm (stock 2), quantity raised to 2, added to the cart.
    @Test
    public void pickAModelAndQuantityAndAddToTheCart() throws Exception {
        uid = signIn();
        ProductDetailActivity detail = productFromCategory();
        click(detail, R.id.activity_product_detail_add_to_shopping_cart_textView);
        Dialog dialog = modelDialog();
        // The model id is the index picked in row 0 and the index picked in row 1, joined with a
        // dash. Here that is 1 and 1, giving model 1-1 with stock 2 and price 109.0.
        pick(dialog, 0, 1);
        pick(dialog, 1, 1);
        assertEquals("2", text(dialog, R.id.dialog_select_product_standard_stock_TextView));
        assertEquals("¥109.0", text(dialog, R.id.dialog_select_product_standard_price_TextView));
        // The count starts at 1. The first tap raises it to 2, and the second would go past the
        // stock of 2, so it is refused with a toast.
        click(dialog, R.id.dialog_select_product_standard_add_textView);
        click(dialog, R.id.dialog_select_product_standard_add_textView);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(dialog, R.id.dialog_select_product_standard_count_textView));
        click(dialog, R.id.dialog_select_product_standard_sure_textView);
        // Adding goes through the store, so the confirmation toast arrives later; the rows are
        // read only after it.
        AppRun.until(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> row = store.find("cart", "uid", uid);
        // The productId is compared through String.valueOf, so the check holds whether the store
        // keeps it as a number or a string.
        assertEquals("1", String.valueOf(row.get("productId")));
        assertEquals("1-1", row.get("modelId"));
        assertEquals(2, row.get("count"));

        // The cart holds at most the stock: the same 2 again (the dialog keeps its choice) is refused by the store.
        click(detail, R.id.activity_product_detail_add_to_shopping_cart_textView);
        // Confirming again adds the same model at count 2. The store refuses because 2 + 2 would
        // exceed the stock of 2, and the stored count stays at 2.
        click(modelDialog(), R.id.dialog_select_product_standard_sure_textView);
        AppRun.until(() -> "加入购物车失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, store.find("cart", "uid", uid).get("count"));
    }

    // A product listing 尺寸 before 颜色 shows its model rows in that order, so 大/米白 is the server's model 1-0 (stock 3).
    @Test
    public void theModelRowsKeepTheServersOrder() throws Exception {
        uid = signIn();
        // Adds product 4 to category 1 with the size dimension listed before colour. The finally
        // block removes it, because the @Before step clears only the cart table.
        ShopRoutes.product(store, 4, 1, 1, 0, "亚麻桌布", 120, 0, new String[][]{{"尺寸", "小", "大"}, {"颜色", "米白", "灰蓝"}}, 1, 2, 3, 4);
        try {
            MainActivity main = livingTab();
            ProductListActivity cate = AppRun.open(tap(main, web(page(main, LivingCateListFragment.class)), "zennovia://shop/cateList/1"));
            // The new product is the second link in category 1's list; the first link is still the
            // original product.
            ProductDetailActivity detail = AppRun.open(tap(cate, web(cate), links(url(web(cate))).get(1)));
            click(detail, R.id.activity_product_detail_add_to_shopping_cart_textView);
            Dialog dialog = modelDialog();
            LinearListView rows = dialog.findViewById(R.id.dialog_select_product_standard_selection_listView);
            assertEquals("尺寸", text(rows.getChildAt(0), R.id.adapter_select_standard_name_textView));
            // Size index 1 and colour index 0 make model 1-0, so the indexes follow the server's
            // row order rather than any fixed order of dimensions.
            pick(dialog, 0, 1);
            pick(dialog, 1, 0);
            assertEquals("3", text(dialog, R.id.dialog_select_product_standard_stock_TextView));
            click(dialog, R.id.dialog_select_product_standard_sure_textView);
            AppRun.until(() -> store.find("cart", "uid", uid) != null);
            assertEquals("4", String.valueOf(store.find("cart", "uid", uid).get("productId")));
            assertEquals("1-0", store.find("cart", "uid", uid).get("modelId"));
        } finally {
            store.table("products").remove(ShopRoutes.product(store, "4"));
        }
    }

    // My living -> cart; tick a row for the total, edit its quantity, delete another row.
    @Test
    public void manageTheCart() throws Exception {
        uid = signIn();
        // Two seeded rows. Product 3 has a single dimension, so its model id is the plain index
        // "1" with no dash.
        cartRow(store, uid, "1", "1", "0-0", 1);
        cartRow(store, uid, "3", "2", "1", 2);
        ShoppingCartActivity cart = cart();
        List<View> rows = new ArrayList<>();
        // The view list is rebuilt on every retry, so this waits until both rows have been laid
        // out.
        AppRun.until(() -> rows(cart, rows).size() == 2);
        // newest first: the notebook (A6, 45.0 x2), then the cushion (米白 45cm, 89.0 x1)
        assertEquals("牛皮笔记本", text(rows.get(0), R.id.adapter_shopping_cart_product_name_textView));
        assertEquals("规格:A6  ", text(rows.get(0), R.id.adapter_shopping_cart_product_style_textView));
        assertEquals("×2", text(rows.get(0), R.id.adapter_shopping_cart_product_count_textView));
        // Ticking the notebook row makes the total its price times its count: 45.0 × 2 = 90.0.
        rows.get(0).performClick();
        AppRun.until(() -> "90.0".equals(text(cart, R.id.activity_shopping_cart_bottom_title_sum_money_textView)));

        // A long press opens a menu dialog for the row; its edit entry opens the model dialog on
        // that row.
        rows(cart, rows).get(1).performLongClick();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_cart_edit_tx);
        Dialog edit = modelDialog();
        // The dialog loads the product first; its price shows 89.0 once the row's model, index 0
        // in each of the two rows, has been applied.
        AppRun.until(() -> text(edit, R.id.dialog_select_product_standard_price_TextView).endsWith("89.0"));
        // One tap raises the count from 1 to 2, and confirming sends that count for the existing
        // row.
        click(edit, R.id.dialog_select_product_standard_add_textView);
        click(edit, R.id.dialog_select_product_standard_sure_textView);
        AppRun.until(() -> "×2".equals(text(rows(cart, rows).get(1), R.id.adapter_shopping_cart_product_count_textView)));
        assertEquals(2, store.find("cart", "productId", "1").get("count"));

        // Deleting asks for confirmation first, so the menu entry and then the confirm button are
        // tapped in turn.
        rows(cart, rows).get(0).performLongClick();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_cart_delete_tx);
        click(ShadowDialog.getLatestDialog(), R.id.dialog_confirm_sure_tx);
        AppRun.until(() -> rows(cart, rows).size() == 1);
        assertNull(store.find("cart", "productId", "3"));
        // The rows list was refilled by the last rows call inside AppRun.until, so index 0 is now
        // the only row left.
        assertEquals("棉麻靠垫", text(rows.get(0), R.id.adapter_shopping_cart_product_name_textView));
    }

    // Editing a cart row opens the dialog on the row's model (米白/45cm); changing only the size stores 米白/60cm.
    @Test
    public void editingOneDimensionOfACartRowStoresTheNewModel() {
        uid = signIn();
        cartRow(store, uid, "1", "1", "0-0", 1);
        ShoppingCartActivity cart = cart();
        List<View> rows = new ArrayList<>();
        AppRun.until(() -> rows(cart, rows).size() == 1);
        rows.get(0).performLongClick();
        click(ShadowDialog.getLatestDialog(), R.id.dialog_cart_edit_tx);
        Dialog edit = modelDialog();
        AppRun.until(() -> text(edit, R.id.dialog_select_product_standard_price_TextView).endsWith("89.0"));
        // Only row 1 changes, from index 0 to 1, so the model goes from 0-0 to 0-1 and the price
        // shows 109.0.
        pick(edit, 1, 1);
        assertEquals("¥109.0", text(edit, R.id.dialog_select_product_standard_price_TextView));
        click(edit, R.id.dialog_select_product_standard_sure_textView);
        AppRun.until(() -> text(rows(cart, rows).get(0), R.id.adapter_shopping_cart_product_style_textView).contains("60cm"));
        assertEquals("0-1", store.find("cart", "productId", "1").get("modelId"));
    }

    // Logged out, "add to cart" shows the not-logged-in hint and sends nothing.
    @Test
    public void addingToTheCartNeedsALogin() throws Exception {
        // An empty user-info preference leaves the app with no signed-in user before the detail
        // screen opens.
        PreferenceUtils.putString("com.zennovia.client.userinfo", "");
        ProductDetailActivity detail = productFromCategory();
        click(detail, R.id.activity_product_detail_add_to_shopping_cart_textView);
        // Instead of the model dialog, the latest dialog is one holding the login button.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.fragment_login_btn) != null);
        assertTrue(store.table("cart").isEmpty());
    }

    // Confirming with no model chosen, or with a sold-out model, only warns.
    @Test
    public void noModelOrNoStockIsNotAdded() throws Exception {
        uid = signIn();
        ProductDetailActivity detail = productFromCategory();
        click(detail, R.id.activity_product_detail_add_to_shopping_cart_textView);
        Dialog dialog = modelDialog();
        // Confirming with no value picked only shows a toast, and the dialog stays open.
        click(dialog, R.id.dialog_select_product_standard_sure_textView);
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        pick(dialog, 0, 1);
        // Model 1-0 of product 1 has stock 0. Confirming it is refused the same way as going past
        // the stock.
        pick(dialog, 1, 0);
        assertEquals("0", text(dialog, R.id.dialog_select_product_standard_stock_TextView));
        click(dialog, R.id.dialog_select_product_standard_sure_textView);
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(store.table("cart").isEmpty());
    }

    // Two models of one product are two rows of the cart, each with its own model.
    @Test
    public void twoModelsOfOneProductAreTwoRows() {
        uid = signIn();
        // The two rows differ only in model. Since the cart lists the newest first, 0-1 (60cm)
        // comes before 0-0 (45cm).
        for (String model : new String[]{"0-0", "0-1"}) cartRow(store, uid, "1", "1", model, 1);
        ShoppingCartActivity cart = cart();
        List<View> rows = new ArrayList<>();
        AppRun.until(() -> rows(cart, rows).size() == 2);
        assertTrue(text(rows.get(0), R.id.adapter_shopping_cart_product_style_textView).contains("60cm"));
        assertTrue(text(rows.get(1), R.id.adapter_shopping_cart_product_style_textView).contains("45cm"));
    }

    // An empty cart shows its empty view; checking out with nothing ticked asks to pick a product.
    @Test
    public void emptyCartAndNothingSelected() {
        uid = signIn();
        ShoppingCartActivity cart = cart();
        // With the cart table cleared and nothing seeded, the list's empty view becomes visible
        // once loading ends.
        AppRun.until(() -> cart.findViewById(R.id.activity_shopping_cart_list_null_product).getVisibility() == View.VISIBLE);
        click(cart, R.id.activity_shopping_cart_bottom_charge_textView);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }

    // ---- the user's path ----
    private MainActivity livingTab() {
        // Written before MainActivity opens, so startup reads this value.
        PreferenceUtils.putBoolean("com.zennovia.client.new.version", false);
        MainActivity main = AppRun.open(AppStartTest.skipSplash());
        click(main, R.id.main_living_rb);
        // The Living tab shows two child fragments, and links can be read only once both have
        // views.
        AppRun.until(() -> page(main, LivingCateListFragment.class) != null && page(main, LivingRecommendFragment.class) != null);
        return main;
    }

    /** Living tab -> "my living" icon -> its cart row. */
    private ShoppingCartActivity cart() {
        MainActivity main = livingTab();
        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Only the direct children of the current tab fragment's view are searched for the "my
        // life" icon, which is tapped when found.
        ViewGroup home = (ViewGroup) main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
        for (int i = 0; i < home.getChildCount(); i++) {
            if (home.getChildAt(i).getId() == R.id.fragment_living_my_life_imageView) home.getChildAt(i).performClick();
        }
        // The icon starts the "my living" activity, and its shopping entry starts
        // ShoppingCartActivity.
        android.app.Activity my = AppRun.open(AppRun.nextStarted(main));
        click(my, R.id.activity_living_shopping_view);
        return AppRun.open(AppRun.nextStarted(my));
    }

    private ProductDetailActivity product(MainActivity main, String link) {
        return AppRun.open(tap(main, web(page(main, LivingRecommendFragment.class)), link));
    }

    /** Category page -> 家居 -> its one product (the cushion). */
    private ProductDetailActivity productFromCategory() throws Exception {
        MainActivity main = livingTab();
        ProductListActivity cate = AppRun.open(tap(main, web(page(main, LivingCateListFragment.class)), "zennovia://shop/cateList/1"));
        return AppRun.open(tap(cate, web(cate), links(url(web(cate))).get(0)));
    }

    /**
     * Gives null until the current tab fragment and the wanted child fragment both have views, so
     * it can be polled inside AppRun.until.
     */
    private static Fragment page(MainActivity main, Class<? extends Fragment> type) {
        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
        if (home == null || home.getView() == null) return null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) return f;
        return null;
    }

    private static WebView web(Fragment page) { return page.getView().findViewById(R.id.fragment_living_content_webView); }

    private static WebView web(android.app.Activity a) { return a.findViewById(R.id.activity_product_detail_content_webView); }

    /**
     * Reads the URL most recently passed to the WebView's shadow.
     */
    private static String url(WebView web) { return Shadows.shadowOf(web).getLastLoadedUrl(); }

    /** A tap on a link of the page the WebView shows: the page's client gets it, as the WebView hands it on. */
    private static Intent tap(android.app.Activity host, WebView web, String href) {
        // Calls shouldOverrideUrlLoading directly, then returns the intent the host started, which
        // the caller may open or just inspect.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
        return AppRun.nextStarted(host);
    }

    /** The links of the part of the page the URL's #hash shows, fetched from the stand-in as the WebView does. */
    private static List<String> links(String url) throws Exception {
        // The URL must contain '#'; without one, indexOf gives -1 and substring throws.
        int hash = url.indexOf('#');
        String html = new String(new URL(url.substring(0, hash)).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The hash part without its query is the element id to search for, for example
        // /proList/cate/1.
        String part = url.substring(hash + 1).split("\\?")[0];
        int start = html.indexOf("id=\"" + part + "\"");
        // Hrefs are collected from that id up to the first closing div after it. If the id is
        // missing, start is -1 and substring throws.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html.substring(start, html.indexOf("</div>", start)));
        List<String> links = new ArrayList<>();
        while (m.find()) links.add(m.group(1));
        return links;
    }

    static Dialog modelDialog() {
        // Waits until the newest dialog is the model dialog and its model rows have been built, so
        // pick and text can reach them.
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof SelectProductStandardDialog
                && ((LinearListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_product_standard_selection_listView)).getChildCount() > 0);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the tag-th value in the row-th model row. */
    static void pick(Dialog dialog, int row, int tag) {
        // Row and tag are zero-based indexes in the order the rows and values were laid out. An
        // index past the end gives null and the tap fails.
        LinearListView rows = dialog.findViewById(R.id.dialog_select_product_standard_selection_listView);
        ((ViewGroup) rows.getChildAt(row).findViewById(R.id.adapter_select_standard_flow_layout)).getChildAt(tag).performClick();
    }

    private static List<View> rows(ShoppingCartActivity cart, List<View> into) {
        // The given list is cleared and refilled, so callers holding it see the current rows after
        // each call.
        into.clear();
        ViewGroup list = cart.findViewById(R.id.activity_shopping_cart_listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child of the cart list holds its own inner product list. A child without one is
            // skipped.
            ViewGroup products = list.getChildAt(i).findViewById(R.id.adapter_store_list_content_listView);
            for (int j = 0; products != null && j < products.getChildCount(); j++) {
                into.add(products.getChildAt(j).findViewById(R.id.adapter_shopping_cart_product));
            }
        }
        return into;
    }

    /**
     * The root may be a Dialog, an Activity or a View; any other object fails at the View cast.
     */
    static View find(Object root, int id) {
        return root instanceof Dialog ? ((Dialog) root).findViewById(id) : root instanceof android.app.Activity
                ? ((android.app.Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    static String text(Object root, int id) { return ((TextView) find(root, id)).getText().toString(); }

    /** A tap, then the main looper runs (ButterKnife takes one click per frame) and its click guard is set back (AppRun.clicksOn). */
    static void click(Object root, int id) {
        // Idling the looper lets queued work run, and AppRun.clicksOn then sets the click guard
        // back so the next tap is accepted.
        find(root, id).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        AppRun.clicksOn();
    }

    /** A buyer, signed in: their uid. */
    static String signIn() {
        // The uid from AppRun.signIn is turned into a String so it matches the uid values the
        // helpers store.
        return String.valueOf(AppRun.signIn("Buyer").get("uid"));
    }

    /** A row the stand-in's cart already holds for the user. */
    static void cartRow(Store store, String uid, String productId, String storeId, String modelId, int count) {
        // The fields are put on the map that insert returns, in key order, with the id taken from
        // the store's counter.
        Map<String, Object> row = store.insert("cart", new java.util.LinkedHashMap<>());
        row.put("id", store.nextId());
        row.put("uid", uid);
        row.put("productId", productId);
        row.put("storeId", storeId);
        row.put("modelId", modelId);
        row.put("count", count);
    }
}
