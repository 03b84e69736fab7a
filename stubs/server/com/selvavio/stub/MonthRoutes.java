// Stub back end: monthly donations (plans, WeChat direct-debit signing state, deduction records and
// totals, stopping a plan) and the pairing pools and recipients they fill.
// Seed: month_setting.json (monthly settings by method id), project_method.json (a project's
// donation methods), pair_pool.json (pairing pools); pairing schemes and recipients are the pair
// donations' tables pairSetting and pairPerson. Plans live in table monthDonate, which
// HomeRoutes' isOpenMonthDonate also reads.
package com.selvavio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the monthly-donation and pairing routes on the stub server, all working on plans,
 * pools and recipients kept as JSON objects in the shared Store. Nothing is ever charged: a plan's
 * deductions are recomputed on each call from its signTime, closeTime and deductionDate against
 * the current clock, and donated and incomeCount add them to paid trades. Pool balances change
 * only in settle, which the reading routes call first and which locks the store, so a pool shows
 * every deduction due up to the moment of the request.
 */
public final class MonthRoutes {
    static final String PLAN = "monthDonate";
    static final String POOL = "pair_pool";
    static final String RECIPIENT = "pairPerson";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private MonthRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("/api/donatemethod/monthDonateSettings/front/jet/getMonthDonateSettingsDTO", req -> {
            JsonObject setting = st.byId("month_setting", req.param("id"));
            return setting == null ? Answer.fail("该项目未开通月捐") : Answer.ok(setting);
        });
        s.on("/api/donatemethod/monthDonate/addMonthDonatePlan", req -> {
            JsonObject in = new JsonObject();
            req.query.forEach(in::addProperty);
            req.form.forEach(in::addProperty);
            try {
                JsonObject plan = openPlan(st, req.account(), in);
                return Answer.ok(Json.of("id", Json.str(plan, "contractId"), "monthDonatePlanId", Json.str(plan, "id"),
                        "status", status(plan)));
            } catch (IllegalArgumentException e) {
                return Answer.fail(e.getMessage());
            }
        });
        // Signing is WeChat's direct debit (billing): a plan stays unsigned until test code sets its
        // signTime in the store.
        s.on("/api/donatemethod/monthDonate/front/isExistMonthDonationUser", req -> {
            String user = Json.str(req.account(), "id");
            for (JsonObject plan : st.where(PLAN, "projectId", req.param("projectId"))) {
                if (user.equals(Json.str(plan, "userId")) && status(plan) == 1) {
                    return Answer.ok(true);
                }
            }
            return Answer.ok(false);
        });
        s.on("/api/donatemethod/monthDonate/getMonthDonateTotalByUser", req -> {
            List<JsonObject> plans = plansOf(st, req.account());
            int count = 0;
            double amount = 0;
            for (JsonObject plan : plans) {
                int made = deductions(plan).size();
                count += made;
                amount += made * Json.num(plan, "amount");
            }
            return Answer.ok(Json.of("planCount", plans.size(), "donateCount", count, "finishAmount", amount));
        });
        s.on("/api/donatemethod/monthDonate/getMonthDonatePlansListByPage", req -> {
            settle(st);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject plan : plansOf(st, req.account())) {
                rows.add(view(st, plan));
            }
            return Answer.ok(Answer.page(rows, req));
        });
        s.on("/api/donatemethod/monthDonate/front/getDetailById", req -> {
            settle(st);
            JsonObject plan = ownPlan(st, req.account(), req.param("id"));
            return plan == null ? Answer.fail("月捐计划不存在") : Answer.ok(view(st, plan));
        });
        s.on("/api/donatemethod/monthDonate/getMonthDonateRecordListByPage", req -> {
            JsonObject plan = ownPlan(st, req.account(), req.param("planId"));
            if (plan == null) {
                return Answer.fail("月捐计划不存在");
            }
            List<JsonObject> records = new ArrayList<>();
            List<LocalDateTime> dates = deductions(plan);
            for (int i = 0; i < dates.size(); i++) {
                String at = dates.get(i).format(TIME);
                records.add(Json.of("id", Json.str(plan, "id") + "-" + (i + 1), "planId", Json.str(plan, "id"), "status", 4,
                        "amount", Json.num(plan, "amount"), "createTime", at, "applyTime", at, "payTime", at));
            }
            Collections.reverse(records);
            return Answer.ok(Answer.page(records, req));
        });
        s.on("/api/donatemethod/monthDonate/closeMonthDonatePlan", req -> {
            JsonObject plan = ownPlan(st, req.account(), req.param("planId"));
            if (plan == null || status(plan) != 1) {
                return Answer.fail("该月捐计划不在进行中");
            }
            settle(st);
            plan.addProperty("closeTime", Times.now());
            return Answer.ok(true);
        });

        // Pairing: schemes, provinces with recipients waiting, pools and the recipients they paired.
        s.on("/api/donatemethod/pairFundingPool/front/getPoolVOById", req -> {
            settle(st);
            JsonObject pool = st.byId(POOL, req.param("poolId"));
            return pool == null ? Answer.fail("资金池不存在") : Answer.ok(poolView(st, pool));
        });
        s.on("/api/donatemethod/pairDonateUsers/getPairUserByPoolIds", req -> {
            settle(st);
            List<JsonObject> mine = plansOf(st, req.account());
            JsonArray users = new JsonArray();
            double amount = 0;
            for (JsonElement id : req.body().has("poolIdList") ? req.body().getAsJsonArray("poolIdList") : new JsonArray()) {
                JsonObject pool = st.byId(POOL, id.getAsString());
                if (pool == null) {
                    continue;
                }
                for (JsonObject plan : mine) {
                    amount += Json.num(pool.getAsJsonObject("contrib"), Json.str(plan, "id"));
                }
                for (JsonObject user : st.where(RECIPIENT, "pairFundingPoolId", id.getAsString())) {
                    users.add(Json.merge(user.deepCopy(), Json.of("pairFundingPool", poolView(st, pool))));
                }
            }
            return Answer.ok(Json.of("totalPairNum", users.size(), "totalAmount", amount, "pairUserList", users));
        });

        // Projects taking gifts that offer a donation method (3 monthly, 2 together), as project_method lists them.
        s.on("/api/project/project/front/jet/listByMethodByPage", req -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : st.where("project_method", "methodType", req.param("method"))) {
                JsonObject project = st.byId("project", Json.str(m, "projectId"));
                if (project != null && ProjectRoutes.receiving(project)) {
                    rows.add(Json.merge(project.deepCopy(), Json.of("incomeCount", incomeCount(st, project))));
                }
            }
            return Answer.ok(Answer.page(rows, req));
        });
    }

    /**
     * A new unsigned plan of the account from the fields the app sends (projectId, amount,
     * deductionDate, donor and receipt fields; for pairing also pairSchemeId, province,
     * provinceCode, eduStage, targetAmount); a pairing plan joins a pool with room.
     */
    public static JsonObject openPlan(Store st, JsonObject account, JsonObject in) {
        JsonObject project = st.byId("project", Json.str(in, "projectId"));
        if (project == null) {
            throw new IllegalArgumentException("项目不存在");
        }
        if (!ProjectRoutes.receiving(project)) {
            throw new IllegalArgumentException("项目已结束，暂不接受捐赠");
        }
        double amount = Json.num(in, "amount");
        if (amount <= 0) {
            throw new IllegalArgumentException("请输入正确的捐赠金额");
        }
        String userId = Json.str(account, "id");
        for (JsonObject plan : st.where(PLAN, "projectId", Json.str(project, "id"))) {
            if (userId.equals(Json.str(plan, "userId")) && status(plan) == 1) {
                throw new IllegalArgumentException("您已开通该项目的月捐");
            }
        }
        boolean pairing = Json.str(in, "pairSchemeId") != null;
        if (pairing && Json.str(in, "provinceCode") == null) {
            throw new IllegalArgumentException("请选择省份");
        }
        JsonObject plan = Json.merge(new JsonObject(), in);
        Json.merge(plan, Json.of("userId", userId, "amount", amount, "deductionDate", (int) Json.num(in, "deductionDate"),
                "tenantId", Json.str(project, "tenantId"), "projectName", Json.str(project, "name"),
                "projectLogo", Json.str(project, "image"), "pairPayMethod", pairing ? "1" : "0",
                "signTime", null, "closeTime", null, "createTime", Times.now()));
        st.add(PLAN, plan);
        plan.addProperty("contractId", "C" + Json.str(plan, "id"));
        if (pairing) {
            // Locks the same store monitor as settle, so a new plan cannot join a pool while
            // settle is filling or closing it.
            synchronized (st) {
                plan.addProperty("poolId", Json.str(poolWithRoom(st, plan), "id"));
            }
        }
        return plan;
    }

    /** -1 waiting for signing, 1 running, 3 stopped. */
    static int status(JsonObject plan) {
        return Json.str(plan, "closeTime") != null ? 3 : Json.str(plan, "signTime") != null ? 1 : -1;
    }

    /** The monthly deductions made so far: the deduction day of each month from signing to now or the stop. */
    static List<LocalDateTime> deductions(JsonObject plan) {
        List<LocalDateTime> out = new ArrayList<>();
        if (Json.str(plan, "signTime") == null) {
            return out;
        }
        LocalDateTime from = LocalDateTime.parse(Json.str(plan, "signTime"), TIME);
        LocalDateTime to = LocalDateTime.now();
        if (Json.str(plan, "closeTime") != null) {
            LocalDateTime closed = LocalDateTime.parse(Json.str(plan, "closeTime"), TIME);
            to = closed.isBefore(to) ? closed : to;
        }
        // A deductionDate below 1 or missing falls back to day 1, and a day past the month's end
        // is clamped to its last day: deductionDate 31 gives 2024-02-29 10:00 and 2024-04-30
        // 10:00.
        int day = Math.max(1, (int) Json.num(plan, "deductionDate"));
        for (YearMonth m = YearMonth.from(from); !m.atDay(1).atStartOfDay().isAfter(to); m = m.plusMonths(1)) {
            LocalDateTime at = m.atDay(Math.min(day, m.lengthOfMonth())).atTime(10, 0);
            if (!at.isBefore(from) && !at.isAfter(to)) {
                out.add(at);
            }
        }
        return out;
    }

    private static List<JsonObject> plansOf(Store st, JsonObject account) {
        List<JsonObject> plans = st.where(PLAN, "userId", Json.str(account, "id"));
        Collections.reverse(plans);
        return plans;
    }

    private static JsonObject ownPlan(Store st, JsonObject account, String id) {
        JsonObject plan = st.byId(PLAN, id);
        return plan != null && Json.str(account, "id").equals(Json.str(plan, "userId")) ? plan : null;
    }

    /** A plan as its screens read it, with its deductions counted and its paired pools. */
    private static JsonObject view(Store st, JsonObject plan) {
        int finished = deductions(plan).size();
        JsonArray paired = plan.has("poolIds") ? plan.getAsJsonArray("poolIds") : null;
        JsonObject pool = Json.str(plan, "poolId") == null ? null : st.byId(POOL, Json.str(plan, "poolId"));
        return Json.merge(plan.deepCopy(), Json.of("status", status(plan), "finishNumber", finished,
                "donateAmount", finished * Json.num(plan, "amount"), "poolIds", paired,
                "estimatedMonths", pool == null ? 0 : poolView(st, pool).get("estimatedMonths").getAsInt()));
    }

    /** A pool's participants: its running plans. */
    private static List<JsonObject> members(Store st, JsonObject pool) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject plan : st.where(PLAN, "poolId", Json.str(pool, "id"))) {
            if (status(plan) == 1) {
                out.add(plan);
            }
        }
        return out;
    }

    /**
     * A pool with its participants and the months it still needs (0 once it is full, since a full
     * pool reaches its target in the month it fills); a paired pool keeps the participants it had.
     */
    private static JsonObject poolView(Store st, JsonObject pool) {
        JsonObject out = pool.deepCopy();
        out.remove("contrib");
        if (Json.num(pool, "state") == 1) {
            return Json.merge(out, Json.of("estimatedMonths", 0));
        }
        List<JsonObject> members = members(st, pool);
        double monthly = 0;
        for (JsonObject plan : members) {
            monthly += Json.num(plan, "amount");
        }
        double left = Math.max(0, Json.num(pool, "targetAmount") - Json.num(pool, "amount"));
        // Example: target 1000, amount 400, two running members paying 100 and 50 gives ceil(600 /
        // 150) = 4 months; it is 0 once the members reach maximumParticipants or nobody pays
        // anything.
        int months = members.size() >= Json.num(pool, "maximumParticipants") || monthly == 0 ? 0 : (int) Math.ceil(left / monthly);
        return Json.merge(out, Json.of("currentParticipants", members.size(), "estimatedMonths", months));
    }

    /** The open pool of the plan's scheme, province and stage with a free place, else a new one. */
    private static JsonObject poolWithRoom(Store st, JsonObject plan) {
        for (JsonObject pool : st.where(POOL, "pairSchemeId", Json.str(plan, "pairSchemeId"))) {
            if (samePlace(pool, plan) && Json.num(pool, "state") == 0
                    && members(st, pool).size() < Json.num(pool, "maximumParticipants")) {
                return pool;
            }
        }
        JsonObject scheme = st.byId("pairSetting", Json.str(plan, "pairSchemeId"));
        double min = scheme == null ? 0 : Json.num(scheme, "pairMinMoney");
        if (scheme != null && scheme.has("pairDonateAmounts")) {
            for (JsonElement e : scheme.getAsJsonArray("pairDonateAmounts")) {
                if (Json.str(e.getAsJsonObject(), "category").equals(Json.str(plan, "eduStage"))) {
                    min = Json.num(e.getAsJsonObject(), "pairMinMoney");
                }
            }
        }
        double target = Json.num(plan, "targetAmount");
        return newPool(st, Json.of("pairSchemeId", Json.str(plan, "pairSchemeId"), "itemId", Json.str(plan, "projectId"),
                "tenantId", Json.str(plan, "tenantId"), "province", Json.str(plan, "province"),
                "provinceCode", Json.str(plan, "provinceCode"), "eduStage", Json.str(plan, "eduStage"),
                "targetAmount", target, "maximumParticipants", min > 0 ? Math.max(1, (int) (target / min)) : 1));
    }

    private static boolean samePlace(JsonObject a, JsonObject b) {
        return String.valueOf(Json.str(a, "provinceCode")).equals(Json.str(b, "provinceCode"))
                && String.valueOf(Json.str(a, "eduStage")).equals(String.valueOf(Json.str(b, "eduStage")));
    }

    private static JsonObject newPool(Store st, JsonObject fields) {
        JsonObject pool = st.add(POOL, Json.merge(fields, Json.of("amount", 0, "state", 0)));
        pool.addProperty("poolId", Json.str(pool, "id"));
        return pool;
    }

    private static void contribute(JsonObject pool, JsonObject plan, double amount) {
        if (!pool.has("contrib")) {
            pool.add("contrib", new JsonObject());
        }
        JsonObject contrib = pool.getAsJsonObject("contrib");
        contrib.addProperty(Json.str(plan, "id"), Json.num(contrib, Json.str(plan, "id")) + amount);
    }

    /**
     * Puts the pairing plans' deductions not yet counted into their pools, in date order. A pool that
     * reaches its target pairs the next waiting recipient of its province and stage; its
     * participants go on in a new pool, taking the amount over the target with them.
     */
    static void settle(Store st) {
        synchronized (st) {
            List<Object[]> due = new ArrayList<>();
            for (JsonObject plan : new ArrayList<>(st.table(PLAN))) {
                List<LocalDateTime> dates = Json.str(plan, "poolId") == null ? List.of() : deductions(plan);
                // The settled counter holds how many of the plan's deductions are already in a
                // pool, so each deduction is added only once however often settle runs.
                for (int i = (int) Json.num(plan, "settled"); i < dates.size(); i++) {
                    due.add(new Object[]{dates.get(i), plan});
                }
            }
            due.sort(Comparator.comparing(d -> (LocalDateTime) d[0]));
            for (Object[] d : due) {
                JsonObject plan = (JsonObject) d[1];
                plan.addProperty("settled", (int) Json.num(plan, "settled") + 1);
                JsonObject pool = st.byId(POOL, Json.str(plan, "poolId"));
                if (Json.num(pool, "state") == 1) {
                    pool = poolWithRoom(st, plan);
                    plan.addProperty("poolId", Json.str(pool, "id"));
                }
                double amount = Json.num(plan, "amount");
                pool.addProperty("amount", Json.num(pool, "amount") + amount);
                contribute(pool, plan, amount);
                // Example: target 1000, pool at 900, plan amount 300 gives 1200 and over 200. If a
                // recipient waits, the pool is capped at 1000, this plan's share drops by 200, and
                // the new pool starts at 200 credited to it. If nobody waits, the pool keeps 1200
                // and stays open.
                double over = Json.num(pool, "amount") - Json.num(pool, "targetAmount");
                JsonObject recipient = over >= 0 ? waitingRecipient(st, pool) : null;
                if (recipient != null) {
                    recipient.addProperty("pairFundingPoolId", Json.str(pool, "id"));
                    List<JsonObject> members = members(st, pool);
                    pool.addProperty("amount", Json.num(pool, "targetAmount"));
                    contribute(pool, plan, -over);
                    Json.merge(pool, Json.of("state", 1, "currentParticipants", members.size(),
                            "pairTime", ((LocalDateTime) d[0]).format(TIME)));
                    JsonObject next = pool.deepCopy();
                    for (String field : new String[]{"id", "poolId", "contrib", "pairTime", "currentParticipants"}) {
                        next.remove(field);
                    }
                    next = newPool(st, next);
                    next.addProperty("amount", over);
                    contribute(next, plan, over);
                    for (JsonObject member : members) {
                        member.addProperty("poolId", Json.str(next, "id"));
                        if (Json.num(pool.getAsJsonObject("contrib"), Json.str(member, "id")) > 0) {
                            if (!member.has("poolIds")) {
                                member.add("poolIds", new JsonArray());
                            }
                            member.getAsJsonArray("poolIds").add(Json.str(pool, "id"));
                        }
                    }
                }
            }
        }
    }

    private static JsonObject waitingRecipient(Store st, JsonObject pool) {
        for (JsonObject user : st.where(RECIPIENT, "itemId", Json.str(pool, "itemId"))) {
            if (Json.str(user, "pairFundingPoolId") == null && samePlace(user, pool)) {
                return user;
            }
        }
        return null;
    }

    /** The account's donations so far (paid trades and monthly deductions): donationCount, donationAmount. */
    static JsonObject donated(Store st, String accountId) {
        int count = 0;
        double amount = 0;
        for (JsonObject t : st.paidTrades(accountId)) {
            count++;
            amount += Json.num(t, "amount");
        }
        for (JsonObject plan : st.where(PLAN, "userId", accountId)) {
            int made = deductions(plan).size();
            count += made;
            amount += made * Json.num(plan, "amount");
        }
        return Json.of("donationCount", count, "donationAmount", amount);
    }

    /** Paid donations to a project: its paid trades and its monthly deductions. */
    private static int incomeCount(Store st, JsonObject project) {
        int count = 0;
        for (JsonObject t : st.paidTrades(null)) {
            count += Json.str(project, "id").equals(Json.str(t, "projectId")) ? 1 : 0;
        }
        for (JsonObject plan : st.where(PLAN, "projectId", Json.str(project, "id"))) {
            count += deductions(plan).size();
        }
        return count;
    }
}
