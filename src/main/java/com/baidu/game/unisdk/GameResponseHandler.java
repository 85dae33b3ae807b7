/*
 * Implements three SDK callback interfaces and maps each to the game listener. onResponse reports
 * login, onResult reports init, and onGameExit reports exit. Codes and descriptions are passed
 * through unchanged.
 */
package com.baidu.game.unisdk;

import android.content.Context;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.OnGameExitListener;

public class GameResponseHandler  implements IResponse, Callback,

		OnGameExitListener
{
	/**
	 * Static: setting it on one handler instance changes it for every instance.
	 */
	private static BDUniSDKOnResponseListener responseListener;

	public GameResponseHandler(Context context)
	{
	
	}

	public void setResponseListener(BDUniSDKOnResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	@Override
	public void onResponse(int resultCode, String resultDesc, Object extraData) {
		if (responseListener != null) {
			// Any IResponse delivered here is reported as a login result.
			responseListener.onLoginResponse(resultCode,resultDesc);
		}
	}

	// 初始化结果回调
	@Override
	public void onResult(int resultCode, String resultDesc, Object extraData) {
		if (responseListener != null) {
			responseListener.onInitGameResponse(resultCode,resultDesc);
		}
	}

	@Override
	public void onGameExit() {
		if (responseListener != null) {
			responseListener.onGameExitResponse();
		}
	}
}
