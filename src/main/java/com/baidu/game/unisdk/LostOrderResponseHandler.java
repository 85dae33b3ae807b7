/*
 * Turns the SDK's lost-order result into onDealLostOrderResponse, passing the code and description
 * through unchanged.
 */
package com.baidu.game.unisdk;

import android.content.Context;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;

public class LostOrderResponseHandler
  implements Callback<PayOrderInfo>
{
  /**
   * Static, so it is shared across instances and the last listener set wins.
   */
  private static BDUniSDKOnResponseListener responseListener;

  public LostOrderResponseHandler(Context context)
  {
  }

  public void setResponseListener(BDUniSDKOnResponseListener responseListener)
  {
    this.responseListener = responseListener;
  }

  // 掉单处理结果回调
  @Override
  public void onResult(int resultCode, String resultDesc, PayOrderInfo extraData)
  {
    // Only the product id and cooperator order serial are taken from PayOrderInfo.
    if (responseListener != null)
      responseListener.onDealLostOrderResponse(resultCode, resultDesc, extraData.getProductId(), extraData.getCooperatorOrderSerial());
  }
}
