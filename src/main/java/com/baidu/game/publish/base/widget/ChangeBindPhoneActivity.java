package com.baidu.game.publish.base.widget;

import com.baidu.game.publish.base.account.controller.ChangeBindPhoneViewController;
import com.baidu.game.publish.base.controller.ViewController;

/**
 * Binds another phone number in place of the one the user of bundle_key_user has, under the
 * change-bind-phone view controller.
 */
public class ChangeBindPhoneActivity extends BindPhoneActivity {

    @Override
    protected ViewController createController() {
        return new ChangeBindPhoneViewController(this);
    }

    @Override
    protected String getTitleName() {
        return "bdp_phone_bind";
    }
}
