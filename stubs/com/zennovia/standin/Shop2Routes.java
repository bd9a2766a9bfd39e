// Part of the backend stand-in (see BackendStandIn): the shop's orders. Orders made from
// products or cart items (POST /order, GET /order, GET /order/{id}), the Ping++ charge asked for an unpaid order
// (POST /pay/{id}: it makes a charge only; the order is paid when a payment is confirmed, which no stand-in does),
// refunds (POST /order/{id}/apprefund), the delivery page (GET /order/{id}/logistic), the user's address and the
// region tree (GET/POST /address, GET /address/select) and a product's questions (GET/POST /product/{id}/consultation).
// Tables: orders {orderId, uid, addtime, paytime, sendtime, state: unpaid|paid|sent|refunding, items: [{productId,
// modelId, count}], freight, memo, addressInfo, creditCut: [{productId, modelId, count}], logistics {logisId, company,
// traces: [text]}}, charges {id, orderNo, uid, channel, amount (fen)}, addresses {uid, name, phone, desc, prov, city,
// district}, refunds {orderId, uid, refundReason, refundAmount}, consultations {id, productId, uid, problem, answer}.
// A user's points balance is the user's "credit" field (0 when unset).
package com.zennovia.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennovia.standin.BackendStandIn.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.num;
import static com.zennovia.standin.HomeRoutes.now;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.str;

class Shop2Routes {
    private static final int PAGE = 10;
    /** An unpaid order may be paid for 30 minutes. */
    private static final long PAY_WINDOW = 1800;
    /** Freight outside the store's own region (江浙沪). */
    private static final double FREIGHT = 12;
    private static final JSONObject REGIONS = o(
            "上海市", o("上海市", Arrays.asList("黄浦区", "徐汇区", "静安区")),
            "浙江省", o("杭州市", Arrays.asList("西湖区", "上城区"), "宁波市", Arrays.asList("海曙区", "鄞州区")),
            "四川省", o("成都市", Arrays.asList("锦江区", "武侯区")));

    static void register(BackendStandIn s) {
        Store st = s.store;

        s.route("/order", r -> {
            if (out(r)) return fail("请先登录");
            if (r.method.equals("POST")) return order(st, r);
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> o : st.table("orders")) if (r.uid.equals(o.get("uid"))) mine.add(0, o);
            int from = Math.max(r.getInt("pageNum", 1) - 1, 0) * PAGE;
            JSONArray page = new JSONArray();
            for (Map<String, Object> o : mine.subList(Math.min(from, mine.size()), Math.min(from + PAGE, mine.size()))) page.add(view(st, o));
            return ok(page);
        });
        s.route("/order/*", r -> {
            Map<String, Object> o = mine(st, r);
            return o == null ? fail("订单不存在") : ok(view(st, o));
        });

        // A charge for the whole unpaid order, taking the address, remark and points the bill sends.
        s.route("/pay/*", r -> {
            Map<String, Object> o = mine(st, r);
            if (o == null) return fail("订单不存在");
            if (!"unpaid".equals(o.get("state"))) return fail("订单不能支付");
            if (now() > num(o.get("addtime")) + PAY_WINDOW) return fail("订单已超时");
            if (!Arrays.asList("alipay", "wx").contains(r.get("channel"))) return fail("请选择支付方式");
            if (r.get("name").isEmpty() || r.get("phone").isEmpty() || r.get("desc").isEmpty()) return fail("请填写完整的地址信息");
            JSONArray cut = r.get("creditCut").isEmpty() ? new JSONArray() : JSON.parseArray(r.get("creditCut"));
            long points = 0;
            for (Object c : cut) {
                JSONObject want = (JSONObject) c;
                Map<String, Object> item = item(o, want.getString("productId"), want.getString("modelId"));
                Map<String, Object> m = model(st, want.getString("productId"), want.getString("modelId"));
                if (item == null || m == null || num(m.get("creditAmount")) <= 0 || want.getIntValue("count") != (int) num(item.get("count"))) {
                    return fail("积分抵扣有误");
                }
                points += num(m.get("creditAmount")) * want.getIntValue("count");
            }
            if (points > credit(st, r.uid)) return fail("积分不足");
            if (!r.get("prov").isEmpty()) {
                o.put("addressInfo", o("name", r.get("name"), "phone", r.get("phone"), "desc", r.get("desc"),
                        "prov", r.get("prov"), "city", r.get("city"), "district", r.get("district")));
                o.put("freight", freight(r.get("prov")));
            }
            o.put("memo", r.get("memo"));
            o.put("creditCut", cut);
            JSONObject charge = o("id", "ch_" + st.nextId(), "object", "charge", "order_no", str(o.get("orderId")), "channel", r.get("channel"),
                    "amount", Math.round(total(st, o) * 100), "currency", "cny", "paid", false, "subject", "订单" + o.get("orderId"));
            st.insert("charges", o("id", charge.get("id"), "orderNo", o.get("orderId"), "uid", r.uid, "channel", r.get("channel"), "amount", charge.get("amount")));
            return ok(charge.toJSONString());
        });

