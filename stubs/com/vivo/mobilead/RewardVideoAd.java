/*
 * Stand-in for the vivo ad network's rewarded video. Nothing is fetched or shown: once the network is initialised,
 * an ad with an id loads and plays through (reward verified, then closed); an empty id, or a network never
 * initialised, fails. A test's own call to setSkipNext makes the next ad close without its reward.
 */
package com.vivo.mobilead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class RewardVideoAd {
    public interface Listener {
        void onAdReady();

        void onAdFailed(String message);

        void onRewardVerify();

        void onAdClose();
    }

    private static String mediaId = null;
    private static boolean skipNext = false;
    private final Activity activity;
    private final String adId;
    private final Listener listener;

    public static void init(Context context, String id) {
        mediaId = id;
    }

    public static void setSkipNext(boolean skip) {
        skipNext = skip;
    }

    public RewardVideoAd(Activity activity, String adId, Listener listener) {
        this.activity = activity;
        this.adId = adId;
        this.listener = listener;
    }

    public void loadAd() {
        activity.runOnUiThread(() -> {
            if (mediaId == null || TextUtils.isEmpty(adId)) {
                listener.onAdFailed(mediaId == null ? "ad network not initialised" : "empty ad id");
            } else {
                listener.onAdReady();
            }
        });
    }

    public void showAd() {
        activity.runOnUiThread(() -> {
            if (!skipNext) {
                listener.onRewardVerify();
            }
            skipNext = false;
            listener.onAdClose();
        });
    }
}
