/*
 * Robolectric tests of the message tab of MainTabActivity. They cover the rows of each message
 * kind loaded from the mock server, each row's unread dot, the detail screen that pages by ten,
 * list reloads on EventBus login, booking, cancel and logout events, and the empty and error
 * states. openMsgTab() builds a fresh main activity and switches it to the message tab. dot()
 * finds a row by its title through find() and reads the indicator colour, so both depend on the
 * row layout's title_tv and indicator_view ids.
 */
package com.dallavan.lysy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.account.event.LoginSuccessEvent;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.event.AppointSuccessEvent;
import com.dallavan.baselib.event.CancelAppointSuccessEvent;
import com.dallavan.baselib.event.LogoutEvent;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.lysy.pub.activity.MainTabActivity;
import com.dallavan.lysy.pub.activity.msg.MsgDetailActivity;
import com.dallavan.test.AppTestBase;
import com.dallavan.test.Views;

import hospital.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class MsgTest extends AppTestBase {
    /**
     * The decor view of the most recent activity built by openMsgTab(); it is replaced each time
     * that method is called.
     */
    private View root;

    private void openMsgTab() {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        root = main.getWindow().getDecorView();
        Views.tap(root, app.getString(R.string.app_msg));
    }

    /** The unread dot's colour in the row whose title is the text. */
    private int dot(String kindsText) throws Exception {
        View title = find(root, kindsText);
        Object delegate = ((RoundTextView) ((View) title.getParent()).findViewById(R.id.indicator_view)).getDelegate();
        Field f = delegate.getClass().getDeclaredField("backgroundColor");
        f.setAccessible(true);
        return f.getInt(delegate);
    }

    /**
     * Depth-first search that returns the first match in child order, or null when there is none.
     * Only views with id title_tv are compared, so other texts that happen to match are passed
     * over. The cast assumes title_tv is a TextView.
     */
    private static View find(View v, String text) {
        if (v.getId() == R.id.title_tv && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bothTabsListTheUsersMessagesAndARowOpensItsDetail() throws Exception {
        Account a = loginDemo();
        openMsgTab();
        // Rows of both tabs arrive asynchronously, so the test waits until one kind from each is
        // visible.
        waitFor(() -> shows(root, "预约挂号") && shows(root, "医院公告"));
        assertTrue(shows(root, "门诊缴费"));
        assertTrue(shows(root, "您已成功预约内科门诊，请按时就诊。"));
        // An unread kind's dot is R.color.red; once read it becomes R.color.text_hint, as the next
        // test shows.
        assertEquals(ContextCompat.getColor(app, R.color.red), dot("预约挂号"));
        // the main tabs registered the push device for the logged-in user
        assertEquals("2", server.app.devices.get(a.id).get("type"));

        Views.tap(root, "门诊缴费");
        // The outpatient payment row opens MsgDetailActivity with the kind "pay" and source 2.
        MsgDetailActivity detail = nextActivity();
        assertEquals("pay", detail.msgVo.kinds);
        assertEquals(2, detail.source);
    }

    @Test
    public void detailPagesByTenUntilAllLoadedAndMarksTheKindRead() throws Exception {
        loginDemo();
        openMsgTab();
        waitFor(() -> shows(root, "医院公告"));
        assertEquals(ContextCompat.getColor(app, R.color.red), dot("医院公告"));
        // The announcement row is tapped after switching to the system messages tab.
        Views.tap(root, "系统消息");
        Views.tap(root, "医院公告");
        MsgDetailActivity detail = nextActivity();
        assertTrue(shows(detail, "系统消息"));
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        // The first page brings 10 items. Scrolling to the last of them, position 9, loads the
        // next page, which brings the total to 12. That page is shorter than 10, so the all-loaded
        // toast appears.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("已加载全部", toast());

        // the list's row of that kind is read now, here and on the server
        assertEquals(ContextCompat.getColor(app, R.color.text_hint), dot("医院公告"));
        // A freshly built activity fetches the list again and still shows the read colour, so the
        // read mark was also stored by the server.
        openMsgTab();
        waitFor(() -> shows(root, "医院公告"));
        assertEquals(ContextCompat.getColor(app, R.color.text_hint), dot("医院公告"));
    }

    @Test
    public void listsReloadOnLoginBookingAndCancelAndEmptyWhenLoggedOut() {
        // Logged out, the tab shows the no-new-messages text and no kind rows.
        openMsgTab();
        assertTrue(shows(root, "暂无新消息"));
        assertFalse(shows(root, "预约挂号"));

        Account a = loginDemo();
        // Posting LoginSuccessEvent is what makes the already open tab reload after the login.
        EventBus.getDefault().post(new LoginSuccessEvent());
        waitFor(() -> shows(root, "预约挂号") && shows(root, "医院公告"));
        // Each new message is added on the server first; it only appears after the posted event
        // makes the list reload.
        server.app.addMessage(a, 2, "queue", "排队叫号", "请到二诊室就诊", System.currentTimeMillis());
        EventBus.getDefault().post(new AppointSuccessEvent());
        waitFor(() -> shows(root, "排队叫号"));
        server.app.addMessage(a, 2, "refund", "退费通知", "挂号费已退回", System.currentTimeMillis());
        EventBus.getDefault().post(new CancelAppointSuccessEvent());
        waitFor(() -> shows(root, "退费通知"));

        // The session is cleared before LogoutEvent is posted; the list then falls back to the
        // no-new-messages text.
        UserSession.clear();
        EventBus.getDefault().post(new LogoutEvent());
        assertTrue(shows(root, "暂无新消息"));
        assertFalse(shows(root, "排队叫号"));
    }

    @Test
    public void noMessagesShowTheEmptyStateAndAnEndedSessionTheError() {
        // The server's messages are cleared before login, so the tab shows the no-data state
        // rather than rows.
        server.app.messages.clear();
        loginDemo();
        openMsgTab();
        waitFor(() -> shows(root, app.getString(R.string.base_no_data)));
        assertFalse(shows(root, "医院公告"));

        // Clearing the server's sessions ends the login. The reload triggered by the event then
        // fails, showing the click-to-retry state and the session-expired toast.
        server.sessions.clear();
        EventBus.getDefault().post(new AppointSuccessEvent());
        waitFor(() -> shows(root, app.getString(R.string.base_click_retry)));
        assertEquals("登录已失效，请重新登录", toast());
    }
}
