/*
 * Starts an Alipay payment from the order string in the request's "orderInfo" field and only logs
 * the result map, so nothing is reported back to Lua.
 */
package com.game.userSdk;

import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayHelper
{
    public static void pay(JSONObject json) {
        try {
            final String orderInfo = json.getString("orderInfo");

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(Cocos2dxHelper.getActivity());
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Log.d("SdkAlipay", result.toString());
                }
            };

            // payV2 blocks until the payment flow returns, so it runs on a new thread instead of
            // the caller's. A missing orderInfo prints the JSONException and starts no thread.
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
