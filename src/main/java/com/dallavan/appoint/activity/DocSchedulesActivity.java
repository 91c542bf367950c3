/*
 * Shows a department's doctors for one chosen appointment date or for all dates. On create it
 * fetches the schedule-cycle dates into a horizontal strip. Once they arrive, loading state moves
 * to the pull-to-refresh layout and the doctor list is requested. Picking a date or the "all"
 * label sets the inherited schedulingDate and reloads doctors through loadDoctors, which creates
 * doctorTask if needed and calls onRefresh, the same method the swipe gesture triggers. Tapping a
 * doctor looks up that doctor's numbers through the base class when a date is picked, or opens the
 * doctor home page when "all" is picked.
 */
package com.dallavan.appoint.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.DateVo;
import com.dallavan.appoint.model.SchedulesVo;
import com.dallavan.appoint.helper.DocHeaderHelper;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.event.AppointSuccessEvent;
import com.dallavan.baselib.model.DocVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.RefreshLayoutUtil;
import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.baselib.view.loading.LoadViewHelper;
import com.dallavan.baselib.view.round.RoundTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reached through ARouter at this path; SelectDeptActivity routes here with deptVo and isCloud,
 * which this class reads but the base class declares.
 */
@Route(path = "/appoint/DocSchedulesActivity")
public class DocSchedulesActivity extends BaseAllDayNumActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView leftArrowIv;
    private ImageView rightArrowIv;
    private TextView allTv;
    private RecyclerView dateRv;
    private RecyclerView docRv;
    private SwipeRefreshLayout refreshLayout;

    private CommonAdapter<DateVo> dateAdapter;
    private CommonAdapter<DocVo> docAdapter;

    /**
     * Backs the date strip; dates are only ever appended, and each DateVo's isSelected flag marks
     * the highlighted day.
     */
    private List<DateVo> dates = new ArrayList<>();
    /**
     * Backs the doctor list; its contents are replaced on each non-empty doctor response.
     */
    private List<DocVo> docs = new ArrayList<>();

    /**
     * Each task is created on first use, reused by later requests, and cancelled in onDestroy.
     */
    private NetworkTask scheduleTask;
    private NetworkTask doctorTask;

    /**
     * True only when the selected date equals today and the clock reads 17:00 or later; it blocks
     * the number lookup on doctor taps.
     */
    private boolean isEvening;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_doc_schedules);
        initViews();
        initClicks();
        // Doctors are not requested here; loadDoctors runs only after a non-empty date response.
        loadSchedules();
    }

    private void initViews() {
        initToolbar(getResources().getString(R.string.appoint_doc_schedules));
        leftArrowIv = findViewById(R.id.left_arrow_iv);
        rightArrowIv = findViewById(R.id.right_arrow_iv);
        allTv = findViewById(R.id.all_tv);
        dateRv = findViewById(R.id.date_rv);
        docRv = findViewById(R.id.recyclerview);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        loadViewHelper = new LoadViewHelper(findViewById(R.id.load_layout));

        initDateList();
        initDocList();
    }

    private void initDateList() {
        dateAdapter = new CommonAdapter<DateVo>(context, R.layout.appoint_item_schedules_date, dates) {
            @Override
            protected void convert(CommonViewHolder holder, DateVo vo, int position) {
                holder.setText(R.id.week_tv, vo.getWeek())
                        .setText(R.id.date_tv, vo.getDay())
                        .setVisible(R.id.indicator_view, vo.isSelected);

                TextView dateTv = holder.getView(R.id.date_tv);
                if (vo.isSelected) {
                    dateTv.setTextColor(ContextCompat.getColor(context, R.color.main));
                    dateTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    dateTv.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                    dateTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }

                // The listener is attached again on every bind, so a recycled row always acts on
                // its current item.
                holder.getConvertView().setOnClickListener(view -> onDateClick(vo, view));
            }

            // The "all" label and every other date are deselected first, so at most one date is
            // highlighted.
            private void onDateClick(DateVo vo, View view) {
                allTv.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                clearDateSelection();
                vo.isSelected = true;
                notifyDataSetChanged();

                schedulingDate = vo.date;
                isEvening = false;
                // Example: today selected at 17:30 gives HOUR_OF_DAY 17, so isEvening becomes
                // true; at 16:59 it is 16 and stays false; any other date stays false whatever the
                // time. The match uses equals, so DateUtil.getToday() and vo.date must share one
                // representation.
                if (DateUtil.getToday().equals(vo.date)) {
                    GregorianCalendar calendar = new GregorianCalendar();
                    isEvening = calendar.get(Calendar.HOUR_OF_DAY) >= 17;
                }

                loadDoctors();
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRv.setLayoutManager(layoutManager);
        dateRv.setAdapter(dateAdapter);
    }

    private void clearDateSelection() {
        for (DateVo date : dates) {
            date.isSelected = false;
        }
    }

    private void initDocList() {
        docAdapter = new CommonAdapter<DocVo>(context, R.layout.appoint_item_schedules_doc, docs) {
            @SuppressLint("CheckResult")
            @Override
            protected void convert(CommonViewHolder holder, DocVo vo, int position) {
                //当天17点后不可挂号
                if (isEvening) {
                    // This writes into the DocVo itself, so the value stays on that object until a
                    // later non-empty response replaces the list.
                    vo.sourceState = "2";
                }

                holder.setText(R.id.doc_name_tv, vo.doctorName)
                        .setText(R.id.level_tv, vo.doctorLevel)
                        .setVisible(R.id.level_tv, !TextUtils.isEmpty(vo.doctorLevel))
                        .setText(R.id.dept_tv, deptVo.departmentName)
                        .setText(R.id.good_at_tv, vo.doctorGoodAt)
                        .setText(R.id.status_tv, vo.getStatusStr());

                CircleImageView headerIv = holder.getView(R.id.doc_header_iv);
                DocHeaderHelper.loadHeader(context, vo.doctorCode, headerIv);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getView(R.id.divider_view).getLayoutParams();
                // The last row's divider spans the full width, while the other rows are indented
                // 15dp from the left.
                if (position == docs.size() - 1) {
                    params.setMargins(0, 0, 0, 0);
                } else {
                    params.setMargins(DimenUtil.dp2px(15.0F), 0, 0, 0);
                }

                RoundTextView statusTv = holder.getView(R.id.status_tv);
                // The status pill takes the main colour when the doctor has numbers and the hint
                // colour otherwise.
                statusTv.getDelegate().setBackgroundColor(ContextCompat.getColor(context, vo.isHasNum() ? R.color.main : R.color.text_hint));

                ClickUtil.setOnClick(holder.getConvertView(), view -> onDocClick(vo, view));
            }

            private void onDocClick(DocVo vo, View view) {
                // With a date chosen, a tap looks up numbers, but it does nothing after 17:00 on
                // today; with "all" chosen, it opens the doctor home page instead.
                if (schedulingDate != null) {
                    if (!isEvening) {
                        showDefaultLoading();
                        // The base class's period lists are emptied first, so numbers from a
                        // previously tapped doctor are not mixed in.
                        periodOneNums.clear();
                        periodTwoNums.clear();
                        loadNumbers(vo, 1);
                    }
                } else {
                    openDocHome(vo);
                }
            }
        };
        LinearLayoutManager docLayoutManager = new LinearLayoutManager(context);
        docRv.setLayoutManager(docLayoutManager);
        docRv.setAdapter(docAdapter);
        RefreshLayoutUtil.setup(refreshLayout, this);
    }

    /**
     * 跳转医生主页
     */
    private void openDocHome(DocVo docVo) {
        ARouter.getInstance().build("/appoint/DocHomeActivity")
                .withBoolean("isCloud", isCloud)
                .withParcelable("docVo", docVo)
                .withParcelable("deptVo", deptVo)
                .navigation();
    }


    /**
     * The left arrow jumps the strip to the first date, and the right arrow jumps it to the last.
     */
    private void scrollToTop(View view) {
        dateRv.scrollToPosition(0);
    }

    private void initClicks() {
        leftArrowIv.setOnClickListener(view -> scrollToTop(view));
        rightArrowIv.setOnClickListener(view -> scrollToBottom(view));
        allTv.setOnClickListener(view -> showAllDates(view));
    }

    private void scrollToBottom(View view) {
        dateRv.scrollToPosition(dates.size() - 1);
    }

    /**
     * Clearing schedulingDate sends a null scheduleDate in the next request and makes doctor taps
     * open the home page instead of looking up numbers.
     */
    private void showAllDates(View view) {
        schedulingDate = null;
        isEvening = false;
        allTv.setTextColor(ContextCompat.getColor(context, R.color.main));
        clearDateSelection();
        dateAdapter.notifyDataSetChanged();

        loadDoctors();
    }

    /**
     * On failure the error view's retry calls this method again, and the task object is reused.
     */
    private void loadSchedules() {
        loadViewHelper.showLoading();
        if (scheduleTask == null) {
            scheduleTask = new NetworkTask();
        }
        scheduleTask.setUrl("auth/appointment/listScheduleCycle")
                .addParameter("hospitalCode", com.dallavan.baselib.AppConfig.getInstance().getHospitalCode())
                .onSuccess((code, data, message) -> onSchedulesLoaded(code, data, message))
                .onFail((code, message) -> onSchedulesError(code, message))
                .execute();
    }

    private void onSchedulesLoaded(String code, String data, String message) {
        List<DateVo> list = JSON.parseArray(data, DateVo.class);
        // A null or empty list shows the empty state, and no doctor request is made.
        if (list != null && list.size() > 0) {
            dates.addAll(list);
            dateAdapter.notifyDataSetChanged();
            loadViewHelper.showContent();
            // 日期加载完成后，加载状态改由下拉刷新布局显示
            loadViewHelper = new LoadViewHelper(refreshLayout);
            loadViewHelper.bindRefreshLayout(refreshLayout);

            loadDoctors();
        } else {
            loadViewHelper.showEmpty();
        }
    }

    private void onSchedulesError(int code, String message) {
        loadViewHelper.showError(view -> retrySchedules(view));
    }

    private void retrySchedules(View view) {
        loadSchedules();
    }

    /**
     * Shows loading, creates doctorTask on first use, then delegates to onRefresh. onRefresh uses
     * doctorTask directly, so it expects this method to have run once.
     */
    private void loadDoctors() {
        loadViewHelper.showLoading();
        if (doctorTask == null) {
            doctorTask = new NetworkTask();
        }
        onRefresh();
    }

    @Override
    public void onRefresh() {
        doctorTask
                .setUrl("auth/appointment/listDoctor")
                .addParameter("hospitalCode", com.dallavan.baselib.AppConfig.getInstance().getHospitalCode())
                .addParameter("departmentCode", deptVo.departmentCode)
                .addParameter("scheduleDate", schedulingDate)
                .addParameter("query", "")
                .addParameter("outpatientTpye", 1)
                .onSuccess((code, data, message) -> onDoctorsLoaded(code, data, message))
                .onFail((code, message) -> onDoctorsError(code, message))
                .onFinish(() -> hideLoading())
                .execute();
    }

    private void onDoctorsLoaded(String code, String data, String message) {
        List<DocVo> list = JSON.parseArray(data, DocVo.class);
        // On an empty response docs keeps its previous entries; only the empty view is shown, with
        // this activity passed to showEmpty.
        if (list != null && list.size() > 0) {
            docs.clear();
            docs.addAll(list);
            docAdapter.notifyDataSetChanged();
            loadViewHelper.showContent();
        } else {
            loadViewHelper.showEmpty(this);
        }
    }

    private void onDoctorsError(int code, String message) {
        loadViewHelper.showError(view -> retryDoctors(view));
    }

    private void retryDoctors(View view) {
        loadDoctors();
    }

    private void hideLoading() {
        loadViewHelper.finishLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkTaskUtil.cancel(scheduleTask);
        NetworkTaskUtil.cancel(doctorTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointSuccessEvent(AppointSuccessEvent event) {
        finish();
    }

    @Override
    public List<SchedulesVo> getSchedules() {
        return null;
    }
}
