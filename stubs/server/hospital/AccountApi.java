package hospital;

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
        demo.certificationValidityPeriod = "1";
        server.accounts.put(demo.mobile, demo);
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
