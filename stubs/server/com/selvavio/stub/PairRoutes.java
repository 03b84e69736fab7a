// Stub back end: pair donations. Pairing settings per project (seed pairSetting.json), the
// recipients (seed pairPerson.json) filtered as the app asks, pairing orders kept as trades of type
// "pair" (with pairUserId and areaCode), the account's orders with totals from the paid ones, and
// pairing certificates from the paid orders. A recipient with a paid order is paired: it leaves
// the open list and takes no further orders.
package com.selvavio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PairRoutes {
    /** Recipient states as the app reads them: open, ordered by this account and unpaid, paired. */
    private static final int OPEN = 0;
    private static final int UNPAID = 11;
    private static final int PAIRED = 99;

    private PairRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        s.on("/api/donatemethod/pairDonateSettings/front/getDetailByItemId", req -> {
            JsonObject set = st.find("pairSetting", "itemId", req.param("itemId"));
            // No scheme: an empty body, which the callers read as a plain (unpaired) project.
            return set == null ? new StubServer.Raw(new byte[0], "application/json") : Answer.ok(set);
        });
        // The provinces to choose from: those of the project's recipients (still open, with show=true).
        s.on("/api/donatemethod/pairDonateUsers/front/param", req -> {
            boolean openOnly = "true".equals(req.param("show"));
            Map<String, JsonObject> provinces = new LinkedHashMap<>();
            for (JsonObject p : st.where("pairPerson", "itemId", req.param("itemId"))) {
                if (!openOnly || !paired(st, p)) {
                    provinces.putIfAbsent(str(p, "provinceCode"), Json.of("name", str(p, "province"), "code", str(p, "provinceCode")));
                }
            }
            return Answer.ok(Json.of("provinces", StubServer.GSON.toJsonTree(new ArrayList<>(provinces.values()))));
        });
        // Open recipients filtered by project, item type, stage and area; no match gives a null list.
        s.on("/api/donatemethod/pairDonateUsers/front/getListByPage", req -> {
            String viewer = uidOrNull(req);
            List<JsonObject> out = new ArrayList<>();
            synchronized (st.table("pairPerson")) {
                for (JsonObject p : st.table("pairPerson")) {
                    if (!paired(st, p) && in(p, req, "itemId") && in(p, req, "itemType") && in(p, req, "eduStage")
                            && in(p, req, "provinceCode") && in(p, req, "cityCode") && in(p, req, "areaCode")) {
                        out.add(shown(st, p, viewer));
                    }
                }
            }
            Map<String, Object> page = Answer.page(out, req);
            if (out.isEmpty()) {
                page.put("list", null);
            }
            return Answer.ok(page);
        });
        s.on("/api/donatemethod/pairDonateUsers/front/getDetail", req -> {
            JsonObject p = st.byId("pairPerson", req.param("id"));
            return p == null ? Answer.fail("结对对象不存在") : Answer.ok(shown(st, p, uidOrNull(req)));
        });
        // A pairing order: an unpaid trade for the recipient's amount. The account's own unpaid
        // order for the same recipient is handed back (continue paying) instead of a second one.
        s.on("/api/donatemethod/pairDonateOrder/front/save", req -> {
            String uid = Json.str(req.account(), "id");
            JsonObject p = st.byId("pairPerson", req.param("ids"));
            if (p == null || !str(p, "itemId").equals(req.param("itemId", ""))) {
                return Answer.fail("结对对象不存在");
            }
            if (paired(st, p)) {
                return Answer.fail("该结对对象已被结对，请选择其他结对对象");
            }
            JsonObject own = unpaidOrder(st, p, uid);
            if (own != null) {
                return Answer.ok(Json.of("tradeId", str(own, "tradeId")));
            }
            JsonObject t = st.newTrade(uid, st.byId("project", str(p, "itemId")), money(st, p), "pair");
            for (String k : new String[]{"isAnonymous", "donationName", "donationMobile", "email", "title", "userType", "taxpayerNum", "channel", "returnUrl"}) {
                t.addProperty(k, req.param(k, ""));
            }
            t.addProperty("tenantId", str(p, "tenantId"));
            t.addProperty("itemId", str(p, "itemId"));
            t.addProperty("pairUserId", str(p, "id"));
            t.addProperty("areaCode", str(p, "areaCode"));
            return Answer.ok(Json.of("tradeId", str(t, "tradeId")));
        });
        // The account's pairing orders (paid and unpaid), newest first.
        s.on("/api/donatemethod/pairDonateOrder/front/jet/personal/list", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : orders(st, Json.str(req.account(), "id"))) {
                JsonObject project = st.byId("project", str(t, "itemId"));
                rows.add(Json.of("id", str(t, "tradeId"), "tradeNo", str(t, "tradeNo"), "itemId", str(t, "itemId"),
                        "itemName", str(project, "name"), "itemImage", str(project, "image"), "createTime", str(t, "createTime"),
                        "pairUserCount", 1, "pairMoney", amount(Json.num(t, "amount")), "state", paid(t) ? PAIRED : OPEN,
                        "pairDonateUserId", str(t, "pairUserId"), "tenantId", str(t, "tenantId")));
            }
            rows.sort(Comparator.comparing((JsonObject o) -> str(o, "createTime")).thenComparing(o -> Long.parseLong(str(o, "id"))).reversed());
            return Answer.ok(Answer.page(rows, req));
        });
        // Totals of the account's paid pairing orders.
        s.on("/api/donatemethod/pairDonateOrder/front/jet/personal/count", req -> {
            Set<String> users = new LinkedHashSet<>();
            Set<String> items = new LinkedHashSet<>();
            int count = 0;
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject t : orders(st, Json.str(req.account(), "id"))) {
                if (paid(t)) {
                    count++;
                    users.add(str(t, "pairUserId"));
                    items.add(str(t, "itemId"));
                    sum = sum.add(BigDecimal.valueOf(Json.num(t, "amount")));
                }
            }
            return Answer.ok(Json.of("userCount", users.size(), "order_count", count, "item_count", items.size(),
                    "sum_money", sum.stripTrailingZeros().toPlainString()));
        });
        // The certificate of the account's paid pairing with one recipient.
        s.on("/api/donatemethod/pairDonateUsers/front/getPairCard", req -> {
            JsonObject a = req.account();
            JsonObject p = st.byId("pairPerson", req.param("id"));
            JsonObject t = null;
            for (JsonObject o : p == null ? new ArrayList<JsonObject>() : orders(st, Json.str(a, "id"))) {
                if (paid(o) && str(o, "pairUserId").equals(str(p, "id")) && in(o, req, "tenantId")) {
                    t = o;
                }
            }
            if (t == null) {
                return Answer.fail("暂无结对证书");
            }
            JsonObject set = st.find("pairSetting", "itemId", str(p, "itemId"));
            JsonObject org = st.find("organisation", "tenantId", str(t, "tenantId"));
            JsonObject users = p.deepCopy();
            users.addProperty("pairMoney", amount(Json.num(t, "amount")));
            users.addProperty("donateUserName", !str(t, "donationName").isEmpty() ? str(t, "donationName")
                    : !str(a, "trueName").isEmpty() ? str(a, "trueName") : str(a, "nikeName"));
            users.addProperty("donateUserTel", !str(t, "donationMobile").isEmpty() ? str(t, "donationMobile") : Json.str(a, "mobilePhone"));
            users.addProperty("createTime", str(t, "payTime"));
            return Answer.ok(Json.of("pairDonateUsers", users, "tradeNo", str(t, "tradeNo"), "createTime", str(t, "payTime"),
                    "cardImage", str(set, "pairCardImage"), "cardContent", str(set, "pairCardContent"),
                    "logo", str(org, "logo"), "tenantName", str(org, "name")));
        });
    }

    private static String str(JsonObject o, String field) {
        String v = Json.str(o, field);
        return v == null ? "" : v;
    }

    /** An empty filter parameter (or "null") lets every row pass. */
    private static boolean in(JsonObject o, Req req, String field) {
        String v = req.param(field, "");
        return v.isEmpty() || v.equals(str(o, field));
    }

    private static String uidOrNull(Req req) {
        return Json.str(req.accountOrNull(), "id");
    }

    private static boolean paid(JsonObject t) {
        return Json.num(t, "payState") == 1;
    }

    private static boolean paired(Store st, JsonObject p) {
        if (!str(p, "pairFundingPoolId").isEmpty()) {
            return true;
        }
        for (JsonObject t : st.where("trade", "pairUserId", str(p, "id"))) {
            if (paid(t)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject unpaidOrder(Store st, JsonObject p, String uid) {
        for (JsonObject t : st.where("trade", "pairUserId", str(p, "id"))) {
            if (!paid(t) && str(t, "userId").equals(uid)) {
                return t;
            }
        }
        return null;
    }

    /** The account's pairing trades. */
    private static List<JsonObject> orders(Store st, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : st.where("trade", "userId", uid)) {
            if ("pair".equals(str(t, "type"))) {
                out.add(t);
            }
        }
        return out;
    }

    /** The pairing amount: the project's standard for the recipient's stage, else its general one. */
    private static double money(Store st, JsonObject p) {
        JsonObject set = st.find("pairSetting", "itemId", str(p, "itemId"));
        if (set != null && set.has("pairDonateAmounts")) {
            for (JsonElement e : set.getAsJsonArray("pairDonateAmounts")) {
                if (str(e.getAsJsonObject(), "category").equals(str(p, "eduStage"))) {
                    return Json.num(e.getAsJsonObject(), "pairMoney");
                }
            }
        }
        return Json.num(set, "pairMoney");
    }

    /** An amount as the server writes it: whole yuan without a fraction (1500, 12.5). */
    private static Number amount(double v) {
        return v == Math.rint(v) ? (Number) (long) v : (Number) v;
    }

    /** A recipient as shown to a viewer: with amount, project, organisation and state. */
    private static JsonObject shown(Store st, JsonObject p, String viewer) {
        JsonObject out = p.deepCopy();
        JsonObject project = st.byId("project", str(p, "itemId"));
        out.addProperty("pairMoney", amount(money(st, p)));
        out.addProperty("itemName", str(project, "name"));
        out.addProperty("itemImage", str(project, "image"));
        out.addProperty("tenantName", str(st.find("organisation", "tenantId", str(p, "tenantId")), "name"));
        out.addProperty("state", paired(st, p) ? PAIRED : viewer != null && unpaidOrder(st, p, viewer) != null ? UNPAID : OPEN);
        return out;
    }
}
