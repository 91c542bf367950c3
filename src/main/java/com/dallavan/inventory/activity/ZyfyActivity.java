/*
 * Shows one day's hospital cost bill for the family member passed in through ARouter, letting the
 * user step between days or pick a date. The shared billDate field drives everything: each day or
 * date handler changes it and calls loadBill, which updates both date labels, shows loading and
 * sends the request. onBillLoaded fills the header and the grouped cost list, or the empty or
 * error view. An app bar offset listener tracks appBarState so the header switches between its
 * expanded and compact forms only when that state changes.
 */
package com.dallavan.inventory.activity;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.expandable.ExpandableGroup;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.inventory.R;
import com.dallavan.inventory.adapter.CostAdapter;
import com.dallavan.inventory.model.CostDetailVo;
import com.dallavan.inventory.model.CostVo;
import com.dallavan.inventory.model.InventoryVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Route(path = "/inventory/ZyfyActivity")
public class ZyfyActivity extends BaseActivity {
    /**
     * Injected under the key "familyVo"; loadBill reads its card type, id card and real name
     * without a null check, so it must be set before onCreate reaches loadBill.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;
    private ActionBar actionBar;
    private LinearLayout fixedLayout, barLayout;
    private TextView titleTv, nameTv, deptTv, totalCostTv, balanceTv, barTotalCostTv, barBalanceTv, barNameTv, inHospNumTv, inHospDateTv, dateTv, dayCostTv, fixedDateTv, fixedDayCostTv;
    private ImageView beforeIv, afterIv, fixedBeforeIv, fixedAfterIv;
    private CostAdapter costAdapter;
    /**
     * CostAdapter holds this same list instance, so onBillLoaded clears and refills it in place
     * and then calls refresh; assigning a new list would leave the adapter showing stale data.
     */
    private List<ExpandableGroup<CostVo, CostDetailVo>> costList = new ArrayList<>();
    private NetworkTask requestClient;
    /**
     * Null until the first bill loads, and until then stepping to earlier days has no lower bound.
     */
    private String inDate;
    /**
     * Day being shown; onDateSet builds it as year-MM-dd with zero-padded month and day.
     */
    private String billDate;
    /**
     * Null until the first offset callback, so a first callback at offset 0 only records EXPANDED.
     */
    private AppBarState appBarState;

