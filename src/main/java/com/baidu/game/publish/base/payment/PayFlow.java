package com.baidu.game.publish.base.payment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.action.PayAccountHelper;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.pay.request.PayRequest;
import com.baidu.game.publish.base.pay.request.status.PayStatus;
import com.baidu.game.publish.base.payment.model.PayChannel;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.payment.model.PayParams;
import com.baidu.game.publish.base.payment.model.PayResult;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.StringResUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The paying part of the payment screens (ConcertActivity's action 2 and CashierDeskActivity): it
 * shows the order, asks the payment server for the channels, places the order with the channel the
 * user picks and, once the user says it is paid, asks for its status. The screen then answers with
 * the order and the result code; backing out answers the screen's RESULT_CANCEL. An order placed but
 * not answered paid (seen unpaid, or left by backing out) is kept here as a candidate lost order.
 */
public class PayFlow {
    public static final int RESULT_PAID = 0;
    /** The channels, the order or its status could not be had from the payment server. */
    public static final int RESULT_FAILED = -3001;
    /** The order is placed but the payment server has not seen it paid. */
    public static final int RESULT_UNPAID = -3003;
    /** The orders placed on the screens and not yet answered paid, with the request they went with. */
    private static final Map<PayOrder, PayRequest<PayOrderInfo>> PLACED = new ConcurrentHashMap<PayOrder, PayRequest<PayOrderInfo>>();

    private final ViewControllerManager activity;
    private final PayOrderInfo info;
    private final PayRequest<PayOrderInfo> request;
    private final PayOrder payOrder;
    private RadioGroup channelGroup;
    private TextView message;
    private Button payButton;
    private PayParams payParams;

    private PayFlow(ViewControllerManager activity, PayOrderInfo info, String debugUrl, String callbackExtra) {
        this.activity = activity;
        this.info = info;
        this.request = new PayRequest<PayOrderInfo>(info, debugUrl);
        this.payOrder = new PayOrder(info, callbackExtra);
    }

    /**
     * Pays the order on the screen: the debug URL, when given, is the payment server to use; the
     * callback extra goes with the order to the server.
     */
    public static void start(ViewControllerManager activity, PayOrderInfo info, String debugUrl, String callbackExtra) {
        new PayFlow(activity, info, debugUrl, callbackExtra).show();
    }

    private <V extends View> V view(String name) {
        return activity.findViewById(ResourceUtils.getViewId(activity, name));
    }

    private String string(String name) {
        return StringResUtils.getString(activity, name);
    }

    private void show() {
        activity.setContentView(ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body"));
        ((TextView) view("bdp_paycenter_tv_goods_namenumber")).setText(info.getProductName());
        ((TextView) view("bdp_paycenter_tv_pay_money")).setText(String.format(string("bdp_paycenter_yuan"),
                String.format(Locale.US, "%.2f", info.getTotalPriceCent() / 100.0)));
        channelGroup = view("bdp_lv_paychannel");
        message = view("bdp_paycenter_tv_payment_text");
        payButton = view("bdp_btn_pay");
        view("bdp_paycenter_btn_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        message.setText(string("bdp_dialog_loading_paycenter_tips"));
        Callback<PayChannel> onChannels = new Callback<PayChannel>() {
            @Override
            public void onResult(int code, String desc, PayChannel channel) {
                List<PayChannel.Channel> channels = channel == null ? null : channel.getChannels();
                if (code != 0 || channels == null || channels.isEmpty()) {
                    answer(RESULT_FAILED, code != 0 ? desc : string("bdp_paycenter_tips_paychannel_get_fail"));
                    return;
                }
                for (PayChannel.Channel item : channels) {
                    RadioButton button = new RadioButton(activity);
                    button.setId(View.generateViewId());
                    button.setText(item.getName());
                    button.setTag(item.getId());
                    channelGroup.addView(button);
                }
                channelGroup.check(channelGroup.getChildAt(0).getId());
                message.setText(null);
                enablePay(string("bdp_paycenter_pay"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        placeOrder();
                    }
                });
            }
        };
        if (!PayAccountHelper.queryPayment(activity, request, info.getCooperatorOrderSerial(), onChannels)) {
            answer(RESULT_FAILED, string("bdp_paycenter_tips_unlogin"));
        }
    }

    private void enablePay(String text, View.OnClickListener listener) {
        payButton.setText(text);
        payButton.setOnClickListener(listener);
        payButton.setEnabled(true);
    }

    private void placeOrder() {
        payButton.setEnabled(false);
        payParams = new PayParams((String) activity.findViewById(channelGroup.getCheckedRadioButtonId()).getTag());
        message.setText(string("bdp_payment_process_paying"));
        Callback<PayResult> onPlaced = new Callback<PayResult>() {
            @Override
            public void onResult(int code, String desc, PayResult result) {
                if (code != 0) {
                    answer(RESULT_FAILED, desc);
                    return;
                }
                payOrder.setOrderId(result.getOrderId());
                PLACED.put(payOrder, request);
                message.setText(string("bdp_paycenter_pay_result_notify_submit_tip"));
                enablePay(string("bdp_paycenter_pay_result_notify_submit"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkStatus();
                    }
                });
            }
        };
        if (!PayAccountHelper.sendPayOrder(activity, request, payParams, payOrder, onPlaced)) {
            answer(RESULT_FAILED, string("bdp_paycenter_tips_unlogin"));
        }
    }

    private void checkStatus() {
        payButton.setEnabled(false);
        Callback<PayStatus> onStatus = new Callback<PayStatus>() {
            @Override
            public void onResult(int code, String desc, PayStatus status) {
                if (code != 0) {
                    answer(RESULT_FAILED, desc);
                } else if (status.isPaid()) {
                    PLACED.remove(payOrder);
                    answer(RESULT_PAID, string("bdp_pay_success"));
                } else {
                    answer(RESULT_UNPAID, string("bdp_pay_unknown"));
                }
            }
        };
        if (!PayAccountHelper.sendPayStatus(activity, request, payParams, payOrder, onStatus)) {
            answer(RESULT_FAILED, string("bdp_paycenter_tips_unlogin"));
        }
    }

    /**
     * Asks the payment server about each kept order; one now paid goes to the callback (code 0
     * with the order) once and is no longer kept.
     */
    public static void dealLostOrders(final Context context, final Callback<PayOrderInfo> callback) {
        for (final Map.Entry<PayOrder, PayRequest<PayOrderInfo>> placed : PLACED.entrySet()) {
            PayAccountHelper.sendPayStatus(context, placed.getValue(), null, placed.getKey(), new Callback<PayStatus>() {
                @Override
                public void onResult(int code, String desc, PayStatus status) {
                    if (code == 0 && status.isPaid() && PLACED.remove(placed.getKey()) != null) {
                        callback.onResult(RESULT_PAID, StringResUtils.getString(context, "bdp_pay_success"), placed.getValue().getOrder());
                    }
                }
            });
        }
    }

    /** Answers the screen's caller with the order and closes the screen. */
    private void answer(int code, String desc) {
        activity.answer(code, desc, info);
    }
}
