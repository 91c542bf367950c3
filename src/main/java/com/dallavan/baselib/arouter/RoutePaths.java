package com.dallavan.baselib.arouter;

import java.util.Arrays;
import java.util.List;

public class RoutePaths {
    public static final List<String> paths = Arrays.asList(new String[]{
            "/pay/PayHomeActivity",
            "/prepay/PrepayHomeActivity",
            "/inventory/InventoryHomeActivity",
            "/report/ReportHomeActivity",
            "/appoint/AppointNoticeActivity",
            "/intelligent/IntelligentPatientInfoActivity",
            "/sign/SignHomeActivity",
            "/queue/QueueHomeActivity",
            "/mzfy/MzfyHomeActivity",
            "/family/MyFamilyListActivity",
            "/appoint/AppointRecordActivity",
            "/family/CertificateActivity",
    });
}
