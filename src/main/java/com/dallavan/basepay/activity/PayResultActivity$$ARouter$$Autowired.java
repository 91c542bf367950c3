/*
 * Fills PayResultActivity.payedResult from the launching Intent's "payedResult" boolean extra.
 * When the extra is absent, the field keeps its current value, which is false if nothing has set
 * it.
 */
package com.dallavan.basepay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PayResultActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    com.dallavan.basepay.activity.PayResultActivity substitute = (com.dallavan.basepay.activity.PayResultActivity)target;
    substitute.payedResult = substitute.getIntent().getBooleanExtra("payedResult", substitute.payedResult);
  }
}
