// Stub back end: the rural-services paths (/rest/... and /app/...): service orders and their states,
// work progress, settlements, comments, machines and tools, work prices, dictionaries, uploads,
// the team's details, guides, life services and the community grid.
package com.selvavio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

final class RuralRoutes {
    private RuralRoutes() {
    }

    /** A positive amount with at most two decimals ("12", "12.5", "12.50"). */
    private static final String AMOUNT = "\\d+(\\.\\d{1,2})?";

    static void register(StubServer s) {
        Store st = s.store;

        // ---------------------------------------------------------------- service orders
        s.on("/rest/serviceOrder/getPenalty", req -> Answer.ok0(st.table("service_penalty").get(0)));
        s.on("/rest/serviceOrder/getOrder", req -> {
            JsonObject o = order(st, req.param("id"));
            return o == null ? Answer.fail("订单不存在") : Answer.ok0(withTotals(st, o));
        });
        s.on("/rest/serviceOrder/operate", req -> {
            JsonObject o = order(st, req.param("id"));
            if (o == null) {
                return Answer.fail("订单不存在");
            }
            String from = Json.str(o, "state");
            String to = req.param("state", "");
            boolean allowed = "21".equals(to) && "11".equals(from) || "22".equals(to) && "21".equals(from)
                    || "00".equals(to) && ("11".equals(from) || "21".equals(from));
            if (!allowed) {
                return Answer.fail("当前订单状态不能执行此操作");
            }
            if ("00".equals(to) && "21".equals(from)) {
                // Cancelling an accepted order fewer than `days` days before its start costs
                // penalty yuan per mu.
                JsonObject rule = st.table("service_penalty").get(0);
                if (daysUntil(Json.str(o, "beginDate")) < Json.num(rule, "days")) {
                    o.addProperty("penaltyAmount", money(Json.num(o, "areas") * Json.num(rule, "penalty")));
                }
            }
            o.addProperty("state", to);
            return Answer.ok0(null);
        });
        s.on("/rest/serviceOrder/addSettlement", req -> {
            JsonObject o = order(st, req.param("serviceOrderId"));
            if (o == null || !"22".equals(Json.str(o, "state"))) {
                return Answer.fail("作业中的订单才能发起结算");
            }
            String amount = req.param("applyAmount", "").trim();
            double remaining = money(Json.num(o, "amount") - paid(st, o));
            if (!amount.matches(AMOUNT) || Double.parseDouble(amount) <= 0) {
                return Answer.fail("请输入正确的结算金额");
            }
            if (Double.parseDouble(amount) > remaining) {
                return Answer.fail("结算金额不能超过剩余未结算金额" + remaining + "元");
            }
            // Kept as SettleListActivity lists it; settled in full, the order is done.
            JsonObject row = st.add("settlement", Json.of("serviceOrderId", Json.str(o, "id"), "userId",
                    req.param("userId"), "settleAmount", new BigDecimal(amount), "settleTime", Times.now(), "state", "0"));
            if (paid(st, o) >= Json.num(o, "amount")) {
                o.addProperty("state", "31");
            }
            return Answer.ok0(Json.str(row, "id"));
        });
        s.on("/rest/serviceOrder/addJudge", req -> {
            JsonObject o = order(st, req.param("serviceOrderId"));
            if (o == null || !"31".equals(Json.str(o, "state")) || Json.num(o, "serviceJudged") != 0) {
                return Answer.fail("该订单不能评价");
            }
            double score = req.doubleParam("score", -1);
            if (score <= 0 || score > 5) {
                return Answer.fail("请选择评分");
            }
            st.add("judge", Json.of("serviceOrderId", Json.str(o, "id"), "userRole", req.param("userRole"),
                    "toUserId", req.param("toUserId"), "toUser", req.param("toUser"), "score", score,
                    "content", req.param("content", ""), "createTime", Times.now()));
            o.addProperty("serviceJudged", 1);
            return Answer.ok0(null);
        });

        // ---------------------------------------------------------------- work progress
        s.on("/rest/serviceOrder/addSchedule", req -> {
            JsonObject o = order(st, req.param("orderId"));
            if (o == null || !"22".equals(Json.str(o, "state"))) {
                return Answer.fail("作业中的订单才能新增作业进度");
            }
            String areas = req.param("areas", "").trim();
            double left = money(Json.num(o, "areas") - finished(st, o));
            if (!areas.matches(AMOUNT) || Double.parseDouble(areas) <= 0) {
                return Answer.fail("请输入有效作业亩数");
            }
            if (Double.parseDouble(areas) > left) {
                return Answer.fail("作业亩数不能超过剩余亩数" + left + "亩");
            }
            st.add("schedule", Json.of("orderId", Json.str(o, "id"), "areas", areas,
                    "dates", req.param("dates", Times.now().substring(0, 10))));
            return Answer.ok0(null);
        });
        s.on("/rest/serviceOrder/listSchedule", req -> {
            JsonObject o = order(st, req.param("orderId"));
            if (o == null) {
                return Answer.fail("订单不存在");
            }
            List<JsonObject> rows = newestFirst(st.where("schedule", "orderId", Json.str(o, "id")));
            Set<String> days = new LinkedHashSet<>();
            for (JsonObject r : rows) {
                days.add(Json.str(r, "dates"));
            }
            double done = finished(st, o);
            return Answer.ok0(Json.of("finishedAreas", done, "days", days.size(),
                    "unfinishedAreas", money(Json.num(o, "areas") - done), "list", rowPage(rows, req)));
        });

        // ---------------------------------------------------------------- work types and prices
        s.on("/rest/serviceOrder/listType", req -> Answer.ok0(st.table("work_type")));
        s.on("/rest/serviceOrder/findList", req -> Answer.ok0(st.table("work_price")));
        s.on("/rest/serviceOrder/addList", req -> {
            String[] ids = req.param("typeId", "").split(",");
            String[] names = req.param("type", "").split(",");
            String price = req.param("price", "").trim();
            if (ids[0].isEmpty() || ids.length != names.length) {
                return Answer.fail("请选择作业类型");
            }
            if (!price.matches(AMOUNT) || Double.parseDouble(price) <= 0) {
                return Answer.fail("请填写正确的价格");
            }
            for (int i = 0; i < ids.length; i++) {
                // One price a work type: pricing a type again replaces its price.
                JsonObject row = st.find("work_price", "typeId", ids[i].trim());
                if (row == null) {
                    row = st.add("work_price", Json.of("id", Long.parseLong(st.newId()), "typeId", ids[i].trim(),
                            "type", names[i].trim(), "state", "1"));
                }
                row.addProperty("price", new BigDecimal(price));
            }
            return Answer.ok0(null);
        });
        s.on("/rest/serviceOrder/setListState", req -> {
            JsonObject row = st.byId("work_price", req.param("id"));
            String state = req.param("state", "");
            if (row == null || !state.matches("[01]")) {
                return Answer.fail("作业价格不存在");
            }
            row.addProperty("state", state);
            return Answer.ok0(null);
        });
        s.on("/rest/serviceOrder/deleteList", req -> removeIds(st, "work_price", req.param("ids", "")));

        // ---------------------------------------------------------------- dictionaries, uploads
        // /rest/user/getDictType (seed "dict": machine_type, tool_type, growth_crop) is answered in WalletRoutes.
        Map<String, byte[]> files = new ConcurrentHashMap<>();
        s.on("/rest/user/upload", req -> {
            byte[] file = req.files.get("file");
            if (file == null || file.length == 0) {
                return Json.of("code", 1, "msg", "没有上传文件");
            }
            String id = st.newId();
            files.put(id, file);
            return Json.of("code", 0, "url", s.base() + "/rest/user/file?id=" + id);
        });
        s.on("/rest/user/file", req -> {
            byte[] file = files.get(req.param("id", ""));
            return file == null ? Answer.fail("文件不存在") : new StubServer.Raw(file, "image/jpeg");
        });

        // ---------------------------------------------------------------- machines and tools
        s.on("/rest/machine/list", req -> {
            String type = req.param("type", "1");
            List<JsonObject> all = newestFirst(st.where("machine", "type", type));
            int faulty = 0;
            for (JsonObject m : all) {
                faulty += "3".equals(Json.str(m, "status")) ? 1 : 0;
            }
            return Answer.ok0(Json.of("alls", all.size(), "able", all.size() - faulty, "unable", faulty,
                    "list", rowPage(all, req)));
        });
        s.on("/rest/machine/add", req -> {
            String problem = machineProblem(req);
            if (problem != null) {
                return Answer.fail(problem);
            }
            JsonObject m = Json.merge(new JsonObject(), req.body());
            m.addProperty("id", Long.parseLong(st.newId()));
            m.addProperty("type", req.param("type"));
            m.addProperty("status", "1");
            st.add("machine", m);
            return Answer.ok0(null);
        });
        s.on("/rest/machine/edit", req -> {
            JsonObject m = st.byId("machine", req.param("id"));
            String problem = m == null ? "农机不存在" : machineProblem(req);
            if (problem == null && !req.param("status", "").matches("[123]")) {
                problem = "状态不正确";
            }
            if (problem != null) {
                return Answer.fail(problem);
            }
            Json.merge(m, req.body());
            m.addProperty("type", req.param("type"));
            return Answer.ok0(null);
        });
        s.on("/rest/machine/delete", req -> removeIds(st, "machine", req.param("id", "")));

        // ---------------------------------------------------------------- the team's details
        s.on("/rest/user/getServiceUser", req -> Answer.ok0(st.table("service_user").get(0)));
        s.on("/rest/appUser/getUserInfo", req -> Answer.ok(st.table("service_user").get(0)));
        s.on("/rest/user/edit", req -> {
            String nick = req.param("nickName", "").trim();
            String real = req.param("realName", "").trim();
            String owners = req.param("owners", "").trim();
            if (nick.isEmpty() || real.isEmpty()) {
                return Answer.fail("请填写作业队名称和负责人");
            }
            if (!owners.matches("[1-9]\\d{0,4}")) {
                return Answer.fail("车队人数不正确");
            }
            JsonObject u = st.table("service_user").get(0);
            for (String k : new String[]{"province", "provinceId", "city", "cityId", "district", "districtId", "avatar"}) {
                if (req.param(k) != null) {
                    u.addProperty(k, req.param(k));
                }
            }
            u.addProperty("nickName", nick);
            u.addProperty("nikeName", nick);
            u.addProperty("realName", real);
            u.addProperty("trueName", real);
            u.addProperty("owners", owners);
            u.addProperty("userLogo", Json.str(u, "avatar"));
            return Answer.ok0(u);
        });

        // ---------------------------------------------------------------- guides
        // These callers read success as statusCode 1 and the rows from the key "data".
        s.on("/rest/guide/typeList", req -> withData(st.table("guide_type")));
        s.on("/rest/guide/info", req -> withData(st.where("guide_article", "typeId", req.param("typeId"))));

        // ---------------------------------------------------------------- life services, grid
        s.on("/rest/lifeService/list", req -> {
            String type = req.param("type", "");
            String experience = req.param("experienceType", "");
            String name = req.param("name", "");
            List<JsonObject> hits = new ArrayList<>();
            Set<String> types = new LinkedHashSet<>();
            for (JsonObject p : snapshot(st.table("life_service"))) {
                types.add(Json.str(p, "type"));
                if ((type.isEmpty() || type.equals(Json.str(p, "type")))
                        && (experience.isEmpty() || experience.equals(Json.str(p, "experience_type")))
                        && Json.str(p, "name").contains(name)) {
                    hits.add(p);
                }
            }
            JsonArray typeList = new JsonArray();
            for (String t : types) {
                typeList.add(Json.of("name", t));
            }
            return Answer.ok(Json.of("list", pageArray(hits, req), "type", typeList));
        });
        s.on("/app/grid/myGrid", req -> {
            JsonObject g = st.table("grid").get(0);
            JsonObject grid = Json.of("country", Json.str(g, "country"), "street", Json.str(g, "street"),
                    "scope", Json.str(g, "scope"));
            return Answer.ok(Json.of("grid", grid, "users", g.get("users")));
        });
    }

