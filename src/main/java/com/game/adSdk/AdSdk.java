/*
 * Drives one rewarded video ad through the Google Mobile Ads SDK for a Lua game script, and keeps
 * all of its state in static fields. onCreate must run first: it creates the ad object that every
 * other method dereferences, and it starts the first load. A Lua handle registered through
 * registerLuaFunc receives JSON events on the GL thread. It gets {"event":1} when an ad finishes
 * loading and {"event":2} when the user earns the reward. Closing an ad triggers the next load, so
 * one is normally kept ready.
 */
package com.game.adSdk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSdk
{
    private static RewardedVideoAd rewardAd;
    /**
     * Cached readiness flag, refreshed on load, on close and in showAd, so isLoaded can answer
     * from any thread without touching the ad object.
     */
    private static boolean adLoaded;
    /**
     * Lua function handle, where 0 means none is registered; sendToLua drops events while it is 0.
     */
    public static int mFunc;
    private static RewardedVideoAdListener rewardListener = new RewardedVideoAdListener(){
        @Override
        public void onRewardedVideoAdLoaded() {
            Log.d("AdSdk", "onRewardedVideoAdLoaded");
            adLoaded = rewardAd.isLoaded();
            sendEvent(1);
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Log.d("AdSdk", "onRewardedVideoAdOpened");
        }

        @Override
        public void onRewardedVideoStarted() {
            Log.d("AdSdk", "onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Log.d("AdSdk", "onRewardedVideoAdClosed");
            adLoaded = rewardAd.isLoaded();
            // Loading again right after a close prepares the next ad. A failed load is only
            // logged, so the next attempt comes from showAd or a later close.
            loadAd();
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            Log.d("AdSdk", "onRewarded:" + rewardItem.toString());
            sendEvent(2);
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            Log.d("AdSdk", "onRewardedVideoAdLeftApplication");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            Log.d("AdSdk", "onRewardedVideoAdFailedToLoad:" + errorCode);
        }

        @Override
        public void onRewardedVideoCompleted() {
            Log.d("AdSdk", "onRewardedVideoCompleted");
        }
    };

    public static void onCreate(Bundle savedInstanceState) {
        // TODO: Set AdMob ID
        MobileAds.initialize(Cocos2dxHelper.getActivity(), "");

        rewardAd = MobileAds.getRewardedVideoAdInstance(Cocos2dxHelper.getActivity());
        rewardAd.setRewardedVideoAdListener(rewardListener);

        adLoaded = rewardAd.isLoaded();

        loadAd();
    }

    public static void onStart() {

    }

    /**
     * The lifecycle hooks forward to the ad object and need onCreate to have set rewardAd first.
     */
    public static void onResume() {
        rewardAd.resume(Cocos2dxHelper.getActivity());
    }

    public static void onPause() {
        rewardAd.pause(Cocos2dxHelper.getActivity());
    }

    public static void onStop() {

    }

    public static void onDestroy() {
        rewardAd.destroy(Cocos2dxHelper.getActivity());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {

    }

    public static void registerLuaFunc(int luaFunc) {
        // The previous handle is released before it is replaced, so the Lua side can free the old
        // function; passing 0 clears the registration.
        if (mFunc != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mFunc);
        }
        mFunc = luaFunc;
    }

    public static void loadAd() {
        // The request is posted to the UI thread, so loadAd can be called from the GL thread or
        // from a listener callback.
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // TODO: Set AdMob ID
                AdRequest request = new AdRequest.Builder().build();
                rewardAd.loadAd("", request);
            }
        });
    }

    public static boolean isLoaded() {
        return adLoaded;
    }

    public static void showAd() {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is read again here rather than taken from the cache. When no ad is
                // ready, it starts a load and sends nothing to Lua, so the script must wait for
                // event 1 and call again.
                adLoaded = rewardAd.isLoaded();
                if (adLoaded) {
                    rewardAd.show();
                }
                else {
                    loadAd();
                }
            }
        });
    }

    private static void sendEvent(int event) {
        JSONObject root = new JSONObject();
        try {
            root.put("event", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If put fails, the stack trace is printed and an empty object is still sent.
        sendToLua(root);
    }

    private static void sendToLua(final JSONObject root) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The handle is checked when the runnable runs on the GL thread. An event queued
                // before registration is dropped, and one queued after re-registration goes to the
                // new function.
                if (mFunc != 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mFunc, root.toString());
                }
            }
        });
    }
}
