/*
 * Builds the two pages of the home-screen menu pager: a grid of eight shortcut tiles and a page
 * with one survey tile, each tile an inflated layout a quarter of the usable width. Titles load
 * from string resources in the constructor and pair by index with the icon arrays. Click handlers
 * attach by child position, so the order of titles, icons and bindMenuClicks must stay in step.
 * setupPager puts both pages into a ViewPager and swaps two indicator images as pages are
 * selected. Each tile opens an ARouter route, a web page under the H5 URL or a toast; the survey
 * tile first checks login and certification.
 */
package com.dallavan.lysy.pub.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.arouter.IAppService;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ScreenUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.ConfirmDialog;
import com.dallavan.baselib.view.LinearLineWrapLayout;
import com.dallavan.lysy.pub.R;
import com.dallavan.lysy.pub.arouter.interceptor.DefaultNavigationCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:首页菜单
 */
public class HomeMenu {
    /**
     * Indexed in parallel with titles: addMenuItems reads iconIds[i] for each title, so this array
     * needs at least as many entries as titles, in the same order.
     */
    private int[] iconIds = new int[]{
            R.mipmap.app_icon_intelligent,
            R.mipmap.app_icon_sign,
            R.mipmap.app_icon_queue,
            R.mipmap.app_icon_report,
            R.mipmap.app_icon_cost,
            R.mipmap.app_icon_news,
            R.mipmap.app_icon_price,
            R.mipmap.app_icon_yyjs};
    /**
     * Paired with evaluateTitles the same way iconIds is paired with titles.
     */
    private int[] evaluateIcons = new int[]{
            R.mipmap.app_icon_evaluate
    };
    private List<String> titles;
    private List<String> evaluateTitles;
    private Context context;

    public HomeMenu(Context context) {
        titles = new ArrayList<>();
        evaluateTitles = new ArrayList<>();
        this.context = context;
        // Titles must be loaded here, before setupPager builds tiles from them.
        initTitles();
    }

    private void initTitles() {
        titles.add(context.getResources().getString(R.string.app_intelligent));
        titles.add(context.getResources().getString(R.string.app_sign));
        titles.add(context.getResources().getString(R.string.app_queue));
        titles.add(context.getResources().getString(R.string.app_report));
        titles.add(context.getResources().getString(R.string.app_cost));
        titles.add(context.getResources().getString(R.string.app_news));
        titles.add(context.getResources().getString(R.string.app_price));
        titles.add(context.getResources().getString(R.string.app_hosp_introduce));

        evaluateTitles.add(context.getResources().getString(R.string.app_satisfaction));
    }

