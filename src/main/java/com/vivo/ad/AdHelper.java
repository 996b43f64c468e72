/*
 * Shows vivo rewarded video ads for the script through one lazily created instance. initAdParams
 * stores the ad id, and loadAd builds an ad whose listener shows it when ready. Each event is
 * reported under the id the load used: error, verify, then close if the reward was verified or
 * skip if it was not.
 */
package com.vivo.ad;

import android.app.Activity;
import android.util.Log;

import com.prisarex.utils.NativeJavaClass;
import com.vivo.mobilead.RewardVideoAd;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the rewarded video the script asks for and reports its events under the ad id.
 */
public class AdHelper {
    private static final String MEDIA_ID = "YOUR_VIVO_MEDIA_ID";
    private static AdHelper __INS__;
    /**
     * Set only by initAdParams and read when a load starts.
     */
    private String adId = "";
    /**
     * Reset at each load so an earlier ad's reward cannot mark a later one as verified.
     */
    private boolean verified = false;
    private RewardVideoAd ad = null;

    public static AdHelper getInstance() {
        if (__INS__ == null) {
            __INS__ = new AdHelper();
        }
        return __INS__;
    }

    public void initAd() {
        RewardVideoAd.init(NativeJavaClass.getApplicationContext(), MEDIA_ID);
    }

    /**
     * Takes the ad id from the script's JSON; a JSON without one leaves the id empty, which fails the load.
     */
    public void initAdParams(String json) {
        try {
            // optString returns "" when the key is absent.
            adId = new JSONObject(json).optString("adId");
        } catch (JSONException e) {
            Log.w("AdHelper", e.getMessage());
            adId = "";
        }
    }

    public void loadAd() {
        // Captured so callbacks report the id this load used, even if initAdParams changes adId
        // while the ad is playing.
        final String id = adId;
        verified = false;
        // The current context must be an Activity, or the cast throws.
        ad = new RewardVideoAd((Activity) NativeJavaClass.getContext(), id, new RewardVideoAd.Listener() {
            @Override
            public void onAdReady() {
                // Shown as soon as it has loaded; there is no separate show step.
                ad.showAd();
            }

            @Override
            public void onAdFailed(String message) {
                Log.w("AdHelper", message);
                NativeJavaClass.emitADError(id);
            }

            @Override
            public void onRewardVerify() {
                verified = true;
                NativeJavaClass.emitADVerify(id);
            }

            @Override
            public void onAdClose() {
                // Closing after a verified reward reports close; closing before it reports skip.
                if (verified) {
                    NativeJavaClass.emitADClose(id);
                } else {
                    NativeJavaClass.emitADSkip(id);
                }
            }
        });
        ad.loadAd();
    }
}
