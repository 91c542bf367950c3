package com.dallavan.baselib.activity.common;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.R;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.ZoomImageView;
import com.bumptech.glide.c_2;
import com.bumptech.glide.d.a.h;
import com.bumptech.glide.d.d;
import com.bumptech.glide.d.e;
import com.bumptech.glide.load.b.o;

@Route(path = "/baselib/ImgActivity")
public class ImgActivity extends BaseActivity {
    private ZoomImageView zoomImageView;

    @Autowired
    public String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_img);

        ARouter.getInstance().inject(this);
        initViews();
        onDialogCancel();
    }

    private void onDialogCancel() {
        showLoading("正在加载图片...");
        c_2.b(context)
                .a(imageUrl)
                .a(new e().b(false).b(com.bumptech.glide.load.b.h.b))
                .a(new d<Drawable>() {
                    @Override
                    public boolean a(@Nullable o e, Object model, h<Drawable> target, boolean isFirstResource) {
                        dismissLoadingDialog();
                        ToastUtil.showError("图片加载失败");
                        return false;
                    }

                    @Override
                    public boolean a(Drawable resource, Object model, h<Drawable> target, com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource) {
                        dismissLoadingDialog();
                        return false;
                    }
                })
                .a(zoomImageView);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarUtil.applyToolbar(this, toolbar);
        toolbar.setBackgroundColor(0x00000000);
        toolbar.setNavigationIcon(R.drawable.base_icon_close);
        StatusBarUtil.setTranslucent(this);
        StatusBarUtil.setToolbarPadding(this, toolbar);
        zoomImageView = (ZoomImageView) findViewById(R.id.zoom_iv);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) zoomImageView.getLayoutParams();
        layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }
}
