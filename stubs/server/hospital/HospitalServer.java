package hospital;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the hospital's server (the real one can't be had): JDK HttpServer on loopback, fastjson, state in
 * memory. POST form parameters to /api/&lt;path&gt;; reply {"code":200,"msg":"…","data":…}. auth/* needs the session
 * that login gave (parameters accessToken and sn). Each area registers its endpoints in its own *Api class.
 */
public class HospitalServer {

    /** One endpoint: returns the reply's data, or throws a {@link Reply} for any other code. */
    public interface Handler {
        Object handle(Req req) throws Reply;
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Accounts by mobile, sessions by token, SMS codes by mobile. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    public AccountApi account;
    public FamilyApi family;
    public AppointApi appoint;
    public PayApi pay;
    public InpatientApi inpatient;
    public ReportApi report;
    public AppApi app;

    private HospitalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::serve);
        http.createContext("/files/", ex -> app.file(ex));
        http.createContext("/download/", ex -> app.download(ex));
        reset();
        http.start();
    }

    /** Starts on the given port (0: a free one). */
    public static HospitalServer start(int port) throws IOException {
        return new HospitalServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public HttpServer http() {
        return http;
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets everything users did and seeds the reference data again. */
    public synchronized void reset() {
        routes.clear();
        accounts.clear();
        sessions.clear();
        smsCodes.clear();
        account = new AccountApi(this);
        family = new FamilyApi(this);
        appoint = new AppointApi(this);
        pay = new PayApi(this);
        inpatient = new InpatientApi(this);
        report = new ReportApi(this);
        app = new AppApi(this);
    }

    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Keeps a new 6-digit code for the mobile, as an SMS gateway would send it. */
    public String sendSmsCode(String mobile) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        smsCodes.put(mobile, code);
        return code;
    }

    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A code matches once; it is used up by a match. */
    public boolean checkSmsCode(String mobile, String code) {
        return code != null && smsCodes.remove(mobile, code);
    }

    /** Opens a session for the account and ends its older ones (they are answered 402 from then on). */
    public Session login(Account a) {
        for (Session s : sessions.values()) {
            if (s.account == a) {
                s.ended = true;
            }
        }
        Session s = new Session(a, UUID.randomUUID().toString(), UUID.randomUUID().toString());
        sessions.put(s.token, s);
        return s;
    }

    private void serve(HttpExchange ex) throws IOException {
        JSONObject reply = new JSONObject(true);
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            Req req = Req.read(ex);
            Handler h = routes.get(path);
            if (h == null) {
                throw Reply.fail(500, "接口不存在: " + path);
            }
            if (path.startsWith("auth/")) {
                Session s = sessions.get(String.valueOf(req.param("accessToken")));
                if (s == null || !s.sn.equals(req.param("sn"))) {
                    throw Reply.fail(401, "登录已失效，请重新登录");
                }
                if (s.ended) {
                    sessions.remove(s.token);
                    throw Reply.fail(402, "您的账号已在其他设备登录，请重新登录");
                }
                req.session = s;
            }
            Object data;
            synchronized (this) {
                data = h.handle(req);
            }
            reply.put("code", 200);
            reply.put("msg", "成功");
            reply.put("data", data);
        } catch (Reply r) {
            reply.put("code", r.code);
            reply.put("msg", r.getMessage());
        } catch (RuntimeException e) {
            reply.put("code", 500);
            reply.put("msg", "服务器错误: " + e);
        }
        byte[] body = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A login session. */
    public static class Session {
        public final Account account;
        public final String token;
        public final String sn;
        volatile boolean ended;

        Session(Account account, String token, String sn) {
            this.account = account;
            this.token = token;
            this.sn = sn;
        }
    }
}
