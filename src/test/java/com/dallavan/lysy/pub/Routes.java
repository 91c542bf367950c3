package com.dallavan.lysy.pub;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.service.PretreatmentService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Records the path of each ARouter navigation. Screens of the program's other areas that this tree lacks (their
 * module not merged in) stand as a placeholder route, so the login gate and the started intent are as they will be.
 */
public class Routes implements PretreatmentService {
    static final List<Postcard> seen = new ArrayList<>();
    private static final List<String> AREAS = Arrays.asList("account", "family", "appoint", "pay", "prepay", "inventory", "report", "queue");

    /** After ARouter's init (AppTestBase). */
    static void install() {
        seen.clear();
        RouteMeta me = RouteMeta.build(RouteType.PROVIDER, Routes.class, "/test/Routes", "test", null, -1, Integer.MIN_VALUE);
        Map<String, RouteMeta> routes = warehouse("routes");
        routes.put(me.getPath(), me);
        Map<String, RouteMeta> providers = warehouse("providersIndex");
        providers.put(PretreatmentService.class.getName(), me);
    }

    static String last() {
        return seen.isEmpty() ? null : seen.get(seen.size() - 1).getPath();
    }

    @Override
    public boolean onPretreatment(Context context, Postcard p) {
        if ("arouter".equals(p.getGroup())) {
            return true;
        }
        seen.add(p);
        Map<String, RouteMeta> routes = warehouse("routes");
        if (AREAS.contains(p.getGroup()) && !warehouse("groupsIndex").containsKey(p.getGroup()) && !routes.containsKey(p.getPath())) {
            routes.put(p.getPath(), RouteMeta.build(RouteType.ACTIVITY, Activity.class, p.getPath(), p.getGroup(), null, -1, Integer.MIN_VALUE));
        }
        return true;
    }

    @Override
    public void init(Context context) {
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> warehouse(String name) {
        try {
            Field f = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField(name);
            f.setAccessible(true);
            return (Map<String, T>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
