/*
 * Fills ImgActivity's imageUrl field from the Intent extra named "imageUrl" when ARouter injects
 * the target. The target must be an ImgActivity, or the cast throws.
 */
package com.dallavan.baselib.activity.common;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ImgActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    com.dallavan.baselib.activity.common.ImgActivity substitute = (com.dallavan.baselib.activity.common.ImgActivity)target;
    substitute.imageUrl = substitute.getIntent().getStringExtra("imageUrl");
  }
}
