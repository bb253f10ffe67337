/*
 * Holds the single Lua function handle used by WeixinHelper to report login and share results, and
 * delivers JSON messages to it on the GL thread.
 */
package com.game.userSdk;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class UserLuaCallback
{
    private static int luaFunc;

    public static void setLuaFunc(int func) {
        if (luaFunc != 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
        }
        luaFunc = func;
    }

    public static void sendToLua(final JSONObject json) {
        // The handle is checked at call time and read again when the runnable runs, so a message
        // sent before registration is dropped.
        if (luaFunc != 0) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, json.toString());
                }
            });
        }
    }
}