    /** An order by its id or its order number (IncomeList passes the number under "id"). */
    private static JsonObject order(Store st, String id) {
        JsonObject o = st.byId("service_order", id);
        return o != null ? o : st.find("service_order", "orderNo", id);
    }

    /** The order with the figures computed from its progress entries and settlements. */
    private static JsonObject withTotals(Store st, JsonObject o) {
        JsonObject out = o.deepCopy();
        out.addProperty("finishedAreas", finished(st, o));
        out.addProperty("paidAmount", paid(st, o));
        out.addProperty("paidCount", st.where("settlement", "serviceOrderId", Json.str(o, "id")).size());
        return out;
    }

    private static double finished(Store st, JsonObject o) {
        double sum = 0;
        for (JsonObject r : st.where("schedule", "orderId", Json.str(o, "id"))) {
            sum += Json.num(r, "areas");
        }
        return money(sum);
    }

    private static double paid(Store st, JsonObject o) {
        double sum = 0;
        for (JsonObject r : st.where("settlement", "serviceOrderId", Json.str(o, "id"))) {
            sum += Json.num(r, "settleAmount");
        }
        return money(sum);
    }

    /** Rounded to two decimals. */
    private static double money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Whole days from today to the date's day (negative when it is past). */
    private static long daysUntil(String date) throws ParseException {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Date today = day.parse(day.format(new Date()));
        return (day.parse(date).getTime() - today.getTime()) / 86_400_000L;
    }

