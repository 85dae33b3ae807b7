/*
 * Runs the authentication screen in two steps. onCreate checks the user, builds the form, wires
 * its button and, in the post-login case, starts a query. authenticate sends every request through
 * AccountLauncher, and its callback decides whether the screen answers, shows a toast or reveals
 * the form. The user and form fields are set in onCreate before any request, and the callback
 * relies on both.
 */
package com.baidu.game.publish.base.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.action.AccountLauncher;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.operation.authenticate.model.AuthenticateResult;
import com.baidu.game.publish.base.operation.authenticate.request.AuthenticateRequest;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;

/**
 * Real-name authentication of the logged-in user. With intent_key_is_check_way_login (the step
 * after a login) the server is asked first and an authenticated user passes at once; otherwise,
 * or when not yet authenticated, the form takes the real name and submits it. intent_key_money,
 * the amount about to be paid, shows the tip why authentication is needed.
 */
public class AuthenticateActivity extends ViewControllerManager {
    /**
     * Set in onCreate; authenticate reads its uid, so no request may start once onCreate has
     * answered early.
     */
    private LoginUser user;
    /**
     * Kept so the query path can hide the form and show it again when the user turns out not to be
     * authenticated.
     */
    private View form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = AccountManager.getInstance().getLoginUser();
        // With no logged-in user there is no uid to send, so the screen answers RESULT_FAILED and
        // builds nothing.
        if (user == null) {
            answer(RESULT_FAILED, getString("bdp_paycenter_tips_unlogin"), null);
            return;
        }
        form = getLayoutInflater().inflate(ResourceUtils.getLayoutId(this, "bdp_view_controller_account_authenticate"), null);
        setContentView(form);
        // Any positive amount shows the tip; 0, the default when the extra is absent, leaves it
        // hidden.
        if (getIntent().getIntExtra("intent_key_money", 0) > 0) {
            TextView tip = (TextView) findViewById(ResourceUtils.getViewId(this, "txt_tip"));
            tip.setText(getString("bdp_realname_auth_tips"));
            tip.setVisibility(View.VISIBLE);
        }
        // The field is read at click time, so each submit sends whatever name it holds then.
        final EditText name = (EditText) findViewById(ResourceUtils.getViewId(this, "edt_name"));
        findViewById(ResourceUtils.getViewId(this, "tv_auth_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticate(name.getText().toString(), AuthenticateRequest.TYPE_SUBMIT);
            }
        });
        if (getIntent().getBooleanExtra("intent_key_is_check_way_login", false)) {
            // Hidden while the query runs; INVISIBLE keeps the form's space in the layout until it
            // is revealed.
            form.setVisibility(View.INVISIBLE);
            authenticate(null, AuthenticateRequest.TYPE_QUERY);
        }
    }

    private void authenticate(String realName, final int type) {
        AccountLauncher.startAuthenticate(this, user.getUid(), realName, type, new Callback<AuthenticateResult>() {
            @Override
            public void onResult(int resultCode, String desc, AuthenticateResult result) {
                // Precondition: result is non-null whenever resultCode is 0. An authenticated user
                // answers 0 in either mode, and the cases below are checked in this order.
                if (resultCode == 0 && result.getStatus() == AuthenticateResult.STATUS_AUTHENTICATED) {
                    answer(0, desc, null);
                } else if (resultCode != 0 && type == AuthenticateRequest.TYPE_QUERY) {
                    // A failed query closes the screen with the server's code, and the form is
                    // never shown.
                    answer(resultCode, desc, null);
                } else if (resultCode != 0) {
                    // A failed submit keeps the screen open, so the name can be corrected and sent
                    // again.
                    ToastUtils.show(AuthenticateActivity.this, desc);
                } else {
                    // The request succeeded but the user is not authenticated: after a query this
                    // reveals the hidden form, and after a submit the form is already visible.
                    form.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
