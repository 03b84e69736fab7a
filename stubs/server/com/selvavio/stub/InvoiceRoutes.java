// Stub back end: donation receipts (invoices): the account's receipt titles, each organisation's
// receipt settings (seed invoiceConfig.json), applications made from paid trades, records, details
// and revoking.
package com.selvavio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class InvoiceRoutes {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Invoice states in which a receipt has been issued (it can be viewed). */
    private static final List<Integer> ISSUED = Arrays.asList(2, 3, 4, 10, 11, 13, 19);

    private InvoiceRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // ---- receipt titles of the logged-in account (titleType 0 personal, 1 company)
        s.on("/api/trade/invoiceTitleConfig/front/getListByPage", req -> {
            String type = req.param("titleType", null);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : st.where("invoiceTitle", "userId", uid(req))) {
                if (type == null || type.equals(Json.str(t, "titleType"))) {
                    out.add(t);
                }
            }
            out.sort((a, b) -> Boolean.compare(bool(b, "theDefault"), bool(a, "theDefault")));
            return Answer.ok(Answer.page(out, req));
        });
        s.on("/api/trade/invoiceTitleConfig/front/getDetail", req -> {
            JsonObject t = ownTitle(st, req);
            return t == null ? Answer.fail("票据抬头不存在") : Answer.ok(t);
        });
        s.on("/api/trade/invoiceTitleConfig/front/add", req -> {
            String uid = uid(req);
            return saveTitle(st, uid, new JsonObject(), req.body(), true);
        });
        s.on("/api/trade/invoiceTitleConfig/front/update", req -> {
            JsonObject t = ownTitle(st, req);
            return t == null ? Answer.fail("票据抬头不存在") : saveTitle(st, uid(req), t, req.body(), false);
        });
        s.on("/api/trade/invoiceTitleConfig/front/del", req -> {
            JsonObject t = ownTitle(st, req);
            return t == null ? Answer.fail("票据抬头不存在") : Answer.ok(st.table("invoiceTitle").remove(t));
        });

        // ---- an organisation's receipt settings (by tenantId, or by the project's organisation)
        s.on("/api/trade/invoinceConfig/gyb/front/jet/getByLogin", req -> {
            String tenant = req.param("tenantId", null);
            if (tenant == null) {
                tenant = Json.str(st.byId("project", req.param("projectId")), "tenantId");
            }
            return Answer.ok(config(st, tenant));
        });

        // ---- projects the account donated to, with the amounts not yet receipted
        s.on("/api/trade/invoiceProject/gyb/front/getListByPage", req -> {
            Map<String, JsonObject> byProject = new LinkedHashMap<>();
            for (JsonObject t : st.paidTrades(uid(req))) {
                JsonObject p = st.byId("project", Json.str(t, "projectId"));
                JsonObject row = byProject.computeIfAbsent(Json.str(t, "projectId"), k -> Json.merge(
                        projectRow(t, p), Json.of("uninvoicedAmount", 0)));
                if (!invoiced(t)) {
                    row.addProperty("uninvoicedAmount", round(Json.num(row, "uninvoicedAmount") + Json.num(t, "amount")));
                }
            }
            return Answer.ok(Answer.page(new ArrayList<>(byProject.values()), req));
        });
        s.on("/api/trade/invoiceProject/gyb/front/get", req -> {
            uid(req);
            JsonObject p = st.byId("project", req.param("projectId"));
            return p == null ? Answer.fail("项目不存在") : Answer.ok(projectRow(Json.of("projectId", Json.str(p, "id")), p));
        });
        // ---- paid trades to pick for a receipt: the account's own, or a together team's
        // (paymentMethodKey); filters projectId, tenantId, payState, invoiceOpen, startDate, endDate.
        StubServer.Route list = req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : pickable(st, req)) {
                JsonObject row = t.deepCopy();
                Json.merge(row, projectRow(t, st.byId("project", Json.str(t, "projectId"))));
                row.addProperty("invoiceOpen", invoiced(t));
                row.addProperty("invoiceLimit", String.valueOf(invoiceable(st, t)));
                rows.add(row);
            }
            return Answer.ok(Answer.page(rows, req));
        };
        s.on("/api/trade/invoiceProject/gyb/front/invoiceListByLoginUser", list);
        s.on("/api/trade/invoiceDonateTogether/front/tradeListByDonateTogether", list);
        s.on("/api/trade/invoiceDonateTogether/front/countInvoiceByDonateTogether", req -> {
            double sum = 0;
            for (JsonObject t : pickable(st, req)) {
                sum += Json.num(t, "amount");
            }
            return Answer.ok(Json.of("invoiceAmount", round(sum)));
        });

        // ---- applications
        s.on("/api/trade/invoice/apply/front/toInvoice", req -> {
            JsonObject a = req.account();
            JsonObject b = req.body();
            String uid = Json.str(a, "id");
            String together = blank(Json.str(b, "togetherId")) ? null : Json.str(b, "togetherId");
            JsonElement ids = b.get("tradeIds");
            if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
                return Answer.fail("请选择需要开票的捐赠");
            }
            JsonObject p = st.byId("project", Json.str(b, "projectId"));
            if (p == null) {
                return Answer.fail("项目不存在");
            }
            String refused = checkApplication(st, p, b);
            if (refused != null) {
                return Answer.fail(refused);
            }
            List<JsonObject> trades = new ArrayList<>();
            double sum = 0;
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject t = st.byId("trade", id.getAsString());
                boolean mine = t != null && (uid.equals(Json.str(t, "userId"))
                        || together != null && together.equals(Json.str(t, "paymentMethodKey")));
                if (!mine || Json.num(t, "payState") != 1 || invoiced(t) || trades.contains(t)
                        || !Json.str(p, "id").equals(Json.str(t, "projectId"))) {
                    return Answer.fail("所选捐赠不可开票");
                }
                if (!invoiceable(st, t)) {
                    return Answer.fail("所选捐赠已超出开票期限");
                }
                trades.add(t);
                sum += Json.num(t, "amount");
            }
            receipt(st, uid, first(Json.str(a, "trueName"), Json.str(a, "nikeName")), p, b, trades, sum);
            return Answer.ok(true);
        });
        // A failed receipt (state 5) applied for again with new settings.
        s.on("/api/trade/invoice/apply/front/againInvoice", req -> {
            JsonObject inv = ownInvoice(st, req, req.param("invoiceId"));
            if (inv == null || Json.num(inv, "state") != 5) {
                return Answer.fail("该票据不可重新开具");
            }
            String refused = checkApplication(st, st.byId("project", Json.str(inv, "projectId")), req.body());
            if (refused != null) {
                return Answer.fail(refused);
            }
            Json.merge(inv, receiptFields(req.body()));
            inv.addProperty("rebillingNum", Json.num(inv, "rebillingNum") + 1);
            issue(inv);
            return Answer.ok(true);
        });

        // ---- records, a receipt, the donations it covers, the e-receipt, revoking
        s.on("/api/trade/invoiceDetail/gyb/front/getMyInvoicedRecord", req -> {
            String together = req.param("donateTogetherId", null);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject inv : st.where("invoice", "userId", uid(req))) {
                if (together == null || together.equals(Json.str(inv, "togetherId"))) {
                    rows.add(recordRow(st, inv));
                }
            }
            Collections.reverse(rows);
            return Answer.ok(Answer.page(rows, req));
        });
        s.on("/api/trade/invoice/gyb/front/get", req -> {
            JsonObject inv = ownInvoice(st, req, req.param("Id"));
            return inv == null ? Answer.fail("票据不存在") : Answer.ok(inv);
        });
        s.on("/api/trade/invoice/front/getDetailByPage", req -> {
            JsonObject inv = ownInvoice(st, req, req.param("Id"));
            if (inv == null) {
                return Answer.fail("票据不存在");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement id : inv.getAsJsonArray("tradeIds")) {
                JsonObject t = st.byId("trade", id.getAsString());
                rows.add(Json.of("id", id.getAsString(), "projectTitle", Json.str(t, "projectTitle"),
                        "payTime", Json.str(t, "payTime"), "amount", Json.num(t, "amount")));
            }
            return Answer.ok(Answer.page(rows, req));
        });
        s.on("/api/trade/invoice/gyb/front/toFindEInvoince", req -> {
            JsonObject inv = ownInvoice(st, req, req.param("invoiceId"));
            if (inv == null || Json.num(inv, "invoiceType") != 1 || !ISSUED.contains((int) Json.num(inv, "state"))) {
                return Answer.fail("票据尚未开具");
            }
            return Answer.ok(Json.str(config(st, Json.str(inv, "tenantId")), "ebillUrl") + "?invoiceNo=" + Json.str(inv, "invoiceNo"));
        });
        s.on("/api/trade/invoiceCancel/gyb/front/applyCancel", req -> {
            JsonObject inv = ownInvoice(st, req, req.param("invoiceId"));
            if (inv == null) {
                return Answer.fail("票据不存在");
            }
            String reason = req.param("cancelReason", "").trim();
            JsonObject c = config(st, Json.str(inv, "tenantId"));
            int state = (int) Json.num(inv, "state");
            if (reason.isEmpty()) {
                return Answer.fail("请输入作废原因");
            }
            if (!bool(c, "ableEinvoiceCancel") || Json.num(inv, "invoiceType") != 1 || state != 4 && state != 13 && state != 19) {
                return Answer.fail("该票据不可作废");
            }
            LocalDateTime billed = LocalDateTime.parse(Json.str(inv, "billingTime"), TIME);
            int limitType = (int) Json.num(c, "cancelLimitType");
            if (limitType == 1 && !billed.toLocalDate().equals(LocalDate.now())
                    || limitType == 2 && billed.plusDays((long) Json.num(c, "cancelLimitDay")).isBefore(LocalDateTime.now())) {
                return Answer.fail("已超作废期限，不支持作废");
            }
            inv.addProperty("state", 10);
            inv.addProperty("cancelReason", reason);
            inv.addProperty("cancelTime", Times.now());
            return Answer.ok(true);
        });
    }

    /**
     * Makes and issues a receipt of the account for paid trades of one project, with the fields the
     * body gives (tradeIds, content, togetherId, applyMode, receipt fields), and marks the trades receipted.
     */
    private static void receipt(Store st, String uid, String name, JsonObject p, JsonObject b, List<JsonObject> trades, double sum) {
        JsonObject inv = Json.merge(Json.of("userId", uid, "userName", name, "name", name,
                "proId", Json.str(p, "id"), "projectId", Json.str(p, "id"),
                "content", first(Json.str(b, "content"), Json.str(p, "name")),
                "tenantId", Json.str(p, "tenantId"), "tenantName", Json.str(p, "tenantName"),
                "amount", round(sum), "tradeIds", b.get("tradeIds"),
                "togetherId", blank(Json.str(b, "togetherId")) ? null : Json.str(b, "togetherId"),
                "applyMode", Json.num(b, "applyMode"), "createTime", Times.now(),
                "remark", null, "cancelReason", null, "rebillingType", 1, "rebillingNum", 0), receiptFields(b));
        st.add("invoice", inv);
        issue(inv);
        for (JsonObject t : trades) {
            t.addProperty("invoiceOpen", true);
            t.addProperty("invoiceId", Json.str(inv, "id"));
        }
    }

    /** A trade just paid to an organisation that issues e-receipts by itself (ableEinvoice, donationAuto) gets its receipt. */
    static void autoReceipt(Store st, JsonObject t) {
        JsonObject c = config(st, Json.str(t, "tenantId"));
        if (bool(c, "ableEinvoice") && bool(c, "donationAuto")) {
            String name = Json.str(t, "donationName");
            JsonArray ids = new JsonArray();
            ids.add(Json.str(t, "id"));
            receipt(st, Json.str(t, "userId"), name, st.byId("project", Json.str(t, "projectId")),
                    Json.of("tradeIds", ids, "title", first(Json.str(t, "title"), name), "taxpayerNum", Json.str(t, "taxpayerNum"),
                            "mobile", Json.str(t, "donationMobile"), "email", Json.str(t, "email"),
                            "userType", Json.num(t, "userType"), "invoiceType", 1), List.of(t), Json.num(t, "amount"));
        }
    }

    private static String uid(Req req) {
        return Json.str(req.account(), "id");
    }

    private static boolean bool(JsonObject o, String field) {
        return "true".equals(Json.str(o, field));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String first(String a, String b) {
        return blank(a) ? b : a;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static JsonObject ownTitle(Store st, Req req) {
        JsonObject t = st.byId("invoiceTitle", req.param("id"));
        return t != null && uid(req).equals(Json.str(t, "userId")) ? t : null;
    }

    private static JsonObject ownInvoice(Store st, Req req, String id) {
        JsonObject inv = st.byId("invoice", id);
        return inv != null && uid(req).equals(Json.str(inv, "userId")) ? inv : null;
    }

    /** Adds or updates a title; a company title needs a tax number; one default per account. */
    private static Object saveTitle(Store st, String uid, JsonObject t, JsonObject b, boolean add) {
        int type = "1".equals(Json.str(b, "titleType")) ? 1 : 0;
        if (blank(Json.str(b, "title"))) {
            return Answer.fail("请输入票据抬头");
        }
        if (type == 1 && blank(Json.str(b, "dutyNumber"))) {
            return Answer.fail("请输入统一社会信用代码或纳税人识别号");
        }
        boolean isDefault = bool(b, "theDefault");
        if (isDefault) {
            for (JsonObject other : st.where("invoiceTitle", "userId", uid)) {
                other.addProperty("theDefault", false);
            }
        }
        Json.merge(t, Json.of("userId", uid, "title", Json.str(b, "title").trim(), "titleType", type,
                "dutyNumber", type == 1 ? Json.str(b, "dutyNumber").trim() : null, "email", Json.str(b, "email"),
                "address", Json.str(b, "address"), "theDefault", isDefault));
        if (add) {
            st.add("invoiceTitle", t);
        }
        return Answer.ok(true);
    }

    /** The organisation's receipt settings; an organisation with none offers no receipts. */
    private static JsonObject config(Store st, String tenantId) {
        JsonObject c = st.find("invoiceConfig", "tenantId", tenantId);
        return c != null ? c : Json.of("tenantId", tenantId, "ableEinvoice", false, "ablePinvoice", false);
    }

    private static JsonObject projectRow(JsonObject t, JsonObject p) {
        return Json.of("projectId", Json.str(t, "projectId"), "projectName", Json.str(p, "name"),
                "projectPhoto", Json.str(p, "pic"), "tenantId", Json.str(p, "tenantId"),
                "tenantName", Json.str(p, "tenantName"), "projectManageOrgname", Json.str(p, "tenantName"));
    }

    private static boolean invoiced(JsonObject t) {
        return bool(t, "invoiceOpen");
    }

    /** Trades a receipt may be asked for, as the request filters them. */
    private static List<JsonObject> pickable(Store st, Req req) {
        String uid = uid(req);
        String team = req.param("paymentMethodKey", null);
        String[] same = {"projectId", "tenantId", "payState"};
        String open = req.param("invoiceOpen", null);
        String from = req.param("startDate", null);
        String to = req.param("endDate", null);
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> trades = new ArrayList<>(st.table("trade"));
        Collections.reverse(trades);
        trades.sort((a, b) -> String.valueOf(Json.str(b, "payTime")).compareTo(String.valueOf(Json.str(a, "payTime"))));
        next:
        for (JsonObject t : trades) {
            if (team != null ? !team.equals(Json.str(t, "paymentMethodKey")) : !uid.equals(Json.str(t, "userId"))) {
                continue;
            }
            for (String f : same) {
                String want = req.param(f, null);
                if (want != null && !want.equals(Json.str(t, f))) {
                    continue next;
                }
            }
            String paid = Json.str(t, "payTime");
            if (open != null && invoiced(t) != Boolean.parseBoolean(open)
                    || from != null && (paid == null || paid.compareTo(from) < 0)
                    || to != null && (paid == null || paid.compareTo(to) > 0)) {
                continue;
            }
            out.add(t);
        }
        return out;
    }

    /**
     * Whether a paid trade is still within its organisation's receipt period: limitType 1 until
     * day limitDay of the next month, 2 within limitDay days (and the same year unless
     * beyondYear), 3 this year only; other types have no limit.
     */
    private static boolean invoiceable(Store st, JsonObject t) {
        if (invoiced(t) || Json.num(t, "payState") != 1 || Json.str(t, "payTime") == null) {
            return false;
        }
        JsonObject c = config(st, Json.str(t, "tenantId"));
        LocalDateTime paid = LocalDateTime.parse(Json.str(t, "payTime"), TIME);
        LocalDateTime now = LocalDateTime.now();
        long day = (long) Json.num(c, "limitDay");
        switch ((int) Json.num(c, "limitType")) {
            case 1:
                return now.toLocalDate().isBefore(paid.toLocalDate().withDayOfMonth(1).plusMonths(1).plusDays(day - 1));
            case 2:
                return !now.isAfter(paid.plusDays(day)) && (bool(c, "beyondYear") || paid.getYear() == now.getYear());
            case 3:
                return paid.getYear() == now.getYear();
            default:
                return true;
        }
    }

    /** Why the organisation refuses these receipt settings, or null. */
    private static String checkApplication(Store st, JsonObject p, JsonObject b) {
        JsonObject c = config(st, Json.str(p, "tenantId"));
        boolean electronic = "1".equals(Json.str(b, "invoiceType"));
        if (!bool(c, electronic ? "ableEinvoice" : "ablePinvoice")) {
            return "该机构暂不支持开具" + (electronic ? "电子" : "纸质") + "票据";
        }
        if (blank(Json.str(b, "title")) || blank(Json.str(b, "mobile"))) {
            return "请填写票据抬头和联系方式";
        }
        if ("1".equals(Json.str(b, "userType")) && electronic && blank(Json.str(b, "taxpayerNum"))) {
            return "请输入税号";
        }
        return null;
    }

    private static JsonObject receiptFields(JsonObject b) {
        JsonObject r = new JsonObject();
        for (String f : new String[]{"title", "taxpayerNum", "mobile", "address", "email"}) {
            r.addProperty(f, Json.str(b, f));
        }
        r.addProperty("userType", (int) Json.num(b, "userType"));
        r.addProperty("invoiceType", (int) Json.num(b, "invoiceType"));
        return r;
    }

    /** An electronic receipt is issued at once (state 4); a paper one waits to be made out (1). */
    private static void issue(JsonObject inv) {
        boolean electronic = Json.num(inv, "invoiceType") == 1;
        inv.addProperty("state", electronic ? 4 : 1);
        inv.addProperty("billingTime", electronic ? Times.now() : null);
        inv.addProperty("invoiceNo", electronic ? "E" + Json.str(inv, "id") + (int) Json.num(inv, "rebillingNum") : null);
    }

    /** A receipt as the records list reads it, with its organisation's settings. */
    private static JsonObject recordRow(Store st, JsonObject inv) {
        JsonObject c = config(st, Json.str(inv, "tenantId"));
        return Json.of("invoiceId", Json.str(inv, "id"), "invoiceState", (int) Json.num(inv, "state"),
                "invoiceCreateTime", Json.str(inv, "createTime"), "invoiceAmount", Json.num(inv, "amount"),
                "invoiceTitle", Json.str(inv, "title"), "invoiceType", (int) Json.num(inv, "invoiceType"),
                "invoiceNo", Json.str(inv, "invoiceNo"), "projectId", Json.str(inv, "projectId"),
                "projectName", Json.str(inv, "content"), "content", Json.str(inv, "content"),
                "tenantId", Json.str(inv, "tenantId"), "tenantName", Json.str(inv, "tenantName"),
                "mobile", Json.str(inv, "mobile"), "reviewOpinion", Json.str(inv, "reviewOpinion"),
                "customData", Json.str(inv, "customData"), "rebillingType", (int) Json.num(inv, "rebillingType"),
                "rebillingNum", (int) Json.num(inv, "rebillingNum"), "rebillingNotMsg", Json.str(inv, "rebillingNotMsg"),
                "ableEinvoice", bool(c, "ableEinvoice"), "ablePinvoice", bool(c, "ablePinvoice"),
                "ableEinvoiceCancel", bool(c, "ableEinvoiceCancel"), "wechatApply", bool(c, "wechatApply"),
                "wechatApplyPrompt", Json.str(c, "wechatApplyPrompt"), "companyType", (int) Json.num(c, "companyType"),
                "cancelLimitType", (int) Json.num(c, "cancelLimitType"), "cancelLimitDay", (int) Json.num(c, "cancelLimitDay"));
    }
}
