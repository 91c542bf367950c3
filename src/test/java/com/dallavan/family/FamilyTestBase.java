package com.dallavan.family;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.test.AppTestBase;

import hospital.Account;
import hospital.FamilyApi;
import hospital.HospitalServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the family screens' tests: the events posted, dialogs, list rows, members seeded on the server. */
public abstract class FamilyTestBase extends AppTestBase {
    protected final List<Object> events = new ArrayList<>();

    @Before
    public void freshEventBus() throws Exception {
        // activities of earlier tests stay registered on the static default bus: start each test on a new one
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    protected <T> T event(Class<T> type) {
        for (Object e : events) {
            if (type.isInstance(e)) {
                return type.cast(e);
            }
        }
        return null;
    }

    /** Logs a user in, as LoginActivity stores a login. */
    protected static void login(Account a) {
        HospitalServer.Session s = server.login(a);
        UserSession.setLoginUser(JSON.parseObject(JSON.toJSONString(a), LoginUserVo.class));
        UserSession.setToken(s.token);
        UserSession.setSn(s.sn);
        UserSession.setLogin(true);
        UserSession.setMobile(a.mobile);
    }

    /** A member the user added earlier (not certified), as the app receives it in the contact list. */
    protected static FamilyVo addMember(Account owner, String name, String idcard, String relation, String mobile) {
        FamilyApi.Member m = new FamilyApi.Member();
        m.id = 100 + server.family.list(owner).size();
        m.uid = owner.id;
        m.realname = name;
        m.idcard = idcard;
        m.relation = relation;
        m.sexcode = 2;
        m.mobile = mobile;
        try {
            m.birthdate = new SimpleDateFormat("yyyyMMdd").parse(idcard.substring(6, 14)).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        server.family.list(owner).add(m);
        return JSON.parseObject(JSON.toJSONString(m), FamilyVo.class);
    }

    protected static FamilyApi.Member member(Account owner, int index) {
        return server.family.list(owner).get(index);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lays the list out and returns its row at the adapter position. */
    protected static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.getLayoutManager().findViewByPosition(position);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity act, int id) {
        return text(act.getWindow().getDecorView(), id);
    }

    /** Taps the save button of the toolbar. */
    protected static void save(Activity act) {
        ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_common).getActionView().performClick();
        idle();
    }

    /** The message of the latest ConfirmDialog. */
    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(com.dallavan.baselib.R.id.tv_content)).getText().toString();
    }

    /** Whether a ConfirmDialog is showing, with this message unless null. */
    protected static boolean dialogShowing(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView tv = d == null || !d.isShowing() ? null : d.findViewById(com.dallavan.baselib.R.id.tv_content);
        return tv != null && (message == null || message.equals(tv.getText().toString()));
    }

    /** Taps the positive button of the latest ConfirmDialog. */
    protected static void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(com.dallavan.baselib.R.id.tv_positive).performClick();
        idle();
    }

    /** Lets the debounce interval of ClickUtil pass. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
