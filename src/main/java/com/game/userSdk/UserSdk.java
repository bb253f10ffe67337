/*
 * Entry point for login, payment and share requests from Lua, plus activity lifecycle hooks; of
 * those hooks, only onCreate does work, by initialising the Weixin API. request parses a JSON
 * string and routes it by "oper" and "channelId" to WeixinHelper or AlipayHelper. Results travel
 * back through the handle set with registerLuaFunc and held by UserLuaCallback. getInfo tells the
 * script which payment channel ids apply.
 */
package com.game.userSdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSdk
{
    /**
     * Channel id for Weixin login and share. Payment uses its own ids below, so Weixin is 3 when
     * logging in but 6 when paying.
     */
    public static final int CHANNEL_WEIXIN = 3;

    public static final int PAY_CHANNEL_WEIXIN = 6;
    public static final int PAY_CHANNEL_ALIPAY = 7;

    public static void attachBaseContext(Context base) {

    }

    public static void onCreate(Bundle savedInstanceState) {
        WeixinHelper.init(savedInstanceState);
    }

    public static void onStart() {

    }

    public static void onResume() {

    }

    public static void onPause() {

    }

    public static void onStop() {

    }

    public static void onDestroy() {

    }

    public static void onRestart() {

    }

    public static void onNewIntent(Intent intent) {

    }

    public static void onConfigurationChanged(Configuration newConfig) {

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public static void onBackPressed() {

    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {

    }

    /**
     * Returns a JSON string such as {"channel":…,"payChannel":7,"payChannel2":0}. It returns the
     * empty string only if a put fails.
     */
    public static String getInfo() {
        String info = "";
        try {
            JSONObject json = new JSONObject();
            json.put("channel", "taptap");
            json.put("payChannel", PAY_CHANNEL_ALIPAY);
            json.put("payChannel2", 0);
            info = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static void registerLuaFunc(int luaFunc) {
        UserLuaCallback.setLuaFunc(luaFunc);
    }

    /**
     * For example, {"oper":3,"channelId":7,"orderInfo":"…"} goes to AlipayHelper.pay, and
     * {"oper":1,"channelId":3} starts a Weixin login. An unknown oper or channel is ignored with
     * no reply. A missing key or malformed string only prints the JSONException.
     */
    public static void request(String json) {
        Log.d("UserSdk", "request:" + json);
        try {
            JSONObject root = new JSONObject(json);
            int oper = root.getInt("oper");
            int channelId;
            switch (oper) {
                case 1: // login
                    channelId = root.getInt("channelId");
                    if (channelId == CHANNEL_WEIXIN) {
                        WeixinHelper.login();
                    }
                    break;
                case 3: // pay
                    channelId = root.getInt("channelId");
                    switch (channelId) {
                        case PAY_CHANNEL_WEIXIN:
                            // The whole request object is passed on, and each helper reads its own
                            // fields from it.
                            WeixinHelper.pay(root);
                            break;
                        case PAY_CHANNEL_ALIPAY:
                            AlipayHelper.pay(root);
                            break;
                    }
                    break;
                case 4: // share
                    channelId = root.getInt("channelId");
                    if (channelId == CHANNEL_WEIXIN) {
                        WeixinHelper.share(root);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
