package hospital;

/**
 * Part of the hospital server's stand-in: a user account of the app. The login reply carries these fields
 * (LoginUserVo) plus token and sn.
 */
public class Account {
    private static long nextId = 1000;

    public final long id = ++nextId;
    public String mobile;
    /** The one-way digest the app sends (EncryptUtil), never the password itself. */
    public transient String password;
    public String realname;
    public String idcard;
    public String cardtype = "1";
    public int sexcode;
    public long birthdate;
    public String header;
    /** "1": certified and valid. */
    public String certificationValidityPeriod;
}
