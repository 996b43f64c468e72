package com.prisarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WechatTest extends AppHarness {
    @Test
    public void payWithoutWechatFails() throws Exception {
        NativeJavaClass.WechatPay("{\"partnerid\":\"p\",\"prepayid\":\"wx1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1700000000\",\"sign\":\"s\"}");
        assertEquals("OnPayRes('-1','WeChat could not take the pay request')", await("OnPayRes"));
    }

    @Test
    public void brokenPayJsonFails() throws Exception {
        NativeJavaClass.WechatPay("{\"partnerid\":\"p\"}");
        assertTrue(await("OnPayRes").startsWith("OnPayRes('-1','No value for prepayid"));
    }

    @Test
    public void appId() {
        assertEquals(WechatMgr.APP_ID, NativeJavaClass.getWxAppid());
    }
}
