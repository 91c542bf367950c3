/*
 * Lists the route paths marked as needing a signed-in user.
 */
package com.dallavan.baselib.arouter;

import java.util.Arrays;
import java.util.List;

public class RoutePaths {
    /**
     * Arrays.asList returns a fixed-size list, so adding or removing paths at runtime throws
     * UnsupportedOperationException.
     */
    public static final List<String> NEED_LOGIN_PATHS = Arrays.asList(new String[]{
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
