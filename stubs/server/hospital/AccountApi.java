package hospital;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** The hospital server's endpoints of this area, with their seeded data and the state users create. */
public class AccountApi {
    /** The seeded user that other areas' tests log in as: certified, with an ID card and hospital cards. */
    public static final String DEMO_MOBILE = "13800138000";
    public static final String DEMO_PASSWORD = "123456";

    final HospitalServer server;

    AccountApi(HospitalServer server) {
        this.server = server;
        Account demo = new Account();
        demo.mobile = DEMO_MOBILE;
        demo.password = digest(DEMO_PASSWORD);
        demo.realname = "张三";
        demo.idcard = "110101199003071233";
        demo.sexcode = 1;
        demo.birthdate = new java.util.GregorianCalendar(1990, 2, 7).getTimeInMillis();
        demo.certificationValidityPeriod = "1";
        server.accounts.put(demo.mobile, demo);

        server.on("login", req -> {
            Account a = server.accounts.get(req.need("username"));
            if (a == null || !a.password.equals(req.need("password"))) {
                throw Reply.fail(500, "手机号或密码错误");
            }
            return openSession(a);
        });
        server.on("phonecodelogin", req -> {
            Account a = registered(req.need("mobile"));
            checkCode(a.mobile, req.need("code"));
            return openSession(a);
        });
        server.on("util/phonecode", req -> sendCode(req.need("mobile")));
        server.on("util/sendsmscode4auth", req -> {
            if (server.accounts.containsKey(req.need("mobile"))) {
                throw Reply.fail(500, "该手机号已注册");
            }
            return sendCode(req.need("mobile"));
        });
        server.on("register", req -> {
            String mobile = req.need("mobile");
            if (server.accounts.containsKey(mobile)) {
                throw Reply.fail(500, "该手机号已注册");
            }
            checkCode(mobile, req.need("code"));
            Account a = new Account();
            a.mobile = mobile;
            a.password = req.need("password");
            server.accounts.put(mobile, a);
            return info(a);
        });
        server.on("findpsw/mobileisexists", req -> sendCode(registered(req.need("mobile")).mobile));
        server.on("findpsw/modifypwd", req -> {
            Account a = registered(req.need("mobile"));
            checkCode(a.mobile, req.need("code"));
            a.password = req.need("password");
            return null;
        });
        server.on("findpsw/checkcard", req -> {
            Account a = registered(req.need("mobile"));
            if (a.idcard == null || !a.idcard.equalsIgnoreCase(req.need("idcard"))) {
                throw Reply.fail(500, "证件号码与该账号不符");
            }
            return null;
        });
        server.on("auth/ainfo/modifypassword", req -> {
            if (!req.user().password.equals(req.need("oldpwd"))) {
                throw Reply.fail(500, "原密码错误");
            }
            req.user().password = req.need("newpwd");
            return null;
        });
        server.on("auth/ainfo/verify/mobile", req -> {
            if (!req.user().mobile.equals(req.need("mobile"))) {
                throw Reply.fail(500, "手机号与当前账号不符");
            }
            checkCode(req.user().mobile, req.need("code"));
            return null;
        });
        server.on("auth/ainfo/modify/mobile", req -> {
            String mobile = req.need("mobile");
            if (server.accounts.containsKey(mobile)) {
                throw Reply.fail(500, "该手机号已注册");
            }
            checkCode(mobile, req.need("code"));
            Account a = req.user();
            server.accounts.remove(a.mobile);
            a.mobile = mobile;
            server.accounts.put(mobile, a);
            // 换号后须重新登录
            server.sessions.values().removeIf(s -> s.account == a);
            return null;
        });
        server.on("auth/ainfo/logout", req -> {
            server.sessions.remove(req.session().token);
            return null;
        });
    }

    /** The login reply: the account's fields (LoginUserVo) plus the new session's token and sn. */
    private JSONObject openSession(Account a) {
        HospitalServer.Session s = server.login(a);
        JSONObject user = info(a);
        user.put("token", s.token);
        user.put("sn", s.sn);
        return user;
    }

    /** The account's fields as LoginUserVo reads them; the password digest stays on the server. */
    public static JSONObject info(Account a) {
        JSONObject user = (JSONObject) JSON.toJSON(a);
        user.remove("password");
        return user;
    }

    private Account registered(String mobile) throws Reply {
        Account a = server.accounts.get(mobile);
        if (a == null) {
            throw Reply.fail(500, "该手机号未注册");
        }
        return a;
    }

    private Object sendCode(String mobile) throws Reply {
        if (!mobile.matches("1\\d{10}")) {
            throw Reply.fail(500, "手机号格式不正确");
        }
        server.sendSmsCode(mobile);
        return null;
    }

    private void checkCode(String mobile, String code) throws Reply {
        if (!server.checkSmsCode(mobile, code)) {
            throw Reply.fail(500, "验证码错误");
        }
    }

    /** The one-way digest the app's EncryptUtil sends for a password (MD5, lower-case hex). */
    public static String digest(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
