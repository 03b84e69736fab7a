// Stub back end: accounts and sign-in (password, SMS and image codes, WeChat code, tokens), profile
// changes and their audits, account deletion, agreements, versions and the download, feedback
// threads, station letters and the home search.
package com.selvavio.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class AccountRoutes {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    private AccountRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // recovery flag -> account id (recoverPasswordStepOne hands it out, step two spends it)
        Map<String, String> recoverFlags = new ConcurrentHashMap<>();
        // token -> WeChat openid still waiting for a phone number to be bound
        Map<String, String> pendingWx = new ConcurrentHashMap<>();
        // uploaded files by name
        Map<String, byte[]> files = new ConcurrentHashMap<>();

        // ---------------------------------------------------------------- sign-in
        s.on("/api/upms/ssoV2/front/loginWithOutCode", req -> {
            JsonObject info = req.body().has("loginInfo") ? req.body().getAsJsonObject("loginInfo") : new JsonObject();
            String name = Json.str(info, "loginName");
            JsonObject a = name == null ? null : byLogin(st, name.trim());
            if (a == null || !String.valueOf(Json.str(info, "loginPassword")).equals(Json.str(a, "password"))) {
                return Answer.fail("账号或密码错误");
            }
            return bind(st, req, a) ? Answer.ok(req.token) : Answer.fail("token无效");
        });
        // The profile, with the donation count and amount of the account's paid trades.
        s.on("/api/user/user/getUserInfoByUserCenter", req -> {
            JsonObject a = req.account();
            return Answer.ok(Json.merge(view(a), MonthRoutes.donated(st, Json.str(a, "id"))));
        });
        s.on("/api/upms/sso/logout", req -> {
            req.account();
            st.tokens.put(req.token, "");
            return Answer.ok(null);
        });
        s.on("/api/user/user/getImgValidCodeByLogin", req -> {
            String code = String.valueOf(1000 + new Random().nextInt(9000));
            st.codes.put("img:" + req.param("token"), code);
            System.out.println("stub server draws image code " + code + " for token " + req.param("token"));
            return new StubServer.Raw(png(code), "image/png");
        });
        s.on("/api/user/user/sendLoginCodeV2", req -> {
            String phone = req.param("mobilePhone", "");
            if (!st.checkCode("img:" + req.token, req.param("imgCode"))) {
                return Answer.fail("图形验证码错误");
            }
            if (!phone.matches("1[3-9]\\d{9}")) {
                return Answer.fail("手机号码格式错误");
            }
            st.sendCode("sms:" + phone);
            return Answer.ok(null);
        });
        // SMS-code login; an unknown phone registers a new account (data: true = first login)
        s.on("/api/upms/ssoV2/phoneLogin", req -> {
            String phone = req.param("loginName", "").trim();
            if (!st.checkCode("sms:" + phone, req.param("phoneCode", "").trim())) {
                return Answer.result(-1, false, "验证码错误或已失效"); // its caller reads a boolean
            }
            JsonObject a = byLogin(st, phone);
            boolean first = a == null;
            if (first) {
                a = newAccount(st, phone);
            }
            return bind(st, req, a) ? Answer.ok(first) : Answer.result(-1, false, "token无效");
        });
        // WeChat sign-in: the code stands for the WeChat user; without an account it asks for a phone
        s.on("/api/upms/sso/app/login", req -> {
            String code = req.param("code");
            if (code == null || code.isEmpty()) {
                return Answer.fail("授权码为空");
            }
            // The code itself is taken as the WeChat user here, unlike WeChat's sign-in, where the
            // app's one-time code is exchanged with WeChat's servers for the user's openid. So the
            // same user signing in again with a fresh code gets a different openid, finds no
            // account, and is asked to bind a phone again.
            String openId = "wx_" + code;
            JsonObject a = st.find("account", "wxOpenId", openId);
            if (a == null) {
                pendingWx.put(req.token, openId);
                return Answer.ok("NEED_BIND_PHONE");
            }
            return bind(st, req, a) ? Answer.ok("LOGIN_SUCCESS") : Answer.fail("token无效");
        });
        // phone + SMS code after a WeChat sign-in: binds the waiting openid, answers the token
        s.on("/api/upms/sso/app/phoneCodeLogin", req -> {
            JsonObject info = req.body().has("loginInfo") ? req.body().getAsJsonObject("loginInfo") : new JsonObject();
            String phone = String.valueOf(Json.str(info, "loginName")).trim();
            if (!st.checkCode("sms:" + phone, Json.str(info, "phoneCode"))) {
                return Answer.fail("验证码错误或已失效");
            }
            JsonObject a = byLogin(st, phone);
            if (a == null) {
                a = newAccount(st, phone);
            }
            String openId = req.token == null ? null : pendingWx.remove(req.token);
            if (openId != null) {
                a.addProperty("wxOpenId", openId);
            }
            return bind(st, req, a) ? Answer.ok(req.token) : Answer.fail("token无效");
        });

        // ---------------------------------------------------------------- password
        s.on("/api/user/user/updateUserPwd", req -> {
            JsonObject a = req.account();
            String bad = pswError(req);
            if (bad != null) {
                return Answer.fail(bad);
            }
            a.addProperty("password", req.param("newPwd"));
            return Answer.ok(null);
        });
        s.on("/api/user/user/recoverPasswordStepOne", req -> {
            String phone = req.param("mobilePhone", "").trim();
            JsonObject a = byLogin(st, phone);
            if (a == null) {
                return Answer.fail("该手机号未注册");
            }
            if (!st.checkCode("sms:" + phone, req.param("phoneCode", "").trim())) {
                return Answer.fail("验证码错误或已失效");
            }
            String flag = UUID.randomUUID().toString();
            recoverFlags.put(flag, Json.str(a, "id"));
            return Answer.result(1, flag, "验证成功");
        });
        s.on("/api/user/user/recoverPasswordStepTwo", req -> {
            String id = recoverFlags.get(req.param("flag", ""));
            JsonObject a = id == null ? null : st.byId("account", id);
            if (a == null) {
                return Answer.fail("验证已失效，请重新获取验证码");
            }
            String bad = pswError(req);
            if (bad != null) {
                return Answer.fail(bad);
            }
            recoverFlags.remove(req.param("flag"));
            a.addProperty("password", req.param("newPwd"));
            return Answer.result(1, null, "密码重置成功");
        });

        // ---------------------------------------------------------------- profile
        s.on("/api/user/user/sendSMSVerificationCodeByUpdateLoginName", req -> {
            JsonObject a = req.account();
            String phone = req.param("mobilePhone", "");
            if (!st.checkCode("img:" + req.token, req.param("imgCode"))) {
                return Answer.fail("图形验证码错误");
            }
            if (!phone.matches("1[3-9]\\d{9}")) {
                return Answer.fail("手机号码格式错误");
            }
            if (phone.equals(Json.str(a, "mobilePhone")) || byLogin(st, phone) != null) {
                return Answer.fail("该手机号已被绑定");
            }
            st.sendCode("sms:" + phone);
            return Answer.ok(null);
        });
        s.on("/api/user/user/updateLoginName", req -> {
            JsonObject a = req.account();
            String phone = req.param("mobilePhone", "");
            if (!st.checkCode("sms:" + phone, req.param("code"))) {
                return Answer.fail("验证码错误或已失效");
            }
            a.addProperty("mobilePhone", phone);
            a.addProperty("loginName", phone);
            return Answer.ok(null);
        });
        s.on("/api/user/user/sendEmailVerificationCode", req -> {
            req.account();
            String email = req.param("userEmail", "");
            if (!email.matches("[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}")) {
                return Answer.fail("邮箱格式错误");
            }
            st.sendCode("email:" + email);
            return Answer.ok(null);
        });
        s.on("/api/user/user/updateUserEmail", req -> {
            JsonObject a = req.account();
            String email = req.param("userEmail", "");
            if (!st.checkCode("email:" + email, req.param("code"))) {
                return Answer.fail("邮箱验证码错误");
            }
            a.addProperty("userEmail", email);
            return Answer.ok(null);
        });
        s.on("/api/user/user/UserVerified", req -> {
            JsonObject a = req.account();
            String name = req.param("name", "").trim();
            String idNum = req.param("idNum", "").trim().toUpperCase();
            if (name.length() < 2) {
                return Answer.fail("请输入真实姓名");
            }
            if (!isIdNumber(idNum)) {
                return Answer.fail("身份证号校验失败");
            }
            JsonObject other = st.find("account", "idNum", idNum);
            if (other != null && other != a) {
                return Answer.fail("该身份证号已被认证");
            }
            a.addProperty("trueName", name);
            a.addProperty("idNum", idNum);
            a.addProperty("verifiedTime", Times.now());
            return Answer.ok(null);
        });
        // Nickname (type 1) and avatar (type 2) changes wait for review as audit records
        s.on("/api/user/sensitive/auditRecord/front/user/submitSensitiveAudit", req -> {
            JsonObject a = req.account();
            String type = req.param("type", "1");
            String after = req.param("updateAfter", "").trim();
            if (after.isEmpty() || after.length() > 20) {
                return Answer.fail("昵称长度为1-20个字符");
            }
            JsonObject last = lastAudit(st, Json.str(a, "id"), type);
            if (last != null && Json.num(last, "auditStatus") == 0) {
                return Answer.fail("您的修改正在审核中，请耐心等待");
            }
            audit(st, a, type, req.param("updateBefore", ""), after);
            return Answer.ok(null);
        });
        // The latest audit of a type; none yet means the field may be changed now
        s.on("/api/user/sensitive/auditRecord/front/queryLatelyAuditByType", req -> {
            JsonObject a = req.account();
            JsonObject last = lastAudit(st, Json.str(a, "id"), req.param("type", "1"));
            return Answer.ok(last != null ? last : Json.of("auditStatus", 1, "againUpdateTime", null));
        });
        s.on("/api/common/platformSecurityDetail/gyb/front/jet/getList", req ->
                Answer.ok(st.where("platformSecurity", "uri", req.param("uri", ""))));
        s.on("/api/upms/uploadBase64", req -> {
            JsonObject a = req.account();
            String data = req.param("base64Data", "");
            int comma = data.indexOf("base64,");
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(comma < 0 ? data : data.substring(comma + 7));
            } catch (IllegalArgumentException e) {
                return Answer.fail("图片数据有误");
            }
            if (bytes.length == 0) {
                return Answer.fail("图片数据有误");
            }
            String name = st.newId() + "_" + req.param("filename", "upload.jpg");
            files.put(name, bytes);
            String url = s.base() + "/api/upms/file?name=" + name;
            audit(st, a, "2", Json.str(a, "userLogo"), url);
            JsonArray list = new JsonArray();
            list.add(Json.of("newFullPath", url, "fileName", name, "size", bytes.length));
            return Answer.ok(list);
        });
        s.on("/api/upms/file", req -> {
            byte[] b = files.get(req.param("name", ""));
            return b == null ? Answer.fail("文件不存在") : new StubServer.Raw(b, "image/jpeg");
        });

        // ---------------------------------------------------------------- account deletion
        s.on("/api/user/user/JudgecancelAccount", req -> {
            List<JsonObject> reasons = cancelReasons(st, req.account());
            return reasons.isEmpty() ? Answer.ok(null) : Answer.result(-1, reasons, "暂不满足注销条件");
        });
        s.on("/api/user/user/cancelAccount", req -> {
            JsonObject a = req.account();
            if (!cancelReasons(st, a).isEmpty()) {
                return Answer.fail("暂不满足注销条件");
            }
            if (!st.checkCode("sms:" + Json.str(a, "mobilePhone"), req.param("phoneCode", "").trim())) {
                return Answer.fail("验证码错误或已失效");
            }
            st.table("account").remove(a);
            st.tokens.replaceAll((t, id) -> id.equals(Json.str(a, "id")) ? "" : id);
            return Answer.ok(null);
        });
        // Account lookup by ID number and real name: status 1 found, 0 none
        s.on("/rest/appUser/query", req -> {
            JsonObject a = st.find("account", "idNum", req.param("account", "").trim().toUpperCase());
            boolean found = a != null && req.param("userName", "").trim().equals(Json.str(a, "trueName"));
            return Answer.result(1, Json.of("status", found ? 1 : 0), found ? "查询成功" : "未查询到账号");
        });

        // ---------------------------------------------------------------- agreements and versions
        s.on("/api/cms/front/jet/geAgreementForReg", req -> Answer.ok(st.find("agreement", "tenantId", "")));
        s.on("/api/cms/front/jet/getDonateAgreementAndEntrustAgreementByTenantId", req -> {
            JsonObject agr = st.find("agreement", "tenantId", req.param("tenantId", ""));
            return agr == null ? Answer.fail("该机构暂无协议") : Answer.ok(agr);
        });
        s.on("/rest/user/getVersion", req -> {
            List<JsonObject> list = st.where("version", "plat", req.param("plat", ""));
            list.sort(Comparator.comparing((JsonObject v) -> Json.str(v, "createTime")).reversed());
            return Answer.ok0(list);
        });
        // The file of a stored version, at the path of its download address.
        s.onOther(req -> {
            for (JsonObject v : st.table("version")) {
                String url = Json.str(v, "createBy");
                if (req.path.equals(url.substring(url.indexOf('/', url.indexOf("://") + 3)))) {
                    return new StubServer.Raw(apk(Json.str(v, "version")), "application/vnd.android.package-archive");
                }
            }
            return null;
        });

        // ---------------------------------------------------------------- feedback
        s.on("/api/cms/complain/front/complain", req -> newFeedback(st, req, null));
        s.on("/api/cms/complain/front/save", req -> {
            String parentId = req.param("parentId", "");
            if (parentId.isEmpty()) {
                return newFeedback(st, req, req.param("itemId", ""));
            }
            JsonObject a = req.account();
            JsonObject thread = st.byId("feedback", parentId);
            if (thread == null || !Json.str(a, "id").equals(Json.str(thread, "userId"))) {
                return Answer.fail("反馈不存在");
            }
            if (thread.get("stop").getAsBoolean()) {
                return Answer.fail("该反馈已结束");
            }
            String content = req.param("content", "").trim();
            if (content.isEmpty() || content.length() > 200) {
                return Answer.fail("反馈内容为1-200个字");
            }
            st.add("feedbackReply", Json.of("parentId", parentId, "staff", false, "creator", name(a),
                    "creatorLogo", Json.str(a, "userLogo"), "content", content, "createTime", Times.now()));
            return Answer.ok(null);
        });
        s.on("/api/cms/complain/front/personal/listPage", req -> {
            JsonObject a = req.account();
            String itemId = req.param("itemId", "");
            String parentId = req.param("parentId", "");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : st.where("feedback", "userId", Json.str(a, "id"))) {
                if ((parentId.isEmpty() || parentId.equals(Json.str(f, "id")))
                        && (itemId.isEmpty() || itemId.equals(String.valueOf(Json.str(f, "itemId"))))) {
                    out.add(thread(st, f));
                }
            }
            out.sort(Comparator.comparing((JsonObject f) -> Long.parseLong(Json.str(f, "id"))).reversed());
            return Answer.ok(Answer.page(out, req));
        });
        s.on("/api/cms/complain/front/personal/stop", req -> {
            JsonObject a = req.account();
            JsonObject f = st.byId("feedback", req.param("id", ""));
            if (f == null || !Json.str(a, "id").equals(Json.str(f, "userId"))) {
                return Answer.fail("反馈不存在");
            }
            f.addProperty("stop", true);
            return Answer.ok(null);
        });

        // ---------------------------------------------------------------- station letters
        s.on("/api/user/user/getStationLetterListByUser", req -> {
            JsonObject a = req.account();
            boolean wantRead = "2".equals(req.param("status", "1"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : letters(st, a)) {
                if (isRead(st, a, l) == wantRead) {
                    out.add(l);
                }
            }
            return Answer.ok(Answer.page(out, req));
        });
        s.on("/api/user/stationLetter/getStationLetterById", req -> {
            JsonObject a = req.account();
            for (JsonObject l : letters(st, a)) {
                if (Json.str(l, "id").equals(req.param("id"))) {
                    return Answer.ok(l);
                }
            }
            return Answer.fail("消息不存在");
        });
        s.on("/api/user/user/updateStationLetterStatus", req -> {
            JsonObject a = req.account();
            for (JsonObject l : letters(st, a)) {
                if (Json.str(l, "id").equals(req.param("id"))) {
                    if (!isRead(st, a, l)) {
                        st.add("letterRead", Json.of("letterId", Json.str(l, "id"), "userId", Json.str(a, "id")));
                    }
                    return Answer.ok(null);
                }
            }
            return Answer.fail("消息不存在");
        });

        // ---------------------------------------------------------------- home search
        s.on("/rest/appUser/homesSearch", req -> {
            String key = req.param("search", "").trim();
            if (key.isEmpty()) {
                return Answer.fail("请输入搜索词");
            }
            List<JsonObject> notices = new ArrayList<>();
            for (JsonObject l : st.table("letter")) {
                if (Json.str(l, "userId") == null && matches(l, key, "title", "sendContent")) {
                    long ms = LocalDateTime.parse(Json.str(l, "createTime"), TIME)
                            .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
                    notices.add(Json.of("id", Json.str(l, "id"), "title", Json.str(l, "title"),
                            "type_name", "站内信", "createDate", String.valueOf(ms)));
                }
            }
            List<JsonObject> guides = new ArrayList<>();
            for (JsonObject g : st.table("serviceGuide")) {
                if (matches(g, key, "title", "name", "content", "address")) {
                    guides.add(g);
                }
            }
            List<JsonObject> services = new ArrayList<>();
            for (JsonObject l : st.table("lifeService")) {
                if (matches(l, key, "name", "remark", "type")) {
                    services.add(l);
                }
            }
            int page = req.intParam("page", 1);
            return Answer.ok(Json.of("notices", StubServer.GSON.toJsonTree(Answer.page(notices, page, 10).get("list")),
                    "guide", StubServer.GSON.toJsonTree(Answer.page(guides, page, 10).get("list")),
                    "lifeService", StubServer.GSON.toJsonTree(Answer.page(services, page, 10).get("list"))));
        });
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject byLogin(Store st, String name) {
        JsonObject a = st.find("account", "mobilePhone", name);
        return a != null ? a : st.find("account", "loginName", name);
    }

    /** Binds the request's token (one the server handed out) to the account. */
    private static boolean bind(Store st, Req req, JsonObject a) {
        if (req.token == null || !st.tokens.containsKey(req.token)) {
            return false;
        }
        st.tokens.put(req.token, Json.str(a, "id"));
        return true;
    }

    private static JsonObject newAccount(Store st, String phone) {
        JsonObject a = st.add("account", Json.of("mobilePhone", phone, "loginName", phone, "userName", phone,
                "nikeName", "用户" + phone.substring(phone.length() - 4), "createTime", Times.now()));
        a.addProperty("userId", Json.str(a, "id"));
        a.addProperty("loveId", String.format("%08d", Long.parseLong(Json.str(a, "id"))));
        return a;
    }

    /** The account as the app reads it: without password or WeChat id. */
    private static JsonObject view(JsonObject a) {
        JsonObject v = a.deepCopy();
        v.remove("password");
        v.remove("wxOpenId");
        return v;
    }

    private static String name(JsonObject a) {
        String n = Json.str(a, "nikeName");
        return n == null || n.isEmpty() ? Json.str(a, "mobilePhone") : n;
    }

    private static String pswError(Req req) {
        String p = req.param("newPwd", "");
        if (!p.equals(req.param("confirmPwd", ""))) {
            return "两次密码不一致";
        }
        return p.length() < 6 || p.length() > 20 ? "密码长度为6-20位" : null;
    }

    /** 18-character resident ID: birth date and the MOD 11-2 check character. */
    static boolean isIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            if (birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return id.charAt(17) == ID_CHECKS.charAt(sum % 11);
    }

    private static JsonObject lastAudit(Store st, String userId, String type) {
        JsonObject last = null;
        for (JsonObject r : st.where("audit", "userId", userId)) {
            if (type.equals(Json.str(r, "type"))) {
                last = r;
            }
        }
        return last;
    }

    /** A pending audit: may be changed again a day after it was submitted. */
    private static void audit(Store st, JsonObject a, String type, String before, String after) {
        LocalDateTime now = LocalDateTime.now();
        st.add("audit", Json.of("userId", Json.str(a, "id"), "type", type, "updateBefore", before,
                "updateAfter", after, "auditStatus", 0, "createTime", now.format(TIME),
                "againUpdateTime", now.plusDays(1).format(TIME)));
    }

    /** Why an account may not be deleted now: unfinished orders, changes under review. */
    private static List<JsonObject> cancelReasons(Store st, JsonObject a) {
        List<JsonObject> reasons = new ArrayList<>();
        String id = Json.str(a, "id");
        long unpaid = st.where("trade", "userId", id).stream().filter(t -> Json.num(t, "payState") == 0).count();
        if (unpaid > 0) {
            reasons.add(Json.of("errorMessage", "存在未完成的订单",
                    "detail", "您有" + unpaid + "笔未支付的捐赠订单，请完成或取消后再注销"));
        }
        if (st.where("audit", "userId", id).stream().anyMatch(r -> Json.num(r, "auditStatus") == 0)) {
            reasons.add(Json.of("errorMessage", "存在审核中的资料修改", "detail", "请等待审核完成后再注销"));
        }
        return reasons;
    }

    private static Object newFeedback(Store st, Req req, String itemId) {
        JsonObject a = req.account();
        String content = req.param("content", "").trim();
        if (content.isEmpty() || content.length() > 200) {
            return Answer.fail("反馈内容为1-200个字");
        }
        if (req.param("complainer", "").trim().isEmpty() || req.param("mobile", "").trim().isEmpty()) {
            return Answer.fail("请填写反馈人姓名和联系方式");
        }
        st.add("feedback", Json.of("userId", Json.str(a, "id"), "itemId", itemId == null || itemId.isEmpty() ? null : itemId,
                "tenantId", req.param("tenantId"), "title", req.param("title", "意见反馈"),
                "creator", req.param("complainer", "").trim(), "mobile", req.param("mobile", "").trim(),
                "creatorLogo", Json.str(a, "userLogo"), "content", content, "stop", false,
                "createTime", Times.now()));
        return Answer.ok(null);
    }

    /**
     * A feedback with its replies in order (staff replies come from the back office, stored as
     * feedbackReply rows with staff true). reply: the last word is the staff's.
     */
    private static JsonObject thread(Store st, JsonObject f) {
        JsonObject out = f.deepCopy();
        List<JsonObject> replies = st.where("feedbackReply", "parentId", Json.str(f, "id"));
        JsonArray arr = new JsonArray();
        replies.forEach(arr::add);
        out.add("replyComment", arr);
        out.addProperty("reply", !replies.isEmpty() && replies.get(replies.size() - 1).get("staff").getAsBoolean());
        return out;
    }

    /** Letters to everyone or to this account, newest first. */
    private static List<JsonObject> letters(Store st, JsonObject a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : new ArrayList<>(st.table("letter"))) {
            String to = Json.str(l, "userId");
            if (to == null || to.equals(Json.str(a, "id"))) {
                out.add(l);
            }
        }
        out.sort(Comparator.comparing((JsonObject l) -> Json.str(l, "createTime")).reversed());
        return out;
    }

    private static boolean isRead(Store st, JsonObject a, JsonObject l) {
        return st.where("letterRead", "letterId", Json.str(l, "id")).stream()
                .anyMatch(r -> Json.str(a, "id").equals(Json.str(r, "userId")));
    }

    private static boolean matches(JsonObject o, String key, String... fields) {
        for (String f : fields) {
            String v = Json.str(o, f);
            if (v != null && v.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** The image code drawn as a PNG. */
    private static byte[] png(String code) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(160, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 160, 40);
        Random r = new Random();
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
            g.drawLine(r.nextInt(160), r.nextInt(40), r.nextInt(160), r.nextInt(40));
        }
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(r.nextInt(150), r.nextInt(150), r.nextInt(150)));
            g.drawString(String.valueOf(code.charAt(i)), 18 + i * 34, 30);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A small package file for a version (a zip with its version named inside). */
    private static byte[] apk(String version) throws IOException {
        // The archive holds only version.txt. An Android package also needs a manifest and a
        // signature before the platform installs it, so this download is served with the package
        // type but a device will refuse to install it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
