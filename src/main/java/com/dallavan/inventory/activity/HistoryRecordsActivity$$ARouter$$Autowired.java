/*
 * Fills HistoryRecordsActivity's family field from the Parcelable intent extra with the key
 * "familyVo". inject must run after the activity has its intent and before family is read. If the
 * extra is missing, family is set to null.
 */
package com.dallavan.inventory.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.FamilyVo;

public class HistoryRecordsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HistoryRecordsActivity substitute = (HistoryRecordsActivity)target;
    substitute.family = (FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
  }
}
