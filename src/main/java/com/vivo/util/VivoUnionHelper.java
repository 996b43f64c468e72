/*
 * Wraps the vivo union SDK for a Cocos2d-x game: it starts ads and shortcuts, builds and signs pay
 * orders, logs players in, and reports finished or missed orders. Pay and login results come back
 * through SDK callbacks. Those callbacks move onto the GL thread and call functions on
 * window.KaNativeBridge in JavaScript through Cocos2dxJavascriptJavaBridge. The login callback
 * keeps the player's openId in the shared static openID field. A pay order should be signed with
 * getSignature and then built by createPayInfo from the same OrderBean, since both read the same
 * six order fields.
 */
package com.vivo.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.ad.AdHelper;
import com.vivo.bean.OrderBean;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class VivoUnionHelper {

   private static final String TAG = "VivoUnionHelper";

   /**
    * Stays empty until the login callback stores the openId it receives, so read it only after
    * login has reported back.
    */
   public static String openID = "";

   public static void initSdk(Context context, boolean isDebug){
       // Ads are started first, then dynamic shortcuts are turned on through the app's activity
       // context; the shortcut result is only logged.
       AdHelper.getInstance().initAd();
       //动态快捷方式设置结果回调
       VivoUnionSDK.setDynamicShortcuts(AppActivity.getContext(), true, new DynamicShortcutsCallback() {
           @Override
           public void onDynamicShortcutsStatus(int status) {
               Log.d("TAG", "setDynamicShortcuts status: " + status);
           }
       });
   }

   public static void privacyAgreed(Context context)
   {
       Log.v("privacyAgreed","privacyAgreed");
       VivoUnionSDK.onPrivacyAgreed(context);
   }

   /**
    * Shared by payNowV2 and getPayCallBack. Only the status code reaches JavaScript; for status 0
    * the script run is window.KaNativeBridge.onVivoPayCallBack('0'). The call is posted to the GL
    * thread, where the Cocos2d-x JS engine runs.
    */
   private static VivoPayCallback mVivoPayCallback = new VivoPayCallback() {

       @Override
       public void onVivoPayResult(final int i, OrderResultInfo orderResultInfo) {
           // 在GL线程把支付结果通知给Cocos2dx
           ((AppActivity) AppActivity.getContext()).runOnGLThread(new Runnable() {
               @Override
               public void run() {
                   String url = String.format("window.KaNativeBridge.onVivoPayCallBack('%s')", i);
                   Cocos2dxJavascriptJavaBridge.evalString(url);
               }
           });
       }
   };

   public static VivoPayCallback getPayCallBack()
   {
   return mVivoPayCallback;
   }

    public static void queryMissOrderResult(String cpOrderNumber)
    {
        VivoUnionSDK.queryMissOrderResult(cpOrderNumber);
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo)
    {
        VivoUnionSDK.reportRoleInfo(roleInfo);
    }
    
    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler)
    {
        VivoUnionSDK.registerMissOrderEventHandler(context,handler);
    }

   public static void payNowV2(Activity activity,OrderBean buyInfo, String signature,String exUid,int tradeType)
   {
    // The result always arrives through the shared mVivoPayCallback; use payV2 to supply a
    // different callback.
    VivoUnionSDK.payNowV2(activity, createPayInfo(exUid,signature,buyInfo), mVivoPayCallback, tradeType);
   }

    public static VivoPayInfo createPayInfo(String exUid,String signature, OrderBean buyInfo) {
         // The six order fields set here must match the ones signed in getSignature, or the
         // signature passed in will not fit the order; exUid is set but is not part of the signed
         // fields.
         return new VivoPayInfo.Builder()
            .setAppId("YOUR_VIVO_APP_ID")
            .setCpOrderNo(buyInfo.getCpOrderNumber())
            .setNotifyUrl(buyInfo.getNotifyUrl())
            .setOrderAmount(buyInfo.getOrderAmount())
            .setProductDesc(buyInfo.getProductDesc())
            .setProductName(buyInfo.getProductName())
	        .setVivoSignature(signature).setExtUid(exUid).build();
    }

   public static String getSignature(OrderBean buyInfo)
   {
        // Keys use the SDK's parameter names; VivoSignUtils then signs the whole map with the app
        // key.
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "YOUR_VIVO_APP_ID");
        params.put("cpOrderNumber", buyInfo.getCpOrderNumber());
        params.put("notifyUrl", buyInfo.getNotifyUrl());
        params.put("orderAmount", buyInfo.getOrderAmount());
        params.put("productDesc", buyInfo.getProductDesc());
        params.put("productName", buyInfo.getProductName());
       return VivoSignUtils.getVivoSign(params, "YOUR_VIVO_APP_KEY");
   }

    public static void payV2(Activity activty, VivoPayInfo payInfo, VivoPayCallback callback)
    {
         VivoUnionSDK.payV2(activty, payInfo, callback);
     }
    
    public static void login(Activity activity)
    {
        // The account callback is registered before login starts, so the login result has a
        // receiver.
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
        @Override
        public void onVivoAccountLogin(final String userName, final String openId, final String authToken) {
            System.out.println(openId);
            Log.v("openId回调",openId);
            openID = openId;
            ((AppActivity) AppActivity.getContext()).runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Each value is escaped before it goes inside single quotes; a null value
                    // becomes the text null, because String.format prints null that way.
                    String url = String.format("window.KaNativeBridge.OnVivoAccountLogin('%s','%s','%s')",
                            escapeJs(userName), escapeJs(openId), escapeJs(authToken));
                    Cocos2dxJavascriptJavaBridge.evalString(url);
                }
            });
        }
        @Override
        public void onVivoAccountLogout(int i) {
        }
        @Override
        public void onVivoAccountLoginCancel() {
        }
        });
        VivoUnionSDK.login(activity);
    }

    // 转义后再放入单引号包裹的JS字符串
    private static String escapeJs(String value)
    {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again; for example O'Neil becomes O\'Neil.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
    
    public static void reportOrderComplete(List<String> cpOrderNumbers)
    {
        // Null or empty lists are dropped here; otherwise distinctInvoke defaults to true.
        if(cpOrderNumbers == null || cpOrderNumbers.isEmpty()){
            return;
        }
        reportOrderComplete(cpOrderNumbers,true);
    }
    
    public static void reportOrderComplete(String cpOrderNumber,boolean distinctInvoke)
    {
        // Null or empty order numbers are skipped; any other value is sent as a one-element list.
        if(TextUtils.isEmpty(cpOrderNumber)){
            return;
        }
        List<String> cpOrderNumbers = new ArrayList<String>();
        cpOrderNumbers.add(cpOrderNumber);
        reportOrderComplete(cpOrderNumbers,distinctInvoke);
    }
    
    public static void reportOrderComplete(List<String> cpOrderNumbers,boolean distinctInvoke)
    {
        // No null or empty check is done here, unlike the two overloads above.
        VivoUnionSDK.reportOrderComplete(cpOrderNumbers, distinctInvoke);
    }
    
    
}
