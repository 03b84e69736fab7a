// Stub back end: projects, organisations, progress articles, financial disclosures, comments, one-off
// donation trades and their payment requests (billing: nothing gets paid here), and what paid trades
// give: records, totals, certificates, thank-you letters, the user's donations, linking a payment.
package com.selvavio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

final class ProjectRoutes {
    private ProjectRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // ---- projects and organisations
        s.on("/api/project/project/gyb/front/jet/get", req -> found(project(st, req.param("id", req.param("projectId"))), "项目不存在"));
        s.on("/api/project/project/gyb/front/jet/getSimple", req -> found(project(st, req.param("id")), "项目不存在"));
        s.on("/api/project/project/gyb/front/jet/isReceiveDonate", req -> {
            JsonObject p = st.byId("project", req.param("id"));
            return p == null ? Answer.fail("项目不存在") : Answer.ok(Json.of("isReceiveDonate", receiving(p),
                    "isReceiveMsg", receiving(p) ? "" : ended(p) ? "项目已结束，暂不接受捐赠" : "该项目暂停接受捐赠", "endState", ended(p) ? "1" : "0"));
        });
        s.on("/api/project/project/front/getProjectDonateWay", req -> {
            JsonObject p = st.byId("project", req.param("projectId"));
            return p == null ? Answer.fail("项目不存在") : Answer.ok(p.has("donateWays") ? p.get("donateWays") : new JsonArray());
        });
        s.on("/api/user/userCharity/jet/getUserCharityAndFansCount", req -> {
            JsonObject o = st.byId("organisation", req.param("charityId"));
            return o == null ? Answer.fail("机构不存在") : Answer.ok(org(st, o));
        });
        s.on("/api/upms/charity/getCharityMPDomain", req -> {
            JsonObject o = st.byId("organisation", req.param("tenantId"));
            return o == null ? Answer.fail("机构不存在") : Answer.ok(Json.str(o, "mpDomain"));
        });
        s.on("/api/donatemethod/directsettings/gyb/front/jet/get", req -> found(st.byId("project_method", req.param("id")), "捐赠设置不存在"));
        s.on("/api/project/projectPosterConfig/front/getListByPage", req -> Answer.ok(Answer.page(
                filter(st.where("poster", "projectId", req.param("projectId")), r -> req.param("type", "2").equals(Json.str(r, "type"))), req)));

