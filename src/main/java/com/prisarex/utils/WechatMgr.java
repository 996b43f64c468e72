/*
 * Starts a WeChat payment from the script's order JSON through one lazily created instance. The
 * request is filled from the JSON, the app is registered with the SDK and the request is sent. A
 * bad JSON or a refused send is reported at once with code "-1"; otherwise the result arrives
 * later through WXPayEntryActivity.
 */
package com.prisarex.utils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat pay through the WeChat OpenSDK. WeChat answers a sent request through the app's pay entry; a request that
 * cannot be built or sent is answered here with OnPayRes.
 */
public class WechatMgr {
    /**
     * Used for the request, for the SDK registration here, and for the API created in
     * WXPayEntryActivity.
     */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    static WechatMgr __INS__;

    public static WechatMgr getInstance() {
        if (__INS__ == null) {
            __INS__ = new WechatMgr();
        }
        return __INS__;
    }

    public String getWxAppid() {
        return APP_ID;
    }

    /**
     * Needs the keys partnerid, prepayid, package, noncestr, timestamp and sign. Any missing key
     * throws, reports "-1" with the JSON error text, and sends nothing.
     */
    public void Pay(String json) {
        PayReq req = new PayReq();
        try {
            JSONObject obj = new JSONObject(json);
            req.appId = APP_ID;
            req.partnerId = obj.getString("partnerid");
            req.prepayId = obj.getString("prepayid");
            req.packageValue = obj.getString("package");
            req.nonceStr = obj.getString("noncestr");
            req.timeStamp = obj.getString("timestamp");
            req.sign = obj.getString("sign");
        } catch (JSONException e) {
            NativeJavaClass.emitPayRes("-1", e.getMessage());
            return;
        }
        // A new API object is created and registered on every Pay call before sending.
        IWXAPI api = WXAPIFactory.createWXAPI(NativeJavaClass.getContext(), APP_ID, true);
        api.registerApp(APP_ID);
        // True only means WeChat took the request; the pay outcome comes through the entry
        // activity.
        if (!api.sendReq(req)) {
            NativeJavaClass.emitPayRes("-1", "WeChat could not take the pay request");
        }
    }
}
