/*
 * Copies four Intent extras into ToPayActivity's fields. "ToPayVo" and "Checkedfamily" are read as
 * parcelables, and "identificationNumbers" and "ToPayCardNum" as strings. Any missing extra leaves
 * its field null.
 */
package com.dallavan.pay.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.pay.model.ToPayVo;

public class ToPayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ToPayActivity substitute = (ToPayActivity)target;
    substitute.payVo = (ToPayVo)substitute.getIntent().getParcelableExtra("ToPayVo");
    substitute.family2 = (FamilyVo)substitute.getIntent().getParcelableExtra("Checkedfamily");
    substitute.identificationNo = substitute.getIntent().getStringExtra("identificationNumbers");
    substitute.cardNum = substitute.getIntent().getStringExtra("ToPayCardNum");
  }
}
