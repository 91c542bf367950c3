/*
 * Fills the checkVo and familyVo fields of a CheckDetailActivity from its launch Intent when
 * ARouter calls inject with that activity. Both are read as Parcelable extras and cast to their
 * model types.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CheckDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a CheckDetailActivity; any other object makes this cast throw.
    CheckDetailActivity substitute = (CheckDetailActivity)target;
    // A missing extra leaves the field null. A Parcelable of another type makes the cast throw
    // ClassCastException.
    substitute.checkVo = (com.dallavan.report.model.CheckVo) substitute.getIntent().getParcelableExtra("checkVo");
    substitute.familyVo = (com.dallavan.baselib.model.FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
  }
}
