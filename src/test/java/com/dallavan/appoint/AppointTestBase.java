package com.dallavan.appoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.test.AppTestBase;
import com.dallavan.test.Views;

import hospital.AccountApi;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What the appoint tests share: opening screens by route, binding list rows, the dialogs. */
abstract class AppointTestBase extends AppTestBase {

    protected <T extends Activity> T open(String path) {
        ARouter.getInstance().build(path).navigation();
        return nextActivity();
    }

    protected <T extends Activity> T openSchedules(String code, String name) {
        DeptVo dept = new DeptVo();
        dept.departmentCode = code;
        dept.departmentName = name;
        ARouter.getInstance().build("/appoint/DocSchedulesActivity").withParcelable("deptVo", dept).navigation();
        return nextActivity();
    }

    /** The next started activity's intent, checked to start that class. */
    protected Intent started(Class<?> c) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A list row as the adapter binds it (its click listeners included). */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView rv, int pos) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A shown TextView under v has this text. */
    protected static boolean shows(View v, String text) {
        return Views.texts(v).contains(text);
    }

    protected static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    /** Lets a frame pass, which lays the window out (the ViewPager adds its pages then). */
    protected static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The list dialog on screen (number picker, date picker). */
    protected static AlertDialog listDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static ListAdapter items() {
        return listDialog().getListView().getAdapter();
    }

    protected static void pick(int which) {
        listDialog().getListView().performItemClick(null, which, which);
    }

    /** Lets the click debounce pass before the same view is clicked again. */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The demo user as the patient picker hands it over. */
    protected static FamilyVo demoFamily() {
        FamilyVo f = new FamilyVo();
        f.realname = "张三";
        f.idcard = "110101199003071233";
        f.mobile = AccountApi.DEMO_MOBILE;
        f.cardtype = "1";
        f.relation = "0";
        f.certificationValidityPeriod = "1";
        return f;
    }
}
