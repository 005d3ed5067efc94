// Replacement for the app's backend: accounts, codes, uploads, messages, help and version (written from the app's requests).
package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.util.List;

import static backend.Server.*;

class Account {
    static final int[] GRADES = {0, 100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500, 5500};
    static final String LOGIN_SALT = "SALT_PLACEHOLDER";

    static void register(Server s) {
        Store st = s.store;

        s.on("/verifyCode/getImageVerifyCode", r -> {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                code.append("ABCDEFGHJKLMNPQRSTUVWXY3456789".charAt(RND.nextInt(30)));
            }
            st.imageCodes.put(r.s("phone"), code.toString());
            return new Raw("image/png", png(120, 48, new Color(60 + RND.nextInt(100), 90, 140), code.toString()));
        });
        s.on("/sms/sendCommonCode", r -> sendSms(st, r, false));
        s.on("/sms/sendForgetPwdCode", r -> sendSms(st, r, true));

        s.on("/user/register", r -> {
            String phone = r.s("phone");
            checkSms(st, phone, r.s("verifyCode"));
            if (st.users.containsKey(phone)) {
                throw new Fail(-1, "该手机号已注册");
            }
            JsonObject pwd = new JsonObject();
            pwd.addProperty(LOGIN_SALT, r.s("password"));
            JsonObject u = obj("id", st.next(), "phone", phone, "nickName", phone.replaceAll("(\\d{3})\\d{4}(\\d*)", "$1****$2"),
                    "avatar", "", "aviableBalance", 0, "consumeBalance", 0, "integral", 0, "identityFlag", 0,
                    "idVerifyReqFlag", 0, "bindingFlag", 0, "pwd", pwd);
            st.users.put(phone, u);
            st.smsCodes.remove(phone);
            return "注册成功";
        });
        s.on("/user/login", r -> {
            JsonObject u = st.users.get(r.s("phone"));
            if (u == null) {
                throw new Fail(-1, "该手机号未注册");
            }
            checkPassword(u, LOGIN_SALT, r.s("password"));
            String token = randomToken();
            st.tokens.put(token, r.s("phone"));
            u.addProperty("token", token);
            u.addProperty("deviceToken", r.s("deviceToken"));
            return view(st, u);
        });
        s.on("/user/logout", r -> {
            JsonObject u = r.user();
            st.tokens.remove(r.s("token"));
            u.remove("token");
            return "ok";
        });
        s.on("/user/findPassword", r -> {
            JsonObject u = st.users.get(r.s("phone"));
            if (u == null) {
                throw new Fail(-1, "该手机号未注册");
            }
            checkSms(st, r.s("phone"), r.s("verifyCode"));
            setPassword(u, r.s("password"));
            st.smsCodes.remove(r.s("phone"));
            return "密码修改成功";
        });
        s.on("/user/updatePassword", r -> {
            JsonObject u = r.user();
            try {
                checkPassword(u, LOGIN_SALT, r.s("oldPassword"));
            } catch (Fail f) {
                throw new Fail(-1, "原密码错误");
            }
            setPassword(u, r.s("newPassword"));
            return "密码修改成功";
        });
        s.on("/user/userBaseInfo/get", r -> view(st, r.user()));
        s.on("/user/grade", r -> {
            int integral = (int) num(r.user(), "integral"), grade = grade(integral);
            return obj("grade", grade, "integral", integral, "nextIntegral", GRADES[Math.min(grade + 1, GRADES.length - 1)]);
        });
        s.on("/user/userInfo/update", r -> {
            JsonObject u = r.user();
            if (r.params.containsKey("avatar")) {
                if (!st.files.containsKey(r.s("avatar"))) {
                    throw new Fail(-1, "头像文件不存在");
                }
                u.addProperty("avatar", IMG + r.s("avatar"));
            }
            if (r.params.containsKey("realName")) {
                u.addProperty("nickName", r.s("realName"));
            }
            return obj("avatar", str(u, "avatar"));
        });
        s.on("/user/getQiniuToken", r -> {
            r.user();
            // Qiniu's upload tokens are signed upload policies built from an access key. Here the
            // token is a random string that upload only looks up in uploadTokens.
            String token = randomToken();
            st.uploadTokens.add(token);
            return token;
        });

        s.on("/user/message/get", r -> {
            String phone = str(r.user(), "phone");
            List<JsonObject> mine = where(st.messages, m -> str(m, "phone").equals(phone));
            mine.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
            return r.page(mine);
        });
        s.on("/user/message/update", r -> {
            String phone = str(r.user(), "phone"), id = r.s("id");
            List<JsonObject> hit = where(st.messages, m -> str(m, "phone").equals(phone) && (id.isEmpty() || str(m, "id").equals(id)));
            if (hit.isEmpty() && !id.isEmpty()) {
                throw new Fail(-1, "消息不存在");
            }
            hit.forEach(m -> m.addProperty("state", 1));
            return null;
        });
        s.on("/user/question/common/get", r -> st.help);
        s.on("/user/question/add", r -> {
            st.feedbacks.add(obj("id", st.next(), "phone", str(r.user(), "phone"), "content", r.s("content"), "createTime", now()));
            return null;
        });
        s.on("/pub/version/get", r -> st.version);

        s.on("/user/verifyIdcard", r -> certify(st, r, 2));
        s.on("/user/verifyIdcardReq", r -> certify(st, r, 1));

