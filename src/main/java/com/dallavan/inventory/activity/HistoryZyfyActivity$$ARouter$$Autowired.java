/*
 * Copies the intent extras "familyVo", "inHospitalRecordNumber" and "inHospitalRecordCode" into
 * the matching fields of a HistoryZyfyActivity.
 */
package com.dallavan.inventory.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.FamilyVo;

public class HistoryZyfyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HistoryZyfyActivity substitute = (HistoryZyfyActivity)target;
    // The extra keys must match the names the caller uses with withParcelable and withString.
    substitute.family = (FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
    substitute.inHospitalRecordNumber = substitute.getIntent().getStringExtra("inHospitalRecordNumber");
    substitute.inHospitalRecordCode = substitute.getIntent().getStringExtra("inHospitalRecordCode");
  }
}
