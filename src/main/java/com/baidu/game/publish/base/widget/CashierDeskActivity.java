package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.StringResUtils;

/**
 * The cashier desk for the order of the "order" extra (callback_extra is the game's text that
 * goes with it). It shows the order; backing out answers RESULT_CANCEL with the order.
 */
public class CashierDeskActivity extends ViewControllerManager {
    private PayOrderInfo order;

    /**
     * Shows the order's product and price in the pay-centre frame.
     */
    public static void showOrder(Activity activity, PayOrderInfo order) {
        activity.setContentView(ResourceUtils.getLayoutId(activity, "bdp_paycenter_main_frame"));
        ((TextView) activity.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_tv_goods_namenumber"))).setText(order.getProductName());
        String price = String.format("%.2f", order.getTotalPriceCent() / 100.0) + StringResUtils.getString(activity, "bdp_paycenter_yuan");
        ((TextView) activity.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_tv_pay_money"))).setText(price);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = getIntent().getParcelableExtra("order");
        if (order == null) {
            answer(RESULT_FAILED, getString("bdp_paycenter_tips_un_order"), null);
            return;
        }
        showOrder(this, order);
    }

    @Override
    protected Parcelable getCancelExtra() {
        return order;
    }
}
