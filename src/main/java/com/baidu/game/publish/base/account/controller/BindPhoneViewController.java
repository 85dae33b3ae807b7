/*
 * Concrete BindPhone controller that shows only the bdp_vc_blank_default layout, logs a warning
 * when it is built, and honours the inherited backEnabled flag on back presses.
 */
package com.baidu.game.publish.base.account.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.LogUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class BindPhoneViewController extends BaseLoginBindPhoneViewController {
    private View blankView;

    public BindPhoneViewController(ViewControllerManager context) {
        super(context);
        LogUtils.warn("BindPhone ref class not found!");
    }

    @Override
    protected View onCreateView(Activity activity) {
        // The inflated view is kept in blankView as well as returned.
        blankView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_blank_default"), null);
        return blankView;
    }

    @Override
    public boolean onBackPressed() {
        // With backEnabled false this returns true without calling the superclass, so the press is
        // reported as consumed and the default back handling never runs.
        if (backEnabled) {
            return super.onBackPressed();
        } else {
            return true;
        }
    }
}