        s.route("/order/*/apprefund", r -> {
            Map<String, Object> o = mine(st, r);
            if (o == null) return fail("订单不存在");
            if (!Arrays.asList("paid", "sent").contains(o.get("state"))) return fail("订单不能退款");
            double amount;
            try { amount = Double.parseDouble(r.get("refundAmount").trim()); } catch (NumberFormatException e) { return fail("退款金额有误"); }
            if (r.get("refundReason").trim().isEmpty() || amount <= 0 || amount > total(st, o)) return fail("退款金额有误");
            st.insert("refunds", o("orderId", o.get("orderId"), "uid", r.uid, "refundReason", r.get("refundReason"), "refundAmount", amount));
            o.put("state", "refunding");
            return ok("");
        });

        // The delivery page: the parcel's number and its steps, and links to the products in it.
        s.route("/order/*/logistic", r -> {
            Map<String, Object> o = st.find("orders", "orderId", r.path.split("/")[2]);
            StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>物流信息</title></head><body>");
            @SuppressWarnings("unchecked") Map<String, Object> l = o == null ? null : (Map<String, Object>) o.get("logistics");
            if (l == null) {
                b.append("<p>商家尚未发货</p>");
            } else {
                b.append("<h1>").append(l.get("company")).append(" ").append(l.get("logisId")).append("</h1><ul>");
                for (Object t : (List<?>) l.get("traces")) b.append("<li>").append(t).append("</li>");
                b.append("</ul>");
            }
            if (o != null) {
                for (Map<String, Object> i : items(o)) {
                    b.append("<p><a href=\"zennovia://shop/info/").append(i.get("productId")).append("\">")
                            .append(ShopRoutes.product(st, i.get("productId")).get("name")).append("</a></p>");
                }
            }
            return BackendStandIn.bytes(b.append("</body></html>").toString().getBytes("UTF-8"), "text/html; charset=utf-8");
        });

