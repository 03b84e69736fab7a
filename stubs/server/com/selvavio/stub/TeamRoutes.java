// Stub back end: group donations (donation types, their rules, group teams) and "together" teams
// (started and edited from what the app sends, helper teams under a parent), team orders as trades
// (unpaid: only tests mark them paid), and the raised amounts, counts, rankings and totals computed
// from the paid trades; search by name; "mine" lists of the logged-in account; uploaded avatars.
package com.selvavio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class TeamRoutes {
    /** togetherType of a team: a group team (trades with paymentMethod 21) or a together team (2). */
    static final int GROUP = 1;
    static final int TOGETHER = 2;
    /** The state of a team that takes no more donations. */
    static final int ENDED = 40;

    private TeamRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // ---- group donations: types, rules, teams
        s.on("/api/donatemethod/type/front/getById", req -> {
            JsonObject t = st.byId("donateType", req.param("id"));
            return t == null ? Answer.fail("组团捐不存在") : Answer.ok(typeView(st, t));
        });
        s.on("/api/donatemethod/agreement/front/selectLatestOne", req -> {
            List<JsonObject> all = new ArrayList<>(st.table("groupAgreement"));
            all.sort(Comparator.comparing((JsonObject a) -> Json.str(a, "createTime")).reversed());
            return all.isEmpty() ? Answer.fail("暂无组团规则") : Answer.ok(all.get(0));
        });
        s.on("/api/donatemethod/donatetogether/insert_team", req -> {
            JsonObject acc = req.account();
            JsonObject type = st.byId("donateType", req.param("donateTogetherTypeId"));
            JsonObject rule = st.byId("groupAgreement", req.param("donateTogetherAgreementId"));
            JsonObject p = type == null ? null : st.byId("project", Json.str(type, "projectId"));
            if (type == null || p == null) {
                return Answer.fail("组团捐不存在");
            }
            if (rule == null) {
                return Answer.fail("组团规则不存在");
            }
            if (!receiving(p)) {
                return Answer.fail("项目已结束，暂不能发起组团");
            }
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, (int) Json.num(rule, "dayLimit"));
            JsonObject team = st.add("donateTogether", Json.of("togetherType", GROUP, "donateTogetherTypeId", Json.str(type, "id"),
                    "donateTogetherAgreementId", Json.str(rule, "id"), "projectId", Json.str(p, "id"), "projectName", Json.str(p, "name"),
                    "tenantId", Json.str(p, "tenantId"), "companyName", req.param("companyName", Json.str(type, "donateName")),
                    "phone", req.param("phone", Json.str(acc, "mobilePhone")), "userId", Json.str(acc, "id"),
                    "userName", name(acc), "logo", Json.str(acc, "userLogo"), "targetAmount", money(Json.str(type, "amount")),
                    "createTime", Times.now(), "expirationDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime())));
            return Answer.ok(Json.str(team, "id"));
        });
        s.on("/api/donatemethod/donatetogether/gyb/get", req -> {
            JsonObject team = st.byId("donateTogether", req.param("id"));
            return team == null ? Answer.fail("队伍不存在") : Answer.ok(teamView(st, team, req.accountOrNull()));
        });
        // My group teams (started or given to); the total is what the account itself gave to them.
        s.on("/api/donatemethod/team/front/userCenter/getTotal", req -> {
            String me = Json.str(req.account(), "id");
            List<JsonObject> given = filter(st.paidTrades(me), t -> "21".equals(Json.str(t, "paymentmethod")));
            return Answer.ok(Json.of("teamNum", myGroupTeams(st, me).size(), "currentAmount", sum(given), "currentCount", given.size()));
        });
        s.on("/api/donatemethod/team/front/userCenter/getListByPage", req -> {
            JsonObject acc = req.account();
            return Answer.ok(Answer.page(views(st, newest(myGroupTeams(st, Json.str(acc, "id"))), acc), req));
        });

        // ---- together teams: start, edit, read
        s.on("/api/donatemethod/donatetogether/insert_org", req -> {
            JsonObject acc = req.account();
            JsonObject p = st.byId("project", req.param("projectId"));
            if (p == null) {
                return Answer.fail("项目不存在");
            }
            if (!receiving(p)) {
                return Answer.fail("项目已结束，暂不能发起一起捐");
            }
            if (setting(st, Json.str(p, "id")) == null) {
                return Answer.fail("项目未开通一起捐");
            }
            JsonObject team = Json.of("togetherType", TOGETHER, "projectId", Json.str(p, "id"), "projectName", Json.str(p, "name"),
                    "projectType", req.intParam("projectType", 0), "tenantId", Json.str(p, "tenantId"), "userId", Json.str(acc, "id"),
                    "userName", name(acc), "userLogo", Json.str(acc, "userLogo"), "createTime", Times.now(), "level", 1);
            String error = edit(st, team, req);
            if (error != null) {
                return Answer.fail(error);
            }
            st.add("donateTogether", team);
            team.addProperty("code", "TG" + Json.str(team, "id"));
            team.addProperty("companyCode", Json.str(team, "code"));
            return Answer.ok(Json.str(team, "id"));
        });
        s.on("/api/donatemethod/donatetogether/gyb/front/updateTogether", req -> {
            JsonObject acc = req.account();
            JsonObject team = st.byId("donateTogether", req.param("id"));
            if (team == null || (int) Json.num(team, "togetherType") != TOGETHER) {
                return Answer.fail("队伍不存在");
            }
            if (!Json.str(acc, "id").equals(Json.str(team, "userId"))) {
                return Answer.fail("只有发起人可以编辑队伍");
            }
            if (state(st, team) == ENDED) {
                return Answer.fail("队伍已结束，不能编辑");
            }
            JsonObject changed = team.deepCopy();
            String error = edit(st, changed, req);
            if (error != null) {
                return Answer.fail(error);
            }
            Json.merge(team, changed);
            return Answer.ok(true);
        });
        s.on("/api/donatemethod/donatetogether/jet/get", req -> {
            JsonObject team = st.byId("donateTogether", req.param("id"));
            return team == null ? Answer.fail("队伍不存在") : Answer.ok(teamView(st, team, req.accountOrNull()));
        });
        // A team's own totals, its helper teams' (all levels below it), and both together.
        s.on("/api/donatemethod/donatetogether/countWithChildByCode", req -> {
            JsonObject team = st.find("donateTogether", "code", req.param("code"));
            if (team == null) {
                return Answer.fail("队伍不存在");
            }
            List<JsonObject> own = paidTo(st, team);
            List<JsonObject> sub = new ArrayList<>();
            for (JsonObject d : descendants(st, team)) {
                sub.addAll(paidTo(st, d));
            }
            List<JsonObject> all = new ArrayList<>(own);
            all.addAll(sub);
            return Answer.ok(Json.of("currentAmount", sum(own), "currentCount", own.size(), "subAmount", sum(sub),
                    "subCount", sub.size(), "totalAmount", sum(all), "totalCount", all.size()));
        });
        // The helper teams right under a team, ranked by what they raised with their own helpers.
        s.on("/api/donatemethod/donatetogether/listPageBySome", req -> {
            String pcode = req.param("pcode", "");
            List<JsonObject> rows = views(st, filter(together(st, req.param("projectId", "")), t -> (pcode.isEmpty() || pcode.equals(Json.str(t, "pcode")))
                    && Json.str(t, "companyName").contains(req.param("companyName", ""))), req.accountOrNull());
            return Answer.ok(Answer.page(sort(rows, "amountDesc"), req));
        });
        s.on("/api/donatemethod/donatetogether/gyb/count_project", req -> {
            List<JsonObject> teams = together(st, req.param("projectId", "?"));
            List<JsonObject> paid = new ArrayList<>();
            teams.forEach(t -> paid.addAll(paidTo(st, t)));
            return Answer.ok(Json.of("count", teams.size(), "currentCount", paid.size(), "currentAmount", sum(paid)));
        });
        s.on("/api/donatemethod/donatetogether/front/jet/getPageListByLevel", req -> {
            String level = req.param("level", "");
            List<JsonObject> rows = filter(together(st, req.param("projectId", "?")), t -> level.isEmpty() || level.equals(String.valueOf((int) Json.num(t, "level"))));
            return Answer.ok(Answer.page(sort(views(st, rows, req.accountOrNull()), req.param("sortField", "amountDesc")), req));
        });
        s.on("/api/donatemethod/donatetogether/front/getTogetherSettingByProjectId", req -> {
            JsonObject set = setting(st, req.param("projectId"));
            return set == null ? Answer.fail("项目未开通一起捐") : Answer.ok(set);
        });
        s.on("/api/donatemethod/together/get", req -> {
            JsonObject set = st.byId("togetherSetting", req.param("id"));
            return set == null ? Answer.fail("一起捐方案不存在") : Answer.ok(set);
        });
        // Search by team name: how many teams match and what they raised, and the ranked page.
        s.on("/api/donatemethod/donatetogether/gyb/front/jet/getNewCountProject", req -> {
            List<JsonObject> rows = views(st, named(st, req), req.accountOrNull());
            BigDecimal raised = BigDecimal.ZERO;
            for (JsonObject r : rows) {
                raised = raised.add(r.get("currentAmount").getAsBigDecimal());
            }
            return Answer.ok(Json.of("total", rows.size(), "currentAmount", raised));
        });
        s.on("/api/donatemethod/donatetogether/gyb/front/jet/getNewListByPage", req ->
                Answer.ok(Answer.page(sort(views(st, named(st, req), req.accountOrNull()), req.param("s", "amountDesc")), req)));
        // My together teams (started by the account), with what they raised.
        s.on("/api/donatemethod/donatetogether/gyb/count_user", req -> {
            List<JsonObject> mine = views(st, myTogetherTeams(st, Json.str(req.account(), "id")), null);
            BigDecimal raised = BigDecimal.ZERO;
            int count = 0;
            for (JsonObject r : mine) {
                raised = raised.add(r.get("currentAmount").getAsBigDecimal());
                count += r.get("currentCount").getAsInt();
            }
            return Answer.ok(Json.of("teamNum", mine.size(), "currentAmount", raised.setScale(2, RoundingMode.HALF_UP), "currentCount", count));
        });
        s.on("/api/donatemethod/donatetogether/gyb/front/jet/list_user", req -> {
            JsonObject acc = req.account();
            return Answer.ok(Answer.page(views(st, newest(myTogetherTeams(st, Json.str(acc, "id"))), acc), req));
        });
        // A team's certificate: once it has paid donations (a group team: once it reached its target).
        s.on("/api/donatemethod/together/gyb/front/jet/getTeamCertImg", req -> {
            JsonObject team = st.byId("donateTogether", req.param("donateTogetherId"));
            if (team == null || !methodId(st, team).equals(req.param("methodId"))) {
                return Answer.fail("队伍不存在");
            }
            JsonObject v = teamView(st, team, null);
            boolean group = (int) Json.num(team, "togetherType") == GROUP;
            if (v.get("currentCount").getAsInt() == 0 || group && v.get("currentAmount").getAsBigDecimal().compareTo(money(Json.str(team, "targetAmount"))) < 0) {
                return Answer.fail("队伍暂未获得证书");
            }
            return Answer.ok(Json.of("methodId", methodId(st, team), "physicalPath", s.base() + "/api/donatemethod/together/certImage?id=" + Json.str(team, "id")));
        });
        s.on("/api/donatemethod/together/certImage", req -> {
            JsonObject team = st.byId("donateTogether", req.param("id"));
            return team == null ? Answer.fail("证书不存在") : new StubServer.Raw(certificate(Json.str(team, "id")), "image/png");
        });

        // ---- Paths the team screens share with other areas. The project, team orders
        // (tradeU2APar: teamOrderRefusal), trades and their records (listByGyb filters by
        // paymentMethod/paymentMethodKey) are answered by ProjectRoutes.
        s.on("/api/donatemethod/type/front/getListByPage", req -> Answer.ok(Answer.page(views(filter(st.table("donateType"),
                t -> req.param("projectId", "").isEmpty() || req.param("projectId").equals(Json.str(t, "projectId"))), t -> typeView(st, t)), req)));
        // Plans: methodType 2 is the project's together setting, 21 its group donation type, others
        // (3 monthly) the project's row in project_method.
        s.on("/api/project/projectmethod/gyb/get", req -> {
            JsonObject p = st.byId("project", req.param("projectId"));
            String type = req.param("methodType", "");
            JsonObject m = "2".equals(type) ? setting(st, req.param("projectId"))
                    : "21".equals(type) ? st.find("donateType", "projectId", req.param("projectId"))
                    : first(st.where("project_method", "projectId", req.param("projectId")), r -> type.equals(Json.str(r, "methodType")));
            return m == null || p == null ? Answer.fail("项目未开通该捐赠方式")
                    : Answer.ok(Json.of("methodId", m.has("methodId") ? Json.str(m, "methodId") : Json.str(m, "id"), "methodType", type,
                    "projectId", Json.str(p, "id"), "tenantId", Json.str(p, "tenantId"), "projectName", Json.str(p, "name")));
        });
    }

    /**
     * Copies what the together form sends onto a team, checking it the way the form does and more:
     * a name and a description, a number as target, a parent team of the same project that is not
     * the team itself or one of its helpers. Empty parent, district and logo keep what the team had.
     * Returns the error, or null.
     */
    private static String edit(Store st, JsonObject team, Req req) {
        String name = req.param("companyName", "").trim();
        String description = req.param("description", "").trim();
        if (name.isEmpty()) {
            return "请输入队伍名称";
        }
        if (name.length() > 40) {
            return "队伍名称不能超过40个字";
        }
        if (description.isEmpty()) {
            return "请输入一起捐说明";
        }
        if (description.length() > 1000) {
            return "一起捐说明不能超过1000个字";
        }
        BigDecimal target = req.param("targetAmount", "").trim().isEmpty() ? BigDecimal.ZERO : money(req.param("targetAmount").trim());
        if (target.signum() < 0) {
            return "目标金额有误";
        }
        String pid = req.param("pid", "");
        if (!pid.isEmpty() && !pid.equals(Json.str(team, "pid"))) {
            JsonObject parent = st.byId("donateTogether", pid);
            if (parent == null || (int) Json.num(parent, "togetherType") != TOGETHER || !Json.str(parent, "projectId").equals(Json.str(team, "projectId"))) {
                return "上级队伍不存在";
            }
            if (team.has("id") && (pid.equals(Json.str(team, "id")) || descendants(st, team).contains(parent))) {
                return "不能选择本队伍或其助力队伍作为上级队伍";
            }
            Json.merge(team, Json.of("pid", pid, "pcode", Json.str(parent, "code"), "pName", Json.str(parent, "companyName"),
                    "level", (int) Json.num(parent, "level") + 1));
        }
        for (String keep : new String[]{"logo", "districeName", "districeCode"}) {
            if (!req.param(keep, "").isEmpty()) {
                team.addProperty(keep, req.param(keep));
            }
        }
        Json.merge(team, Json.of("companyName", name, "description", description, "targetAmount", target,
                "expirationDate", req.param("expirationDate", "").trim(), "isTargetContinue", Boolean.parseBoolean(req.param("isTargetContinue")),
                "review", Boolean.parseBoolean(req.param("review"))));
        return null;
    }

    /** A team as the screens read it: its record with the totals of its paid trades and its state. */
    static JsonObject teamView(Store st, JsonObject team, JsonObject acc) {
        List<JsonObject> own = paidTo(st, team);
        List<JsonObject> all = new ArrayList<>(own);
        for (JsonObject d : descendants(st, team)) {
            all.addAll(paidTo(st, d));
        }
        JsonObject v = team.deepCopy();
        Json.merge(v, Json.of("currentAmount", sum(own), "currentCount", own.size(), "sumCurrentAmount", sum(all),
                "sumCurrentCount", all.size(), "targetAmount", money(Json.str(team, "targetAmount")),
                "state", state(st, team), "created", acc != null && Json.str(acc, "id").equals(Json.str(team, "userId"))));
        v.addProperty("level", (int) Json.num(team, "level"));
        return v;
    }

    /** A group donation type with its project's name, logo, organisation and account, and its team count. */
    private static JsonObject typeView(Store st, JsonObject type) {
        JsonObject p = st.byId("project", Json.str(type, "projectId"));
        String acc = p == null ? null : Json.str(p, "accId") != null ? Json.str(p, "accId") : Json.str(p, "id");
        return Json.merge(type.deepCopy(), Json.of("projectName", Json.str(p, "name"), "projectLogo", Json.str(p, "image"),
                "tenantId", Json.str(p, "tenantId"), "accountId", acc, "amount", money(Json.str(type, "amount")),
                "teamNum", st.where("donateTogether", "donateTogetherTypeId", Json.str(type, "id")).size()));
    }

    /** Ended (40) once its deadline passed or its project stopped taking donations; else 10. */
    private static int state(Store st, JsonObject team) {
        String end = Json.str(team, "expirationDate");
        JsonObject p = st.byId("project", Json.str(team, "projectId"));
        boolean over = end != null && !end.isEmpty() && (end.length() == 10 ? end + " 23:59:59" : end).compareTo(Times.now()) < 0;
        return over || p == null || !receiving(p) ? ENDED : 10;
    }

    private static boolean receiving(JsonObject p) {
        return ProjectRoutes.receiving(p);
    }

    /** Why a team order (paymentMethod 21 group, 2 together; the team as paymentMethodKey) on the project is refused, or null. */
    static String teamOrderRefusal(Store st, JsonObject p, String way, String key) {
        if (!"21".equals(way) && !"2".equals(way)) {
            return null;
        }
        JsonObject team = st.byId("donateTogether", key);
        if (team == null || !Json.str(p, "id").equals(Json.str(team, "projectId"))
                || (int) Json.num(team, "togetherType") != ("21".equals(way) ? GROUP : TOGETHER)) {
            return "队伍不存在";
        }
        return state(st, team) == ENDED ? "队伍已结束，暂不接受捐赠" : null;
    }

    /** The paid trades given to a team. */
    private static List<JsonObject> paidTo(Store st, JsonObject team) {
        String way = (int) Json.num(team, "togetherType") == GROUP ? "21" : "2";
        return filter(st.paidTrades(null), t -> Json.str(team, "id").equals(Json.str(t, "paymentmethodKey")) && way.equals(Json.str(t, "paymentmethod")));
    }

    /** The helper teams under a team, at every level. */
    private static List<JsonObject> descendants(Store st, JsonObject team) {
        List<JsonObject> out = new ArrayList<>();
        String code = Json.str(team, "code");
        for (JsonObject c : code == null ? new ArrayList<JsonObject>() : st.where("donateTogether", "pcode", code)) {
            out.add(c);
            out.addAll(descendants(st, c));
        }
        return out;
    }

    private static List<JsonObject> together(Store st, String projectId) {
        return filter(st.table("donateTogether"), t -> (int) Json.num(t, "togetherType") == TOGETHER
                && (projectId.isEmpty() || projectId.equals(Json.str(t, "projectId"))));
    }

    private static List<JsonObject> named(Store st, Req req) {
        return filter(together(st, req.param("projectId", "?")), t -> Json.str(t, "companyName").contains(req.param("companyName", "").trim()));
    }

    private static List<JsonObject> myGroupTeams(Store st, String me) {
        List<String> given = st.paidTrades(me).stream().filter(t -> "21".equals(Json.str(t, "paymentmethod")))
                .map(t -> Json.str(t, "paymentmethodKey")).collect(Collectors.toList());
        return filter(st.table("donateTogether"), t -> (int) Json.num(t, "togetherType") == GROUP
                && (me.equals(Json.str(t, "userId")) || given.contains(Json.str(t, "id"))));
    }

    private static List<JsonObject> myTogetherTeams(Store st, String me) {
        return filter(st.where("donateTogether", "userId", me), t -> (int) Json.num(t, "togetherType") == TOGETHER);
    }

    private static JsonObject setting(Store st, String projectId) {
        return st.find("togetherSetting", "projectId", projectId);
    }

    /** The plan a team belongs to: its project's together setting or its group donation type. */
    private static String methodId(Store st, JsonObject team) {
        JsonObject m = (int) Json.num(team, "togetherType") == GROUP ? st.byId("donateType", Json.str(team, "donateTogetherTypeId"))
                : setting(st, Json.str(team, "projectId"));
        return m == null ? "" : Json.str(m, "id");
    }

    /** Rows ranked by raised amount (with helpers), by donation count, or newest first. */
    private static List<JsonObject> sort(List<JsonObject> rows, String by) {
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject r) -> Json.str(r, "createTime"))
                .thenComparing(r -> Long.parseLong(Json.str(r, "id"))).reversed();
        Comparator<JsonObject> c = "createTimeDesc".equals(by) ? newest
                : "countDesc".equals(by) ? Comparator.comparing((JsonObject r) -> r.get("sumCurrentCount").getAsInt()).reversed().thenComparing(newest)
                : Comparator.comparing((JsonObject r) -> r.get("sumCurrentAmount").getAsBigDecimal()).reversed().thenComparing(newest);
        rows.sort(c);
        return rows;
    }

    private static List<JsonObject> newest(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject r) -> String.valueOf(Json.str(r, r.has("createTime") ? "createTime" : "pubTime"))).reversed());
        return rows;
    }

    private static List<JsonObject> views(Store st, List<JsonObject> teams, JsonObject acc) {
        return views(teams, t -> teamView(st, t, acc));
    }

    private static List<JsonObject> views(List<JsonObject> rows, java.util.function.Function<JsonObject, JsonObject> f) {
        return rows.stream().map(f).collect(Collectors.toList());
    }

    private static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> keep) {
        synchronized (rows) {
            return rows.stream().filter(keep).collect(Collectors.toList());
        }
    }

    private static JsonObject first(List<JsonObject> rows, Predicate<JsonObject> keep) {
        return filter(rows, keep).stream().findFirst().orElse(null);
    }

    static String name(JsonObject acc) {
        String n = Json.str(acc, "nikeName");
        return n == null || n.isEmpty() ? Json.str(acc, "mobilePhone") : n;
    }

    /** A money value; what is not a number counts as -1, so every check refuses it. */
    private static BigDecimal money(String s) {
        try {
            return s == null ? BigDecimal.ZERO : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ONE.negate();
        }
    }

    private static JsonPrimitive sum(List<JsonObject> trades) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject t : trades) {
            total = total.add(money(Json.str(t, "amount")));
        }
        return new JsonPrimitive(total.setScale(2, RoundingMode.HALF_UP));
    }

    /** A plain certificate picture for a team (the back end's renderer is not rebuilt). */
    private static byte[] certificate(String teamId) throws java.io.IOException {
        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xFFF3E0));
        g.fillRect(0, 0, 300, 200);
        g.setColor(new Color(0xE53935));
        g.drawRect(10, 10, 279, 179);
        g.fillRect(130 + Math.abs(teamId.hashCode() % 40), 150, 40, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
