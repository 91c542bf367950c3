/*
 * Sends form-encoded POST requests through one shared OkHttpClient and delivers the reply's code,
 * data and msg to listeners on the main thread. A caller sets the path, parameters and listeners,
 * then calls execute. send captures the listeners and a cancel counter at that moment, so later
 * reconfiguration or a cancel() call only affects what comes after. Replies are parsed on OkHttp's
 * thread and passed through the main Handler to deliverReply or deliverFail, which drop them if
 * cancel() ran after the send. Transport, HTTP and parse failures all become code -1 with the
 * network-error text.
 */
package com.dallavan.baselib.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dallavan.baselib.R;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.arouter.IAppService;
import com.dallavan.baselib.event.SSOLoginEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：POST 表单到 服务器地址 + "/api/" 下的相对路径，回调在主线程。
 * 同一个实例可以多次配置、多次执行；参数按 key 覆盖。
 */
public class NetworkTask {
    private static final int CODE_SUCCESS = 200;
    private static final int CODE_SSO_LOGIN = 402;
    private static final int CODE_NETWORK_ERROR = -1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Created once by getClient and shared by all instances, so every request uses the same
     * connection pool and timeouts.
     */
    private static OkHttpClient client;

    private String url;
    /**
     * Insertion-ordered, so form fields go out in the order they were added. Adding a key again
     * replaces its value but keeps its first position.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private OnSuccessListener successListener;
    private OnFailListener failListener;
    private OnFinishListener finishListener;
    /**
     * Calls still in flight, so cancel() can stop them. It is a copy-on-write set because OkHttp
     * removes entries from its own threads while cancel() may be iterating.
     */
    private final Set<Call> calls = new CopyOnWriteArraySet<>();
    /**
     * cancel() 之后，之前发出的请求不再回调
     */
    private volatile int cancelCount;

    public NetworkTask() {
    }

    public NetworkTask setUrl(String path) {
        this.url = path;
        return this;
    }

    public NetworkTask addParameter(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public NetworkTask onSuccess(OnSuccessListener listener) {
        this.successListener = listener;
        return this;
    }

    public NetworkTask onFail(OnFailListener listener) {
        this.failListener = listener;
        return this;
    }

    public NetworkTask onFinish(OnFinishListener listener) {
        this.finishListener = listener;
        return this;
    }

    public void execute() {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : requestParams().entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        send(builder.build());
    }

    public void cancel() {
        // Bumping the counter drops every reply from an earlier send without calling any listener,
        // onFinish included. This also covers the onFailure that OkHttp raises for the calls
        // cancelled below.
        cancelCount++;
        for (Call call : calls) {
            call.cancel();
        }
        calls.clear();
    }

    /**
     * 调用方的参数（null 值不发送），登录后再加上 accessToken 和 sn
     */
    protected Map<String, String> requestParams() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                // Values become strings through String.valueOf, so 5 is sent as "5" and true as
                // "true".
                map.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        if (UserSession.isLogin()) {
            // These are put after the caller's entries, so they override any caller value under
            // the same keys.
            map.put("accessToken", UserSession.getAccessToken());
            map.put("sn", UserSession.getSn());
        }
        return map;
    }

