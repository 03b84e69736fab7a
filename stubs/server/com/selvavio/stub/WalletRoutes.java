// Stub back end: shipping addresses, bank cards and the bank dictionary, the service team's wallet
// (income, withdrawals, deposit deductions) and the settlements of service orders.
package com.selvavio.stub;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class WalletRoutes {
    private WalletRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        registerAddresses(s, st);
        registerBankCards(s, st);
        registerWallet(s, st);
        registerSettlements(s, st);
        registerDictionary(s, st);
    }

    // Shipping addresses ("address"): the logged-in account's own, statusCode 1; at most one default.
    private static void registerAddresses(StubServer s, Store st) {
        String base = "/api/personnel/mdShippingAddress/front/";
        s.on(base + "getList", req -> {
            List<JsonObject> list = st.where("address", "userId", Json.str(req.account(), "id"));
            list.sort(Comparator.comparing(a -> !"true".equals(Json.str(a, "def"))));
            return Answer.ok(list);
        });
        s.on(base + "get", req -> {
            JsonObject a = ownAddress(st, req);
            return a == null ? Answer.fail("地址不存在") : Answer.ok(a);
        });
        s.on(base + "addOrUpdate", req -> {
            String userId = Json.str(req.account(), "id");
            JsonObject body = req.body();
            if (isEmpty(Json.str(body, "name"))) {
                return Answer.fail("请输入收件人姓名");
            }
            if (isEmpty(Json.str(body, "address"))) {
                return Answer.fail("请输入详细地址");
            }
            JsonObject a = body.has("id") ? ownAddress(st, req) : st.add("address", Json.of("userId", userId));
            if (a == null) {
                return Answer.fail("地址不存在");
            }
            Json.merge(a, body);
            a.addProperty("def", "true".equals(Json.str(body, "def")));
            if (a.get("def").getAsBoolean()) {
                for (JsonObject other : st.where("address", "userId", userId)) {
                    other.addProperty("def", other == a);
                }
            }
            return Answer.ok(true);
        });
        s.on(base + "delete", req -> {
            JsonObject a = ownAddress(st, req);
            return a != null && st.table("address").remove(a) ? Answer.ok(true) : Answer.fail("地址不存在");
        });
    }

    private static JsonObject ownAddress(Store st, Req req) {
        JsonObject a = st.byId("address", req.param("id"));
        return a != null && Json.str(req.account(), "id").equals(Json.str(a, "userId")) ? a : null;
    }

    // Bank cards ("bank"), getRet()==0. The /rest/ paths of the service team send neither token nor
    // user id: their records are kept with the account a request names (token or userId) and, when
    // it names none, all of them are the team's.
    private static void registerBankCards(StubServer s, Store st) {
        s.on("/rest/bank/list", req -> Answer.ok0(mine(st, "bank", owner(req))));
        s.on("/rest/bank/add", req -> {
            String refused = refuseCard(st, req);
            return refused != null ? Answer.fail(refused)
                    : Answer.ok0(Json.str(st.add("bank", card(req, Json.of("userId", owner(req), "createTime", Times.now()))), "id"));
        });
        s.on("/rest/bank/edit", req -> {
            JsonObject c = find(mine(st, "bank", owner(req)), req.param("id"));
            String refused = c == null ? "银行卡不存在" : refuseCard(st, req);
            return refused != null ? Answer.fail(refused) : Answer.ok0(Json.str(card(req, c), "id"));
        });
        s.on("/rest/bank/delete", req -> {
            List<JsonObject> cards = mine(st, "bank", owner(req));
            int n = 0;
            for (String id : req.param("id", "").split(",")) {
                JsonObject c = find(cards, id.trim());
                if (c != null && st.table("bank").remove(c)) {
                    n++;
                }
            }
            return n == 0 ? Answer.fail("银行卡不存在") : Answer.ok0(n);
        });
    }

    /** Why a card can't be saved (the checks AddBankActivity makes, and a bank from the dictionary), or null. */
    private static String refuseCard(Store st, Req req) {
        String bank = req.param("bank");
        if (bank == null || st.where("dict", "dictType", "bank").stream().noneMatch(d -> bank.equals(Json.str(d, "dictLabel")))) {
            return "请选择所属银行";
        }
        if (!req.param("cardno", "").trim().matches("\\d{13,19}")) {
            return "请输入正确的银行卡号";
        }
        if (req.param("name", "").trim().isEmpty()) {
            return "请输入持卡人姓名";
        }
        return req.param("subbranch", "").trim().isEmpty() ? "请输入开户支行名称" : null;
    }

    private static JsonObject card(Req req, JsonObject c) {
        for (String f : new String[] {"bank", "cardno", "name", "subbranch"}) {
            c.addProperty(f, req.param(f, "").trim());
        }
        return c;
    }

    // The wallet, getRet()==0: income and deposit deductions ("serviceLog", type "0" income, "1"
    // deduction), deposits paid ("deposit"), withdrawals ("withdrawal", state "0" in review, "1"
    // paid out, other failed); every figure is summed from these rows.
    private static void registerWallet(StubServer s, Store st) {
        s.on("/rest/serviceOrder/countBalance", req -> {
            String owner = owner(req);
            BigDecimal withdrawn = withdrawn(mine(st, "withdrawal", owner));
            BigDecimal earned = sum(of(mine(st, "serviceLog", owner), "type", "0"));
            return Answer.ok0(Json.of("income", money(earned.subtract(withdrawn)), "withdrawal", money(withdrawn)));
        });
        s.on("/rest/serviceOrder/getServiceLog", req -> {
            String owner = owner(req);
            String type = req.param("type", "0");
            List<JsonObject> rows = of(mine(st, "serviceLog", owner), "type", type);
            String year = req.param("years");
            if (year != null) {
                rows.removeIf(r -> !String.valueOf(Json.str(r, "createTime")).startsWith(year));
            }
            // Deductions come with the deposit's balance; income with the sum of the rows asked for.
            BigDecimal total = "1".equals(type) ? sum(mine(st, "deposit", owner)).subtract(sum(rows)) : sum(rows);
            return Answer.ok0(Json.of("total", total, "list", page(rows, req)));
        });
        s.on("/rest/serviceOrder/getWithdrawal", req -> {
            List<JsonObject> rows = mine(st, "withdrawal", owner(req));
            return Answer.ok0(Json.of("total", withdrawn(rows), "list", page(rows, req)));
        });
    }

    /** Withdrawals that left the balance: those in review and those paid out. */
    private static BigDecimal withdrawn(List<JsonObject> withdrawals) {
        List<JsonObject> out = new ArrayList<>(of(withdrawals, "state", "0"));
        out.addAll(of(withdrawals, "state", "1"));
        return sum(out);
    }

    // Settlements of a service order ("settlement"), getRet()==0. OrderDetaiActivity submits them
    // (RuralRoutes: /rest/serviceOrder/addSettlement, with the order's rules); SettleListActivity
    // lists them, newest first.
    private static void registerSettlements(StubServer s, Store st) {
        s.on("/rest/serviceOrder/listSettlement", req ->
                Answer.ok0(newestFirst(st.where("settlement", "serviceOrderId", req.param("serviceOrderId")), "settleTime")));
    }

    // ---- The dictionary (seed "dict": dictType, dictLabel, dictValue), getRet()==0: the entries of the
    // type asked for (machines, tools, crops and the other lists the screens fill from it).
    private static void registerDictionary(StubServer s, Store st) {
        s.on("/rest/user/getDictType", req -> Answer.ok0(st.where("dict", "dictType", req.param("dictType"))));
    }

    /** The account a request names: its token's, else its userId; null when it names none. */
    private static String owner(Req req) {
        JsonObject a = req.accountOrNull();
        return a != null ? Json.str(a, "id") : req.param("userId", null);
    }

    /** A kind's rows of owner (all of them for no owner), newest first. */
    private static List<JsonObject> mine(Store st, String kind, String owner) {
        List<JsonObject> rows;
        if (owner == null) {
            synchronized (st.table(kind)) {
                rows = new ArrayList<>(st.table(kind));
            }
        } else {
            rows = st.where(kind, "userId", owner);
        }
        return newestFirst(rows, "createTime");
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows, String timeField) {
        Collections.reverse(rows);
        rows.sort(Comparator.comparing((JsonObject r) -> String.valueOf(Json.str(r, timeField))).reversed());
        return rows;
    }

    private static List<JsonObject> of(List<JsonObject> rows, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : rows) {
            if (value.equals(Json.str(r, field))) {
                out.add(r);
            }
        }
        return out;
    }

    private static JsonObject find(List<JsonObject> rows, String id) {
        return of(rows, "id", String.valueOf(id)).stream().findFirst().orElse(null);
    }

    private static BigDecimal sum(List<JsonObject> rows) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject r : rows) {
            total = total.add(new BigDecimal(String.valueOf(Json.num(r, "amount"))));
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** One page as the wallet lists read it: {"row": [...], "total": all rows}. */
    private static JsonObject page(List<JsonObject> rows, Req req) {
        int size = Math.max(1, req.intParam("pageSize", 10));
        int from = Math.min(rows.size(), (Math.max(1, req.intParam("page", 1)) - 1) * size);
        return Json.of("row", StubServer.GSON.toJsonTree(rows.subList(from, Math.min(rows.size(), from + size))),
                "total", rows.size());
    }

    private static boolean isEmpty(String v) {
        return v == null || v.trim().isEmpty();
    }
}
