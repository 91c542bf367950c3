/*
 * Sets ReportHomeActivity.source from the "source" int extra of its launch Intent when ARouter
 * calls inject.
 */
package com.dallavan.report.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ReportHomeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ReportHomeActivity substitute = (ReportHomeActivity)target;
    // The field's existing value is the default, so an absent extra leaves it as it was.
    substitute.source = substitute.getIntent().getIntExtra("source", substitute.source);
  }
}
