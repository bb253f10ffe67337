/*
 * Wraps the Weixin open SDK for login, sharing and payment. init, called from UserSdk.onCreate,
 * creates the shared api object; until then isWeixinReady reports false and every request is
 * skipped. login, share and pay each post their work to the UI thread and send a request through
 * the api. Answers arrive through handleResponse, which decodes an Intent handed to it. Login
 * outcomes and share completions become JSON messages for Lua via UserLuaCallback, while payment
 * answers are not forwarded.
 */
package com.game.userSdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.meowbaby.wow2.official.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class WeixinHelper
{
    /**
     * Null until init runs; isWeixinReady checks it before any request is built.
     */
    static IWXAPI api;

    static void onAuthFailed() {
        sendAuthFailed();
    }

    public static void init(Bundle savedInstanceState) {
        // TODO: Set WX APP ID
        api = WXAPIFactory.createWXAPI(Cocos2dxHelper.getActivity(), "");
        api.registerApp("");
    }

    public static void login() {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isWeixinReady()) {
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "";
                    api.sendReq(req);
                }
                else {
                    // Lua gets a status 1 login message immediately, since no request was sent.
                    onAuthFailed();
                }
            }
        });
    }

    public static void share(final JSONObject json) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // shareType and scene are read before the readiness check, so a request
                    // missing either one throws and is only logged.
                    final int shareType = json.getInt("shareType");
                    final int scene = json.getInt("scene");
                    final int wxScene;
                    // Scene mapping: 2 posts to the timeline, 3 saves to favorites, and any other
                    // value, such as 1, sends to a chat session.
                    switch (scene) {
                        case 2: // timeline
                            wxScene = SendMessageToWX.Req.WXSceneTimeline;
                            break;
                        case 3: // favorite
                            wxScene = SendMessageToWX.Req.WXSceneFavorite;
                            break;
                        default :
                            wxScene = SendMessageToWX.Req.WXSceneSession;
                            break;
                    }
                    if (isWeixinReady()) {
                        switch (shareType) {
                            case 1: { // url
                                final String url = json.getString("url");
                                final String title = json.getString("title");
                                final String desc = json.getString("desc");
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = url;
                                WXMediaMessage message = new WXMediaMessage(webpage);
                                message.title = title;
                                message.description = desc;
                                // The thumbnail is the app icon scaled to 150x150 and
                                // JPEG-encoded. The full-size bitmap is recycled once scaled, and
                                // compressThumb recycles the scaled one.
                                Bitmap img = BitmapFactory.decodeResource(Cocos2dxHelper.getActivity().getResources(),
                                        R.drawable.icon);
                                Bitmap thumbBitmap = Bitmap.createScaledBitmap(img,
                                        150, 150, true);
                                img.recycle();
                                message.thumbData = compressThumb(thumbBitmap, true);
                                Log.d("SdkWeixin", "thumbData=" + message.thumbData.length);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = makeTransaction("webpage");
                                req.message = message;
                                req.scene = wxScene;
                                api.sendReq(req);
                                break;
                            }
                            case 2: { // img
                                final String filePath = json.getString("filePath");
                                // An image share loads the picture from a local file path and
                                // attaches no thumbnail.
                                Bitmap img = BitmapFactory.decodeFile(filePath);
                                WXImageObject image = new WXImageObject(img);
                                WXMediaMessage message = new WXMediaMessage();
                                message.mediaObject = image;

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = makeTransaction("img");
                                req.message = message;
                                req.scene = wxScene;
                                api.sendReq(req);
                                break;
                            }
                            // Other share types send nothing and get no reply to Lua.
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void pay(final JSONObject json) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When Weixin is not ready, the payment is dropped with no message to Lua.
                if (isWeixinReady()) {
                    try {
                        // All four fields must be present; if one is missing, nothing is sent and
                        // only the stack trace is printed.
                        String prepayId = json.getString("prepayid");
                        String nonceStr = json.getString("noncestr");
                        String timeStamp = json.getString("timestamp");
                        String sign = json.getString("sign");

                        PayReq req = new PayReq();
                        req.appId = "";
                        req.partnerId = "";
                        req.prepayId = prepayId;
                        req.packageValue = "Sign=WXPay"; // 目前支持的package为“Sign=WXPay”。
                        req.nonceStr = nonceStr;
                        req.timeStamp = timeStamp;
                        req.sign = sign;

                        api.sendReq(req);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the request tag from the type plus the current time in milliseconds; for example,
     * "webpage" at 12345 ms gives "webpage12345", and a null type yields just the digits.
     */
    private static String makeTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static void handleResponse(Intent intent) {
        // Decoding goes through the shared api, so init must have run before any response is
        // handled.
        api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                // Incoming requests from Weixin are only logged.
                int reqType = baseReq.getType();
                Log.d("SdkWeixin", "onReq:reqType=" + reqType);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                int respType = baseResp.getType();
                Log.d("SdkWeixin", "onResp:respType=" + respType);
                // response type 1 is the auth response
                if (respType == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp resp = (SendAuth.Resp)baseResp;
                    Log.d("SdkWeixin", "sendAuth:errCode=" + resp.errCode);
                    // Any error code other than OK, including a user cancel, is reported as a
                    // failed login.
                    if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                        onAuthFailed();
                    }
                    else {
                        // The authorization code from the response is forwarded to Lua unchanged.
                        sendAuthSuccess(resp.code);
                    }
                }
                // response type 2 (the answer to a share) is passed on to Lua as a share event
                else if (respType == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    try {
                        JSONObject json = new JSONObject();
                        // The share reply carries no status or error code, so Lua gets the same
                        // message whether the user shared or cancelled.
                        json.put("oper", 4);
                        json.put("channelId", UserSdk.CHANNEL_WEIXIN);
                        UserLuaCallback.sendToLua(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * A null api means init has not run, and the method returns false without notice. A missing
     * Weixin app also shows a short toast before returning false.
     */
    private static boolean isWeixinReady() {
        if (api == null) {
            return false;
        }
        else if (!api.isWXAppInstalled()) {
            Toast.makeText(Cocos2dxHelper.getActivity(), "", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Produces, for example, {"oper":1,"status":0,"channelId":3,"token":"{\"code\":\"abc\"}"}. The
     * token is a JSON string nested inside the message, so Lua has to decode it a second time.
     */
    private static void sendAuthSuccess(String code) {
        try {
            JSONObject json = new JSONObject();
            json.put("oper", 1); // Oper.LOGIN
            json.put("status", 0); // LoginStatus.SUCCESS
            json.put("channelId", UserSdk.CHANNEL_WEIXIN);

            JSONObject token = new JSONObject();
            token.put("code", code);
            json.put("token", token.toString());

            UserLuaCallback.sendToLua(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same message shape as on success, but with status 1 and no token field.
     */
    private static void sendAuthFailed() {
        try {
            JSONObject json = new JSONObject();
            json.put("oper", 1); // Oper.LOGIN
            json.put("status", 1); // LoginStatus.FAILED
            json.put("channelId", UserSdk.CHANNEL_WEIXIN);
            UserLuaCallback.sendToLua(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns the bytes. With recycle set, the
     * bitmap is freed after encoding and must not be used again. The bytes are copied out before
     * the stream is closed, and closing a ByteArrayOutputStream has no effect.
     */
    private static byte[] compressThumb(Bitmap thumbBmp, boolean recycle) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        if (recycle) {
            thumbBmp.recycle();
        }
        byte[] byteArray = outStream.toByteArray();
        try {
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }
}