    public enum AppBarState {
        EXPANDED, COLLAPSED, MIDDLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity_zyfy);
        billDate = DateUtil.formatDate(new Date());
        // Order matters: views and loadViewHelper must exist before listeners are bound and before
        // loadBill writes the date labels and shows loading.
        findViews();
        bindListeners();
        loadBill();
    }

    private void findViews() {
        initToolbar(getResString(R.string.inventory_zy_cost));
        fixedLayout = findViewById(R.id.fixed_layout);
        barLayout = findViewById(R.id.bar_layout);
        titleTv = findViewById(R.id.title_tv);
        nameTv = findViewById(R.id.name_tv);
        deptTv = findViewById(R.id.dept_tv);
        totalCostTv = findViewById(R.id.total_cost_tv);
        balanceTv = findViewById(R.id.balance_tv);
        barTotalCostTv = findViewById(R.id.bar_total_cost_tv);
        barBalanceTv = findViewById(R.id.bar_balance_tv);
        barNameTv = findViewById(R.id.bar_name_tv);
        inHospNumTv = findViewById(R.id.in_hosp_num_tv);
        inHospDateTv = findViewById(R.id.in_hosp_date_tv);
        dateTv = findViewById(R.id.date_tv);
        dayCostTv = findViewById(R.id.day_cost_tv);
        beforeIv = findViewById(R.id.before_iv);
        afterIv = findViewById(R.id.after_iv);
        fixedDateTv = findViewById(R.id.fixed_date_tv);
        fixedDayCostTv = findViewById(R.id.fixed_day_cost_tv);
        fixedBeforeIv = findViewById(R.id.fixed_before_iv);
        fixedAfterIv = findViewById(R.id.fixed_after_iv);
        // The adapter is built over the still-empty costList; rows appear only after onBillLoaded
        // fills it.
        costAdapter = new CostAdapter(context, costList);
        RecyclerView recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(context));
        recyclerview.setAdapter(costAdapter);
        // The RecyclerView does not dispatch nested scrolls itself, leaving scrolling to its
        // parent layout.
        recyclerview.setNestedScrollingEnabled(false);
        // loadViewHelper switches load_layout among the loading, content, empty and error states
        // that loadBill and its callbacks use.
        loadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));
    }

    private void bindListeners() {
        // Cached for expandHeader and collapseHeader, which toggle the home-as-up arrow; it is
        // read after findViews has run initToolbar.
        actionBar = getSupportActionBar();
        assert actionBar != null;
        bindAppBarListener();
        findViewById(R.id.bar_back_iv).setOnClickListener(v -> onBackClick(v));
        beforeIv.setOnClickListener(v -> onPrevDayClick(v));
        afterIv.setOnClickListener(v -> onNextDayClick(v));
        findViewById(R.id.date_tv).setOnClickListener(v -> onDateClick(v));
        fixedBeforeIv.setOnClickListener(v -> onFixedPrevDayClick(v));
        fixedAfterIv.setOnClickListener(v -> onFixedNextDayClick(v));
        findViewById(R.id.fixed_date_tv).setOnClickListener(v -> onFixedDateClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onPrevDayClick(View v) {
        // If billDate already equals inDate, the previous day falls before admission, so a toast
        // is shown and billDate stays unchanged.
        String previousDay = DateUtil.getPreviousDay(billDate);
        // Bills before the admission date cannot be queried
        if (inDate != null && DateUtil.isBefore(previousDay, inDate)) {
            ToastUtil.show("无法查询入院以前的住院费用");
            return;
        }
        billDate = previousDay;
        loadBill();
    }

    private void onNextDayClick(View v) {
        // Like the date picker, no day after today
        if (DateUtil.isFuture(DateUtil.getNextDay(billDate))) {
            return;
        }
        billDate = DateUtil.getNextDay(billDate);
        loadBill();
    }

    private void onDateClick(View v) {
        showDatePicker();
    }

    private void onFixedPrevDayClick(View v) {
        // Same rule as onPrevDayClick, for the arrows in the fixed bar that shows when the header
        // is collapsed.
        if (inDate != null && DateUtil.isBefore(DateUtil.getPreviousDay(billDate), inDate)) {
            ToastUtil.show("无法查询入院以前的住院费用");
            return;
        }
        billDate = DateUtil.getPreviousDay(billDate);
        loadBill();
    }

    private void onFixedNextDayClick(View v) {
        if (DateUtil.isFuture(DateUtil.getNextDay(billDate))) {
            return;
        }
        billDate = DateUtil.getNextDay(billDate);
        loadBill();
    }

    private void onFixedDateClick(View v) {
        showDatePicker();
    }

    private void showDatePicker() {
        // The picker opens on today, not on billDate.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog picker = new DatePickerDialog(context, R.style.MyDatePickerDialogTheme,
                (v, y, m, d) -> onDateSet(v, y, m, d), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Only a max date is set, so the picker can choose a day before admission even though the
        // arrows cannot.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    private void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based.
        month += 1;
        String sMonth;
        if (month < 10) {
            sMonth = "0" + month;
        } else {
            sMonth = month + "";
        }
        String sDay;
        if (day < 10) {
            sDay = "0" + day;
        } else {
            sDay = day + "";
        }
        // For example, month 2 and day 5 from the picker give "-03-05" after the year.
        billDate = year + "-" + sMonth + "-" + sDay;
        loadBill();
    }

    private void loadBill() {
        // Both label sets show the requested day before the response arrives, so they keep showing
        // it even if the request fails.
        dateTv.setText(billDate);
        fixedDateTv.setText(billDate);
        loadViewHelper.showLoading("住院费用查询中...");
        // One NetworkTask is created lazily and reused for every day and every retry.
        if (requestClient == null) {
            requestClient = new NetworkTask();
        }
        requestClient.setUrl("auth/onedaybill/listBill")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .addParameter("patientIdentityCardType", family.cardtype)
                .addParameter("patientIdentityCardNumber", family.idcard)
                .addParameter("costDate", billDate)
                .addParameter("patientName", family.realname)
                .onSuccess((code, data, msg) -> onBillLoaded(code, data, msg))
                .onFail((code, msg) -> onBillError(code, msg))
                .onFinish(this::dismissLoadingDialog)
                .execute();
    }

    private void onBillLoaded(String code, String data, String msg) {
        // The response is a JSON array, and only its first element is used.
        List<InventoryVo> vos = JSON.parseArray(data, InventoryVo.class);
        if (vos != null && vos.size() > 0) {
            InventoryVo vo = vos.get(0);
            bindHeader(vo);
            List<CostVo> list = vo.mainCostList;
            if (list != null && list.size() > 0) {
                costList.clear();
                for (int i = 0; i < list.size(); i++) {
                    CostVo costVo = list.get(i);
                    // Only the first group is forced open; the rest keep whatever isExpanded value
                    // they were parsed with.
                    if (i == 0) {
                        costVo.isExpanded = true;
                    }
                    // Each group pairs a CostVo header with its own list of CostDetailVo children.
                    costList.add(new ExpandableGroup<>(costVo, costVo.costList, costVo.isExpanded));
                }
                costAdapter.refresh();
                loadViewHelper.showContent();
            } else {
                // The header has already been bound from vo, so clearCosts only blanks the two day
                // totals.
                ToastUtil.show("未查询到住院费用记录");
                loadViewHelper.showEmpty();
                clearCosts();
            }
        } else {
            ToastUtil.show("未查询到住院费用记录");
            loadViewHelper.showEmpty();
            clearCosts();
        }
    }

    private void onBillError(int code, String msg) {
        ToastUtil.show(msg);
        // A 404 ends on the empty view with no retry. Other codes blank the day totals and show an
        // error view whose retry runs loadBill again for the same billDate.
        if (code == 404) {
            loadViewHelper.showContent();
            loadViewHelper.showEmpty();
        } else {
            clearCosts();
            loadViewHelper.showError(v -> onRetryClick(v));
        }
    }

    private void onRetryClick(View v) {
        loadBill();
    }

    private void clearCosts() {
        dayCostTv.setText("");
        fixedDayCostTv.setText("");
    }

    private void bindHeader(InventoryVo vo) {
        // Stored inDate sets the lower bound checked by both previous-day handlers.
        inDate = vo.inDate;
        nameTv.setText(vo.patientName);
        barNameTv.setText(vo.patientName);
        deptTv.setText(vo.departmentName);
        totalCostTv.setText(PriceUtil.formatPrice(vo.totalFee));
        barTotalCostTv.setText(PriceUtil.formatPrice(vo.totalFee));
        // Remaining balance is balance minus credit; for example, a balance of 500 and a credit of
        // 120 show "380.00".
        balanceTv.setText(String.format("%.2f", (vo.balance - vo.credit)));
        barBalanceTv.setText(PriceUtil.formatPrice(vo.balance - vo.credit));
        inHospNumTv.setText(vo.inHospitalRecordCode);
        inHospDateTv.setText(inDate);
        dayCostTv.setText(PriceUtil.format(vo.totalCost, 12, 16));
        fixedDayCostTv.setText(PriceUtil.format(vo.totalCost, 12, 16));
    }

    private void bindAppBarListener() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is 0 when fully expanded and turns negative as the bar scrolls up, so its
        // absolute value is compared with the total scroll range.
        if (verticalOffset == 0) {
            // A fling from fully collapsed lands here without passing a middle offset
            if (appBarState == AppBarState.COLLAPSED) {
                expandHeader();
            }
            appBarState = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            // The guard runs collapseHeader once per entry into COLLAPSED, not on every offset
            // callback.
            if (appBarState != AppBarState.COLLAPSED) {
                collapseHeader();
                appBarState = AppBarState.COLLAPSED;
            }
        } else {
            if (appBarState != AppBarState.MIDDLE) {
                // expandHeader runs only when leaving COLLAPSED, here for a partial offset.
                if (appBarState == AppBarState.COLLAPSED) {
                    expandHeader();
                }
                appBarState = AppBarState.MIDDLE;
            }
        }
    }

    private void setHeaderHeight(int height) {
        // The cast requires the toolbar's parent to be a FrameLayout; the height is given in dp
        // and converted to px.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        params.height = DimenUtil.dp2px((float) height);
        toolbar.setLayoutParams(params);
    }

    private void expandHeader() {
        // The full layout shows: title visible, compact bar and fixed date row hidden, a 50dp
        // toolbar with the action bar's back arrow, and on API levels above LOLLIPOP a white
        // status bar in light mode.
        titleTv.setVisibility(View.VISIBLE);
        barLayout.setVisibility(View.GONE);
        fixedLayout.setVisibility(View.GONE);
        setHeaderHeight(50);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
            StatusBarUtil.setLightMode(getWindow());
        }
    }

    private void collapseHeader() {
        // The inverse of expandHeader, with a 60dp toolbar, the compact bar and fixed date row
        // shown, and the back arrow coming from bar_back_iv instead of the action bar.
        titleTv.setVisibility(View.GONE);
        barLayout.setVisibility(View.VISIBLE);
        fixedLayout.setVisibility(View.VISIBLE);
        setHeaderHeight(60);
        actionBar.setDisplayHomeAsUpEnabled(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.main));
            StatusBarUtil.setDarkMode(getWindow());
        }
    }
}
