package com.dallavan.report;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.ChangeFamilyEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.test.AppTestBase;

import org.greenrobot.eventbus.EventBus;

/** Helpers of the report and queue screen tests: the report home, the patient picker's event, list rows. */
public abstract class ReportTestBase extends AppTestBase {
    protected static final String DEMO_IDCARD = "110101199003071233";

    /** The report home of the given source (1 outpatient, 2 inpatient), as the home menu opens it. */
    protected ReportHomeScreen reportHome(int source) {
        ARouter.getInstance().build("/report/ReportHomeActivity").withInt("source", source).navigation();
        Activity home = nextActivity();
        // the picker it asks for (/family/ChangeFamilyActivity) is another area's screen: its start is dropped here
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drain
        }
        return new ReportHomeScreen(home);
    }

    protected static void pick(FamilyVo vo) {
        EventBus.getDefault().post(new ChangeFamilyEvent(vo));
    }

    /** The list's rows after a layout pass (row i of the adapter, headers and footers included). */
    protected static View row(Activity activity, int i) {
        return row((RecyclerView) activity.findViewById(R.id.recyclerview), i);
    }

    protected static int count(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.recyclerview);
        return rv.getAdapter().getItemCount();
    }

    /** The report home screen and its list entries. */
    protected class ReportHomeScreen {
        public final Activity activity;

        ReportHomeScreen(Activity activity) {
            this.activity = activity;
        }

        /** Taps an entry (R.id.inspect_layout or R.id.check_layout); returns the list it opened, loaded. */
        public Activity openList(int entryId) {
            activity.findViewById(entryId).performClick();
            Activity list = nextActivity();
            waitFor(() -> count(list) > 0);
            return list;
        }
    }
}
