package com.baidu.game.publish.base.widget;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.action.AccountLauncher;
import com.baidu.game.publish.base.account.controller.LoginAutoViewController;
import com.baidu.game.publish.base.account.controller.LoginSelectViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * The login screen. With bundle_key_autologin the account kept on this device logs in again by
 * its token while the auto-login controller shows; otherwise, or when that fails, the login
 * selection shows. bundle_key_login_local allows only the kept account: without one, or when its
 * login fails, the screen answers the failure. bundle_key_changeaccount_flag opens the selection
 * to pick another account.
 */
public class LoginActivity extends ViewControllerManager {
    /** Set when the user backed out of an auto login; later openings skip it until reset(). */
    private static boolean autoLoginStopped;

    private LoginAutoViewController autoController;

    /**
     * Forgets what the login screen kept between openings.
     */
    public static void reset() {
        autoLoginStopped = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "bdp_container"));
        boolean autoLogin = getIntent().getBooleanExtra("bundle_key_autologin", false);
        boolean local = getIntent().getBooleanExtra("bundle_key_login_local", false);
        boolean changeAccount = getIntent().getBooleanExtra("bundle_key_changeaccount_flag", false);
        LoginUser kept = LoginUser.load(this);
        if (autoLogin && !changeAccount && !autoLoginStopped && kept != null && kept.getAutoLoginToken() != null) {
            startAutoLogin(kept, local);
        } else if (local) {
            answer(RESULT_FAILED, getString("bdp_account_autologin_fail"), null);
        } else {
            showController(new LoginSelectViewController(this, changeAccount ? getString("bdp_change_login_account") : null));
        }
    }

    private void startAutoLogin(LoginUser kept, final boolean local) {
        autoController = new LoginAutoViewController(this);
        autoController.autoLoginEnabled = true;
        showController(autoController);
        autoController.loginTask = AccountLauncher.startTokenLogin(this, kept.getUserName(), kept.getAutoLoginToken(), new Callback<Object>() {
            @Override
            public void onResult(int resultCode, String desc, Object extra) {
                if (resultCode == 0) {
                    answer(0, getString("bdp_passport_login"), null);
                    return;
                }
                String tip = getString("bdp_account_autologin_fail") + (TextUtils.isEmpty(desc) ? "" : ": " + desc);
                if (local) {
                    answer(RESULT_FAILED, tip, null);
                    return;
                }
                // the selection takes the auto login's place
                showController(new LoginSelectViewController(LoginActivity.this, tip));
                closeController(autoController);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (autoController != null && getTopController() == autoController) {
            autoLoginStopped = true;
        }
        super.onBackPressed();
    }
}