    protected void send(RequestBody body) {
        // A reply is delivered only if cancelCount still equals this value when the reply reaches
        // the main thread.
        final int cancelAtSend = cancelCount;
        // Listeners are captured now, so setting new listeners for another request does not
        // redirect this request's reply.
        final OnSuccessListener onSuccess = successListener;
        final OnFailListener onFail = failListener;
        final OnFinishListener onFinish = finishListener;
        HttpUrl httpUrl = resolveUrl(url);
        if (httpUrl == null) {
            // No path or no server root means no request is made. The failure is still posted
            // rather than called directly, so listeners never run inside execute.
            MAIN.post(() -> deliverFail(cancelAtSend, onFail, onFinish, CODE_NETWORK_ERROR, networkError()));
            return;
        }
        Request request = new Request.Builder().url(httpUrl).post(body).build();
        Call call = getClient().newCall(request);
        calls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                calls.remove(call);
                MAIN.post(() -> deliverFail(cancelAtSend, onFail, onFinish, CODE_NETWORK_ERROR, networkError()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                calls.remove(call);
                JSONObject reply = null;
                try {
                    // A non-2xx status or an empty body leaves reply null, which deliverReply
                    // reports as a network error. OrderedField keeps the JSON keys in server
                    // order.
                    if (response.isSuccessful() && response.body() != null) {
                        reply = JSON.parseObject(response.body().string(), Feature.OrderedField);
                    }
                } catch (Exception e) {
                    reply = null;
                } finally {
                    response.close();
                }
                final JSONObject result = reply;
                MAIN.post(() -> deliverReply(cancelAtSend, onSuccess, onFail, onFinish, result));
            }
        });
    }

    private void deliverReply(int cancelAtSend, OnSuccessListener onSuccess, OnFailListener onFail,
                              OnFinishListener onFinish, JSONObject reply) {
        if (reply == null || !reply.containsKey("code")) {
            deliverFail(cancelAtSend, onFail, onFinish, CODE_NETWORK_ERROR, networkError());
            return;
        }
        int code = reply.getIntValue("code");
        String msg = reply.getString("msg");
        if (code != CODE_SUCCESS) {
            // Code 402 also announces that the session ended elsewhere, unless the request was
            // cancelled. onFail still receives the code and msg.
            if (code == CODE_SSO_LOGIN && cancelAtSend == cancelCount) {
                EventBus.getDefault().post(new SSOLoginEvent(msg));
            }
            deliverFail(cancelAtSend, onFail, onFinish, code, msg);
            return;
        }
        // A cancelled success ends here, without onSuccess or onFinish.
        if (cancelAtSend != cancelCount) {
            return;
        }
        Object data = reply.get("data");
        // A string data value is passed as is, an object or array is re-serialized to JSON text,
        // and missing data stays null.
        String dataStr = data == null ? null : data instanceof String ? (String) data : JSON.toJSONString(data);
        try {
            if (onSuccess != null) {
                // The code is passed as text, so success always arrives as "200".
                onSuccess.onSuccess(String.valueOf(code), dataStr, msg);
            }
        } finally {
            // The finally block makes onFinish run even if onSuccess throws; the exception still
            // propagates afterwards.
            if (onFinish != null) {
                onFinish.onFinish();
            }
        }
    }

    private void deliverFail(int cancelAtSend, OnFailListener onFail, OnFinishListener onFinish, int code, String msg) {
        if (cancelAtSend != cancelCount) {
            return;
        }
        try {
            if (onFail != null) {
                onFail.onFail(code, msg);
            }
        } finally {
            if (onFinish != null) {
                onFinish.onFinish();
            }
        }
    }

    private static HttpUrl resolveUrl(String path) {
        if (path == null) {
            return null;
        }
        IAppService appService = ARouter.getInstance().navigation(IAppService.class);
        String root = appService == null ? null : appService.getServerUrl();
        if (root == null) {
            return null;
        }
        // Trailing slashes are stripped so exactly one separator comes before "api/".
        while (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        HttpUrl base = HttpUrl.parse(root + "/api/");
        // resolve follows URL reference rules. A path like "user/login" lands under /api/, while
        // one starting with "/" replaces the whole path and skips /api/. An unparsable root gives
        // null, which is reported as a failure.
        return base == null ? null : base.resolve(path);
    }

    private static String networkError() {
        return BaseApplication.getInstance().getString(R.string.base_network_error);
    }

    /**
     * Synchronized so that concurrent first calls build only one client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public interface OnSuccessListener {
        void onSuccess(String code, String data, String msg);
    }

    public interface OnFailListener {
        void onFail(int code, String msg);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
