// Part of the backend stand-in (see BackendStandIn): the shop. The shop's web pages
// (living.app.example, life2.shop.example and shop.example all load "/" and pick their part by the #hash),
// products on the store host (GET /product/{id}), their share info on api.shop.example
// (GET /product/{id}/shareinfo), and the signed-in user's cart (GET/POST /cart, PATCH/DELETE /cart/{id}).
// Tables: shopCategories {id, name}, shopLists {id, name, products: product ids}, products {id, storeId, cateId, name, img,
// models: dimension -> {label -> index}, stock: modelId ("0-1", the indices joined by "-") -> {modelId,
// productId, price, stock, imgs, creditAmount, creditPrice, model: dimension -> label}},
// cart {id, uid, productId, storeId, modelId, count}, shares {shareId, uid}.
package com.zennovia.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.zennovia.standin.BackendStandIn.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.zennovia.standin.BackendStandIn.fail;
import static com.zennovia.standin.BackendStandIn.ok;
import static com.zennovia.standin.HomeRoutes.num;
import static com.zennovia.standin.HomeRoutes.o;
import static com.zennovia.standin.HomeRoutes.out;
import static com.zennovia.standin.HomeRoutes.str;

public class ShopRoutes {
    private static final int CART_PAGE = 10;

    static void register(BackendStandIn s) {
        Store st = s.store;
        seed(st);

        s.route("/", r -> BackendStandIn.bytes(page(st).getBytes("UTF-8"), "text/html; charset=utf-8"));

        s.route("/product/*", r -> {
            Map<String, Object> p = product(st, segment(r, 2));
            return p == null ? fail("商品不存在") : ok(detail(p));
        });
        s.route("/product/*/shareinfo", r -> {
            Map<String, Object> p = product(st, segment(r, 2));
            if (p == null) return fail("商品不存在");
            return ok(o("shareId", "product" + p.get("id"), "title", p.get("name"), "text", p.get("name") + " ￥" + price(p),
                    "pic", p.get("img"), "url", "https://shop.example/#/proInfo/" + p.get("id")));
        });
        s.route("/callback/shared.php", r -> {
            st.insert("shares", o("shareId", r.get("shareId"), "uid", r.uid));
            return ok("");
        });

        // The cart: a page groups the user's items (newest first) by store; POST adds {productId, count, storeId, modelId}.
        s.route("/cart", r -> {
            if (out(r)) return fail("请先登录");
            if (r.method.equals("POST")) return add(st, r);
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> c : st.table("cart")) if (r.uid.equals(c.get("uid"))) mine.add(0, c);
            int from = Math.max(r.getInt("pageNum", 1) - 1, 0) * CART_PAGE;
            Map<Object, JSONObject> stores = new LinkedHashMap<>();
            for (Map<String, Object> c : mine.subList(Math.min(from, mine.size()), Math.min(from + CART_PAGE, mine.size()))) {
                stores.computeIfAbsent(c.get("storeId"), k -> o("storeId", k, "products", new JSONArray()))
                        .getJSONArray("products").add(item(st, c));
            }
            return ok(new JSONArray(new ArrayList<>(stores.values())));
        });
        // PATCH changes an item's model and count ({modelId, count}; a count of 0 removes it); DELETE removes it.
        s.route("/cart/*", r -> {
            if (out(r)) return fail("请先登录");
            Map<String, Object> c = st.find("cart", "id", segment(r, 2));
            if (c == null || !r.uid.equals(c.get("uid"))) return fail("商品不在购物车中");
            if (r.method.equals("DELETE")) {
                st.table("cart").remove(c);
                return ok(1);
            }
            int count = (int) num(r.get("count"));
            if (count <= 0) {
                st.table("cart").remove(c);
                JSONObject gone = item(st, c);
                gone.put("delete", true);
                return ok(gone);
            }
            String modelId = r.get("modelId").isEmpty() ? str(c.get("modelId")) : r.get("modelId");
            String refused = check(product(st, c.get("productId")), modelId, count);
            if (refused != null) return fail(refused);
            c.put("modelId", modelId);
            c.put("count", count);
            return ok(item(st, c));
        });
    }

    private static BackendStandIn.Reply add(Store st, Request r) {
        Map<String, Object> p = product(st, r.get("productId"));
        String modelId = r.get("modelId");
        int count = (int) num(r.get("count"));
        Map<String, Object> c = null;
        for (Map<String, Object> row : st.table("cart")) {
            if (r.uid.equals(row.get("uid")) && str(row.get("productId")).equals(r.get("productId")) && modelId.equals(row.get("modelId"))) c = row;
        }
        String refused = count <= 0 ? "请选择数量" : check(p, modelId, count + (c == null ? 0 : (int) num(c.get("count"))));
        if (refused != null) return fail(refused);
        if (c == null) {
            c = st.insert("cart", o("id", st.nextId(), "uid", r.uid, "productId", p.get("id"), "storeId", p.get("storeId"), "modelId", modelId, "count", 0));
        }
        c.put("count", (int) num(c.get("count")) + count);
        return ok(str(c.get("id")));
    }

    /** Why the product can't be had in this model and count, or null. */
    @SuppressWarnings("unchecked")
    static String check(Map<String, Object> p, String modelId, int count) {
        if (p == null) return "商品不存在";
        Map<String, Object> m = ((Map<String, Map<String, Object>>) p.get("stock")).get(modelId);
        if (m == null) return "请选择商品规格";
        return count > (int) num(m.get("stock")) ? "库存不足" : null;
    }

    private static JSONObject item(Store st, Map<String, Object> c) {
        return o("id", c.get("id"), "storeId", c.get("storeId"), "productId", c.get("productId"), "modelId", c.get("modelId"), "count", c.get("count"),
                "productInfo", copy(detail(product(st, c.get("productId")))));
    }

    /** A copy of its own, so no part of a reply is a repeat (two rows of one product) that fastjson would write as a "$ref". */
    static JSONObject copy(Object o) {
        return JSON.parseObject(JSON.toJSONString(o), Feature.OrderedField);
    }

    private static JSONObject detail(Map<String, Object> p) {
        return o("id", p.get("id"), "productId", p.get("id"), "storeId", p.get("storeId"), "name", p.get("name"), "img", p.get("img"),
                "models", p.get("models"), "stock", p.get("stock"));
    }

    public static Map<String, Object> product(Store st, Object id) { return st.find("products", "id", str(id)); }

    private static String segment(Request r, int i) { return r.path.split("/")[i]; }

    /** The lowest price of a product's models. */
    @SuppressWarnings("unchecked")
    private static double price(Map<String, Object> p) {
        double min = Double.MAX_VALUE;
        for (Map<String, Object> m : ((Map<String, Map<String, Object>>) p.get("stock")).values()) min = Math.min(min, (Double) m.get("price"));
        return min;
    }

    // ---- the shop's web page: one part per #hash, each link one a user can tap (the app routes it) ----
    private static String page(Store st) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>生活馆</title>"
                + "<style>.page{display:none}</style></head><body>");
        StringBuilder home = new StringBuilder();
        for (Map<String, Object> rec : st.table("shopLists")) {
            home.append(link("https://shop.example/#/proList/recommend/" + rec.get("id"), str(rec.get("name"))));
        }
        section(b, "/", "推荐", home.append(products(st, "recommended", 1)).append(link("zennovia://shop/index", "更多良品"))
                .append(link("https://item.taobao.com/item.htm?id=520000001", "淘宝同款")).append(link("zennovia://web/shop.example", "生活馆网页版")));
        StringBuilder types = new StringBuilder();
        for (Map<String, Object> c : st.table("shopCategories")) types.append(link("zennovia://shop/cateList/" + c.get("id"), str(c.get("name"))));
        section(b, "/proType", "分类", types);
        for (Map<String, Object> c : st.table("shopCategories")) {
            section(b, "/proList/cate/" + c.get("id"), str(c.get("name")), products(st, "cateId", c.get("id")));
        }
        for (Map<String, Object> rec : st.table("shopLists")) {
            StringBuilder list = new StringBuilder();
            for (Object id : (List<?>) rec.get("products")) list.append(productLink(product(st, id)));
            section(b, "/proList/recommend/" + rec.get("id"), str(rec.get("name")), list);
        }
        section(b, "/index", "更多良品", products(st, null, null));
        for (Map<String, Object> p : st.table("products")) {
            section(b, "/proInfo/" + p.get("id"), str(p.get("name")), new StringBuilder("<img src=\"" + p.get("img") + "\"/><p>￥" + price(p) + "</p><p>"
                    + JSON.toJSONString(p.get("models")) + "</p>" + link("zennovia://shop/consultation/" + p.get("id"), "咨询")));
        }
        return b.append("<script>var h=location.hash.slice(1).split('?')[0]||'/',e=document.getElementById(h)||document.getElementById('/');"
                + "e.style.display='block';document.title=e.getAttribute('data-title');</script></body></html>").toString();
    }

    private static void section(StringBuilder b, String hash, String title, CharSequence body) {
        b.append("<div class=\"page\" id=\"").append(hash).append("\" data-title=\"").append(title).append("\"><h1>").append(title)
                .append("</h1>").append(body).append("</div>\n");
    }

    private static StringBuilder products(Store st, String field, Object value) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> p : st.table("products")) {
            if (field == null || str(p.get(field)).equals(str(value))) b.append(productLink(p));
        }
        return b;
    }

    private static String productLink(Map<String, Object> p) {
        return link("https://shop.example/#/proInfo/" + p.get("id"), p.get("name") + " ￥" + price(p));
    }

    private static String link(String href, String text) { return "<p><a href=\"" + href + "\">" + text + "</a></p>"; }

    // ---- seed ----
    private static void seed(Store st) {
        st.insert("shopCategories", o("id", 1, "name", "家居"));
        st.insert("shopCategories", o("id", 2, "name", "文具"));
        st.insert("shopCategories", o("id", 3, "name", "茶器"));
        // stock lists each model's count in index order ("0-0", "0-1", "1-0", ...); a size label adds 20 to the price
        product(st, 1, 1, 1, 1, "棉麻靠垫", 89, 0, new String[][]{{"颜色", "米白", "灰蓝"}, {"尺寸", "45cm", "60cm"}}, 5, 3, 0, 2);
        product(st, 2, 1, 3, 1, "手作陶杯", 68, 100, new String[][]{{"颜色", "白", "青"}}, 10, 1);
        product(st, 3, 2, 2, 0, "牛皮笔记本", 45, 0, new String[][]{{"规格", "A5", "A6"}}, 20, 8);
        st.insert("shopLists", o("id", 1, "name", "本周推荐", "products", Arrays.asList(2, 3)));
    }

    public static void product(Store st, int id, int storeId, int cateId, int recommended, String name, double price, int credit,
                                String[][] dims, int... stock) {
        String img = st.putFile("product_" + id + ".png", Routes.solidPng(120, 120, 0x30A0C0 * id & 0xFFFFFF));
        LinkedHashMap<String, LinkedHashMap<String, Integer>> models = new LinkedHashMap<>();
        for (String[] d : dims) {
            LinkedHashMap<String, Integer> labels = new LinkedHashMap<>();
            for (int i = 1; i < d.length; i++) labels.put(d[i], i - 1);
            models.put(d[0], labels);
        }
        LinkedHashMap<String, Object> byModel = new LinkedHashMap<>();
        for (int n = 0; n < stock.length; n++) {
            int[] idx = new int[dims.length];
            for (int k = dims.length - 1, rest = n; k >= 0; rest /= dims[k].length - 1, k--) idx[k] = rest % (dims[k].length - 1);
            StringBuilder modelId = new StringBuilder();
            JSONObject model = new JSONObject(true);
            double extra = 0;
            for (int k = 0; k < dims.length; k++) {
                modelId.append(k == 0 ? "" : "-").append(idx[k]);
                model.put(dims[k][0], dims[k][idx[k] + 1]);
                if (dims[k][0].equals("尺寸")) extra += 20 * idx[k];
            }
            byModel.put(modelId.toString(), o("modelId", modelId.toString(), "productId", String.valueOf(id), "price", price + extra,
                    "stock", stock[n], "imgs", new JSONArray(Arrays.asList((Object) img)), "creditAmount", credit, "creditPrice", credit / 100.0, "model", model));
        }
        st.insert("products", o("id", String.valueOf(id), "storeId", String.valueOf(storeId), "cateId", cateId, "recommended", recommended,
                "name", name, "img", img, "models", models, "stock", byModel));
    }
}
