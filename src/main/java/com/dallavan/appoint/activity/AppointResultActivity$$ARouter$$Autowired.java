/*
 * Copies the extras of the Intent that opened an AppointResultActivity into its package-visible
 * fields, reading each key named in that activity's @Autowired annotations.
 */
package com.dallavan.appoint.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AppointResultActivity$$ARouter$$Autowired implements ISyringe {

    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        AppointResultActivity substitute = (AppointResultActivity)target;
        // Boolean extras fall back to the field's current value when the key is absent, whereas
        // each string field becomes null; the message field reads the key msg.
        substitute.appointSucceed = substitute.getIntent().getBooleanExtra("appointSucceed", substitute.appointSucceed);
        substitute.errorMsg = substitute.getIntent().getStringExtra("errorMsg");
        substitute.hasCertificated = substitute.getIntent().getBooleanExtra("hasCertificated", substitute.hasCertificated);
        substitute.message = substitute.getIntent().getStringExtra("msg");
    }
}
