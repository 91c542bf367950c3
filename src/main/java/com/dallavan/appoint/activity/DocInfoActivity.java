/*
 * A full-text page: the route extras "title" and "content" are injected into the two fields and
 * shown as the toolbar title and the text of content_tv.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.baselib.activity.base.BaseActivity;

/**
 * 医生擅长 / 简介全文
 */
@Route(path = "/appoint/DocInfoActivity")
public class DocInfoActivity extends BaseActivity {
    @Autowired(name = "title")
    String title;
    @Autowired(name = "content")
    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before content_tv is looked up, because findViewById finds nothing
        // without it and setText would then throw.
        setContentView(R.layout.appoint_activity_doc_info);
        initToolbar(title);
        ((TextView) findViewById(R.id.content_tv)).setText(content);
    }
}
