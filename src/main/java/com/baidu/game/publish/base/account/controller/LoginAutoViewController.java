/*
 * Concrete auto-login controller that inflates the bdp_vc_blank_default layout and logs a warning
 * when built. It answers every auto-login hook with no action, so callers that check availability
 * always see false.
 */
package com.baidu.game.publish.base.account.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.account.AccountInfo;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.LogUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class LoginAutoViewController extends BaseLoginAutoViewController {

    public LoginAutoViewController(ViewControllerManager context) {
        super(context);
        LogUtils.warn("LoginAuto ref class not found!");
    }

    @Override
    protected View onCreateView(Activity activity) {
        return LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_blank_default"), null);
    }

    @Override
    public boolean isAutoLoginAvailable() {
        // Always false. The start, stop and account-selection hooks below have empty bodies, and
        // the inherited loginTask is never set in this class.
        return false;
    }

    @Override
    public void onAccountSelected(AccountInfo accountInfo) {

    }

    @Override
    public void startAutoLogin() {

    }

    @Override
    public void stopAutoLogin() {

    }
}
