/*
 * Fills the inspectVo and familyVo fields of an InspectDetailActivity from its launch Intent when
 * ARouter calls inject with that activity. Both are Parcelable extras cast to their model types.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class InspectDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    InspectDetailActivity substitute = (InspectDetailActivity)target;
    // A missing extra leaves the field null. A Parcelable of another class makes the cast throw
    // ClassCastException.
    substitute.inspectVo = (com.dallavan.report.model.InspectVo) substitute.getIntent().getParcelableExtra("inspectVo");
    substitute.familyVo = (com.dallavan.baselib.model.FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
  }
}
