package hospital;

/** Part of the hospital server's stand-in: a reply other than code 200, thrown by an endpoint. */
public class Reply extends Exception {
    public final int code;

    private Reply(int code, String msg) {
        super(msg, null, false, false);
        this.code = code;
    }

    public static Reply fail(int code, String msg) {
        return new Reply(code, msg);
    }

    /** code 404: the list asked for is empty. */
    public static Reply empty(String msg) {
        return new Reply(404, msg);
    }
}