        // ---- progress articles and comments
        s.on("/api/cms/article/jet/getFrontDTO", req -> {
            JsonObject a = st.byId("article", req.param("id"));
            if (a == null) {
                return Answer.fail("进展不存在");
            }
            a.addProperty("hits", (int) Json.num(a, "hits") + 1);
            return Answer.ok(a);
        });
        s.on("/api/cms/article/countArticleBySomeTime", req -> {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, -3);
            String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
            return Answer.ok(filter(st.where("article", "projectId", req.param("projectId")), a -> Json.str(a, "pubTime").compareTo(since) >= 0).size());
        });
        s.on("/api/cms/comment/front/save", req -> {
            JsonObject acc = req.account();
            String content = req.param("content", "").trim();
            if (content.isEmpty()) {
                return Answer.fail("请输入评论内容");
            }
            if (st.byId("project", req.param("itemId")) == null) {
                return Answer.fail("项目不存在");
            }
            st.add("comment", Json.of("itemId", req.param("itemId"), "type", req.param("type"), "tenantId", req.param("tenantId"),
                    "content", content, "creator", Json.str(acc, "nikeName"), "customerLogo", Json.str(acc, "userLogo"),
                    "userId", Json.str(acc, "id"), "createTime", Times.now()));
            return Answer.ok("评论成功");
        });

        // ---- what the project offers by other ways (tables the team, pair and monthly areas keep)
        s.on("/api/donatemethod/donatetogether/gyb/list_project", req -> Answer.ok(Answer.page(filter(st.where("donateTogether", "projectId", req.param("projectId")),
                t -> (int) Json.num(t, "togetherType") == TeamRoutes.TOGETHER).stream()
                .map(t -> Json.merge(TeamRoutes.teamView(st, t, null), Json.of("nikeName", Json.str(t, "userName")))).collect(Collectors.toList()), req)));
        s.on("/api/donatemethod/pairDonateUsers/front/jet/listByCount", req -> Answer.ok(!st.where("pairPerson", "itemId", req.param("itemId")).isEmpty()));
        s.on("/api/donatemethod/monthDonate/getMonthlyPlanUserCount", req -> Answer.ok(st.where(MonthRoutes.PLAN, "projectId", req.param("projectId"))
                .stream().filter(m -> MonthRoutes.status(m) == 1).map(m -> Json.str(m, "userId")).distinct().count()));

        // ---- financial disclosures and their files
        s.on("/api/project/financialDisclosure/front/getDetail", req -> {
            List<JsonObject> all = st.where("financialDisclosure", "projectId", req.param("projectId"));
            String start = all.stream().map(f -> Json.str(f, "startTime")).min(String::compareTo).orElse(null);
            String end = all.stream().map(f -> Json.str(f, "endTime")).max(String::compareTo).orElse(null);
            return Answer.ok(Json.of("startTime", start, "endTime", end, "amount", sum(all), "lastDisclosureCount", all.size()));
        });
        s.on("/api/project/financialDisclosure/front/getListByPage", req -> Answer.ok(Answer.page(
                sorted(st.where("financialDisclosure", "projectId", req.param("projectId")), "endTime"), req)));
        s.on("/api/project/financialDisclosure/file", req -> {
            JsonObject f = st.byId("financialDisclosure", req.param("id"));
            JsonArray files = f == null ? new JsonArray() : f.getAsJsonArray("materials");
            int n = req.intParam("n", -1);
            if (n < 0 || n >= files.size()) {
                return Answer.fail("文件不存在");
            }
            String text = Json.str(files.get(n).getAsJsonObject(), "name") + "\n" + Json.str(f, "startTime") + " - "
                    + Json.str(f, "endTime") + "\n" + Json.str(f, "content") + "\n" + Json.str(f, "amount") + "\n";
            return new StubServer.Raw(text.getBytes(StandardCharsets.UTF_8), "application/octet-stream");
        });

        // ---- one-off donation orders and their payment (billing: a trade stays unpaid)
        s.on("/api/trade/trade/tradeU2APar", req -> {
            JsonObject acc = req.accountOrNull();
            BigDecimal amount = money(req.param("amount"));
            if (amount == null || amount.signum() <= 0) {
                return Answer.fail("捐赠金额必须大于0");
            }
            JsonObject p = st.find("project", "accId", req.param("accountId"));
            p = p != null ? p : st.byId("project", req.param("accountId"));
            if (p == null) {
                return Answer.fail("项目不存在");
            }
            if (!receiving(p)) {
                return Answer.fail("项目已结束，暂不接受捐赠");
            }
            int way = req.intParam("paymentMethod", 1);
            String refused = TeamRoutes.teamOrderRefusal(st, p, String.valueOf(way), req.param("paymentMethodKey", ""));
            if (refused != null) {
                return Answer.fail(refused);
            }
            JsonObject t = st.newTrade(acc == null ? null : Json.str(acc, "id"), p, amount.doubleValue(),
                    Map.of(2, "together", 4, "pair", 21, "group").getOrDefault(way, "once"));
            JsonObject o = st.byId("organisation", Json.str(p, "tenantId"));
            JsonArray methods = new JsonArray();
            for (JsonElement type : o == null ? new JsonArray() : o.getAsJsonArray("payTypes")) {
                methods.add(Json.of("id", "pay-" + Json.str(o, "id") + "-" + type.getAsInt(), "payType", type.getAsInt()));
            }
            Json.merge(t, Json.of("tradeType", 10, "paymentmethod", way, "paymentmethodKey", req.param("paymentMethodKey", ""),
                    "donationName", req.param("donationName", acc == null ? "爱心人士" : TeamRoutes.name(acc)), "donationMobile", req.param("donationMobile", ""),
                    "userPhoto", acc == null ? null : Json.str(acc, "userLogo"),
                    "anonymous", Boolean.parseBoolean(req.param("isAnonymous")), "channel", req.intParam("channel", 0),
                    "returnUrl", req.param("returnUrl"), "email", req.param("email"), "title", req.param("title"),
                    "userType", req.intParam("userType", 0), "taxpayerNum", req.param("taxpayerNum"),
                    "tenantName", Json.str(p, "tenantName"), "projectPhoto", Json.str(p, "image"), "payMethods", methods));
            return Answer.ok(Json.str(t, "id"));
        });
        s.on("/api/pay/payconfig/getPMByTrade", req -> {
            JsonObject t = st.byId("trade", req.param("id"));
            return t == null ? Answer.fail("订单不存在") : Answer.ok(t.has("payMethods") ? t.get("payMethods") : new JsonArray());
        });
        s.on("/pay/pay/add", req -> {
            JsonObject t = st.byId("trade", req.param("tradeId"));
            if (t == null) {
                return Answer.fail("订单不存在");
            }
            if ((int) Json.num(t, "payState") == 1) {
                return Answer.fail("订单已支付");
            }
            JsonObject m = t.has("payMethods") ? first(objects(t.getAsJsonArray("payMethods")), r -> Json.str(r, "id").equals(req.param("methodId"))) : null;
            if (m == null) {
                return Answer.fail("请选择支付方式");
            }
            int payType = (int) Json.num(m, "payType");
            if (!("4" + payType).equals(req.param("Channel"))) {
                return Answer.fail("支付渠道与支付方式不符");
            }
            if (t.has("payMethodId") && !Json.str(m, "id").equals(Json.str(t, "payMethodId"))) {
                return Answer.fail("该订单已选择其他支付方式");
            }
            String digits = Json.str(t, "tradeNo").replaceAll("\\D", "");
            Json.merge(t, Json.of("payType", payType, "payMethodId", Json.str(m, "id"),
                    "thirdTradeNo", (payType == 10 ? "4200" : "2026") + digits));
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String time = String.valueOf(System.currentTimeMillis() / 1000);
            Map<String, String> sign = new TreeMap<>();
            // In this stub the WeChat fields are signed by md5 below, over the sorted map's
            // toString form with no appid and no merchant key. Real WeChat Pay signs the
            // app-payment fields with the merchant's secret (an MD5 or HMAC key in its v2 scheme,
            // an RSA key in v3), so this sign cannot open a real WeChat payment.
            if (payType == 10) {
                sign.put("partnerid", "mch-" + Json.str(t, "tenantId"));
                sign.put("prepayid", "wx" + digits);
                sign.put("package", "Sign=WXPay");
                sign.put("noncestr", nonce);
                sign.put("timestamp", time);
                return Answer.ok(StubServer.GSON.toJson(Json.of("partnerId", sign.get("partnerid"), "prepayId", sign.get("prepayid"),
                        "packageValue", "Sign=WXPay", "nonceStr", nonce, "timeStamp", time, "sign", md5(sign))));
            }
            // In this stub the Alipay order string ends with an MD5 hex of the map's toString as
            // its sign and carries no sign_type. Real Alipay's alipay.trade.app.pay expects an RSA
            // or RSA2 signature made with the merchant's private key over the sorted parameters.
            sign.put("app_id", "ali-" + Json.str(t, "tenantId"));
            sign.put("biz_content", StubServer.GSON.toJson(Json.of("out_trade_no", Json.str(t, "tradeNo"),
                    "total_amount", Json.str(t, "amount"), "subject", Json.str(t, "projectTitle"))));
            sign.put("method", "alipay.trade.app.pay");
            sign.put("timestamp", Times.now());
            sign.put("version", "1.0");
            StringBuilder info = new StringBuilder();
            for (Map.Entry<String, String> e : sign.entrySet()) {
                info.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
            }
            return Answer.ok(info + "sign=" + md5(sign));
        });
        s.on("/api/pay/pay/getorder", req -> {
            JsonObject t = st.byId("trade", req.param("tradeId"));
            return t == null || !t.has("payMethodId") ? Answer.fail("未发起支付")
                    : Answer.ok(Json.of("payType", t.get("payType"), "payMethodId", Json.str(t, "payMethodId"), "payState", t.get("payState")));
        });

        // ---- what paid trades give
        s.on("/api/trade/trade/getTrade", req -> {
            JsonObject t = st.byId("trade", req.param("Id", req.param("id")));
            if (t == null || !mayRead(req, t)) {
                return Answer.fail("交易不存在");
            }
            JsonObject org = st.byId("organisation", Json.str(t, "tenantId"));
            return Answer.ok(org == null ? tradeInfo(t) : Json.merge(tradeInfo(t), Json.of("tenantName", Json.str(org, "name"))));
        });
        s.on("/api/trade/trade/es/gyb/front/listByGyb", req -> {
            String keyword = req.param("keyword", "");
            String no = req.param("tradeNo");
            List<JsonObject> rows = filter(st.table("trade"), t -> String.valueOf((int) Json.num(t, "payState")).equals(req.param("payState", "1"))
                    && (req.param("projectId") == null || req.param("projectId").equals(Json.str(t, "projectId")))
                    && (req.param("tradeType") == null || req.param("tradeType").equals(Json.str(t, "tradeType")))
                    && matches(req, "paymentMethod", t, "paymentmethod") && matches(req, "paymentMethodKey", t, "paymentmethodKey")
                    && Json.num(t, "amount") >= req.doubleParam("minBalance", -Double.MAX_VALUE)
                    && (req.param("endDate") == null || String.valueOf(Json.str(t, "payTime")).compareTo(req.param("endDate")) <= 0)
                    && (keyword.isEmpty() || nameExt(t).contains(keyword) || Json.str(t, "tradeNo").contains(keyword))
                    && (no == null || no.equals(Json.str(t, "tradeNo")) || no.equals(Json.str(t, "thirdTradeNo"))));
            return Answer.ok(Answer.page(sorted(rows, "payTime").stream().map(ProjectRoutes::record).collect(Collectors.toList()), req));
        });
        s.on("/api/trade/trade/getDonateCertImg", req -> {
            JsonObject t = paid(st, req);
            if (t == null) {
                return Answer.fail("捐赠尚未完成，暂无证书");
            }
            JsonObject info = tradeInfo(t);
            info.addProperty("physicalPath", s.base() + "/api/trade/trade/certImage?tradeId=" + Json.str(t, "id"));
            return Answer.ok(info);
        });
        s.on("/api/trade/trade/certImage", req -> {
            JsonObject t = st.byId("trade", req.param("tradeId"));
            return t == null || (int) Json.num(t, "payState") != 1 ? Answer.fail("证书不存在")
                    : new StubServer.Raw(certificate(Json.str(t, "tradeNo")), "image/png");
        });
        s.on("/api/trade/trade/getThanksLetterImg", req -> {
            JsonObject t = paid(st, req);
            if (t == null) {
                return Answer.fail("捐赠尚未完成，暂无感谢信");
            }
            JsonObject o = st.byId("organisation", Json.str(t, "tenantId"));
            JsonObject info = tradeInfo(t);
            info.addProperty("thanksImage", Json.str(o, "logo"));
            String name = Json.str(t, "donationName");
            // The donor's own letter names them even on an anonymous gift (anonymity is for the public lists).
            info.addProperty("thanksContent", "<p>尊敬的" + (name == null || name.isEmpty() ? "爱心人士" : name) + "：</p><p>感谢您于" + Json.str(t, "payTime").split(" ")[0]
                    + "向“" + Json.str(t, "projectTitle") + "”项目捐赠" + Json.str(info, "amount") + "元，您的善款将用于项目的执行。</p>");
            return Answer.ok(info);
        });
        s.on("/api/trade/trade/gyb/updateUserIdByThirdNo", req -> {
            String me = Json.str(req.account(), "id");
            String no = req.param("thirdNo", "").trim();
            JsonObject t = first(st.paidTrades(null), r -> no.equals(Json.str(r, "thirdTradeNo")) || no.equals(Json.str(r, "tradeNo")));
            if (t == null) {
                return Answer.fail("未查询到该笔捐赠");
            }
            BigDecimal amount = money(req.param("amount"));
            if (amount == null || amount.compareTo(BigDecimal.valueOf(Json.num(t, "amount"))) != 0) {
                return Answer.fail("捐赠金额与该笔捐赠不一致");
            }
            if (Json.str(t, "userId") != null && !me.equals(Json.str(t, "userId"))) {
                return Answer.fail("该笔捐赠已关联其他账号");
            }
            t.addProperty("userId", me);
            return Answer.ok(null);
        });
    }

    /** A project as the screens read it: the seed row with its totals from the paid trades. */
    static JsonObject project(Store st, String id) {
        JsonObject p = st.byId("project", id);
        if (p == null) {
            return null;
        }
        JsonObject v = p.deepCopy();
        List<JsonObject> paid = filter(st.paidTrades(null), t -> id.equals(Json.str(t, "projectId")));
        v.addProperty("projectId", id);
        v.add("incomeAmount", sum(paid));
        v.addProperty("incomeCount", paid.size());
        v.add("amount", new JsonPrimitive(BigDecimal.valueOf(Json.num(p, "targetAmount"))));
        v.addProperty("receiveDonate", receiving(p));
        return v;
    }

    /** A project takes donations while it is running (state 30) and not paused, until it is ended or past its end time. */
    static boolean receiving(JsonObject p) {
        return (int) Json.num(p, "state") == 30 && !"false".equals(Json.str(p, "receiveDonate")) && !ended(p);
    }

    /** Ended: state 40, marked ended, or past its end time. */
    static boolean ended(JsonObject p) {
        return (int) Json.num(p, "state") == 40 || "true".equals(Json.str(p, "endProject"))
                || Json.str(p, "endTime") != null && Json.str(p, "endTime").compareTo(Times.now()) <= 0;
    }

    /** An organisation as OrgBean reads it, with its totals from the paid trades and disclosures. */
    private static JsonObject org(Store st, JsonObject o) {
        String id = Json.str(o, "id");
        List<JsonObject> paid = filter(st.paidTrades(null), t -> id.equals(Json.str(t, "tenantId")));
        List<JsonObject> payouts = filter(st.table("financialDisclosure"), f -> {
            JsonObject p = st.byId("project", Json.str(f, "projectId"));
            return p != null && id.equals(Json.str(p, "tenantId"));
        });
        return Json.merge(o.deepCopy(), Json.of("charityId", id, "charityName", Json.str(o, "name"), "charityLogo", Json.str(o, "logo"),
                "telephone", Json.str(o, "tel"), "charityDesc", Json.str(o, "introduction"),
                "charityTotalDonationAmount", sum(paid), "charityTotalDonationCount", paid.size(),
                "charityTotalPayOutAmount", sum(payouts), "charityTotalPayOutCount", payouts.size()));
    }

    /** A trade as TradeInfoBean and MyDonationBean read it. */
    private static JsonObject tradeInfo(JsonObject t) {
        JsonObject v = t.deepCopy();
        v.remove("payMethods");
        v.add("amount", new JsonPrimitive(BigDecimal.valueOf(Json.num(t, "amount")).setScale(2, RoundingMode.HALF_UP)));
        v.addProperty("donationNameExt", nameExt(t));
        return v;
    }

    /** A paid trade as a public record (DonateDetailItemBean, LoveBroadcastBean): no phone, no account. */
    private static JsonObject record(JsonObject t) {
        String mobile = Json.str(t, "donationMobile");
        boolean anonymous = t.has("anonymous") && t.get("anonymous").getAsBoolean();
        return Json.of("id", Json.str(t, "id"), "tradeNo", Json.str(t, "tradeNo"), "tradeType", t.get("tradeType"),
                "amount", BigDecimal.valueOf(Json.num(t, "amount")).setScale(2, RoundingMode.HALF_UP), "anonymous", anonymous,
                "donationNameExt", nameExt(t), "title", Json.str(t, "projectTitle"), "payTime", Json.str(t, "payTime"),
                "donationMobileExt", mobile == null || mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4),
                "userPhoto", anonymous ? null : Json.str(t, "userPhoto"));
    }

    private static String nameExt(JsonObject t) {
        String name = Json.str(t, "donationName");
        return t.has("anonymous") && t.get("anonymous").getAsBoolean() || name == null || name.isEmpty() ? "爱心人士" : name;
    }

    /** The paid trade the request names (tradeId) that the caller may read, or null. */
    private static JsonObject paid(Store st, Req req) {
        JsonObject t = st.byId("trade", req.param("tradeId"));
        return t == null || (int) Json.num(t, "payState") != 1 || !mayRead(req, t) ? null : t;
    }

    /** A trade of an account is read by that account only; a guest's trade by anyone with its id. */
    private static boolean mayRead(Req req, JsonObject t) {
        String owner = Json.str(t, "userId");
        JsonObject acc = owner == null ? null : req.accountOrNull();
        return owner == null || acc != null && owner.equals(Json.str(acc, "id"));
    }

    /** An empty filter parameter lets every row pass. */
    private static boolean matches(Req req, String param, JsonObject row, String field) {
        String v = req.param(param, "");
        return v.isEmpty() || v.equals(Json.str(row, field));
    }

    private static Object found(JsonObject o, String missing) {
        return o == null ? Answer.fail(missing) : Answer.ok(o);
    }

    private static BigDecimal money(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonPrimitive sum(List<JsonObject> rows) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject r : rows) {
            total = total.add(BigDecimal.valueOf(Json.num(r, "amount")));
        }
        return new JsonPrimitive(total.setScale(2, RoundingMode.HALF_UP));
    }

    private static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> keep) {
        synchronized (rows) {
            return rows.stream().filter(keep).collect(Collectors.toList());
        }
    }

    private static JsonObject first(List<JsonObject> rows, Predicate<JsonObject> keep) {
        List<JsonObject> l = filter(rows, keep);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Newest first by a time field. */
    private static List<JsonObject> sorted(List<JsonObject> rows, String field) {
        List<JsonObject> l = new ArrayList<>(rows);
        l.sort(Comparator.comparing((JsonObject r) -> String.valueOf(Json.str(r, field))).reversed());
        return l;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        a.forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private static String md5(Map<String, String> fields) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(fields.toString().getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02X", x));
        }
        return b.toString();
    }

    /** A plain certificate picture (a framed card), different per trade number. */
    private static byte[] certificate(String tradeNo) throws Exception {
        BufferedImage img = new BufferedImage(300, 420, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xFFF6E5));
        g.fillRect(0, 0, 300, 420);
        g.setColor(new Color(0xC0392B));
        g.drawRect(10, 10, 279, 399);
        g.fillRect(40 + Math.abs(tradeNo.hashCode() % 200), 360, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
