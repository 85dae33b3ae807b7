/*
 * Runs the change-password screen. onCreate requires a logged-in user, then shows the container,
 * its title, the controller and a confirm form. Each confirm sends a changePassword request with
 * that user's access token through TaskDispatcher, and the reply either closes the screen or shows
 * a toast.
 */
package com.baidu.game.publish.base.widget;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.controller.ChangePasswordViewController;
import com.baidu.game.publish.base.account.request.AccountUpdateRequest;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.net.TaskDispatcher;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;

/**
 * Sets a new password for the logged-in user on the passport server, under the change-password
 * view controller; answers 0 once the server took it.
 */
public class ChangePasswordActivity extends ViewControllerManager {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so that the nested callbacks can read it; it is fixed for the screen's lifetime.
        final LoginUser user = AccountManager.getInstance().getLoginUser();
        if (user == null) {
            answer(RESULT_FAILED, getString("bdp_paycenter_tips_unlogin"), null);
            return;
        }
        setContentView(ResourceUtils.getLayoutId(this, "bdp_container"));
        ((TextView) findViewById(ResourceUtils.getViewId(this, "bd_tv_title"))).setText(getString("bdp_change_password_title"));
        showController(new ChangePasswordViewController(this));
        // The form hands back the new password; each confirm builds and sends a new request.
        showForm("content", "bdp_confirm", new Callback<String>() {
            @Override
            public void onResult(int resultCode, String desc, String password) {
                AccountUpdateRequest request = AccountUpdateRequest.changePassword(ChangePasswordActivity.this, user.getAccessToken(), password);
                TaskDispatcher.getInstance().execute(request, new Callback<Void>() {
                    @Override
                    public void onResult(int resultCode, String desc, Void extra) {
                        // Only success answers and closes the screen; a failure shows the server's
                        // text and leaves the form for another try.
                        if (resultCode == 0) {
                            answer(0, desc, null);
                        } else {
                            ToastUtils.show(ChangePasswordActivity.this, desc);
                        }
                    }
                });
            }
        });
    }
}
