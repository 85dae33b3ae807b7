/*
 * Forwards an SDK account-switch response to the game listener, dropping the result code,
 * description and extra data.
 */
package com.baidu.game.unisdk;

import android.content.Context;

import com.baidu.game.publish.base.IResponse;

public class ChangeAccountResponseHandler
  implements IResponse
{
  /**
   * Static, so the listener set through any instance is shared by all instances, and the last one
   * set is the one called.
   */
  private static BDUniSDKOnResponseListener responseListener;

  public ChangeAccountResponseHandler(Context context)
  {
  }

  public void setResponseListener(BDUniSDKOnResponseListener responseListener)
  {
    this.responseListener = responseListener;
  }

  @Override
  public void onResponse(int resultCode, String resultDesc, Object extraData)
  {
    if (responseListener != null)
      responseListener.onChangeAccountResponse();
  }
}
