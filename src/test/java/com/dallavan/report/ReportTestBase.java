package com.dallavan.report;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.event.ChangeFamilyEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.test.AppTestBase;

import org.greenrobot.eventbus.EventBus;

/** Helpers of the report and queue screen tests: opening a route, the patient picker's event, list rows. */
public abstract class ReportTestBase extends AppTestBase {
    protected static final String DEMO_IDCARD = "110101199003071233";

    /** Opens a route as the app does (no extras) and returns the started screen. */
    protected <T extends Activity> T open(String path) {
        ARouter.getInstance().build(path).navigation();
        return nextActivity();
    }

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

    /** What the picker posts when a member is chosen. */
    protected static FamilyVo family(String name, String idcard) {
        FamilyVo vo = new FamilyVo();
        vo.realname = name;
        vo.idcard = idcard;
        vo.cardtype = "1";
        vo.certificationValidityPeriod = "1";
        vo.relation = "0";
        return vo;
    }

    protected static void pick(FamilyVo vo) {
        EventBus.getDefault().post(new ChangeFamilyEvent(vo));
    }

    /** The list's rows after a layout pass (row i of the adapter, headers and footers included). */
    protected static View row(Activity activity, int i) {
        RecyclerView rv = activity.findViewById(R.id.recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv.getChildAt(i);
    }

    protected static int count(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.recyclerview);
        return rv.getAdapter().getItemCount();
    }

    protected static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    protected static CharSequence text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText();
    }

    /** Whether a shown TextView of the screen has this text (the loading/empty/error state views). */
    protected static boolean shows(Activity activity, String text) {
        return findText(activity, text) != null;
    }

    protected static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
