/*
 * Shows one doctor's home page and lets the user book a half-day number. It shows a header with
 * the doctor's details, a horizontal row of schedule dates, and a morning and afternoon slot for
 * each date. Data loads in a fixed chain: loadSchedules fetches the schedule cycle into dateList,
 * then loadDoctorHomePage fetches doctorHome. Next fillDoctorInfo fills the texts, and
 * applySchedules runs on a background thread to attach schedules to dates before refreshAdapter
 * redraws on the UI thread. Tapping an open slot loads its numbers into numberList and opens
 * NumberPickDialog. The chosen number is routed to the confirmation page together with the doctor,
 * department and date.
 */
package com.dallavan.appoint.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.dialog.NumberPickDialog;
import com.dallavan.appoint.helper.DateSelectDialog;
import com.dallavan.appoint.helper.DocHeaderHelper;
import com.dallavan.appoint.model.DateVo;
import com.dallavan.appoint.model.DocHomeVo;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.appoint.model.SchedulesVo;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.event.AppointSuccessEvent;
import com.dallavan.baselib.model.DocVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ScreenUtil;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Opened through ARouter at this path; the caller must pass a docVo, because initViews reads the
 * doctor's fields with no null check.
 */
@Route(path = "/appoint/DocHomeActivity")
public class DocHomeActivity extends BaseAllDayNumActivity {
    /**
     * Filled by ARouter injection from the docVo extra. Its doctorType and visitAddress get server
     * values when missing, and this same object is passed on to the confirmation page.
     */
    @Autowired(name = "docVo")
    DocVo doctor;
    private TextView doctorTv;
    private TextView levelTv;
    private TextView deptTv;
    private TextView barDoctorTv;
    private TextView barLevelTv;
    private TextView barDeptTv;
    private TextView goodAtTv;
    private TextView introductionTv;
    private CommonAdapter<DateVo> dateAdapter;

