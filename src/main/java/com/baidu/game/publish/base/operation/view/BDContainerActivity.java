package com.baidu.game.publish.base.operation.view;

import android.app.Activity;

/**
 * The screen that hosts operation pages while a dispatcher serves them.
 */
public class BDContainerActivity extends Activity {
}
