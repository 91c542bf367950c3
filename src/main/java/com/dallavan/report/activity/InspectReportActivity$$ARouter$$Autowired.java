/*
 * Copies the "source" int extra and the "familyVo" Parcelable extra of the launch Intent into the
 * InspectReportActivity passed to inject.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class InspectReportActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    InspectReportActivity substitute = (InspectReportActivity)target;
    // Without a "source" extra, the field's own current value is passed back as the default, so it
    // stays unchanged.
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
    substitute.familyVo = (com.dallavan.baselib.model.FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
  }
}
