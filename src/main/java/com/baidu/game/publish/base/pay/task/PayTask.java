/*
 * Builds and reads one passport request to the payment server about an order. The constructor
 * fixes the URL, action id, order and answer type; setPayParams, when used, has to come before the
 * params are built, since buildParams reads payParams only at that point. Each model object
 * becomes a JSON object through a Gson string round trip, and a reply with code 0 has its Data
 * mapped by the same Gson onto an instance of type.
 */
package com.baidu.game.publish.base.pay.task;

import android.content.Context;

import com.baidu.game.publish.base.account.action.PayAccountHelper;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.net.PassportRequest;
import com.baidu.game.publish.base.net.model.Result;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.payment.model.PayParams;
import com.baidu.game.publish.base.payment.model.PayUser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the payment server about an order. It sends the logged-in user, the order and the
 * pay params in the passport envelope, and reads the reply's Data into the answer's type.
 */
public class PayTask<T> extends PassportRequest<T> {
    private static final Gson GSON = new Gson();
    private final PayOrder payOrder;
    private final Class<T> type;
    /**
     * Stays null unless setPayParams is called, and a null value leaves the "params" key out of
     * the request.
     */
    private PayParams payParams;

    public PayTask(Context context, String url, short actionId, PayOrder payOrder, Class<T> type) {
        super(context, url, NetworkContext.getInstance());
        setActionId(actionId);
        this.payOrder = payOrder;
        this.type = type;
    }

    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }

    /**
     * Gson writes the object's fields as a JSON string and JSONObject parses it back, so the
     * private field names become the keys and fields Gson skips as null are absent.
     */
    private static JSONObject toJson(Object value) throws JSONException {
        return new JSONObject(GSON.toJson(value));
    }

    @Override
    protected JSONObject buildParams(NetworkContext networkContext) throws JSONException {
        JSONObject params = new JSONObject();
        PayUser user = PayAccountHelper.getPayUser(getContext());
        // Without a logged-in user the "user" key is left out rather than sent empty.
        if (user != null) {
            params.put("user", toJson(user));
        }
        params.put("order", toJson(payOrder));
        if (payParams != null) {
            params.put("params", toJson(payParams));
        }
        return params;
    }

    @Override
    protected boolean handleResponse(NetworkContext networkContext, int retCode, Result<String, T> result, JSONObject data) {
        super.handleResponse(networkContext, retCode, result, data);
        // Only a return code of 0 goes on to read Data; any other code returns after the parent's
        // handling and leaves result.second unset.
        if (retCode != 0) {
            return true;
        }
        // A code of 0 with no Data object counts as an error: result.first is set and false is
        // returned.
        if (data == null) {
            result.first = missingField("Data");
            return false;
        }
        try {
            result.second = GSON.fromJson(data.toString(), type);
        } catch (JsonParseException e) {
            // Data that Gson cannot map onto type, such as text where a number field is expected,
            // is reported the same way as missing Data.
            result.first = invalidField("Data");
            return false;
        }
        return true;
    }
}
