// Stub back end: wishes filed, edited, listed and deleted by the logged-in account, the goods a wish
// asks for (the project's own goods, or supplier goods with their specs and SKUs, seed wishGood.json
// and jdSku.json), wish tags (seed subDict.json), the certificate and logistics of a lit wish, and
// the trade a success page reads. A wish's state follows its trades (HomeRoutes.wishState).
package com.selvavio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers on the StubServer that read and change rows of the shared Store. Goods come
 * from "wishGood" rows filtered by project and buyType; "jdSku" rows and their specs arrays drive
 * the spec groups, the narrowing by chosen specs and the exact SKU lookup. A wish is saved with
 * state 1, and only its creator can update or delete it, and only while it is still 1. Every wish
 * shown is a deep copy, with its state from HomeRoutes.wishState and donor and parcels from its
 * first trade with payState 1. Lit lists use the account's paid "wish" trades, newest payTime
 * first.
 */
final class WishRoutes {
    private WishRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        String base = "/api/donatemethod/wishDonateUsers/front/";

        s.on("/api/dict/dict/jet/getSubDictList", req -> Answer.ok(st.where("subDict", "parentCode", req.param("parentCode"))));

        // ---- goods: the project's own (buyType "0"): its types, or the goods of one type
        s.on("/api/donatemethod/wishDonateSettings/front/getGoodsByProjectId", req -> {
            String type = req.param("goodTypeCode", "");
            Map<String, JsonObject> types = new LinkedHashMap<>();
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : goods(st, req.param("projectId"), "0")) {
                types.putIfAbsent(str(g, "goodTypeCode"), Json.of("goodType", str(g, "goodType"), "goodTypeCode", str(g, "goodTypeCode")));
                if (type.equals(str(g, "goodTypeCode"))) {
                    goods.add(g);
                }
            }
            return Answer.ok(type.isEmpty() ? new ArrayList<>(types.values()) : goods);
        });
        // Supplier goods (buyType "1") grouped by type; each good names its first SKU.
        s.on("/api/donatemethod/wishDonateSettings/front/getAllByProject", req -> {
            Map<String, JsonObject> types = new LinkedHashMap<>();
            for (JsonObject g : goods(st, req.param("projectId"), "1")) {
                JsonObject t = types.computeIfAbsent(str(g, "goodTypeCode"), k -> Json.of("typeCode", k,
                        "typeName", str(g, "goodType"), "goodNames", new JsonArray()));
                JsonObject good = g.deepCopy();
                List<JsonObject> skus = st.where("jdSku", "goodId", str(g, "id"));
                good.addProperty("skuid", skus.isEmpty() ? "" : str(skus.get(0), "skuid"));
                good.addProperty("settingId", str(g, "id"));
                t.getAsJsonArray("goodNames").add(good);
            }
            return Answer.ok(new ArrayList<>(types.values()));
        });
        s.on("/api/donatemethod/wishDonateGoodsku/front/getSkuDetail", req -> {
            JsonObject sku = st.find("jdSku", "skuid", req.param("skuid"));
            if (sku == null) {
                return Answer.fail("商品不存在");
            }
            JsonObject out = sku.deepCopy();
            out.remove("specs");
            out.addProperty("id", str(sku, "goodId"));
            return Answer.ok(out);
        });
        // Specs: every group with its values, the first SKU's value selected by default.
        s.on("/api/donatemethod/wishDonateGoodsku/front/getAll", req -> Answer.ok(groups(st.where("jdSku", "goodId", req.param("id")), 0)));
        // The groups after the chosen ones, offering only values of SKUs that match the choice.
        s.on("/api/donatemethod/wishDonateGoodsku/front/getSurplus", req -> {
            List<JsonObject> picked = list(req.body().get("specList"));
            List<JsonObject> skus = new ArrayList<>();
            for (JsonObject sku : st.where("jdSku", "goodId", req.param("id"))) {
                if (matches(sku, picked)) {
                    skus.add(sku);
                }
            }
            return Answer.ok(groups(skus, picked.size()));
        });
        s.on("/api/donatemethod/wishDonateGoodsku/front/getSkuBySpu", req -> {
            JsonObject sku = sku(st, req.param("goodId"), list(req.body().get("goodSkus")));
            return sku == null ? Answer.fail("该规格暂无商品") : Answer.ok(Json.of("skuid", str(sku, "skuid"), "skuName", str(sku, "skuName"),
                    "jdSpec", str(sku, "jdSpec"), "simpleImgUrl", str(sku, "simpleImgUrl")));
        });

        // ---- wishes filed by the account: they wait for review (state 1) and can be edited or
        // deleted until then
        s.on(base + "save", req -> {
            JsonObject a = req.account();
            JsonObject body = req.body();
            JsonObject project = st.byId("project", str(body, "projectId"));
            JsonObject unit = st.byId("wishUnit", str(body, "tenantId"));
            if (project == null || unit == null) {
                return refused(project == null ? "项目不存在" : "您不属于填报心愿的单位");
            }
            JsonObject w = Json.of("createUserId", str(a, "id"), "state", 1, "createTime", Times.now(),
                    "recordNumber", "XY" + Times.now().substring(0, 4) + st.newId(), "projectName", str(project, "name"),
                    "manageTenantId", str(project, "tenantId"), "tenantName", str(unit, "tenantName"), "buyType", str(unit, "buyType"),
                    "principal", str(unit, "principal"), "principalPhone", str(unit, "principalPhone"));
            st.add("wish", fill(st, w, body));
            return Answer.ok(true);
        });
        s.on(base + "update", req -> {
            JsonObject w = own(st, req, req.param("id"));
            if (w == null || w.get("state").getAsInt() != 1) {
                return refused(w == null ? "心愿不存在" : "心愿已审核，不能修改");
            }
            fill(st, w, req.body());
            return Answer.ok(true);
        });
        s.on(base + "delete", req -> {
            JsonObject w = own(st, req, req.param("id"));
            if (w == null || w.get("state").getAsInt() != 1) {
                return Answer.fail(w == null ? "心愿不存在" : "心愿已审核，不能删除");
            }
            return Answer.ok(st.table("wish").remove(w));
        });
        s.on(base + "getDetail", req -> {
            JsonObject w = st.byId("wish", req.param("id"));
            return w == null ? Answer.fail("心愿不存在") : Answer.ok(view(st, w));
        });
        s.on(base + "getCreateWishByUser", req -> Answer.ok(Answer.page(created(st, req), req)));
        s.on(base + "getCreateCountByUser", req -> {
            List<JsonObject> mine = created(st, req);
            long lit = mine.stream().filter(w -> w.get("state").getAsInt() == 100).count();
            return Answer.ok(Json.of("allNum", mine.size(), "lightedNum", lit));
        });

        // ---- wishes the account lit (its paid wish trades)
        s.on(base + "getWishUserByUserId", req -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : lit(st, req)) {
                JsonObject w = view(st, st.byId("wish", str(t, "wishId")));
                w.addProperty("createTime", str(t, "payTime"));
                w.addProperty("wishMoney", Json.num(t, "amount"));
                out.add(w);
            }
            return Answer.ok(Answer.page(out, req));
        });
        s.on(base + "getCenterCountByUser", req -> {
            BigDecimal sum = BigDecimal.ZERO;
            List<JsonObject> lit = lit(st, req);
            for (JsonObject t : lit) {
                sum = sum.add(BigDecimal.valueOf(Json.num(t, "amount")));
            }
            return Answer.ok(Json.of("lightedNum", lit.size(), "donateAmount", sum));
        });
        s.on(base + "getTrackUrl", req -> {
            JsonObject w = st.byId("wish", req.param("id"));
            return w == null ? Answer.fail("心愿不存在") : Answer.ok(view(st, w).get("orderInfoList"));
        });
        // The certificate of a lit wish: the child, the goods and the donor of its paid trade.
        s.on(base + "getWishCard", req -> {
            req.account();
            JsonObject w = st.byId("wish", req.param("id"));
            JsonObject t = w == null ? null : paidTrade(st, w);
            if (t == null) {
                return Answer.fail("该心愿尚未点亮");
            }
            JsonObject org = st.byId("organisation", str(w, "manageTenantId"));
            JsonObject dto = view(st, w);
            dto.addProperty("tenantName", str(org, "name"));
            return Answer.ok(Json.of("cardImage", "/files/wish_card.png", "createTime", str(t, "payTime"), "logo", str(org, "logo"),
                    "tenantName", str(org, "name"), "tradeNo", str(t, "tradeNo"), "wishDonateUsersDTO", dto,
                    "cardContent", str(dto, "donateUserName") + "：感谢您为" + str(w, "schoolName") + str(w, "name")
                            + "点亮微心愿，捐赠" + str(w, "wishGoodName") + "一" + str(w, "wishGoodSpec") + "。"));
        });
    }

    /** A failed save or update: the screen shows resultMessage. */
    private static Map<String, Object> refused(String message) {
        Map<String, Object> m = Answer.fail(message);
        m.put("resultMessage", message);
        return m;
    }

    /** Copies the form onto a wish; supplier goods get their SKU and spec text from goodSkus. */
    private static JsonObject fill(Store st, JsonObject w, JsonObject body) {
        Json.merge(w, body);
        List<JsonObject> specs = list(body.get("goodSkus"));
        w.remove("goodSkus");
        if (!specs.isEmpty()) {
            StringBuilder demand = new StringBuilder();
            for (JsonObject spec : specs) {
                demand.append(demand.length() == 0 ? "" : ",").append(str(spec, "specName")).append(':').append(str(spec, "specValue"));
            }
            w.addProperty("wishGoodDemand", demand.toString());
            for (JsonObject g : goods(st, str(w, "projectId"), "1")) {
                JsonObject sku = str(g, "name").equals(str(w, "wishGoodName")) ? sku(st, str(g, "id"), specs) : null;
                if (sku != null) {
                    w.addProperty("wishGoodId", str(sku, "skuid"));
                    w.addProperty("settingId", str(g, "id"));
                }
            }
        }
        return w;
    }

    /** A wish as shown: its state from the trades, the project's picture, donor and logistics. */
    private static JsonObject view(Store st, JsonObject w) {
        JsonObject out = w.deepCopy();
        out.addProperty("state", HomeRoutes.wishState(st, w));
        out.addProperty("projectUrl", str(st.byId("project", str(w, "projectId")), "image"));
        JsonObject t = paidTrade(st, w);
        JsonArray parcels = new JsonArray();
        if (t != null) {
            JsonObject donor = st.byId("account", str(t, "userId"));
            out.addProperty("donateUserId", str(t, "userId"));
            out.addProperty("donateUserName", !str(t, "donationName").isEmpty() ? str(t, "donationName") : str(donor, "nikeName"));
            out.addProperty("donateUserTel", !str(t, "donationMobile").isEmpty() ? str(t, "donationMobile") : str(donor, "mobilePhone"));
            for (JsonObject p : st.where("logistics", "wishId", str(w, "id"))) {
                parcels.add(Json.of("orderName", str(p, "orderName"), "trackUrl", str(p, "trackUrl")));
            }
        }
        out.add("orderInfoList", parcels);
        out.addProperty("orderOk", parcels.size() > 0);
        return out;
    }

    private static JsonObject paidTrade(Store st, JsonObject w) {
        for (JsonObject t : st.where("trade", "wishId", str(w, "id"))) {
            if (t.get("payState").getAsInt() == 1) {
                return t;
            }
        }
        return null;
    }

    private static JsonObject own(Store st, Req req, String id) {
        JsonObject w = st.byId("wish", id);
        return w != null && str(w, "createUserId").equals(str(req.account(), "id")) ? w : null;
    }

    /** The account's filed wishes, newest first. */
    private static List<JsonObject> created(Store st, Req req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : st.where("wish", "createUserId", str(req.account(), "id"))) {
            out.add(view(st, w));
        }
        out.sort(Comparator.comparing((JsonObject w) -> str(w, "createTime")).reversed());
        return out;
    }

    /** The account's paid wish trades, newest first. */
    private static List<JsonObject> lit(Store st, Req req) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : st.paidTrades(str(req.account(), "id"))) {
            if ("wish".equals(str(t, "type"))) {
                out.add(t);
            }
        }
        out.sort(Comparator.comparing((JsonObject t) -> str(t, "payTime")).reversed());
        return out;
    }

    private static List<JsonObject> goods(Store st, String projectId, String buyType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.where("wishGood", "projectId", projectId)) {
            if (buyType.equals(str(g, "buyType"))) {
                out.add(g);
            }
        }
        return out;
    }

    /** The good's SKU whose specs hold every chosen spec and no other. */
    private static JsonObject sku(Store st, String goodId, List<JsonObject> chosen) {
        for (JsonObject sku : st.where("jdSku", "goodId", goodId)) {
            if (matches(sku, chosen) && sku.getAsJsonArray("specs").size() == chosen.size()) {
                return sku;
            }
        }
        return null;
    }

    private static boolean matches(JsonObject sku, List<JsonObject> chosen) {
        for (JsonObject c : chosen) {
            boolean found = false;
            for (JsonElement e : sku.getAsJsonArray("specs")) {
                found |= str(e.getAsJsonObject(), "specName").equals(str(c, "specName"))
                        && str(e.getAsJsonObject(), "specValue").equals(str(c, "specValue"));
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** The spec groups from index from on, with the values the SKUs offer; the first SKU's are the defaults. */
    private static List<JsonObject> groups(List<JsonObject> skus, int from) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject sku : skus) {
            JsonArray specs = sku.getAsJsonArray("specs");
            for (int i = from; i < specs.size(); i++) {
                JsonObject spec = specs.get(i).getAsJsonObject();
                String name = str(spec, "specName");
                JsonObject g = groups.computeIfAbsent(name, k -> Json.of("specName", k, "specList", new JsonArray()));
                JsonArray values = g.getAsJsonArray("specList");
                boolean known = false;
                for (JsonElement v : values) {
                    known |= str(v.getAsJsonObject(), "specValue").equals(str(spec, "specValue"));
                }
                if (!known) {
                    values.add(Json.of("specName", name, "specValue", str(spec, "specValue"), "defaultSelected", String.valueOf(values.size() == 0)));
                }
            }
        }
        return new ArrayList<>(groups.values());
    }

    private static List<JsonObject> list(JsonElement array) {
        List<JsonObject> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            array.getAsJsonArray().forEach(e -> out.add(e.getAsJsonObject()));
        }
        return out;
    }

    private static String str(JsonObject o, String field) {
        String v = Json.str(o, field);
        return v == null ? "" : v;
    }
}
