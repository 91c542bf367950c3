package com.dallavan.family;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.test.AppTestBase;

import hospital.Account;
import hospital.FamilyApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the family screens' tests: the events posted, members seeded on the server. */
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

    /** Taps the save button of the toolbar. */
    protected static void save(Activity act) {
        ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_common).getActionView().performClick();
        idle();
    }
}
