/*
 * Drives the bind-phone screen. Subclasses change only the controller and the title through the
 * two hooks. onCreate resolves the user, builds the container, pushes the controller and opens a
 * form whose callback calls bind. bind sends the request through TaskDispatcher. On success it
 * marks the logged-in user as having a phone, saves that through NetworkContext and leaves the
 * answer to the confirm dialog.
 */
package com.baidu.game.publish.base.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.controller.BindPhoneViewController;
import com.baidu.game.publish.base.account.dialog.ConfirmDialog;
import com.baidu.game.publish.base.account.request.AccountUpdateRequest;
import com.baidu.game.publish.base.controller.ViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.net.TaskDispatcher;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;

/**
 * Binds a phone number to the user of bundle_key_user (else the logged-in one) on the passport
 * server, under the bind-phone view controller. Once bound, a confirm dialog tells so and its
 * button answers 0.
 */
public class BindPhoneActivity extends ViewControllerManager {
    /**
     * Resolved in onCreate; bind sends its access token, so the request is made for this user.
     */
    protected LoginUser user;

    /**
     * Hook for subclasses: the view controller that onCreate pushes.
     */
    protected ViewController createController() {
        return new BindPhoneViewController(this);
    }

    /**
     * Resource name of the title, looked up by name in onCreate.
     */
    protected String getTitleName() {
        return "bdp_bind_tel_title";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user passed in the intent comes first; the logged-in user is only the fallback.
        user = (LoginUser) getIntent().getSerializableExtra("bundle_key_user");
        if (user == null) {
            user = AccountManager.getInstance().getLoginUser();
        }
        if (user == null) {
            answer(RESULT_FAILED, getString("bdp_paycenter_tips_unlogin"), null);
            return;
        }
        setContentView(ResourceUtils.getLayoutId(this, "bdp_container"));
        ((TextView) findViewById(ResourceUtils.getViewId(this, "bd_tv_title"))).setText(getString(getTitleName()));
        showController(createController());
        // The form hands back the entered number; its resultCode is not checked, so every callback
        // starts a bind.
        showForm("login_et_phone", "bdp_bind_tel", new Callback<String>() {
            @Override
            public void onResult(int resultCode, String desc, String phoneNum) {
                bind(phoneNum);
            }
        });
    }

    private void bind(String phoneNum) {
        TaskDispatcher.getInstance().execute(AccountUpdateRequest.bindPhone(this, user.getAccessToken(), phoneNum), new Callback<Void>() {
            @Override
            public void onResult(int resultCode, String desc, Void extra) {
                // On failure the screen stays open and the server's text shows as a toast, so the
                // user can try again.
                if (resultCode != 0) {
                    ToastUtils.show(BindPhoneActivity.this, desc);
                    return;
                }
                // The flag is set on the logged-in user, if any, and saved; with nobody logged in
                // the dialog still shows.
                LoginUser current = AccountManager.getInstance().getLoginUser();
                if (current != null) {
                    current.setHasPhoneNum(true);
                    NetworkContext.getInstance().setCurrentUser(BindPhoneActivity.this, current);
                }
                // The dialog's button, not this callback, answers, so the screen closes only after
                // the user confirms.
                final ConfirmDialog dialog = new ConfirmDialog(BindPhoneActivity.this);
                dialog.setTitle(getString("bdp_bind_tel_suc"), 0);
                dialog.setContent(getString("bdp_bind_tel_suc_tips"));
                dialog.setButton(getString("bdp_ok"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        answer(0, getString("bdp_bind_tel_suc"), null);
                    }
                });
                dialog.show();
            }
        });
    }
}
