/*
 * Opens a business web page that needs the signed-in patient's details. Instead of loading the
 * given URL directly, it first asks the server for the current user. It then appends the hospital
 * code, joined card ids, identity card type and number, plus signed session parameters, as a query
 * string and loads the result in the inherited WebView. The shared params map is cleared on each
 * fetch, and a failed fetch shows a retry view that repeats the fetch with the remembered URL.
 */
package com.dallavan.baselib.activity.common;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.R;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.HisCardVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.PreferencesUtil;
import com.dallavan.baselib.util.SignUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadViewHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@Route(path = "/baselib/RelativeBusWebActivity")
public class RelateBusinessWebActivity extends WebActivity {
    private String relatedUrl;
    private NetworkTask requester;
    private TreeMap<String, String> params;

    /**
     * Called from WebActivity.initViews in place of a direct load when the intent flags a related
     * business, after progressBar and the WebView have been found.
     */
    @Override
    protected void loadRelatedUrl(String url) {
        loadViewHelper = new LoadViewHelper(findViewById(R.id.layout_loading));

        // Kept so a retry after a failed fetch can reuse the same URL.
        relatedUrl = url;
        if (params == null) {
            params = new TreeMap<>();
        }
        fetchUserInfo(url);
    }

    private void fetchUserInfo(final String url) {
        // Clearing keeps values from an earlier attempt, such as an old sign and timestamp, out of
        // a retry.
        params.clear();
        progressBar.setVisibility(View.VISIBLE);
        if(requester == null) {
            requester = new NetworkTask();
        }
        requester.setUrl("/api/auth/ainfo/contact/currentuser")
                .onSuccess((code, data, msg) -> onUserInfoLoaded(url, code, data, msg))
                .onFail((code, message) -> onUserInfoError(code, message))
                .onFinish(() -> hideProgress())
                .execute();
    }

    private void onUserInfoLoaded(String url, String code, String data, String msg) {
        FamilyVo familyVo = JSON.parseObject(data, FamilyVo.class);
        if (familyVo != null && familyVo.isLoginUser()) {
            params.put("hospitalCode", AppConfig.getInstance().getHospitalCode());
            params.put("patientCode", joinCardIds(familyVo.listHisBusCard));
            params.put("patientIdentityCardType", UserSession.getLoginUser().cardtype);
            params.put("patientIdentityCardNumber", UserSession.getLoginUser().idcard);
            // An empty string here comes from joinCardIds when the user has no cards, so no page
            // is loaded.
            if ("".equals(params.get("patientCode"))) {
                loadViewHelper.showEmpty("用户就诊卡信息为空");
            } else {
                loadWebPage(buildQueryString(params, url));
                loadViewHelper.showContent();
            }
        } else {
            loadViewHelper.showEmpty("无当前用户信息", 0);
        }
    }

    private void onUserInfoError(int code, String error) {
        ToastUtil.show(error);
        loadViewHelper.showError("获取用户信息失败", "点击刷新", view -> onRetryClick(view));
    }

    private void onRetryClick(View view) {
        loadViewHelper.showLoading();
        fetchUserInfo(relatedUrl);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Joins the card ids with commas and drops the trailing comma: for ids A1 and B2 the builder
     * holds A1,B2, and deleting the last character gives A1,B2. A null or empty list gives an
     * empty string.
     */
    private String joinCardIds(List<HisCardVo> list) {
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (HisCardVo v : list) {
                sb.append(v.patientBusCardId);
                sb.append(",");
            }
            sb.deleteCharAt(sb.toString().length() - 1);
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Appends key=value& for each signed entry straight after baseUrl, adding no separator of its
     * own, so the URL must already end in one such as ?. The final & is then removed; signing
     * always adds entries, so the deletion never cuts into baseUrl.
     */
    private String buildQueryString(TreeMap<String, String> data, String baseUrl) {
        Iterator<Map.Entry<String, String>> iterator = signParams(data).entrySet().iterator();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(baseUrl);
        while (iterator.hasNext()) {
            Map.Entry mapEntry = iterator.next();
            stringBuilder.append(mapEntry.getKey().toString());
            stringBuilder.append("=");
            stringBuilder.append(mapEntry.getValue().toString());
            stringBuilder.append("&");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    // Adds the common parameters and a sign over all values, then URL-encodes the credential fields
    private TreeMap<String, String> signParams(TreeMap<String, String> data) {
        String timestamp = System.currentTimeMillis() + "";
        String utype = "1";
        String device = PreferencesUtil.getInstance().getString("device_id");
        String accessToken = UserSession.getAccessToken();
        String sn = UserSession.getSn();

        if (data == null) {
            data = new TreeMap<>();
        }
        data.put("timestamp", timestamp);
        data.put("utype", utype);
        data.put("device", device);
        data.put("accessToken", accessToken);
        data.put("sn", sn);
        StringBuilder sb = new StringBuilder();
        if (data.containsKey("sign")) {
            data.remove("sign");
        }
        // TreeMap iterates keys in sorted order, so the signed string is the values joined in key
        // order, starting with accessToken and device, with sign itself excluded by the removal
        // above.
        Iterator<String> it = data.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            sb.append(data.get(key));
        }
        String sign = SignUtil.sign(sb.toString());
        data.put("sign", sign);

        // Encoding comes after signing, so the sign covers the raw values while the query carries
        // the encoded ones; timestamp, hospitalCode and the patient fields go into the URL
        // unencoded.
        try {
            utype = URLEncoder.encode(utype, "utf-8");
            device = URLEncoder.encode(device, "utf-8");
            accessToken = URLEncoder.encode(accessToken, "utf-8");
            sn = URLEncoder.encode(sn, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        data.put("utype", utype);
        data.put("device", device);
        data.put("accessToken", accessToken);
        data.put("sn", sn);
        return data;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requester is only created by fetchUserInfo, so it is null here when the activity was
        // opened without isRelateBusiness.
        NetworkTaskUtil.cancel(requester);
    }
}