    public void setupPager(ViewPager viewPager, ImageView indicator01, ImageView indicator02) {
        LinearLineWrapLayout menuLayout = new LinearLineWrapLayout(context);
        LinearLineWrapLayout evaluateLayout = new LinearLineWrapLayout(context);
        addMenuItems(menuLayout);
        addEvaluateItems(evaluateLayout);

        // With only two pages, a limit of one keeps both page views attached, so neither page is
        // normally torn down while swiping.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each position maps to one prebuilt layout; any position other than 0 gets the
                // survey page.
                if (position == 0) {
                    container.addView(menuLayout);
                    return menuLayout;
                } else {
                    container.addView(evaluateLayout);
                    return evaluateLayout;
                }
            }
        });

        // 默认选中第一个
        viewPager.setCurrentItem(0);
        // Registered after setCurrentItem(0), so this listener does not fire for the first page
        // and the starting indicator images come from the layout.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    indicator01.setImageResource(R.drawable.app_indicator_selected);
                    indicator02.setImageResource(R.drawable.app_indicator_unselected);
                } else {
                    indicator01.setImageResource(R.drawable.app_indicator_unselected);
                    indicator02.setImageResource(R.drawable.app_indicator_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 添加菜单项
     */
    public void addMenuItems(LinearLineWrapLayout menuLayout) {
        // Tiles are added in title order, so child i of menuLayout is the tile for titles[i].
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            int iconId = iconIds[i];
            menuLayout.addView(createMenuItem(title, iconId));
        }
        bindMenuClicks(menuLayout);
    }

    /**
     * 绑定菜单单击事件
     */
    private void bindMenuClicks(LinearLineWrapLayout menuLayout) {
        // Handlers are bound by child index and must match the title order in initTitles; index 1
        // only shows a toast instead of navigating.
        ClickUtil.setOnClick(menuLayout.getChildAt(0), view -> openIntelligent(view));
        ClickUtil.setOnClick(menuLayout.getChildAt(1), view -> showUnsupported(view));
        ClickUtil.setOnClick(menuLayout.getChildAt(2), view -> openQueue(view));
        ClickUtil.setOnClick(menuLayout.getChildAt(3), view -> openReport(view));
        ClickUtil.setOnClick(menuLayout.getChildAt(4), view -> openMzfy(view));
        // 健康资讯
        ClickUtil.setOnClick(menuLayout.getChildAt(5), view -> openNews(view));
        // 价格公示
        ClickUtil.setOnClick(menuLayout.getChildAt(6), view -> openPrice(view));
        // 医院介绍
        ClickUtil.setOnClick(menuLayout.getChildAt(7), view -> openHospIntro(view));
    }

    /**
     * 智能就诊人信息
     */
    private void openIntelligent(View view) {
        openRoute("/intelligent/IntelligentPatientInfoActivity");
    }

    /**
     * 提示不支持
     */
    private static void showUnsupported(View view) {
        ToastUtil.show("\u533b\u9662\u6682\u4e0d\u652f\u6301\u8be5\u529f\u80fd");
    }

    /**
     * 排队
     */
    private void openQueue(View view) {
        openRoute("/queue/QueueHomeActivity");
    }

    /**
     * 报告
     */
    private void openReport(View view) {
        // Same report route as the home fragment's report image, but with source 1.
        ARouter.getInstance().build("/report/ReportHomeActivity").withInt("source", 1).navigation(context, new DefaultNavigationCallback());
    }

    /**
     * 门诊费用
     */
    private void openMzfy(View view) {
        openRoute("/mzfy/MzfyHomeActivity");
    }

    /**
     * <p>健康资讯
     */
    private static void openNews(View view) {
        // The page URL is the IAppService H5 URL plus a relative path; with AppService's values
        // that is the server root, then /#/about/news.
        ARouter.getInstance().build("/baselib/WebActivity")
                .withString("title", "\u5065\u5eb7\u8d44\u8baf")
                .withString("url", ARouter.getInstance().navigation(IAppService.class).getH5Url() + "about/news")
                .navigation();
    }

    /**
     * <p>价格公示
     */
    private static void openPrice(View view) {
        // Same web page route as openNews, differing only in the title and the about/price path.
        ARouter.getInstance().build("/baselib/WebActivity")
                .withString("title", "\u4ef7\u683c\u516c\u793a")
                .withString("url", ARouter.getInstance().navigation(IAppService.class).getH5Url() + "about/price")
                .navigation();
    }

    /**
     * <p>医院介绍
     */
    private static void openHospIntro(View view) {
        // Uses the clicked view's context because this static method cannot reach the context
        // field; the about path carries a fromapp=1 query parameter.
        ARouter.getInstance().build("/hosp/HospIntroduceActivity")
                .withString("title", "\u533b\u9662\u4ecb\u7ecd")
                .withString("url", ARouter.getInstance().navigation(IAppService.class).getH5Url() + "about?fromapp=1")
                .navigation(view.getContext(), new DefaultNavigationCallback());
    }

    /**
     * 打开页面
     */
    private void openRoute(String path) {
        // Shared by the tiles whose routes need no extras, using the constructor's context.
        ARouter.getInstance().build(path)
                .navigation(context, new DefaultNavigationCallback());
    }

    /**
     * 添加满意度调查菜单
     */
    public void addEvaluateItems(LinearLineWrapLayout menuLayout) {
        // Same index pairing as addMenuItems, here with evaluateIcons, so child 0 is the survey
        // tile.
        for (int i = 0; i < evaluateTitles.size(); i++) {
            String title = evaluateTitles.get(i);
            int iconId = evaluateIcons[i];
            menuLayout.addView(createMenuItem(title, iconId));
        }
        bindEvaluateClicks(menuLayout);
    }


    /**
     * 绑定满意度的单击事件
     */
    private void bindEvaluateClicks(LinearLineWrapLayout menuLayout) {
        // 满意度调查
        ClickUtil.setOnClick(menuLayout.getChildAt(0), view -> openEvaluate(view));
    }

    /**
     * 满意度调查
     */
    private void openEvaluate(View view) {
        // Three cases: with no login user the login screen opens; a user who isn't certificated
        // gets the confirmation dialog for the logged-in family member; otherwise the survey page
        // opens with isRelateBusiness set.
        if (UserSession.getLoginUser() == null) {
            ARouter.getInstance().build("/account/LoginActivity").navigation();
        } else {
            if (!UserSession.getLoginUser().isCertificated()) {
                showCertifyDialog(UserSession.getLoginFamilyVo());
            } else {
                ARouter.getInstance().build("/baselib/RelativeBusWebActivity")
                        .withString("title", "\u6ee1\u610f\u5ea6\u8c03\u67e5")
                        .withString("url", ARouter.getInstance().navigation(IAppService.class).getH5Url() + "questionnaire?")
                        .withBoolean("isRelateBusiness", true)
                        .navigation();
            }

        }
    }

    private View createMenuItem(String title, int iconId) {
        // Inflated with no parent, so the layout params set below are the tile's only size.
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.app_layout_home, null);
        // Four tiles per row: e.g. 990 px of usable width gives 990/4 = 247 px per tile after
        // integer division, and the height is half the dp_190 dimension.
        int width = (ScreenUtil.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_30)) / 4;
        int height = (int) context.getResources().getDimension(R.dimen.dp_190) / 2;
        itemView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        TextView titleTv = (TextView) itemView.findViewById(R.id.title_tv);
        titleTv.setText(title);

        ImageView iconIv = (ImageView) itemView.findViewById(R.id.icon_iv);
        iconIv.setImageResource(iconId);

        return itemView;
    }

    private void showCertifyDialog(FamilyVo familyVo) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
        // The message embeds the family member's realname. The positive button dismisses the
        // dialog and opens certification with that FamilyVo as a parcelable extra, while the
        // negative button only dismisses.
        builder.setMessage("\u5c31\u8bca\u4eba" + familyVo.realname
                + "\u8fd8\u672a\u8ba4\u8bc1\uff0c\u73b0\u5728\u53bb\u8ba4\u8bc1\u5417\uff1f")
                .setNegativeButton("\u53d6\u6d88", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton("\u786e\u5b9a", (dialog, which) -> {
                    dialog.dismiss();
                    ARouter.getInstance().build("/family/CertificateActivity")
                            .withParcelable("familyVo", familyVo)
                            .navigation(context, new DefaultNavigationCallback());
                })
                .create().show();
    }
}
