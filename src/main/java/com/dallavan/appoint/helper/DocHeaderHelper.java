/*
 * Loads a doctor avatar with Glide from the photo base URL supplied by the app-level IAppService,
 * which it looks up through ARouter on each call.
 */
package com.dallavan.appoint.helper;

import android.content.Context;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dallavan.appoint.R;
import com.dallavan.baselib.arouter.IAppService;

/**
 * 医生头像：照片地址 + 医生编码，加载中/失败显示默认头像
 */
public class DocHeaderHelper {

    public static void loadHeader(Context context, String doctorCode, ImageView imageView) {
        String photoUrl = ARouter.getInstance().navigation(IAppService.class).getPhotoUrl();
        Glide.with(context)
                .load(photoUrl + doctorCode + ".jpg")
                .apply(new RequestOptions()
                        .placeholder(R.drawable.appoint_doc_header_default)
                        .error(R.drawable.appoint_doc_header_default))
                .into(imageView);
    }
}
