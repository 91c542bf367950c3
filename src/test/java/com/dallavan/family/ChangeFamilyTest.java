/*
 * Tests the patient picker as a business screen uses it, in member mode and in card mode.
 * BusinessActivity extends BaseChangeFamilyActivity and copies the inherited family and
 * certificated fields in initViews, so a test can see what the base class hands back after a pick;
 * pick opens the picker through openChangeFamily. waitRows waits for the picker's list to reach an
 * expected row count, and list returns that list.
 */
package com.dallavan.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.event.ChangeFamilyEvent;
import com.dallavan.baselib.event.ChangeFamilyFailedEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.family.activity.CertificateActivity;
import com.dallavan.family.activity.ChangeFamilyActivity;
import com.dallavan.family.event.AddFamilySuccessEvent;

import hospital.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Picking the patient of a business screen. */
public class ChangeFamilyTest extends FamilyTestBase {

    /** A business screen (pay, reports ...) that lets the user pick the patient. */
    public static class BusinessActivity extends BaseChangeFamilyActivity {
        /**
         * Holds family as the latest initViews call saw it; it stays null when no patient was
         * picked.
         */
        FamilyVo shown;
        boolean shownCertificated;

        @Override
        protected void initViews() {
            shown = family;
            shownCertificated = certificated;
        }

        void pick() {
            openChangeFamily(1);
        }
    }

    private ChangeFamilyActivity waitRows(ChangeFamilyActivity act, int rows) {
        RecyclerView rv = act.findViewById(R.id.recyclerview);
        // Rows arrive after the server answers, so the count is awaited rather than read at once.
        waitFor(() -> rv.getAdapter().getItemCount() == rows);
        return act;
    }

    private static RecyclerView list(ChangeFamilyActivity act) {
        return act.findViewById(R.id.recyclerview);
    }

    @Test
    public void pickedMemberReturnsToTheBusinessScreen() {
        loginDemo();
        BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        business.pick();
        ChangeFamilyActivity act = waitRows(nextActivity(), 1);
        assertEquals("张三", text(row(list(act), 0), R.id.name_tv));
        assertEquals("已认证", text(row(list(act), 0), R.id.status_tv));
        // In member mode a tap picks the member, finishes the picker and posts ChangeFamilyEvent,
        // which carries the member's card patient codes joined by a comma.
        row(list(act), 0).performClick();
        assertTrue(act.isFinishing());
        ChangeFamilyEvent event = event(ChangeFamilyEvent.class);
        assertEquals("P1001,P1001", event.family.cardStr);
        // The base class applies the pick and runs initViews again, so the business screen now
        // holds the member and its certified flag.
        assertEquals("张三", business.shown.realname);
        assertTrue(business.shownCertificated);
    }

    @Test
    public void leavingWithoutChoiceReportsNone() {
        loginDemo();
        BusinessActivity business = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        business.pick();
        ChangeFamilyActivity act = waitRows(nextActivity(), 1);
        // Leaving with back posts only ChangeFamilyFailedEvent, leaves the business screen without
        // a patient and shows a toast.
        act.onBackPressed();
        assertTrue(act.isFinishing());
        assertTrue(event(ChangeFamilyFailedEvent.class) != null);
        assertNull(event(ChangeFamilyEvent.class));
        assertNull(business.shown);
        assertEquals("未选择就诊人", toast());
    }

    @Test
    public void cardModeSelectsOneCard() {
        loginDemo();
        ARouter.getInstance().build("/family/ChangeFamilyActivity").withBoolean("isAppoint", true).navigation();
        // isAppoint puts the picker in card mode, listing a header row for the member followed by
        // one row per card; tapping the header only asks for a card.
        ChangeFamilyActivity act = waitRows(nextActivity(), 3); // the member and its two cards
        row(list(act), 0).performClick();
        assertEquals("请选择就诊卡", toast());
        // A card row shows the card type, number and balance, separated by four spaces.
        assertEquals("就诊卡    0000100001    ¥120.50", text(row(list(act), 1), R.id.card_info_tv));
        row(list(act), 2).performClick();
        ChangeFamilyEvent event = event(ChangeFamilyEvent.class);
        assertEquals("M00100001", event.family.cardNumber);
        assertEquals("P1001", event.family.patientcode);
        assertTrue(act.isFinishing());
    }

    /** Rows rebound after the certification lapsed: a card row of the uncertified member selects nothing. */
    @Test
    public void cardRowsOfALapsedMemberSelectNothing() {
        Account a = loginDemo();
        ARouter.getInstance().build("/family/ChangeFamilyActivity").withBoolean("isAppoint", true).navigation();
        ChangeFamilyActivity act = waitRows(nextActivity(), 3);
        // The server now marks the certification as lapsed, and AddFamilySuccessEvent makes the
        // picker reload; once reloaded, the card rows show no card text and tapping one posts no
        // event.
        a.certificationValidityPeriod = "2";
        EventBus.getDefault().post(new AddFamilySuccessEvent());
        waitFor(() -> text(row(list(act), 1), R.id.card_info_tv).isEmpty());
        row(list(act), 2).performClick();
        assertNull(event(ChangeFamilyEvent.class));
    }

    @Test
    public void uncertifiedMemberIsOfferedCertification() {
        Account a = loginDemo();
        addMember(a, "李梅", "110101199205121024", "3", "13900139001");
        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                .withBoolean("isNeedToSelectCard", false).withInt("busType", 1).navigation();
        ChangeFamilyActivity act = waitRows(nextActivity(), 2);
        assertEquals("未认证", text(row(list(act), 1), R.id.status_tv));
        row(list(act), 1).performClick();
        assertNull(event(ChangeFamilyEvent.class));
        assertEquals("李梅认证，现在去认证吗？", dialogMessage());
        confirmDialog();
        CertificateActivity cert = nextActivity();
        assertEquals("李梅", text(cert, R.id.name_tv));
    }
}
