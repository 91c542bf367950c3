/*
 * Home screen of the inpatient section: it asks for a family member through openChangeFamily,
 * shows that member's name and opens the current-stay or history screen for them. Both routes
 * receive the family under "familyVo".
 */
package com.dallavan.inventory.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.inventory.R;

@Route(path = "/inventory/InventoryHomeActivity")
public class InventoryHomeActivity extends BaseChangeFamilyActivity {

    private TextView nameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity_home);
        initHeader();
        initListeners();
        openChangeFamily(2);
    }

    private void initHeader() {
        initToolbar(getResString(R.string.inventory_zy));
        nameText = findViewById(R.id.name_tv);
    }

    private void initListeners() {
        ClickUtil.setOnClick(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
        ClickUtil.setOnClick(findViewById(R.id.this_record_layout), this::onThisRecordClick);
        ClickUtil.setOnClick(findViewById(R.id.history_record_layout), this::onHistoryRecordClick);
    }

    private void onChangeFamilyClick(View view) {
        openChangeFamily(2);
    }

    private void onThisRecordClick(View view) {
        openRoute("/inventory/ZyfyActivity");
    }

    private void onHistoryRecordClick(View view) {
        openRoute("/inventory/HistoryRecordsActivity");
    }


    private void openRoute(String path) {
        // Navigation needs both a family and a non-empty name in the header; otherwise a prompt to
        // select someone is shown.
        if (family != null && !TextUtils.isEmpty(nameText.getText().toString())) {
            ARouter.getInstance()
                    .build(path)
                    .withParcelable("familyVo", family)
                    .navigation();
        } else {
            ToastUtil.show(getResString(R.string.report_tips_select_jzr_please));
        }
    }

    @Override
    protected void initViews() {
        // Dereferences nameText, which initHeader assigns, and family without a null check.
        nameText.setText(family.realname);
    }
}
