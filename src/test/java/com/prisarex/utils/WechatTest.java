/*
 * Tests WeChat pay through the script callback OnPayRes. A request WeChat will not take and a pay
 * JSON missing fields both report code -1 with a message. The pay entry activity passes WeChat's
 * answer on and then finishes.
 */
package com.prisarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sparrowkwx2dx.maijie.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WechatTest extends AppHarness {
    @Test
    public void payWithoutWechatFails() throws Exception {
        // Every pay field is present, so the failure comes from WeChat refusing the request, not
        // from parsing.
        NativeJavaClass.WechatPay("{\"partnerid\":\"p\",\"prepayid\":\"wx1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1700000000\",\"sign\":\"s\"}");
        assertEquals("OnPayRes('-1','WeChat could not take the pay request')", await("OnPayRes"));
    }

    @Test
    public void brokenPayJsonFails() throws Exception {
        // Only partnerid is given, so reading prepayid fails and that JSON error text becomes the
        // message.
        NativeJavaClass.WechatPay("{\"partnerid\":\"p\"}");
        assertTrue(await("OnPayRes").startsWith("OnPayRes('-1','No value for prepayid"));
    }

    @Test
    public void payEntryHandsWechatsAnswerOn() throws Exception {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // A fresh PayResp yields code 0 and message null, printed as '0' and 'null'.
        PayResp resp = new PayResp();
        entry.onResp(resp);
        assertEquals("OnPayRes('0','null')", await("OnPayRes"));
        assertTrue(entry.isFinishing());
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "user's cancel";
        entry.onResp(resp);
        // The apostrophe in errStr comes back escaped with a backslash, so the quoted script
        // string stays closed.
        assertEquals("OnPayRes('-2','user\\'s cancel')", await("OnPayRes('-2'"));
    }
}
