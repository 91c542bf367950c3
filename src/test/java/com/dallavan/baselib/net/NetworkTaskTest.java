/*
 * Runs NetworkTask against the test server and records every callback as a string in calls, so one
 * list comparison checks both the order and the contents of the success, fail and finish
 * callbacks. task builds a task whose three callbacks append to calls, and run executes it and
 * waits for the entries it adds. Each test asserts the whole sequence at the end.
 */
package com.dallavan.baselib.net;

import static org.junit.Assert.assertEquals;

import com.dallavan.baselib.R;
import com.dallavan.test.AppTestBase;

import hospital.Reply;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** NetworkTask against the stand-in server: success, and every kind of failure reaching onFail then onFinish. */
public class NetworkTaskTest extends AppTestBase {
    /**
     * Shared by every run in a test and never cleared, so each assertion reads the entries of all
     * runs so far, in the order they arrived.
     */
    private final List<String> calls = new ArrayList<>();

    private NetworkTask task(String path) {
        return new NetworkTask().setUrl(path)
                .onSuccess((code, data, msg) -> calls.add("success " + code + " " + data))
                .onFail((code, msg) -> calls.add("fail " + code + " " + msg))
                .onFinish(() -> calls.add("finish"));
    }

    private void run(NetworkTask t) {
        // Counting from the current size lets one test run several tasks; each run must add
        // exactly its outcome entry plus the finish entry.
        int before = calls.size();
        t.execute();
        waitFor(() -> calls.size() >= before + 2);
    }

    @Test
    public void successCarriesTheSessionAndThePayload() {
        loginDemo();
        server.on("auth/echo", req -> req.param("a") + "/" + req.user().mobile);
        // The parameter a is added twice and the echo shows 2, so the request carries the later
        // value.
        NetworkTask t = task("/api/auth/echo").addParameter("a", 1).addParameter("a", 2);
        run(t);
        // Re-running the same task with the path written without the /api/ prefix gives the
        // identical result, so both forms reach the same endpoint.
        run(t.setUrl("auth/echo"));
        assertEquals("[success 200 2/13800138000, finish, success 200 2/13800138000, finish]", calls.toString());
    }

    @Test
    public void expiredSessionAndEmptyListReachOnFail() {
        server.on("auth/list", req -> {
            throw Reply.empty("暂无数据");
        });
        // No one is logged in yet, so the server answers 401 with the expired-session message
        // before the handler runs; after login the handler's empty reply arrives as 404.
        run(task("auth/list"));
        loginDemo();
        run(task("auth/list"));
        assertEquals("[fail 401 登录已失效，请重新登录, finish, fail 404 暂无数据, finish]", calls.toString());
    }

    @Test
    public void networkFailureReachesOnFail() {
        String root = System.getProperty("hospital.server");
        // Nothing listens on port 1 of the loopback address, so the connection fails and onFail
        // receives -1 with the network-error string; the finally block restores the server root
        // for later tests.
        System.setProperty("hospital.server", "http://127.0.0.1:1");
        try {
            run(task("login"));
        } finally {
            System.setProperty("hospital.server", root);
        }
        assertEquals("[fail -1 " + app.getString(R.string.base_network_error) + ", finish]", calls.toString());
    }
}
