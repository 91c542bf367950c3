/*
 * Builds the home screen: it inflates the layout, binds its views, sizes the banner and shortcut
 * images from the screen width, and fills the menu ViewPager through HomeMenu. It also wires each
 * shortcut to an ARouter route. Views are bound in onCreateView and used in onActivityCreated, so
 * setup must not run before binding. onDestroyView releases the bindings, after which the view
 * fields are null.
 */
package com.dallavan.lysy.pub.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ScreenUtil;
import com.dallavan.lysy.pub.R;
import com.dallavan.lysy.pub.arouter.interceptor.DefaultNavigationCallback;
import com.dallavan.lysy.pub.home.HomeMenu;
import com.dallavan.lysy.pub.model.BannerVo;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private List<BannerVo> banners = new ArrayList<>();

    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.hosp_tv)
    TextView mHospTv;
    @BindView(R.id.indicator_iv_01)
    ImageView indicator01;
    @BindView(R.id.indicator_iv_02)
    ImageView indicator02;
    @BindView(R.id.zy_report_iv)
    ImageView mZyReportIv;
    @BindView(R.id.inventory_iv)
    ImageView mInventoryIv;
    @BindView(R.id.prepay_iv)
    ImageView mPrepayIv;
    @BindView(R.id.top_layout)
    LinearLayout mTopLayout;
    @BindView(R.id.appoint_layout)
    LinearLayout mAppointLayout;
    @BindView(R.id.recharge_layout)
    LinearLayout mRechargeLayout;

    Unbinder unbinder;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // sizeBanner also reads rootView to find the card view, so it must be set here before
        // onActivityCreated runs.
        rootView = inflater.inflate(R.layout.app_fragment_home, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs before click binding, and both rely on the views bound in onCreateView.
        setupViews();
        bindClicks();
    }

    /**
     * <p>设置界面
     */
    private void setupViews() {
        mHospTv.setText(getResources().getString(R.string.app_name));
        sizeBanner();
        resizeImages();
        // HomeMenu builds its two page layouts itself and takes the two indicator images to swap
        // when the page changes.
        new HomeMenu(baseContext).setupPager(viewPager, indicator01, indicator02);
    }

    private void resizeImages() {
        // Usable width is the screen width minus a 30dp margin. The report image takes 300/660 of
        // it at a 300:340 aspect, and the two stacked images are 360/300 as wide at 360:160. E.g.
        // with 990 px usable: 990*300/660 = 450 wide and 450*340/300 = 510 high, then 450*360/300
        // = 540 wide and 540*160/360 = 240 high. Integer division truncates at each step.
        int screenWidth = ScreenUtil.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_30);
        // 调整住院报告按钮尺寸
        int zyWidth = screenWidth * 300 / 660;
        int zyHeight = zyWidth * 340 / 300;
        mZyReportIv.setLayoutParams(new LinearLayout.LayoutParams(zyWidth, zyHeight));

        // 调整清单按钮尺寸
        int inventoryWidth = zyWidth * 360 / 300;
        int inventoryHeight = inventoryWidth * 160 / 360;
        mInventoryIv.setLayoutParams(new LinearLayout.LayoutParams(inventoryWidth, inventoryHeight));

        // 调整预付按钮尺寸
        int prepayWidth = inventoryWidth;
        int prepayHeight = inventoryHeight;
        LinearLayout.LayoutParams prepayParams = new LinearLayout.LayoutParams(prepayWidth, prepayHeight);
        prepayParams.setMargins(0, DimenUtil.getDimen(R.dimen.dp_10), 0, 0);
        mPrepayIv.setLayoutParams(prepayParams);
    }

    /**
     * 调整宽高
     */
    private void sizeBanner() {
        CardView cardView = (CardView) rootView.findViewById(R.id.card_view);
        // The banner bitmap is decoded only to read its pixel size, so the card keeps the image's
        // aspect ratio at full usable width; e.g. a 750x300 bitmap at 990 px wide gives
        // 990*300/750 = 396 px high.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_banner);
        LinearLayout.LayoutParams mCardLp = null;
        int imageWidth = ScreenUtil.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_30);
        int imageHeight = imageWidth * bitmap.getHeight() / bitmap.getWidth();
        mCardLp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        mCardLp.gravity = Gravity.CENTER;
        cardView.setLayoutParams(mCardLp);
    }

    private void bindClicks() {
        // 预约
        ClickUtil.setOnClick(mAppointLayout, view -> openAppoint(view));
        // 充值
        ClickUtil.setOnClick(mRechargeLayout, view -> openPay(view));
        // 住院报告
        ClickUtil.setOnClick(mZyReportIv, view -> openZyReport(view));
        // 清单
        ClickUtil.setOnClick(mInventoryIv, view -> openInventory(view));
        // 预付
        ClickUtil.setOnClick(mPrepayIv, view -> openPrepay(view));
    }

    /**
     * 预约
     */
    private void openAppoint(View view) {
        ARouter.getInstance().build("/appoint/AppointNoticeActivity")
                .navigation(getActivity(), new DefaultNavigationCallback());
    }

    /**
     * 充值
     */
    private void openPay(View view) {
        ARouter.getInstance().build("/pay/PayHomeActivity")
                .navigation(getActivity(), new DefaultNavigationCallback());
    }

    /**
     * 住院报告
     */
    private void openZyReport(View view) {
        // The source extra is 2 here, while the home menu's report tile passes 1, so the two entry
        // points reach the same route with different source values.
        ARouter.getInstance().build("/report/ReportHomeActivity").withInt("source", 2).navigation(getActivity(), new DefaultNavigationCallback());
    }

    /**
     * 清单
     */
    private void openInventory(View view) {
        ARouter.getInstance().build("/inventory/InventoryHomeActivity")
                .navigation(getActivity(), new DefaultNavigationCallback());
    }

    /**
     * 预付
     */
    private void openPrepay(View view) {
        ARouter.getInstance().build("/prepay/PrepayHomeActivity")
                .navigation(getActivity(), new DefaultNavigationCallback());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after the superclass call nulls the bound view fields so they don't outlive
        // the destroyed view.
        unbinder.unbind();
    }
}