        s.on("/user/donate/get", r -> {
            JsonObject lovely = r.user().getAsJsonObject("lovely");
            if (lovely == null) {
                throw new Fail(2048, "您还未加入爱心账户");
            }
            return lovely;
        });
        s.on("/pay/user/donate/wxpay", r -> {
            JsonObject u = r.user();
            String id = "R" + st.next();
            st.orders.add(obj("orderId", id, "phone", str(u, "phone"), "channel", 3, "status", 0, "tranTime", now(),
                    "goodsName", "爱心账户充值", "tranAmount", 0));
            return weChatPay(id);
        });
        s.on("/user/donate/notify/get", r -> {
            JsonObject u = r.user();
            checkPassword(u, LOGIN_SALT, r.s("password"));
            boolean member = u.has("lovely");
            return obj("notifyFlag", member, "content", member ? "是否将本次提现金额的1%捐入爱心账户?" : "");
        });
        s.on("/user/recomendInfo/get", r -> obj("title", "邀请商家入驻",
                "url", "http://www.invite-host.example/html5/forapp/introduce-notice.html?code=" + str(r.user(), "id")));
    }

    /** The User model as the app reads it, with the unread counts. */
    static JsonObject view(Store st, JsonObject u) {
        JsonObject v = copy(u, "pwd", "card", "lovely", "deviceToken", "recommendMchs");
        String phone = str(u, "phone");
        int unreadMsg = where(st.messages, m -> str(m, "phone").equals(phone) && num(m, "state") == 0).size();
        List<JsonObject> orders = where(st.orders, o -> str(o, "phone").equals(phone) && num(o, "channel") == 2);
        int unpaid = where(orders, o -> num(o, "status") == 0).size(), deliver = where(orders, o -> num(o, "status") == 1).size(),
                confirm = where(orders, o -> num(o, "status") == 2).size();
        v.add("unreadMsgCountVo", obj("messageCount", unreadMsg, "withdrawCount", 0, "feedbackCount", 0,
                "orderCount", unpaid + deliver + confirm, "completeCount", where(orders, o -> num(o, "status") >= 3).size(),
                "totalWaitCount", deliver + confirm, "accountCount", 0, "unPayorderCount", unpaid,
                "waitDeliverCount", deliver, "waitConfirmCount", confirm));
        v.addProperty("grade", grade((int) num(u, "integral")));
        return v;
    }

    static int grade(int integral) {
        int g = 0;
        while (g + 1 < GRADES.length && integral >= GRADES[g + 1]) {
            g++;
        }
        return g;
    }

    /** Only the login salt's hash is known after a change; the other salts' checks fail until the seed is reloaded. */
    static void setPassword(JsonObject u, String loginHash) {
        JsonObject pwd = new JsonObject();
        pwd.addProperty(LOGIN_SALT, loginHash);
        u.add("pwd", pwd);
    }

    static Object sendSms(Store st, Server.Req r, boolean forgot) {
        String phone = r.s("phone"), image = st.imageCodes.get(phone);
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(-1, "手机号格式错误");
        }
        if (image == null || !image.equalsIgnoreCase(r.s("imageVerifyCode"))) {
            throw new Fail(-1, "图形验证码错误");
        }
        if (forgot != st.users.containsKey(phone)) {
            throw new Fail(-1, forgot ? "该手机号未注册" : "该手机号已注册");
        }
        String code = String.format("%06d", RND.nextInt(1000000));
        st.smsCodes.put(phone, code);
        // A real SMS service would send the code as a text message. Here it only goes to the
        // server's console, so it must be read there to register or reset a password.
        System.out.println("SMS to " + phone + ": 验证码 " + code);
        return "验证码已发送";
    }

    static void checkSms(Store st, String phone, String code) {
        if (code.isEmpty() || !code.equals(st.smsCodes.get(phone))) {
            throw new Fail(-1, "短信验证码错误");
        }
    }

    /** ID certification: the photos' upload keys must exist; the user's request becomes pending. */
    static Object certify(Store st, Server.Req r, int photos) {
        JsonObject u = r.user();
        if (num(u, "identityFlag") == 1) {
            throw new Fail(2039, "您已通过实名认证");
        }
        if (num(u, "idVerifyReqFlag") == 1) {
            throw new Fail(2037, "实名认证审核中,请耐心等待");
        }
        String[] keys = r.s("idPhoto").split(",");
        if (keys.length != photos || !st.files.keySet().containsAll(List.of(keys))) {
            throw new Fail(-1, "请上传身份证照片");
        }
        if (r.s("idcardName").isEmpty() || !r.s("cardNo").matches("\\d{17}[\\dXx]")) {
            throw new Fail(-1, "请填写正确的姓名和身份证号");
        }
        u.addProperty("idVerifyReqFlag", 1);
        u.addProperty("idcardName", r.s("idcardName"));
        u.addProperty("idcard", r.s("cardNo"));
        u.addProperty("idPhoto", r.s("idPhoto"));
        return null;
    }

    /** The upload host: multipart fields token, key, file; the file is kept under its key and served at img.example/key. */
    static Object upload(Server s, Server.Req r) {
        byte[] file = r.files.get("file");
        if (!s.store.uploadTokens.contains(r.s("token")) || file == null || r.s("key").isEmpty()) {
            return new Raw(obj("error", "bad upload"));
        }
        s.store.files.put(r.s("key"), file);
        // Qiniu answers a form upload with the key and its own etag-style hash. This returns the
        // md5 helper's result on the bytes instead, read as ISO-8859-1 so each byte becomes one
        // char.
        return new Raw(obj("key", r.s("key"), "hash", md5(new String(file, java.nio.charset.StandardCharsets.ISO_8859_1))));
    }
}
