/*
 * Shows one image full screen with zoom support: the ARouter route delivers an image URL, the
 * layout gets a transparent toolbar over a translucent status bar, and Glide loads the URL into
 * the zoomable view while a loading dialog shows until the load succeeds or fails. The order of
 * steps in onCreate matters because the load needs both the injected URL and the found view.
 */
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

@Route(path = "/baselib/ImgActivity")
public class ImgActivity extends BaseActivity {
    private ZoomImageView zoomImageView;

    /**
     * Filled by ARouter.inject from the route extra of the same name; it stays null until onCreate
     * injects it.
     */
    @Autowired
    public String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_img);

        // Must run before loadImage, which reads imageUrl.
        ARouter.getInstance().inject(this);
        initViews();
        loadImage();
    }

    private void loadImage() {
        showLoading("正在加载图片...");
        Glide.with(context)
                .load(imageUrl)
                .apply(new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        dismissLoadingDialog();
                        ToastUtil.show("图片加载失败");
                        // Returning false lets Glide go on with its normal failure handling on the
                        // target instead of treating the event as consumed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        dismissLoadingDialog();
                        return false;
                    }
                })
                .into(zoomImageView);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        StatusBarUtil.applyToolbar(this, toolbar);
        toolbar.setBackgroundColor(0x00000000);
        toolbar.setNavigationIcon(R.drawable.base_icon_close);
        StatusBarUtil.setTranslucent(this);
        StatusBarUtil.setToolbarPadding(this, toolbar);
        zoomImageView = (ZoomImageView) findViewById(R.id.zoom_iv);

        // The status bar is made translucent above, so a top margin of the status-bar height keeps
        // the image from being drawn under it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) zoomImageView.getLayoutParams();
        layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    }
}
