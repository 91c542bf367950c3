/*
 * Fills MsgDetailActivity's routed fields from the launching Intent's extras when inject is
 * called: "source" as an int and "msgVo" as a Parcelable.
 */
package com.dallavan.lysy.pub.activity.msg;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.dallavan.lysy.pub.model.MsgVo;

public class MsgDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    MsgDetailActivity substitute = (MsgDetailActivity)target;
    // The field's current value is the default, so a missing extra leaves source unchanged.
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    substitute.msgVo = (com.dallavan.lysy.pub.model.MsgVo) substitute.getIntent().getParcelableExtra("msgVo");
  }
}
