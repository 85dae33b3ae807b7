/*
 * Forwards a payment response to the game's onPayResponse with the code, the description, and two
 * fields of the order.
 */
package com.baidu.game.unisdk;

import android.content.Context;

import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;

public class PayResponseHandler
  implements IResponse<PayOrderInfo>
{
  /**
   * Static: one listener serves every instance, and the last setResponseListener call replaces it.
   */
  private static BDUniSDKOnResponseListener responseListener;

  public PayResponseHandler(Context context)
  {
  }

  public void setResponseListener(BDUniSDKOnResponseListener responseListener)
  {
    this.responseListener = responseListener;
  }

  @Override
  public void onResponse(int resultCode, String resultDesc, PayOrderInfo extraData)
  {
    if (responseListener != null)
      responseListener.onPayResponse(resultCode, resultDesc, extraData.getProductId(), extraData.getCooperatorOrderSerial());
  }
}
