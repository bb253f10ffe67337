/*
 * Hands each intent that WeChat delivers to WeixinHelper.handleResponse and then finishes, so the
 * activity shows no screen of its own.
 */
package com.meowbaby.wow2.official.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.userSdk.WeixinHelper;

// WeChat starts this activity with its answers (login, share).
public class WXEntryActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeixinHelper.handleResponse(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not replace getIntent, so setIntent keeps them in step with the latest
        // answer.
        setIntent(intent);
        WeixinHelper.handleResponse(intent);
        finish();
    }
}
