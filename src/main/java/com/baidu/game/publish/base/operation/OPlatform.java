/*
 * Static entry point to the operations platform. Every method forwards to the single
 * OPlatformInternal instance fetched when the class loads and adds no state of its own. Only
 * closeFloatWindow guards its call, and the deprecated methods have empty bodies.
 */
package com.baidu.game.publish.base.operation;

import android.app.Activity;
import android.app.Application;

import com.baidu.game.publish.base.BDExitListener;
import com.baidu.game.publish.base.PublicApi;

/**
 * 运营平台对外接口，调用转交给内部实现
 */
public class OPlatform implements PublicApi {
	/**
	 * Fetched once at class initialisation and shared by every static method here.
	 */
	private static OPlatformInternal mOPlatformInternal = OPlatformInternal.getInstance();

	/**
	 * 关闭悬浮窗
	 */
	public static void closeFloatWindow(){
		// Any exception thrown while closing is caught and discarded, so callers never see it.
		try {
			mOPlatformInternal.closeFloatWindow();
		} catch (Exception e) {
		}
	}



	/**
	 * 获取悬浮窗数据
	 *
	 * @param listener 回调接口
	 */
	public static void getFloatWindowData(IOPSDKCallBack listener){
		mOPlatformInternal.getFloatWindowData(listener);
	}

	/**
	 * Empty body; calling it has no effect.
	 */
	@Deprecated
	public static void closeSuspenstWindow(){
	}

	public static void initApplication(final Application app){
		mOPlatformInternal.initApplication(app);
	}

	/**
	 * 初始化
	 *
	 * @param activity 当前的activity
	 * @param listener 回调接口
	 * @param gameInfo 游戏配置信息
	 */
	public static void init(Activity activity, BDPlatformSettings gameInfo,
			IOPSDKCallBack listener){
		mOPlatformInternal.init(activity, gameInfo, listener);
	}

	/**
	 * 手动显示悬浮窗
	 *
	 */
	public static void showFloatView(final Activity activity){
		mOPlatformInternal.showFloatView(activity);
	}
	


	
    /**
     * @param num 悬浮窗消息提示数字
     */
    public static void refreshSuspendWindowMessage(int num){
		mOPlatformInternal.refreshSuspendWindowMessage(num);
	}

	/**
	 * Empty body; the visibility argument is never read.
	 */
	@Deprecated
	public static void setSuspensionWindowVisibility(boolean isVisibility){
	}
	
	/**
	 * 显示退出对话框
	 *
	 * @param activity 需要退出框的activity
	 * @param listener 退出框点击结果回调
	 */
	public static void showExitDialog(final Activity activity, BDExitListener listener){
		mOPlatformInternal.showExitDialog(activity, listener);
	}

	/**
	 * 设置悬浮窗回调
	 */
	public static void setSuspendWindowCallBack(IOPSDKCallBack listener){
		mOPlatformInternal.setSuspendWindowCallBack(listener);
	}




    /**
     * 设置session 失效回调
     */
    public static void setSessionFailedCallBack(final IOPSDKCallBack callBack){
            mOPlatformInternal.setSessionFailedCallBack(callBack);
    }

    /**
     * 重置session状态
     */
    public static void resetLoginState(){
        mOPlatformInternal.resetLoginState();
    }
	
}
