/*
 * Tests three screens opened by router path with title, url and the isRelateBusiness flag: the
 * plain web screen, the business web screen and the image viewer. The plain screen loads its url
 * as given and sends both the toolbar arrow and the back key through the WebView history,
 * finishing only when there is none. The business screen first fetches the user's card data, then
 * loads the url with identity fields and a sign computed over them, or shows an error when the
 * data is empty or the session has expired. The viewer loads an image served by the fake server or
 * toasts a failure.
 */
package com.dallavan.baselib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.R;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.activity.common.ImgActivity;
import com.dallavan.baselib.activity.common.RelateBusinessWebActivity;
import com.dallavan.baselib.activity.common.WebActivity;
import com.dallavan.baselib.utils.DeviceUtil;
import com.dallavan.baselib.utils.EncryptUtil;
import com.dallavan.test.AppTestBase;

import hospital.Account;
import hospital.HospitalServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.util.TreeMap;

public class WebTest extends AppTestBase {

    private <T extends Activity> T open(String path, String title, String url, boolean relate) {
        ARouter.getInstance().build(path).withString("title", title).withString("url", url)
                .withBoolean("isRelateBusiness", relate).navigation();
        return nextActivity();
    }

    /**
     * The navigation arrow is an ImageButton child of the toolbar, and every such child is
     * clicked.
     */
    private static void tapBackArrow(Activity a) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void theWebPageShowsItsTitleAndAddressAndGoesBackThroughItsHistory() {
        WebActivity web = open("/baselib/WebActivity", "健康资讯", server.url() + "/#/about/news", false);
        assertTrue(shows(web, "健康资讯"));
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webView));
        assertEquals(server.url() + "/#/about/news", page.getLastLoadedUrl());

        // With history, the arrow and the back key each step back once: two goBack calls, and the
        // screen stays open.
        page.setCanGoBack(true);
        tapBackArrow(web);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // Without history the arrow finishes the screen.
        page.setCanGoBack(false);
        tapBackArrow(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void theBusinessPageOpensWithTheUsersCardsInASignedQuery() {
        Account a = loginDemo();
        String device = DeviceUtil.getDeviceId(app); // kept when the main tabs register the device at login
        RelateBusinessWebActivity web = open("/baselib/RelativeBusWebActivity", "满意度调查", server.url() + "/#/questionnaire?", true);
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webView));
        waitFor(() -> page.getLastLoadedUrl() != null);
        // Uri treats everything after # as a fragment; replacing the hash route with a plain path
        // lets getQueryParameter read the fields.
        Uri url = Uri.parse(page.getLastLoadedUrl().replace("#/questionnaire?", "q?"));
        assertTrue(page.getLastLoadedUrl().startsWith(server.url() + "/#/questionnaire?"));
        // TreeMap keeps keys in alphabetical order, the order the sign is checked against.
        TreeMap<String, String> query = new TreeMap<>();
        for (String key : url.getQueryParameterNames()) {
            query.put(key, url.getQueryParameter(key));
        }
        assertEquals("1001", query.get("hospitalCode"));
        assertFalse(query.get("patientCode").isEmpty());
        assertEquals(a.idcard, query.get("patientIdentityCardNumber"));
        assertEquals(a.cardtype, query.get("patientIdentityCardType"));
        assertEquals(UserSession.getAccessToken(), query.get("accessToken"));
        assertEquals(UserSession.getSn(), query.get("sn"));
        assertEquals("1", query.get("utype"));
        assertEquals(device, query.get("device"));
        String sign = query.remove("sign");
        // The expected sign is EncryptUtil applied to all other values joined in key order, then
        // upper-cased.
        assertEquals(EncryptUtil.encrypt(String.join("", query.values())).toUpperCase(), sign);
        assertEquals(View.GONE, web.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void theBusinessPageSaysWhenTheUserHasNoCardsOrCannotBeRead() {
        Account a = new Account();
        a.mobile = "13900001111";
        a.idcard = "110101198001010011";
        server.accounts.put(a.mobile, a);
        // The token and sn are then swapped for the new account's session; its ID number is set,
        // but the screen reports empty card data.
        loginDemo(); // then as that user (as LoginActivity stores a login)
        HospitalServer.Session s = server.login(a);
        UserSession.setToken(s.token);
        UserSession.setSn(s.sn);
        RelateBusinessWebActivity web = open("/baselib/RelativeBusWebActivity", "满意度调查", server.url() + "/#/questionnaire?", true);
        waitFor(() -> shows(web, "用户就诊卡信息为空"));

        // Clearing server sessions invalidates the stored token, so the fetch fails with a
        // login-expired toast and a refresh prompt.
        server.sessions.clear();
        RelateBusinessWebActivity failed = open("/baselib/RelativeBusWebActivity", "满意度调查", server.url() + "/#/questionnaire?", true);
        waitFor(() -> shows(failed, "获取用户信息失败"));
        assertEquals("登录已失效，请重新登录", toast());
        assertTrue(shows(failed, "点击刷新"));
    }

    @Test
    public void theImageViewerLoadsTheImageOrSaysItFailed() {
        // A 4x4 PNG served by the fake server; the second request asks for an unserved path, which
        // must end in the failure toast.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.app.files.put("/files/a.png", png.toByteArray());
        ARouter.getInstance().build("/baselib/ImgActivity").withString("imageUrl", server.url() + "/files/a.png").navigation();
        ImgActivity img = nextActivity();
        waitFor(() -> ((ImageView) img.findViewById(R.id.zoom_iv)).getDrawable() != null);

        ARouter.getInstance().build("/baselib/ImgActivity").withString("imageUrl", server.url() + "/files/none.png").navigation();
        nextActivity();
        waitFor(() -> "图片加载失败".equals(toast()));
    }
}
