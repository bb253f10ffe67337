// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: on create it becomes the activity that
// Cocos2dxHelper.getActivity returns. No GL view, no Lua VM.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }
}
