/*
 * Fills ZyfyActivity's family field from the Parcelable intent extra with the key "familyVo".
 * inject must run after the activity has its intent and before family is read. If the extra is
 * missing, family is set to null.
 */
package com.dallavan.inventory.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.FamilyVo;

public class ZyfyActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ZyfyActivity substitute = (ZyfyActivity)target;
    substitute.family = (FamilyVo) substitute.getIntent().getParcelableExtra("familyVo");
  }
}
