package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;

/**
 * What AssistActivity hands its launch and its activity result to.
 */
public interface ActivityResultListener {
    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void launch(Activity activity);
}
