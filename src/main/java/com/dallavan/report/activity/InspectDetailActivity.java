/*
 * Shows one inspection report passed in through the router. It fills a header with the inspection
 * name, member and department, footer fields with doctors and times, and a list of result items.
 * The page scrolls in a NestedScrollView. On API 23 and later, a scroll listener shows a fixed
 * layout once the scroll passes the header height. That height is measured in the posted
 * updateHeaderBackground and stored in headerHeight, which both methods share.
 */
package com.dallavan.report.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.adapter.CommonAdapter;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.report.R;
import com.dallavan.report.model.InspectContentVo;
import com.dallavan.report.model.InspectVo;

import java.util.List;

@Route(path = "/report/InspectDetailActivity")
public class InspectDetailActivity extends BaseActivity {
    @Autowired(name = "inspectVo")
    InspectVo inspectVo;
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    /**
     * Pixel height of the header's item layout, written after layout by updateHeaderBackground. It
     * stays 0 until then, so any scroll event before measurement meets scrollY >= 0 and shows the
     * fixed layout.
     */
    private int headerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_detail_inspect);
        initViews();
        // View 的滚动监听需要 API 23+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initScrollListener();
        }
    }
    /**
     * Uses View.setOnScrollChangeListener, which needs API 23. The fixed layout is visible exactly
     * when the scroll offset reaches the header height.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initScrollListener() {
        NestedScrollView scrollView = findViewById(R.id.srcollview);
        final LinearLayout fixedLayout = findViewById(R.id.fixed_layout);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // For example, with headerHeight 300, scrollY 299 hides the fixed layout and 300
                // or more shows it.
                if(scrollY>=headerHeight){
                    fixedLayout.setVisibility(View.VISIBLE);
                }else{
                    fixedLayout.setVisibility(View.GONE);
                }

            }
        });

    }

    private void initViews() {
        initToolbar(getResString(R.string.report_inspect_report));
        TextView itemNameTv = findViewById(R.id.item_name_tv);
        TextView docNameTv = findViewById(R.id.doc_name_tv);
        TextView deptNameTv = findViewById(R.id.dept_name_tv);
        ImageView bgIv = findViewById(R.id.bg_iv);
        itemNameTv.setText(inspectVo.inspectName);
        docNameTv.setText(familyVo.realname);
        deptNameTv.setText(inspectVo.departmentName);

        RelativeLayout layout = findViewById(R.id.item_layout);
        // Posted so item_layout has its measured height when the background is sized and
        // headerHeight is recorded.
        layout.post(()-> updateHeaderBackground(layout,bgIv));

        TextView sendCheckDocTv = findViewById(R.id.send_check_doc_tv);
        TextView sendCheckTimeTv = findViewById(R.id.send_check_time_tv);
        TextView reportDocTv = findViewById(R.id.report_doc_tv);
        TextView reportTimeTv = findViewById(R.id.report_time_tv);

        // Shows the ordering doctor and inspection time, then the reporter and report time, as
        // InspectVo provides them.
        sendCheckDocTv.setText(inspectVo.doctorName);
        sendCheckTimeTv.setText(inspectVo.inspectTime);
        reportDocTv.setText(inspectVo.reporter);
        reportTimeTv.setText(inspectVo.reportTime);
        initInspectList();
    }

    /**
     * 记录头部布局高度并按此设置背景图
     */
    private void updateHeaderBackground(RelativeLayout layout,ImageView bgIv) {
         // Stored here so the scroll listener can compare scrollY against the measured header
         // height.
         headerHeight = layout.getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        bgIv.setLayoutParams(params);
        bgIv.setImageResource(R.drawable.report_bg_top_green);
    }

    private void initInspectList() {
        // The same list instance serves as both the adapter data and the size check for the
        // last-row divider.
        List<InspectContentVo> list=inspectVo.inspectionItems;
        CommonAdapter<InspectContentVo> adapter=new CommonAdapter<InspectContentVo>(context,R.layout.report_item_inspect_detail,list) {
            @Override
            protected void convert(CommonViewHolder holder, InspectContentVo item, int position) {
                holder.setText(R.id.item_name_tv, item.itemName);
                holder.setText(R.id.reference_range_tv, item.refRange);
                TextView resultTv= holder.getView(R.id.result_tv);
                // The result text comes from the item's own getResult, which takes the context.
                resultTv.setText(item.getResult(context));
                // Hides the divider only on the final row, at position list.size() - 1.
                holder.setVisible(R.id.divider_view,position!= list.size() - 1);
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the outer NestedScrollView handles all scrolling, so its
        // single scrollY is the value the listener watches.
        recyclerView.setNestedScrollingEnabled(false);
    }


}
