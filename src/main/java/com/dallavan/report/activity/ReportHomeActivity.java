/*
 * Report query home screen: the user picks a family member, then opens the inspection or the check
 * report list for them. source chooses the variant. The value 1 gives the report_mz_report title
 * and initFamily(1); any other value gives report_zy_report and initFamily(2). The chosen family's
 * name reaches nameView through the base class's initViews hook. openReport then forwards source
 * and the family to the chosen list screen.
 */
package com.dallavan.report.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.report.R;

/**
 * 报告查询
 */
@Route(path = "/report/ReportHomeActivity")
public class ReportHomeActivity extends BaseChangeFamilyActivity {

    @Autowired(name = "source")
    int source;

    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_home);
        // Set before initFamily runs, and passed as isNeedToSelectCard when the family-change
        // screen opens.
        needSelectCard = false;
        findViews();
        bindClicks();
        initFamily(source == 1 ? 1 : 2);
    }

    private void findViews() {
        initToolbar(getResString(source == 1 ? R.string.report_mz_report : R.string.report_zy_report));
        // This view id comes from the base library's resources, not from this module's R.
        nameView = findViewById(com.dallavan.baselib.R.id.name_tv);
    }

    private void bindClicks() {
        ClickUtil.setOnClick(findViewById(R.id.change_family_layout), view -> openChangeFamily(view));
        ClickUtil.setOnClick(findViewById(R.id.inspect_layout), view -> openInspectReport(view));
        ClickUtil.setOnClick(findViewById(R.id.check_layout), view -> openCheckReport(view));
    }

    private void openChangeFamily(View v) {
        ARouter.getInstance()
           .build("/family/ChangeFamilyActivity")
           .withBoolean("isNeedToSelectCard", needSelectCard)
           .navigation();
    }

    private void openInspectReport(View v) {
        openReport("/report/InspectReportActivity");
    }

    private void openCheckReport(View v) {
        openReport("/report/CheckReportActivity");
    }

    private void openReport(String path) {
        // Both checks guard navigation: family must be non-null and its name must already show in
        // nameView. Otherwise a toast asks the user to choose a person and nothing opens.
        if (family == null || TextUtils.isEmpty(nameView.getText().toString())) {
            ToastUtil.show(getResString(R.string.report_tips_select_jzr_please));
            return;
        }
        ARouter.getInstance()
           .build(path)
           .withInt("source", source)
           .withParcelable("familyVo", family)
           .navigation();
    }

    @Override
    protected void initViews() {
        // Overrides the base class hook and assumes family is non-null. openReport later relies on
        // the text set here being non-empty.
        nameView.setText(family.realname);
    }
}
