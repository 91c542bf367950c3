package com.dallavan.appoint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.test.AppTestBase;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What the appoint tests share: the doctors of a department, the list dialogs. */
abstract class AppointTestBase extends AppTestBase {

    protected <T extends Activity> T openSchedules(String code, String name) {
        DeptVo dept = new DeptVo();
        dept.departmentCode = code;
        dept.departmentName = name;
        ARouter.getInstance().build("/appoint/DocSchedulesActivity").withParcelable("deptVo", dept).navigation();
        return nextActivity();
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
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
}
