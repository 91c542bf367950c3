/*
 * Shows one check report passed in through the router. A header shows the check name, the family
 * member's name and the department. A list shows the report content items, and a footer shows the
 * ordering doctor, check time, reporter and report time. The item adapter is wrapped in a
 * header/footer adapter, so header and footer scroll with the items. checkVo and familyVo are read
 * as soon as onCreate builds the views, so the caller must supply both under these key names.
 */
package com.dallavan.report.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.wrapper.HeaderFooterAdapter;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.report.R;
import com.dallavan.report.model.CheckContentVo;
import com.dallavan.report.model.CheckVo;

@Route(path = "/report/CheckDetailActivity")
public class CheckDetailActivity extends BaseActivity {
    @Autowired(name = "checkVo")
    CheckVo checkVo;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_detail_check);
        initViews();
    }

    private void initViews() {
        initToolbar(getResString(R.string.report_check_report));
        initList();
    }

    private void initList() {
        // reportContents is used directly as the adapter's data. A null item name or content is
        // shown as empty text.
        CommonAdapter<CheckContentVo> adapter = new CommonAdapter<CheckContentVo>(context, R.layout.report_item_check_detail, checkVo.reportContents) {
            @Override
            protected void convert(CommonViewHolder holder, CheckContentVo item, int position) {
                holder.setText(R.id.item_name_tv, item.itemName == null ? "" : item.itemName);
                holder.setText(R.id.item_content_tv, item.itemContent == null ? "" : item.itemContent);
            }
        };
        HeaderFooterAdapter<CommonAdapter> headerFooterAdapter = new HeaderFooterAdapter<>(adapter);
        headerFooterAdapter.addHeaderView(createHeaderView());
        headerFooterAdapter.addFooterView(createFooterView());
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(headerFooterAdapter);
    }

    /**
     * 创建头部view
     *
     * @return View
     */
    private View createHeaderView() {
        // Inflating with a null parent drops the layout params from the XML root. The explicit
        // match-parent width and wrap-content height make the header span the RecyclerView.
        View headerView = LayoutInflater.from(context).inflate(R.layout.report_header_layout, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(layoutParams);
        TextView itemNameTv = headerView.findViewById(R.id.item_name_tv);
        TextView docNameTv = headerView.findViewById(R.id.doc_name_tv);
        TextView deptNameTv = headerView.findViewById(R.id.dept_name_tv);
        ImageView bgIv = headerView.findViewById(R.id.bg_iv);
        ImageView iconIv = headerView.findViewById(R.id.icon_iv);
        itemNameTv.setText(checkVo.checkName);
        docNameTv.setText(familyVo.realname);
        deptNameTv.setText(checkVo.departmentName);
        iconIv.setImageResource(R.drawable.report_icon_check_small);
        RelativeLayout layout = headerView.findViewById(R.id.item_layout);
        // Posted so it runs after layout, when item_layout has a measured height. Called directly
        // here, getHeight would still return 0.
        layout.post(() -> updateHeaderBackground(bgIv, layout));
        return headerView;
    }

    /**
     * 按头部布局高度设置背景图
     */
    private static void updateHeaderBackground(ImageView bgIv, RelativeLayout layout) {
        // Sizes the background image to the measured height of the header's item layout, so it
        // covers exactly the header area however tall the text makes it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layout.getHeight());
        bgIv.setLayoutParams(params);
        bgIv.setImageResource(R.drawable.report_bg_top_green);
    }

    private View createFooterView() {
        View footerView = LayoutInflater.from(context).inflate(R.layout.report_foot_layout, null);
        // The footer is inflated without a parent like the header. It gets full width and a fixed
        // height taken from the dp_60 dimension.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.getDimen(R.dimen.dp_60));
        footerView.setLayoutParams(layoutParams);
        TextView sendCheckDocTv = footerView.findViewById(R.id.send_check_doc_tv);
        TextView sendCheckTimeTv = footerView.findViewById(R.id.send_check_time_tv);
        TextView reportDocTv = footerView.findViewById(R.id.report_doc_tv);
        TextView reportTimeTv = footerView.findViewById(R.id.report_time_tv);
        // Shows the ordering doctor and check time, then the reporter and report time, as given by
        // CheckVo without reformatting.
        sendCheckDocTv.setText(checkVo.doctorName);
        sendCheckTimeTv.setText(checkVo.checkTime);
        reportDocTv.setText(checkVo.reporter);
        reportTimeTv.setText(checkVo.reportTime);
        return footerView;
    }


}
