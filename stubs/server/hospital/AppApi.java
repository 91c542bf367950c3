package hospital;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own endpoints: messages (auth/msg/list, auth/msg/detail), the push device (auth/device), the avatar
 * upload (upload/header, files served under /files/), the current version (version) and its package (/download/).
 */
public class AppApi {
    final HospitalServer server;
    /** Messages per account id; each message has a type (1 system, 2 business) and a kind. */
    public final Map<Long, List<Msg>> messages = new HashMap<>();
    /** Read state: the kinds an account has opened, per account id. */
    final Map<Long, Map<String, Long>> readUpTo = new HashMap<>();
    public final Map<Long, Map<String, String>> devices = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    /** The current version of the app: tests change these. */
    public int latestVersionCode = 1;
    public String latestVersionName = "1.0.0";
    public String latestDes = "";
    public boolean forceUpdate;
    /** The package served for download. */
    public byte[] apk = new byte[64 * 1024];
    /** The Range header of the last package request (null: the whole file). */
    public volatile String lastRange;
    /** False: Range is ignored and the whole package answered (200), as a server without resume does. */
    public volatile boolean resumes = true;
    /** Above 0: the connection of a ranged package request breaks after this many bytes. */
    public volatile int breaksAfter;

    AppApi(HospitalServer server) {
        this.server = server;
        Account demo = server.accounts.get(AccountApi.DEMO_MOBILE);
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        addMessage(demo, 2, "appoint", "预约挂号", "您已成功预约内科门诊，请按时就诊。", now - day);
        addMessage(demo, 2, "appoint", "预约挂号", "您预约的外科门诊已取消。", now - 2 * day);
        addMessage(demo, 2, "pay", "门诊缴费", "您有一笔门诊费用待支付。", now - 3 * day);
        for (int i = 0; i < 12; i++) {
            addMessage(demo, 1, "notice", "医院公告", "医院公告第" + (i + 1) + "期", now - (i + 1) * day);
        }
        server.on("auth/msg/list", this::list);
        server.on("auth/msg/detail", this::detail);
        server.on("auth/device", req -> {
            devices.put(req.user().id, new HashMap<>(req.params));
            return null;
        });
        server.on("upload/header", this::uploadHeader);
        server.on("version", req -> {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("appversion", latestVersionName);
            if (Integer.parseInt(req.need("appversion")) < latestVersionCode) {
                v.put("appurl", server.url() + "/download/app-" + latestVersionName + ".apk");
                v.put("des", latestDes);
                v.put("forceUpdate", forceUpdate ? 1 : 0);
            }
            return v;
        });
    }

    /** A message to the account (the business screens' events, e.g. a booking, also leave one); newest first. */
    public void addMessage(Account a, int type, String kinds, String kindsText, String content, long time) {
        List<Msg> list = messages.computeIfAbsent(a.id, k -> new ArrayList<>());
        int i = 0;
        while (i < list.size() && list.get(i).time > time) {
            i++;
        }
        list.add(i, new Msg(type, kinds, kindsText, content, time));
    }

    private Object list(Req req) throws Reply {
        int type = Integer.parseInt(req.need("msgType"));
        Map<String, Long> read = readUpTo.getOrDefault(req.user().id, new HashMap<>());
        Map<String, Map<String, Object>> byKind = new LinkedHashMap<>();
        for (Msg m : messages.getOrDefault(req.user().id, new ArrayList<>())) {
            if (m.type != type) {
                continue;
            }
            Map<String, Object> vo = byKind.get(m.kinds);
            if (vo == null) {
                vo = new LinkedHashMap<>();
                vo.put("kinds", m.kinds);
                vo.put("kindsText", m.kindsText);
                vo.put("date", format(m.time));
                vo.put("content", m.content);
                vo.put("count", 0);
                byKind.put(m.kinds, vo);
            }
            if (m.time > read.getOrDefault(m.kinds, 0L)) {
                vo.put("count", (Integer) vo.get("count") + 1);
            }
        }
        return new ArrayList<>(byKind.values());
    }

    private Object detail(Req req) throws Reply {
        int type = Integer.parseInt(req.need("msgType"));
        String kinds = req.need("kinds");
        int page = Integer.parseInt(req.need("start"));
        int length = Integer.parseInt(req.need("length"));
        List<Map<String, Object>> all = new ArrayList<>();
        long newest = 0;
        for (Msg m : messages.getOrDefault(req.user().id, new ArrayList<>())) {
            if (m.type == type && m.kinds.equals(kinds)) {
                Map<String, Object> vo = new LinkedHashMap<>();
                vo.put("content", m.content);
                vo.put("createdate", format(m.time));
                all.add(vo);
                newest = Math.max(newest, m.time);
            }
        }
        readUpTo.computeIfAbsent(req.user().id, k -> new HashMap<>()).merge(kinds, newest, Math::max);
        int from = Math.min(all.size(), (page - 1) * length);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + length)));
    }

    private Object uploadHeader(Req req) throws Reply {
        long uid = Long.parseLong(req.need("uid"));
        byte[] image = req.files.get("file");
        if (image == null || image.length == 0) {
            throw Reply.fail(500, "头像文件为空");
        }
        for (Account a : server.accounts.values()) {
            if (a.id == uid) {
                String path = "/files/header_" + uid + "_" + files.size() + ".jpg";
                files.put(path, image);
                a.header = server.url() + path;
                return a.header;
            }
        }
        throw Reply.fail(500, "用户不存在");
    }

    /** Serves an uploaded file. */
    void file(HttpExchange ex) throws IOException {
        send(ex, files.get(ex.getRequestURI().getPath()));
    }

    /** Serves the package, from the requested byte on when the request has a Range header (resume). */
    void download(HttpExchange ex) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        lastRange = range;
        if (!resumes) {
            range = null;
        }
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("[^0-9-]", "").split("-")[0]);
        byte[] part = java.util.Arrays.copyOfRange(apk, Math.min(from, apk.length), apk.length);
        ex.sendResponseHeaders(range == null ? 200 : 206, part.length == 0 ? -1 : part.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(part, 0, range != null && breaksAfter > 0 ? Math.min(breaksAfter, part.length) : part.length);
        }
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    static class Msg {
        final int type;
        final String kinds;
        final String kindsText;
        final String content;
        final long time;

        Msg(int type, String kinds, String kindsText, String content, long time) {
            this.type = type;
            this.kinds = kinds;
            this.kindsText = kindsText;
            this.content = content;
            this.time = time;
        }
    }
}