    /** What a machine or tool lacks, or null: type, model, width, crops, pictures; a machine also plate, power, volume. */
    private static String machineProblem(Req req) {
        String type = req.param("type", "");
        List<String> needed = new ArrayList<>(List.of("machineType", "model", "wide", "crops", "imgs"));
        if ("1".equals(type)) {
            needed.addAll(List.of("license", "horsepower", "workvolume"));
        } else if (!"2".equals(type)) {
            return "类型不正确";
        }
        for (String k : needed) {
            if (req.param(k, "").trim().isEmpty()) {
                return "请填写完整信息：" + k;
            }
        }
        return null;
    }

    private static Map<String, Object> removeIds(Store st, String kind, String csv) {
        List<String> ids = new ArrayList<>();
        for (String id : csv.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        if (ids.isEmpty()) {
            return Answer.fail("请选择要删除的记录");
        }
        Predicate<JsonObject> chosen = o -> ids.contains(Json.str(o, "id"));
        st.table(kind).removeIf(chosen);
        return Answer.ok0(null);
    }

    /** {"row": [...]}, the page the request asks for. */
    private static JsonObject rowPage(List<JsonObject> rows, Req req) {
        return Json.of("row", pageArray(rows, req));
    }

    private static JsonArray pageArray(List<JsonObject> rows, Req req) {
        JsonArray page = new JsonArray();
        for (Object o : (List<?>) Answer.page(rows, req).get("list")) {
            page.add((JsonElement) o);
        }
        return page;
    }

    private static List<JsonObject> snapshot(List<JsonObject> live) {
        synchronized (live) {
            return new ArrayList<>(live);
        }
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    private static Map<String, Object> withData(List<JsonObject> rows) {
        List<JsonObject> copy = snapshot(rows);
        Map<String, Object> m = Answer.ok(copy);
        m.put("data", copy);
        return m;
    }
}