        s.route("/address/select", r -> ok(o("arr", REGIONS)));
        s.route("/address", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, Object> a = st.find("addresses", "uid", r.uid);
            if (!r.method.equals("POST")) return ok(a);
            if (!r.get("phone").matches("1\\d{10}")) return fail("手机号格式不正确");
            JSONObject cities = REGIONS.getJSONObject(r.get("prov"));
            List<?> districts = cities == null ? null : (List<?>) cities.get(r.get("city"));
            if (districts == null || !districts.contains(r.get("district"))) return fail("请选择所在地区");
            Map<String, Object> o = null;
            if (!r.get("orderId").isEmpty()) {
                o = mine(st, r.get("orderId"), r.uid);
                if (o == null || !"unpaid".equals(o.get("state"))) return fail("订单不能修改地址");
            }
            JSONObject address = o("name", r.get("name"), "phone", r.get("phone"), "desc", r.get("desc"),
                    "prov", r.get("prov"), "city", r.get("city"), "district", r.get("district"));
            if (a == null) a = st.insert("addresses", o("uid", r.uid));
            a.putAll(address);
            if (o == null) return ok("");
            o.put("addressInfo", address);
            o.put("freight", freight(r.get("prov")));
            return ok(view(st, o));
        });

        s.route("/product/*/consultation", r -> {
            Map<String, Object> p = ShopRoutes.product(st, r.path.split("/")[2]);
            if (p == null) return fail("商品不存在");
            if (r.method.equals("POST")) {
                if (out(r) || !r.uid.equals(r.get("uid"))) return fail("请先登录");
                if (r.get("problem").trim().isEmpty()) return fail("请输入您的问题");
                st.insert("consultations", o("id", st.nextId(), "productId", p.get("id"), "uid", r.uid, "problem", r.get("problem").trim(), "answer", ""));
                return ok(true);
            }
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> c : st.table("consultations")) if (p.get("id").equals(c.get("productId"))) all.add(0, c);
            int from = Math.max(r.getInt("pageNum", 1) - 1, 0) * PAGE;
            JSONArray page = new JSONArray();
            for (Map<String, Object> c : all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()))) {
                page.add(o("productName", p.get("name"), "count", all.size(), "problem", c.get("problem"), "answer", c.get("answer")));
            }
            return ok(page);
        });
    }

    /** POST /order {"info":[{productId, modelId, count[, id: a cart item]}]}: an unpaid order; cart items ordered leave the cart. */
    private static BackendStandIn.Reply order(Store st, Request r) {
        JSONArray info = r.body.startsWith("{") ? JSON.parseObject(r.body).getJSONArray("info") : null;
        if (info == null || info.isEmpty()) return fail("请选择商品");
        JSONArray items = new JSONArray();
        for (Object x : info) {
            JSONObject i = (JSONObject) x;
            String refused = ShopRoutes.check(ShopRoutes.product(st, i.getString("productId")), i.getString("modelId"), i.getIntValue("count"));
            if (refused != null) return fail(refused);
            if (i.getIntValue("count") <= 0) return fail("请选择数量");
            items.add(o("productId", i.getString("productId"), "modelId", i.getString("modelId"), "count", i.getIntValue("count")));
        }
        for (Object x : info) {
            Map<String, Object> c = st.find("cart", "id", ((JSONObject) x).getString("id"));
            if (c != null && r.uid.equals(c.get("uid"))) st.table("cart").remove(c);
        }
        long id = Long.parseLong(st.nextId());
        Map<String, Object> o = st.insert("orders", o("orderId", id, "uid", r.uid, "addtime", now(), "paytime", 0L, "sendtime", 0L,
                "state", "unpaid", "items", items, "freight", 0.0, "memo", "", "creditCut", new JSONArray()));
        // The user's address, else one with empty fields that the user fills in before paying.
        Map<String, Object> a = st.find("addresses", "uid", r.uid);
        JSONObject address = o("name", "", "phone", "", "desc", "", "prov", "", "city", "", "district", "");
        if (a != null) {
            address.putAll(a);
            address.remove("uid");
            o.put("freight", freight(str(a.get("prov"))));
        }
        o.put("addressInfo", address);
        return ok(id);
    }

    /** The order as the app reads it (OrderInfo). */
    private static JSONObject view(Store st, Map<String, Object> o) {
        JSONArray products = new JSONArray();
        for (Map<String, Object> i : items(o)) {
            JSONObject pro = ShopRoutes.copy(model(st, i.get("productId"), i.get("modelId")));
            pro.put("name", ShopRoutes.product(st, i.get("productId")).get("name"));
            pro.put("img", ShopRoutes.product(st, i.get("productId")).get("img"));
            products.add(o("count", i.get("count"), "select", false, "proInfo", pro));
        }
        String state = str(o.get("state"));
        String[] text = state.equals("unpaid") ? new String[]{"待付款", "#f5a623"} : state.equals("paid") ? new String[]{"待发货", "#57ac68"}
                : state.equals("sent") ? new String[]{"已发货", "#57ac68"} : new String[]{"退款中", "#999999"};
        JSONObject action = state.equals("unpaid") ? o("pay", "pay") : state.equals("refunding") ? o() : o("refund", "refund");
        long addtime = num(o.get("addtime"));
        return o("orderId", o.get("orderId"), "addtime", addtime, "paytime", o.get("paytime"), "sendtime", o.get("sendtime"),
                "endtime", state.equals("unpaid") ? addtime + PAY_WINDOW : 0, "totalPrice", total(st, o), "freight", o.get("freight"),
                "creditCutPrice", cut(st, o), "credit", credit(st, str(o.get("uid"))), "memo", o.get("memo"), "contactor", "片刻living",
                "addressInfo", o.get("addressInfo"), "logistics", o.get("logistics"), "products", products,
                "stateText", o("desc", text[0], "color", text[1]), "customAction", action);
    }

    /** Goods plus freight, less what the chosen points pay. */
    private static double total(Store st, Map<String, Object> o) {
        double sum = ((Number) o.get("freight")).doubleValue() - cut(st, o);
        for (Map<String, Object> i : items(o)) sum += ((Number) model(st, i.get("productId"), i.get("modelId")).get("price")).doubleValue() * num(i.get("count"));
        return Math.round(sum * 100) / 100.0;
    }

    private static double cut(Store st, Map<String, Object> o) {
        double cut = 0;
        for (Object c : (List<?>) o.get("creditCut")) {
            JSONObject x = (JSONObject) c;
            cut += ((Number) model(st, x.getString("productId"), x.getString("modelId")).get("creditPrice")).doubleValue() * x.getIntValue("count");
        }
        return cut;
    }

    private static double freight(String prov) { return Arrays.asList("上海市", "浙江省", "江苏省").contains(prov) ? 0 : FREIGHT; }

    private static long credit(Store st, String uid) {
        Map<String, Object> u = st.find("users", "uid", uid);
        return u == null ? 0 : num(u.get("credit"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> o) { return (List<Map<String, Object>>) o.get("items"); }

    private static Map<String, Object> item(Map<String, Object> o, String productId, String modelId) {
        for (Map<String, Object> i : items(o)) if (str(i.get("productId")).equals(productId) && str(i.get("modelId")).equals(modelId)) return i;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> model(Store st, Object productId, Object modelId) {
        Map<String, Object> p = ShopRoutes.product(st, productId);
        return p == null ? null : ((Map<String, Map<String, Object>>) p.get("stock")).get(str(modelId));
    }

    private static Map<String, Object> mine(Store st, Request r) {
        return out(r) ? null : mine(st, r.path.split("/")[2], r.uid);
    }

    private static Map<String, Object> mine(Store st, String orderId, String uid) {
        Map<String, Object> o = st.find("orders", "orderId", orderId);
        return o != null && uid.equals(o.get("uid")) ? o : null;
    }
}