    /**
     * Dates of the schedule cycle shown by the horizontal list; applySchedules attaches each
     * date's morning and afternoon schedule.
     */
    private List<DateVo> dateList = new ArrayList<>();
    /**
     * Numbers for the last tapped half day; cleared and refilled on each successful listNumber
     * reply and handed to NumberPickDialog.
     */
    private List<NumberVo> numberList = new ArrayList<>();
    /**
     * Distinct dates having a half that is not stopped and still has numbers; the see more date
     * picker is given this list.
     */
    private List<String> scheduleDates = new ArrayList<>();
    /**
     * Each request task is created on first use, reused on later calls and cancelled in onDestroy.
     */
    private NetworkTask scheduleCycleRequest;
    private NetworkTask doctorHomeRequest;
    private NetworkTask numberRequest;
    /**
     * Server reply for this doctor; null until getDoctorHomePage succeeds, which is why the good
     * at and resume clicks and getSchedules check it.
     */
    private DocHomeVo doctorHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_doc_home);
        StatusBarUtil.setTranslucent(this);
        // initViews must run before initListeners, because listeners are attached to goodAtTv and
        // introductionTv, which initViews looks up.
        initViews();
        initListeners();
        // Starts the load chain: schedule cycle, then doctor home page, then schedule matching.
        loadSchedules();
    }

    private void initViews() {
        View barLayout = findViewById(R.id.bar_layout);
        // Pushes the bar's content below the status bar, since the translucent status bar lets the
        // layout draw underneath it.
        barLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

        doctorTv = findViewById(R.id.doc_tv);
        levelTv = findViewById(R.id.level_tv);
        deptTv = findViewById(R.id.dept_tv);

        barDoctorTv = findViewById(R.id.bar_doc_tv);
        barLevelTv = findViewById(R.id.bar_level_tv);
        barDeptTv = findViewById(R.id.bar_dept_tv);

        goodAtTv = findViewById(R.id.good_at_tv);
        introductionTv = findViewById(R.id.introduction_tv);

        // The same header image is loaded into the large card and into the compact bar.
        DocHeaderHelper.loadHeader(context, doctor.doctorCode, findViewById(R.id.doc_header_iv));
        DocHeaderHelper.loadHeader(context, doctor.doctorCode, findViewById(R.id.bar_doc_header_iv));

        doctorTv.setText(doctor.doctorName);
        barDoctorTv.setText(doctor.doctorName);

        levelTv.setText(doctor.doctorLevel);
        // The level view is hidden when the level is empty, rather than left showing a blank view;
        // the bar copy follows the same rule.
        levelTv.setVisibility(TextUtils.isEmpty(doctor.doctorLevel) ? View.GONE : View.VISIBLE);
        barLevelTv.setText(doctor.doctorLevel);
        barLevelTv.setVisibility(TextUtils.isEmpty(doctor.doctorLevel) ? View.GONE : View.VISIBLE);

        initRecycler();
    }

    private void initRecycler() {
        dateAdapter = new CommonAdapter<DateVo>(context, R.layout.appoint_item_appoint_doc_home, dateList) {
            @Override
            protected void convert(CommonViewHolder holder, DateVo dateVo, int position) {
                holder.setText(R.id.week_tv, dateVo.weekOfDay);
                holder.setText(R.id.date_tv, dateVo.getMonthDay());

                TextView morningTv = holder.getView(R.id.morning_tv);
                TextView afternoonTv = holder.getView(R.id.afternoon_tv);

                View morningView = holder.getView(R.id.morning_view);
                View afternoonView = holder.getView(R.id.afternoon_view);

                LinearLayout itemLayout = holder.getView(R.id.item_layout);
                ViewGroup.LayoutParams layoutParams = itemLayout.getLayoutParams();
                // Seven days fit across the screen width
                int itemWidth = (ScreenUtil.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_40)) / 7;
                // Example: on a 1080 px screen where dp_40 is 120 px, each item is (1080 - 120) /
                // 7 = 137 px; integer division drops the remainder.
                layoutParams.width = itemWidth;
                itemLayout.setLayoutParams(layoutParams);

                final SchedulesVo morningSchedules = dateVo.morningSchedules;
                // A day half shows one of four states: blank when there is no schedule, stopped,
                // full, or open. Only the open state gets a click listener; a reused row drops
                // the one it had.
                morningTv.setOnClickListener(null);
                if (morningSchedules != null) {
                    if (!morningSchedules.isStop()) {
                        if (morningSchedules.isHasNum()) {
                            morningTv.setText(getResources().getString(R.string.appoint_appoint));
                            morningTv.setTextColor(ContextCompat.getColor(context, R.color.main));
                            morningView.setVisibility(View.VISIBLE);
                            // The lambda captures this row's schedule and date, so a tap loads
                            // numbers for exactly that half day.
                            ClickUtil.setOnClick(morningTv, view -> onMorningClick(morningSchedules, dateVo, view));
                        } else {
                            morningTv.setText(getResources().getString(R.string.appoint_full));
                            morningTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                            morningView.setVisibility(View.GONE);
                        }
                    } else {
                        morningTv.setText("停诊");
                        morningTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                        morningView.setVisibility(View.GONE);
                    }
                } else {
                    // An empty text for a missing schedule keeps a recycled row from showing the
                    // previous date's state.
                    morningTv.setText("");
                    morningView.setVisibility(View.GONE);
                }
                final SchedulesVo afternoonSchedules = dateVo.afternoonSchedules;
                // Cleared for the same reason as the morning listener.
                afternoonTv.setOnClickListener(null);
                if (afternoonSchedules != null) {
                    if (!afternoonSchedules.isStop()) {
                        if (afternoonSchedules.isHasNum()) {
                            afternoonTv.setText(getResources().getString(R.string.appoint_appoint));
                            afternoonTv.setTextColor(ContextCompat.getColor(context, R.color.main));
                            afternoonView.setVisibility(View.VISIBLE);
                            ClickUtil.setOnClick(afternoonTv, view -> onAfternoonClick(afternoonSchedules, dateVo, view));
                        } else {
                            afternoonTv.setText(getResources().getString(R.string.appoint_full));
                            afternoonTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                            afternoonView.setVisibility(View.GONE);
                        }
                    } else {
                        afternoonTv.setText("停诊");
                        afternoonTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                        afternoonView.setVisibility(View.GONE);
                    }
                } else {
                    afternoonTv.setText("");
                    afternoonView.setVisibility(View.GONE);
                }

            }

            // Both handlers load the same way; the half day is told apart only by the schedule's
            // timeFlag, which loadScheduleNumbers sends.
            private void onMorningClick(SchedulesVo schedulesVo, DateVo dateVo, View view) {
                loadScheduleNumbers(schedulesVo, dateVo.date);
            }

            private void onAfternoonClick(SchedulesVo schedulesVo, DateVo dateVo, View view) {
                loadScheduleNumbers(schedulesVo, dateVo.date);
            }
        };

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(dateAdapter);

    }

    private void initListeners() {
        findViewById(R.id.back_iv).setOnClickListener(this::onBackClick);
        ClickUtil.setOnClick(findViewById(R.id.see_more_layout), this::onSeeMoreClick);
        ClickUtil.setOnClick(goodAtTv, this::onGoodAtClick);
        ClickUtil.setOnClick(introductionTv, this::onResumeClick);
        // View.setOnScrollChangeListener needs API 23, so on older devices the header does not
        // fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initScrollAlpha();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSeeMoreClick(View view) {
        // The dialog gets the live scheduleDates list, which stays empty until applySchedules has
        // run.
        new DateSelectDialog(context)
                .setDates(scheduleDates)
                .setOnSelectListener(this::selectDate)
                .create()
                .show();
    }

    /**
     * Stores the picked date in the inherited schedulingDate and clears both inherited period
     * lists so no numbers of an earlier date remain. It then calls the inherited loadNumbers with
     * the loading indicator already shown.
     */
    private void selectDate(String date) {
        schedulingDate = date;
        showDefaultLoading();
        periodOneNums.clear();
        periodTwoNums.clear();
        loadNumbers(doctor, 1);
    }

    private void onGoodAtClick(View view) {
        // Does nothing before the home page has loaded or when the text is empty, so the info page
        // never opens blank.
        if (doctorHome != null && !TextUtils.isEmpty(doctorHome.doctorGoodAt))
            openDocInfo("擅长", doctorHome.doctorGoodAt);
    }

    private void onResumeClick(View view) {
        if (doctorHome != null && !TextUtils.isEmpty(doctorHome.doctorResume))
            openDocInfo("简介", doctorHome.doctorResume);
    }

    private void openDocInfo(String title, String content) {
        ARouter.getInstance().build("/appoint/DocInfoActivity")
                .withString("title", title)
                .withString("content", content)
                .navigation();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initScrollAlpha() {
        LinearLayout docLayout = findViewById(R.id.doc_layout);
        CardView cardView = findViewById(R.id.card_view);
        // Read once when the listener is set up; later layout changes do not update it.
        final float headerHeight = cardView.getLayoutParams().height;
        ScrollView scrollView = findViewById(R.id.scroll_view);
        // Fade the header card out and the bar doctor layout in while scrolling
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Example: with a 300 px header, scrollY 150 gives 1 - 150 / 300 = 0.5, so card
                // and bar are both half visible. From 300 on, the card is transparent and the bar
                // fully opaque. headerHeight is a float, so the division keeps fractions.
                float alpha = scrollY <= headerHeight ? 1.0f - scrollY / headerHeight : 0f;
                cardView.setAlpha(alpha);
                docLayout.setAlpha(1.0f - alpha);
            }
        });
    }

    /**
     * Called only once doctorHome is non-null. Passed-in values win: doctorType takes the server
     * value only when 0, and the department code and name only when empty. The inherited deptVo is
     * later sent with listNumber and shown in the number dialog.
     */
    private void fillDoctorInfo() {
        if (doctor.doctorType == 0) doctor.doctorType = doctorHome.doctorType;
        if (TextUtils.isEmpty(deptVo.departmentCode))
            deptVo.departmentCode = doctorHome.departmentCode;
        if (TextUtils.isEmpty(deptVo.departmentName))
            deptVo.departmentName = doctorHome.departmentName;
        deptTv.setText(deptVo.departmentName);
        barDeptTv.setText(deptVo.departmentName);

        goodAtTv.setText(doctorHome.doctorGoodAt);
        introductionTv.setText(doctorHome.doctorResume);
    }

    private void loadSchedules() {
        showDefaultLoading();
        if (scheduleCycleRequest == null) {
            scheduleCycleRequest = new NetworkTask();
        }
        // The loading indicator shown above stays up through the doctor home request. It is
        // dismissed in refreshAdapter or on one of the error paths.
        scheduleCycleRequest.setUrl("auth/appointment/listScheduleCycle")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .onSuccess(this::onScheduleLoaded)
                .onFail(this::onScheduleError)
                .execute();
    }

    private void onScheduleLoaded(String code, String data, String msg) {
        List<DateVo> dates = JSON.parseArray(data, DateVo.class);
        // parseArray gives null for an empty reply, so a null or empty list both end the chain
        // with a toast.
        if (dates != null && dates.size() > 0) {
            // Appended without clearing; in this class loadSchedules is called only from onCreate.
            dateList.addAll(dates);
            loadDoctorHomePage();
        } else {
            dismissLoadingDialog();
            ToastUtil.show("获取号源失败");
        }
    }

    private void onScheduleError(int code, String error) {
        dismissLoadingDialog();
        ToastUtil.show(error);
    }

    private void loadDoctorHomePage() {
        if (doctorHomeRequest == null) {
            doctorHomeRequest = new NetworkTask();
        }
        // deptVo.departmentCode is sent as it stands now, before fillDoctorInfo has had a chance
        // to fill it from this reply.
        doctorHomeRequest.setUrl("auth/appointment/getDoctorHomePage")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .addParameter("departmentCode", deptVo.departmentCode)
                .addParameter("doctorCode", doctor.doctorCode)
                .addParameter("doctorType", doctor.doctorType)
                .addParameter("outpatientTpye", 1)
                .onSuccess(this::onDoctorHomeLoaded)
                .onFail(this::onDoctorHomeError)
                .execute();
    }

    private void onDoctorHomeLoaded(String code, String data, String msg) {
        doctorHome = JSON.parseObject(data, DocHomeVo.class);
        // Both the object and its listSchedule must be present; otherwise every slot stays blank
        // and the no-schedule toast shows.
        if (doctorHome != null && doctorHome.listSchedule != null) {
            fillDoctorInfo();
            // fillDoctorInfo runs on the main thread first; only the schedule matching moves off
            // it.
            processSchedules(doctorHome.listSchedule);
        } else {
            ToastUtil.show("暂无排班");
            dismissLoadingDialog();
        }
    }

    private void onDoctorHomeError(int code, String error) {
        ToastUtil.show(error);
        dismissLoadingDialog();
    }

    private void loadScheduleNumbers(SchedulesVo schedules, String date) {
        showDefaultLoading();
        if (numberRequest == null) {
            numberRequest = new NetworkTask();
        }
        // Unlike the other requests, this one dismisses the loading indicator in onFinish, so
        // success, failure and the no-number toast all close it.
        numberRequest.setUrl("auth/appointment/listNumber")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .addParameter("departmentCode", deptVo.departmentCode)
                .addParameter("doctorCode", doctor.doctorCode)
                .addParameter("schedulingDate", date)
                .addParameter("doctorType", doctor.doctorType)
                .addParameter("timeFlag", schedules.timeFlag)
                .addParameter("outpatientTpye", 1)
                .onSuccess((code, data, msg) -> onNumbersLoaded(schedules, date, code, data, msg))
                .onFail(DocHomeActivity::onNumbersError)
                .onFinish(this::dismissLoadingDialog)
                .execute();
    }

    private void onNumbersLoaded(SchedulesVo schedules, String date, String code, String data, String msg) {
        List<NumberVo> numbers = JSON.parseArray(data, NumberVo.class);
        if (numbers != null && numbers.size() > 0) {
            // Cleared before refilling so numbers from a previous half day do not mix in.
            numberList.clear();
            numberList.addAll(numbers);
            showNumberDialog(schedules, date);
        } else {
            ToastUtil.show("暂无号源");
        }
    }

    private static void onNumbersError(int code, String error) {
        ToastUtil.show(error);
    }

    private void showNumberDialog(SchedulesVo schedules, String date) {
        new NumberPickDialog(context)
                .setDeptName(deptVo.departmentName)
                .setRegFee(schedules.regFee)
                .setNumbers(numberList)
                .setOnNumberSelectedListener((numbers, position) -> gotoConfirm(schedules, date, numbers, position))
                .build()
                .show();
    }

    private void gotoConfirm(SchedulesVo schedules, String date, List<NumberVo> numbers, int position) {
        // A doctor without a visit address takes the chosen schedule's address. This writes into
        // the injected doctor object, so the address stays for later picks.
        if (TextUtils.isEmpty(doctor.visitAddress)) {
            doctor.visitAddress = schedules.visitAddress;
        }
        ARouter.getInstance().build("/appoint/AppointConfirmActivity")
                .withBoolean("isCloud", isCloud)
                .withParcelable("docVo", doctor)
                .withParcelable("deptVo", deptVo)
                .withString("selectDate", date)
                .withInt("timeFlag", schedules.timeFlag)
                .withParcelable("numberVo", numbers.get(position))
                .navigation();
    }

    private void processSchedules(final List<SchedulesVo> schedules) {
        // Matching runs off the main thread; applySchedules posts back with runOnUiThread before
        // touching the adapter.
        new Thread(() -> applySchedules(schedules)).start();

    }

    private void applySchedules(List<SchedulesVo> schedules) {
        // Cleared so a repeated run rebuilds the list instead of adding to it.
        scheduleDates.clear();
        for (SchedulesVo schedulesVo : schedules) {
            // The contains check keeps each date once even when both of its halves are open.
            if (!schedulesVo.isStop() && schedulesVo.isHasNum() && !scheduleDates.contains(schedulesVo.scheduleDate))
                scheduleDates.add(schedulesVo.scheduleDate);
            for (DateVo date : dateList) {
                if (schedulesVo.scheduleDate.equals(date.date)) {
                    // hour and minute stay 0 for every date other than today, so neither cutoff
                    // below fires for future dates.
                    int hour = 0;
                    int minute = 0;
                    if (DateUtil.getToday().equals(schedulesVo.scheduleDate)) {
                        Calendar calendar = new GregorianCalendar();
                        hour = calendar.get(Calendar.HOUR_OF_DAY);
                        minute = calendar.get(Calendar.MINUTE);
                    }
                    // Today's morning closes after 11:30, the afternoon at 17:00
                    if (schedulesVo.timeFlag == 1) {
                        // Example: at 11:30 the morning keeps its count, at 11:31 or 12:05 the
                        // count is set to 0; the afternoon is zeroed from 17:00 on.
                        if (hour > 11 || (hour == 11 && minute > 30)) {
                            schedulesVo.scheduleCount = 0;
                        }
                        date.morningSchedules = schedulesVo;
                    } else if (schedulesVo.timeFlag == 2) {
                        if (hour >= 17) {
                            schedulesVo.scheduleCount = 0;
                        }
                        date.afternoonSchedules = schedulesVo;
                    }
                    // Each schedule attaches to the first date with an equal date string. A later
                    // schedule for the same date and half replaces an earlier one. A timeFlag
                    // other than 1 or 2 matches a date but is not attached.
                    break;
                }
            }
        }
        runOnUiThread(this::refreshAdapter);
    }

    private void refreshAdapter() {
        // Rebinds every row so each date shows its attached halves, then ends the loading started
        // in loadSchedules.
        dateAdapter.notifyDataSetChanged();
        dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkTaskUtil.cancel(scheduleCycleRequest);
        NetworkTaskUtil.cancel(doctorHomeRequest);
        NetworkTaskUtil.cancel(numberRequest);
    }

    @Override
    public List<SchedulesVo> getSchedules() {
        // Gives the inherited code the server's schedule list, or null while the home page has not
        // loaded.
        return doctorHome != null && doctorHome.listSchedule != null ? doctorHome.listSchedule : null;
    }

    /**
     * Closes this page when an AppointSuccessEvent is delivered; the handler runs on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointSuccessEvent(AppointSuccessEvent event) {
        finish();
    }

}
