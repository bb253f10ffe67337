/*
 * Robolectric tests drive AppActivity, UserSdk and AdSdk against stub ad and Cocos2d-x classes,
 * and judge them by what the stub bridge logs for Lua. start runs the activity's setup, lua drains
 * the bridge log, installWeixin fakes an installed WeChat, toWeixin takes the next activity the
 * app started, and answer feeds a WeChat reply through WXEntryActivity. Tests call lua once before
 * acting, so that only calls caused by the action are compared.
 */
package com.meowbaby.wow2.official;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.game.adSdk.AdSdk;
import com.game.userSdk.UserSdk;
import com.meowbaby.wow2.official.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * The package manager and started-activity checks of the helpers all go through this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static void start() {
        // setup carries the activity through create, start and resume, so AppActivity forwards
        // each of these to the SDKs.
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** What reached the Lua bridge since the last look. */
    private static List<String> lua() {
        // The stub runOnGLThread posts to the main looper, so Lua calls queued by the SDKs reach
        // the log only once it is idled.
        shadowOf(getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            calls.add(item.msg);
        }
        // Clearing the log makes the next call return only new bridge calls; it also drops logs
        // under every other tag.
        ShadowLog.clear();
        return calls;
    }

    private void installWeixin() throws Exception {
        // The SDK's own WX_APP_SIGNATURE is copied into the fake package, so the package passes as
        // WeChat; without it the login test sees the failure path.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent toWeixin() {
        // Each call takes one recorded intent; it gives null when the app started nothing, which
        // the failure tests assert.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void start_loadsAnAd() {
        // The function is registered before start, so the load done during setup reports to it as
        // "call 1 {"event":1}".
        AdSdk.registerLuaFunc(1);
        start();
        assertFalse("WeChat's API is made", ShadowLog.getLogsForTag("MicroMsg.PaySdk.WXFactory").isEmpty());
        assertTrue(AdSdk.isLoaded());
        assertTrue(lua().contains("call 1 {\"event\":1}"));
    }

    @Test
    public void rewardedAd_rewardsThenReloads_andNewFunctionReleasesOld() {
        start();
        AdSdk.registerLuaFunc(5);
        lua();
        // The stub plays the ad at once, so the list holds event 2 from the reward and then event
        // 1 from the load that follows.
        AdSdk.showAd();
        assertEquals(List.of("call 5 {\"event\":2}", "call 5 {\"event\":1}"), lua());
        assertTrue(AdSdk.isLoaded());
        AdSdk.registerLuaFunc(6);
        // Registering function 6 releases id 5 and sends nothing to the new function.
        assertEquals(List.of("release 5"), lua());
    }

    @Test
    public void channelInfo() {
        start();
        // The comparison is of strings, so key order and spacing must match too.
        assertEquals("{\"channel\":\"taptap\",\"payChannel\":7,\"payChannel2\":0}", UserSdk.getInfo());
    }

    @Test
    public void weixinLogin_withoutWeixin_fails() {
        start();
        UserSdk.registerLuaFunc(7);
        lua();
        // Without WeChat, login shows a toast, reports status 1 with the same oper and channelId,
        // and starts nothing.
        UserSdk.request("{\"oper\":1,\"channelId\":3}");
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(List.of("call 7 {\"oper\":1,\"status\":1,\"channelId\":3}"), lua());
        assertNull(toWeixin());
    }

    @Test
    public void weixinLogin_asksWeixin() throws Exception {
        installWeixin();
        start();
        UserSdk.request("{\"oper\":1,\"channelId\":3}");
        Intent intent = toWeixin();
        // These extras come from the intent the WeChat SDK builds for a login request.
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, intent.getIntExtra("_wxapi_command_type", 0));
        assertEquals("snsapi_userinfo", intent.getStringExtra("_wxapi_sendauth_req_scope"));
    }

    @Test
    public void weixinShare_pageAndImage() throws Exception {
        installWeixin();
        start();
        // A page share with scene 2 must use the timeline scene and carry a thumbnail, even though
        // the request names no image.
        UserSdk.request("{\"oper\":4,\"channelId\":3,\"shareType\":1,\"scene\":2,"
                + "\"url\":\"https://example.com\",\"title\":\"t\",\"desc\":\"d\"}");
        Intent page = toWeixin();
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, page.getIntExtra("_wxapi_command_type", 0));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, page.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(page.getByteArrayExtra("_wxobject_thumbdata").length > 0);

        // A real 20 by 20 PNG on disk gives the image share a file to read.
        File file = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserSdk.request("{\"oper\":4,\"channelId\":3,\"shareType\":2,\"scene\":3,\"filePath\":\""
                + file.getPath() + "\"}");
        Intent image = toWeixin();
        // Scene 3 maps to the favourites scene.
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, image.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    @Test
    public void alipayPay_logsResultOffline() throws Exception {
        start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        UserSdk.request("{\"oper\":3,\"channelId\":7,\"orderInfo\":\"app_id=1&biz_content=x\"}");
        // The pay result comes off the main thread, so the loop idles the looper and waits in 100
        // ms steps up to 600 times, about a minute, until the SdkAlipay log appears.
        for (int i = 0; i < 600 && ShadowLog.getLogsForTag("SdkAlipay").isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
        // With no network, the logged result must carry resultStatus=4000.
        assertTrue(ShadowLog.getLogsForTag("SdkAlipay").get(0).msg.contains("resultStatus=4000"));
    }

    @Test
    public void badRequests_areCaught() throws Exception {
        installWeixin();
        start();
        UserSdk.registerLuaFunc(8);
        lua();
        UserSdk.request("{oper");
        // This is malformed JSON and then a page share without a url; neither may start WeChat nor
        // call Lua.
        UserSdk.request("{\"oper\":4,\"channelId\":3,\"shareType\":1,\"scene\":1,\"title\":\"t\",\"desc\":\"d\"}");
        assertNull(toWeixin());
        // Only lines starting with "call" are checked, since release lines could still be logged.
        assertFalse(lua().stream().anyMatch(call -> call.startsWith("call")));
    }

    /**
     * The response is packed as WeChat would send it, with the message token, and sent to
     * WXEntryActivity; the started intent is then taken and used to build that activity, so its
     * onCreate handles the reply.
     */
    private void answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(WXEntryActivity.class, toWeixin()).setup();
    }

    @Test
    public void weixinAnswers_reachLua() {
        start();
        UserSdk.registerLuaFunc(9);
        lua();
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "c0de";
        answer(login);
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        answer(refused);
        answer(new SendMessageToWX.Resp());
        // A login with code c0de gives status 0 and the code wrapped as an escaped JSON token, a
        // denied login gives status 1 without a token, and a share reply gives oper 4 without a
        // status.
        assertEquals(List.of(
                "call 9 {\"oper\":1,\"status\":0,\"channelId\":3,\"token\":\"{\\\"code\\\":\\\"c0de\\\"}\"}",
                "call 9 {\"oper\":1,\"status\":1,\"channelId\":3}",
                "call 9 {\"oper\":4,\"channelId\":3}"), lua());
    }
}
