// Stub back end: the paths the start and the home tabs call (token, projects, home sections, wishes).
package com.selvavio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // A new token, not logged in; logging in binds it to an account.
        s.on("/upms/sso/getToken", req -> Answer.ok(Json.of("token", st.newToken(), "loginState", false)));

        // Projects: filtered by name, platform category, labels, nature and end; counts and
        // amounts come from the paid trades.
        s.on("/api/project/project/gyb/front/jet/listByPage", req -> {
            String name = req.param("name", "");
            String category = req.param("platCategoryId", "");
            List<String> labels = list(req.param("labelIds", ""));
            List<String> natures = list(req.param("projectNatureList", ""));
            boolean withEnded = !"false".equals(req.param("isContainEnd", "true"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : rows(st, "project", x -> true)) {
                if ((name.isEmpty() || str(p, "name").contains(name))
                        && (category.isEmpty() || category.equals(str(p, "categoryId")))
                        && (labels.isEmpty() || labels.stream().anyMatch(list(str(p, "labelIds"))::contains))
                        && (natures.isEmpty() || natures.contains(p.has("projectNature") ? str(p, "projectNature") : "1"))
                        && (withEnded || !ProjectRoutes.ended(p))) {
                    out.add(withTotals(st, p));
                }
            }
            return Answer.ok(Answer.page(out, req));
        });
        // Children helped and their areas: the beneficiaries (pairUserId, areaCode) named by the
        // project's paid trades.
        s.on("/api/donatemethod/pairDonateUsers/front/get/getIndexData", req -> {
            Set<String> children = new LinkedHashSet<>();
            Set<String> areas = new LinkedHashSet<>();
            for (JsonObject t : paidOf(st, req.param("projectId"))) {
                if (str(t, "pairUserId").length() > 0) {
                    children.add(str(t, "pairUserId"));
                    if (str(t, "areaCode").length() > 0) {
                        areas.add(str(t, "areaCode"));
                    }
                }
            }
            return Answer.ok(Json.of("bdNum", children.size(), "areaNum", areas.size()));
        });
        s.on("/api/cms/article/front/jet/listPage", req -> Answer.ok(Answer.page(
                newest(rows(st, "article", a -> eq(a, "projectId", req.param("projectId"))
                        && str(a, "title").contains(req.param("keyword", ""))), "pubTime"), req)));
        // Love broadcast: the project's paid trades, newest first.
        s.on("/api/trade/trade/es/gyb/front/getIndexByGyb", req -> {
            double min = req.doubleParam("minBalance", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : newest(paidOf(st, req.param("projectId")), "payTime")) {
                if (Json.num(t, "amount") > min) {
                    out.add(broadcast(st, t));
                }
            }
            return Answer.ok(Answer.page(out, req));
        });
        s.on("/api/cms/comment/es/gyb/front/listPage", req -> {
            String end = req.param("createTimeEnd", "9999");
            return Answer.ok(Answer.page(newest(rows(st, "comment", c -> eq(c, "itemId", req.param("itemId"))
                    && eq(c, "type", req.param("type", "1")) && str(c, "createTime").compareTo(end) <= 0), "createTime"), req));
        });
        // The account's running plan on the project, if any. The caller reads a not-logged-in
        // answer from statusMessage, not from HTTP 401.
        s.on("/api/donatemethod/monthDonateTogether/front/isOpenMonthDonate", req -> {
            JsonObject a = req.accountOrNull();
            if (a == null) {
                return Answer.fail("未登录");
            }
            for (JsonObject m : rows(st, "monthDonate", m -> eq(m, "userId", str(a, "id")) && eq(m, "projectId", req.param("projectId"))
                    && MonthRoutes.status(m) == 1)) {
                return Answer.ok(Json.of("monthDonateType", 1, "monthDonateId", str(m, "id")));
            }
            return Answer.ok(Json.of("monthDonateType", 0, "monthDonateId", ""));
        });

        // Categories and labels. With no cateId the labels of all categories come as one entry.
        s.on("/api/project/platCategory/gyb/front/jet/getPlatCategoryList", req -> Answer.ok(st.table("platCategory")));
        s.on("/api/project/platLabel/gyb/front/jet/getLabelList", req -> {
            String type = req.param("labelType", "1");
            String cate = req.param("cateId", "");
            JsonObject c = cate.isEmpty() ? Json.of("id", "", "categoryName", "全部") : st.byId("platCategory", cate);
            if (c == null) {
                return Answer.ok(new JsonArray());
            }
            JsonObject entry = c.deepCopy();
            JsonArray labels = new JsonArray();
            rows(st, "platLabel", l -> eq(l, "labelType", type) && (cate.isEmpty() || eq(l, "platCategoryId", cate))).forEach(labels::add);
            entry.add("labels", labels);
            return Answer.ok(Arrays.asList(entry));
        });

        // Wishes. A wish's state follows its trades: a paid one lights it (100), an unpaid one
        // holds it while being lit (99).
        s.on("/api/project/projectWish/front/getUserTenantId", req -> {
            JsonObject a = req.account();
            JsonObject unit = st.byId("wishUnit", str(a, "tenantId"));
            return Answer.ok(unit != null ? unit : Json.of("tenantId", str(a, "tenantId"), "tenantName", str(a, "tenantName")));
        });
        s.on("/api/donatemethod/wishDonateUsers/front/getCount", req -> {
            Map<Integer, Integer> n = new LinkedHashMap<>();
            List<JsonObject> wishes = wishes(st, req.param("projectId"));
            wishes.forEach(w -> n.merge(w.get("state").getAsInt(), 1, Integer::sum));
            double amount = 0;
            for (JsonObject t : paidOf(st, req.param("projectId"))) {
                amount += "wish".equals(str(t, "type")) ? Json.num(t, "amount") : 0;
            }
            return Answer.ok(Json.of("allNum", wishes.size(), "lightNum", n.getOrDefault(50, 0), "pendingNum", n.getOrDefault(99, 0),
                    "lightedNum", n.getOrDefault(100, 0), "donateAmount", amount));
        });
        s.on("/api/donatemethod/wishDonateUsers/front/getListByPage", req -> {
            List<String> states = list(req.param("states", ""));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : wishes(st, req.param("projectId"))) {
                if ((states.isEmpty() || states.contains(str(w, "state"))) && in(w, req, "provinceCode")
                        && in(w, req, "cityCode") && in(w, req, "areaCode")) {
                    out.add(w);
                }
            }
            return Answer.ok(Answer.page(out, req));
        });
        s.on("/api/donatemethod/wishDonateUsers/front/getWishUserByMap", req -> {
            List<String> states = list(req.param("states", ""));
            Map<String, Integer> byProvince = new LinkedHashMap<>();
            for (JsonObject w : wishes(st, req.param("projectId"))) {
                if (states.isEmpty() || states.contains(str(w, "state"))) {
                    byProvince.merge(str(w, "province").replaceAll("(省|市|壮族自治区|回族自治区|维吾尔自治区|自治区|特别行政区)$", ""), 1, Integer::sum);
                }
            }
            List<JsonObject> out = new ArrayList<>();
            byProvince.forEach((k, v) -> out.add(Json.of("name", k, "wishUserNum", v)));
            return Answer.ok(out);
        });
        s.on("/api/donatemethod/wishDonateUsers/front/saveWish", req -> {
            JsonObject a = req.account();
            JsonObject w = st.byId("wish", req.param("ids"));
            if (w == null) {
                return Answer.fail("心愿不存在");
            }
            if (wishState(st, w) != 50) {
                return Answer.fail("该心愿已被其他爱心人士认领，请选择其他心愿！");
            }
            JsonObject t = st.newTrade(str(a, "id"), st.byId("project", str(w, "projectId")), Json.num(w, "wishGoodAmount"), "wish");
            for (String k : new String[]{"isAnonymous", "donationName", "donationMobile", "email", "title", "userType", "taxpayerNum", "channel"}) {
                t.addProperty(k, req.param(k, ""));
            }
            t.addProperty("wishId", str(w, "id"));
            t.addProperty("paymentmethodKey", str(w, "id"));
            t.addProperty("tenantId", str(w, "manageTenantId"));
            return Answer.ok(Json.of("tradeId", str(t, "tradeId")));
        });
        s.on("/api/dict/dictValue/getDictValueByPcode", req -> Answer.ok(rows(st, "dictValue", d -> eq(d, "pCode", req.param("pCode")))));
        s.on("/api/area/areaCode/getAreaCodeList", req -> Answer.ok(rows(st, "areaCode", c -> eq(c, "pcode", req.param("pcode")))));
    }

    private static String str(JsonObject o, String field) {
        String v = Json.str(o, field);
        return v == null ? "" : v;
    }

    private static boolean eq(JsonObject o, String field, String value) {
        return str(o, field).equals(value == null ? "" : value);
    }

    /** An empty filter parameter (or "null") lets every row pass. */
    private static boolean in(JsonObject o, Req req, String field) {
        String v = req.param(field, "");
        return v.isEmpty() || v.equals(str(o, field));
    }

    private static List<String> list(String csv) {
        List<String> out = new ArrayList<>();
        for (String v : csv == null ? new String[0] : csv.split(",")) {
            if (!v.trim().isEmpty()) {
                out.add(v.trim());
            }
        }
        return out;
    }

    private static List<JsonObject> rows(Store st, String kind, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (st.table(kind)) {
            for (JsonObject o : st.table(kind)) {
                if (keep.test(o)) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    private static List<JsonObject> newest(List<JsonObject> rows, String timeField) {
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, timeField)).reversed());
        return rows;
    }

    private static List<JsonObject> paidOf(Store st, String projectId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : st.paidTrades(null)) {
            if (eq(t, "projectId", projectId)) {
                out.add(t);
            }
        }
        return out;
    }

    /** A project as listed: its record with the count and sums of its paid trades. */
    private static JsonObject withTotals(Store st, JsonObject p) {
        JsonObject out = p.deepCopy();
        List<JsonObject> paid = paidOf(st, str(p, "id"));
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject t : paid) {
            sum = sum.add(BigDecimal.valueOf(Json.num(t, "amount")));
        }
        out.addProperty("donateCount", paid.size());
        out.addProperty("incomeCount", paid.size());
        out.addProperty("donateAmount", sum);
        out.addProperty("incomeAmount", sum);
        out.addProperty("currentAmount", sum.toPlainString());
        return out;
    }

    /** One love-broadcast line for a paid trade. */
    private static JsonObject broadcast(Store st, JsonObject t) {
        JsonObject a = st.byId("account", str(t, "userId"));
        boolean anonymous = "true".equals(str(t, "isAnonymous")) || "true".equals(str(t, "anonymous"));
        String who = anonymous ? "爱心人士" : !str(t, "donationName").isEmpty() ? str(t, "donationName")
                : !str(a, "nikeName").isEmpty() ? str(a, "nikeName") : "爱心人士";
        String amount = BigDecimal.valueOf(Json.num(t, "amount")).stripTrailingZeros().toPlainString();
        return Json.of("anonymous", anonymous, "donationNameExt", who, "userPhoto", anonymous ? "" : str(a, "userLogo"),
                "amount", Json.num(t, "amount"), "payTime", str(t, "payTime"), "showContent", who + " 捐赠了" + amount + "元");
    }

    static int wishState(Store st, JsonObject w) {
        int state = w.get("state").getAsInt();
        boolean ordered = false;
        for (JsonObject t : st.where("trade", "wishId", str(w, "id"))) {
            if (t.get("payState").getAsInt() == 1) {
                return 100;
            }
            ordered = true;
        }
        return ordered && state == 50 ? 99 : state;
    }

    /** The project's wishes as shown: copies carrying their state from the trades. */
    private static List<JsonObject> wishes(Store st, String projectId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : rows(st, "wish", w -> eq(w, "projectId", projectId))) {
            JsonObject c = w.deepCopy();
            c.addProperty("state", wishState(st, w));
            out.add(c);
        }
        return out;
    }
}
