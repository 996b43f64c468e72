/*
 * Tests the bridge calls for VivoUnionSDK, VivoUnionHelper, ads and signing. Static SDK state
 * records every call, the last pay info and the open ID; it is reset before each test because it
 * outlives the test. Login, pay, ad and exit results come back as scripts such as
 * OnVivoAccountLogin, onVivoPayCallBack and OnBuAd…, or as dialog outcomes.
 */
package com.prisarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.vivo.bean.OrderBean;
import com.vivo.mobilead.RewardVideoAd;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.vivo.util.VivoSignUtils;
import com.vivo.util.VivoUnionHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VivoTest extends AppHarness {
    @Before
    public void resetSdk() {
        VivoUnionSDK.calls.clear();
        VivoUnionSDK.lastPayInfo = null;
        VivoUnionHelper.openID = "";
    }

    @Test
    public void privacyAgreementStartsSdkAndAds() throws Exception {
        NativeJavaClass.doVivoArgeeprivacy();
        assertEquals(List.of("onPrivacyAgreed", "setDynamicShortcuts true"), VivoUnionSDK.calls);
        // Agreeing to privacy logs status 1 for the shortcut call under tag "TAG".
        assertEquals("setDynamicShortcuts status: 1", ShadowLog.getLogsForTag("TAG").get(0).msg);
        NativeJavaClass.playAD("{\"adId\":\"ad1\"}");
        assertEquals("OnBuAdPlayVerify('ad1')", await("OnBuAd"));
        idle();
        // A played ad first sends the verify script; the close script follows only after idle.
        assertEquals("OnBuAdPlayClose('ad1')", scripts().get(scripts().size() - 1));
    }

    @Test
    public void emptyAdIdFailsAndSkipIsReported() throws Exception {
        NativeJavaClass.doVivoArgeeprivacy();
        NativeJavaClass.playAD("{\"adId\":\"\"}");
        // An empty ad ID fails at once with an empty ID in the script.
        assertEquals("OnBuAdError('')", await("OnBuAd"));
        RewardVideoAd.setSkipNext(true);
        NativeJavaClass.playAD("{\"adId\":\"ad2\"}");
        // A skipped ad reports skip and never sends verify for that ID.
        assertEquals("OnBuAdPlaySkip('ad2')", await("OnBuAdPlaySkip"));
        assertFalse(scripts().contains("OnBuAdPlayVerify('ad2')"));
    }

    @Test
    public void loginThenPay() throws Exception {
        NativeJavaClass.loginVivo();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button of the login dialog sends no script at all.
        assertTrue(scripts().isEmpty());
        NativeJavaClass.loginVivo();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String login = await("OnVivoAccountLogin");
        String openId = activity.getSharedPreferences("vivo_unionsdk_standin", 0).getString("openId", null);
        // The first 68 characters hold the player name and the open ID saved in preferences, then
        // a trailing comma.
        assertEquals("OnVivoAccountLogin('vivo-player','" + openId + "',", login.substring(0, 68));
        NativeJavaClass.vivoPay("{\"body\":\"gems\",\"order\":\"o0\",\"url\":\"u\",\"price\":\"1\","
                + "\"signature\":\"s\",\"openId\":\"x\",\"payType\":1}");
        // The pay info uses the logged-in open ID, not "x" from the request JSON.
        assertEquals(openId, VivoUnionSDK.lastPayInfo.extUid);
        assertEquals("onVivoPayCallBack('-1')", await("onVivoPayCallBack"));
    }

    @Test
    public void payCarriesSignedOrderAndAnswersUnpaid() throws Exception {
        VivoUnionHelper.openID = "open-1";
        NativeJavaClass.vivoPay("{\"body\":\"gems\",\"order\":\"o1\",\"url\":\"https://n/cb\",\"price\":\"600\","
                + "\"signature\":\"s\",\"openId\":\"open-1\",\"payType\":1}");
        VivoPayInfo info = VivoUnionSDK.lastPayInfo;
        // Maps order to cpOrderNo, price to orderAmount, url to notifyUrl, body to productName and
        // openId to extUid.
        assertEquals("o1|600|https://n/cb|gems|open-1", info.cpOrderNo + "|" + info.orderAmount + "|" + info.notifyUrl
                + "|" + info.productName + "|" + info.extUid);
        assertEquals("2e5b789492b6b5228e7635e900fbbcbf", info.vivoSignature);
        assertEquals("onVivoPayCallBack('-1')", await("onVivoPayCallBack"));
        VivoUnionSDK.lastPayInfo = null;
        // A request missing price, url and the other fields does not reach the SDK.
        NativeJavaClass.vivoPay("{\"body\":\"gems\",\"order\":\"o2\"}");
        assertNull(VivoUnionSDK.lastPayInfo);
    }

    @Test
    public void exitDialog() {
        NativeJavaClass.exitGame();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        NativeJavaClass.exitGame();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherSdkCalls() {
        VivoUnionHelper.payNowV2(activity, new OrderBean("o3", "u", "1", "n", "d"), "sig", "open-1", 2);
        assertEquals("sig", VivoUnionSDK.lastPayInfo.vivoSignature);
        VivoUnionHelper.queryMissOrderResult("o3");
        VivoUnionHelper.reportRoleInfo(new VivoRoleInfo());
        VivoUnionHelper.registerMissOrderEventHandler(activity, orders -> { });
        VivoUnionHelper.reportOrderComplete(Collections.emptyList());
        VivoUnionHelper.reportOrderComplete("", true);
        VivoUnionHelper.reportOrderComplete("o3", false);
        // reportOrderComplete with an empty list or an empty order ID records nothing; only "o3"
        // is logged.
        assertEquals(List.of("payNowV2 o3 2", "queryMissOrderResult o3", "reportRoleInfo",
                "registerMissOrderEventHandler", "reportOrderComplete [o3] false"), VivoUnionSDK.calls);
    }

    @Test
    public void signRule() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", "");
        // The expected digest pins the rule for these three parameters, one of them empty, and key
        // "k"; changing how parameters are ordered, filtered or joined changes it.
        assertEquals("b78fd3acead1737015dc5df9236fe3ad", VivoSignUtils.getVivoSign(params, "k"));
    }
}
