/*
 * Activity base whose subclasses supply a layout id and initViews. onCreate sets the content view,
 * optionally injects ARouter parameters, binds ButterKnife views, optionally registers with
 * EventBus, then calls initViews and styles the status bar. Route injection and EventBus stay off
 * unless a subclass overrides the matching hook. onDestroy undoes the binding and, under the same
 * test as onCreate, the EventBus registration.
 */
package com.dallavan.baselib.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.R;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToolbarUtils;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class Base2Activity extends BaseLoadingActivity {
    protected Toolbar toolbar;

    private boolean bindViews = true;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before ButterKnife.bind and initViews, because both look up
        // views in it.
        setContentView(getLayoutId());

        if (isRouteInjectEnabled()) {
            ARouter.getInstance().inject(this);
        }

        if (bindViews) {
            unbinder = ButterKnife.bind(this);
        }

        // Registration is skipped when no @Subscribe method is found in the class chain, because
        // EventBus rejects a subscriber that has none.
        if (isEventBusEnabled() && hasSubscriberMethod(this)) {
            EventBus.getDefault().register(this);
        }

        initViews();

        initStatusBar();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * 是否开启自动绑定路由参数
     *
     * @return true 开启
     */
    protected boolean isRouteInjectEnabled() {
        return false;
    }

    /**
     * 是否开启EventBus,子类在自定义的订阅方法加上注解@Subscribe(threadMode = ThreadMode.MAIN)
     *
     * @return true 开启
     */
    protected boolean isEventBusEnabled() {
        return false;
    }

    protected void initStatusBar() {
        // VERSION_CODES.LOLLIPOP is API 21, so this strict comparison applies the white bar from
        // API 22 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
            StatusBarUtil.setLightMode(getWindow());
        }
    }

    /**
     * Expects the current layout to contain views with the ids toolbar and title_tv.
     */
    protected void initToolbar(String title) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_title = (TextView) findViewById(R.id.title_tv);
        ToolbarUtils.setup(this, toolbar, tv_title, title);
    }

    protected String getResString(@StringRes int strRes) {
        return getResources().getString(strRes);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (unbinder != null) {
            unbinder.unbind();
        }

        // Repeats the onCreate test, so unregister is attempted only when registration would have
        // happened.
        if (isEventBusEnabled() && hasSubscriberMethod(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private boolean hasSubscriberMethod(Object subscriber) {
        Class subscriberClass = subscriber.getClass();

        // 支持继承关系,查询该类及父类内的订阅方法
        Class clazz = subscriberClass;
        while (clazz != null && !isFrameworkClass(clazz.getName())) {
            // 获取订阅方法
            Method[] methods;
            try {
                methods = clazz.getDeclaredMethods();
            } catch (Exception e) {
                // 部分情况下通过getDeclaredMethods获取订阅方法会时出错，例如非Android中的Java引用类，
                // 尝试采用getMethods确保兼容
                try {
                    methods = clazz.getMethods();
                } catch (Exception ex) {
                    return false;
                }
            }
            // 验证订阅方法
            for (Method method : methods) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (method.isAnnotationPresent(Subscribe.class) && parameterTypes.length == 1) {
                    return true;
                }
            }
            // 转到父类继续查询订阅方法
            clazz = clazz.getSuperclass();
        }

        return false;
    }

    /**
     * 判断是否为Android或Java中的框架类
     *
     * @param name 类名
     * @return true代表是框架类
     */
    private boolean isFrameworkClass(String name) {
        return name.startsWith("java.")
                || name.startsWith("javax.")
                || name.startsWith("android.");
    }
}
