/*
 * Dispatches on the intent's action code when the screen is created. Payment hands the parceled
 * order to PayFlow. Bind phone forwards all of this intent's extras to BindPhoneActivity and
 * relays its reply from onActivityResult. The two centres fill the container layout from
 * AccountManager's login user. An unknown code or a failure is answered at once with RESULT_FAILED
 * and a message. The order is kept in a field so getCancelExtra can return it.
 */
package com.baidu.game.publish.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.payment.PayFlow;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BindPhoneActivity;

/**
 * Screen for the actions of intent_key_action: 1 personal centre and 10 account centre (the
 * logged-in user's name, uid and phone binding; close answers 0), 2 payment of
 * intent_key_pay_order_info (PayFlow pays it; backing out answers RESULT_CANCEL with it), 5 bind
 * phone for bundle_key_user (the bind-phone screen's answer is passed on).
 */
public class ConcertActivity extends ViewControllerManager {
    public static final int ACTION_PERSONAL_CENTER = 1;
    public static final int ACTION_PAY = 2;
    public static final int ACTION_BIND_PHONE = 5;
    public static final int ACTION_ACCOUNT_CENTER = 10;

    private PayOrderInfo order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0. No action matches 0, so it gets the answer "unknown action
        // 0".
        int action = getIntent().getIntExtra("intent_key_action", 0);
        if (action == ACTION_PAY) {
            order = getIntent().getParcelableExtra("intent_key_pay_order_info");
            if (order == null) {
                answer(RESULT_FAILED, getString("bdp_paycenter_tips_un_order"), null);
            } else {
                // When the intent has no debug URL extra, getStringExtra yields null and null is
                // passed on.
                PayFlow.start(this, order, getIntent().getStringExtra("intent_key_pay_debug_url"), null);
            }
        } else if (action == ACTION_BIND_PHONE) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            intent.putExtras(getIntent());
            // The action code doubles as the request code, so onActivityResult can pick out this
            // reply.
            startActivityForResult(intent, ACTION_BIND_PHONE);
        } else if (action == ACTION_PERSONAL_CENTER || action == ACTION_ACCOUNT_CENTER) {
            // The personal centre is titled with bdp_float_view_title and the account centre with
            // app_name; both show the same user details.
            showCenter(action == ACTION_PERSONAL_CENTER ? "bdp_float_view_title" : "app_name");
        } else {
            answer(RESULT_FAILED, "unknown action " + action, null);
        }
    }

    private void showCenter(String title) {
        LoginUser user = AccountManager.getInstance().getLoginUser();
        // With no logged-in user there is nothing to show, so a failure is answered before any
        // layout is set.
        if (user == null) {
            answer(RESULT_FAILED, getString("bdp_paycenter_tips_unlogin"), null);
            return;
        }
        setContentView(ResourceUtils.getLayoutId(this, "bdp_container"));
        ((TextView) findViewById(ResourceUtils.getViewId(this, "bd_tv_title"))).setText(getString(title));
        TextView info = (TextView) findViewById(ResourceUtils.getViewId(this, "txtContent"));
        // A bound user, for example, gets three lines: the display name, "UID " with the uid, then
        // the bdp_tel_bind_aready_done text.
        info.setText(user.getDisplayName() + "\nUID " + user.getUid() + "\n" + getString(user.isPhoneBound() ? "bdp_tel_bind_aready_done" : "bdp_no_phone_num"));
        info.setVisibility(View.VISIBLE);
        View close = findViewById(ResourceUtils.getViewId(this, "close_btn"));
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(0, getString("bdp_dialog_string_close"), null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_BIND_PHONE) {
            // The result intent, which may be null, is handed on unchanged; the result code is not
            // checked here.
            answer(data);
        }
    }

    @Override
    protected Parcelable getCancelExtra() {
        return order;
    }
}
