/*
 * Concrete LoginSelect controller that inflates the bdp_vc_blank_default layout and forwards
 * activity results to the ViewController's onActivityResult. It consumes back presses while the
 * inherited backEnabled flag is false.
 */
package com.baidu.game.publish.base.account.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.LogUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class LoginSelectViewController extends BaseLoginSelectViewController {
    public LoginSelectViewController(ViewControllerManager context, String tip) {
        super(context);
        LogUtils.warn("LoginSelect ref class not found!");
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode and data are passed on; the request code stops here.
        super.onActivityResult(resultCode, data);
    }

    @Override
    protected View onCreateView(Activity activity) {
        return LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_blank_default"), null);
    }

    @Override
    protected void onInitView(Activity activity, View view) {
    }

    @Override
    public boolean onBackPressed() {
        // When backEnabled is false, returns true so the press counts as handled and the
        // superclass's back handling is skipped.
        if (backEnabled) {
            return super.onBackPressed();
        } else {
            return true;
        }
    }
}
