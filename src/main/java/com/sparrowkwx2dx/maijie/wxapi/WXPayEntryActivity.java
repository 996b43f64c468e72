/*
 * Receives WeChat's answer to a sent pay request and hands pay results to the script as OnPayRes.
 * The activity then closes.
 */
package com.sparrowkwx2dx.maijie.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prisarex.utils.NativeJavaClass;
import com.prisarex.utils.WechatMgr;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat's pay entry: WeChat starts it with its answer to a sent PayReq, which goes on to the script as OnPayRes. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same app id as WechatMgr, so WeChat matches this entry to the request sent
        // there.
        api = WXAPIFactory.createWXAPI(this, WechatMgr.APP_ID);
        // handleIntent passes WeChat's data to onReq or onResp on this object.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is already running, the new intent replaces the old one so that
        // getIntent stays current.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests started by WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode is passed as text, e.g. 0 becomes "0"; non-pay responses are dropped.
            NativeJavaClass.emitPayRes(String.valueOf(resp.errCode), resp.errStr);
        }
        // Finishes for every response, so the activity never stays on screen.
        finish();
    }
}
