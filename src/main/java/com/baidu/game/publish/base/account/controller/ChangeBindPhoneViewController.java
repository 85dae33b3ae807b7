/*
 * Concrete ChangeBindPhone controller that inflates the bdp_vc_blank_default layout and logs a
 * warning when constructed; the teardown reporting comes from its base class.
 */
package com.baidu.game.publish.base.account.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.LogUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class ChangeBindPhoneViewController extends BaseChangeBindPhoneViewController {

    public ChangeBindPhoneViewController(ViewControllerManager context) {
        super(context);
        LogUtils.warn("ChangeBindPhone ref class not found!");
    }

    @Override
    protected View onCreateView(Activity activity) {
        // The layout ID is looked up through getContext(), while the inflater is built from the
        // activity argument.
        return LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(getContext(), "bdp_vc_blank_default"), null);
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        super.onInitView(activity, view);
    }
}
