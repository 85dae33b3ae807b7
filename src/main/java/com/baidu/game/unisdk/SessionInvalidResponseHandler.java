/*
 * Forwards the SDK's session-invalid response to the game listener and ignores the code,
 * description and extra data.
 */
package com.baidu.game.unisdk;

import android.content.Context;

import com.baidu.game.publish.base.IResponse;

public class SessionInvalidResponseHandler
  implements IResponse
{
  /**
   * Static: shared by all instances, and the last listener set receives the events.
   */
  private static BDUniSDKOnResponseListener responseListener;

  public SessionInvalidResponseHandler(Context context)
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
      responseListener.onSessionInvalidListenerResponse();
  }
}
