/*
 * Static hub for SDK event callbacks. Five listeners are set through the static setters, and each
 * on-method passes its result string to the matching listener. When that listener has not been
 * set, the on-method runs the relaunch callback instead, which restarts the host app from its
 * launch intent. All the state is static, so each setter call replaces the previous listener for
 * the whole process, and passing null brings back the relaunch fallback.
 */
package com.baidu.game.publish.base.operation;

import android.content.Intent;

import com.baidu.game.publish.base.PublicApi;

public class BDProCallbackListener implements PublicApi {
    /**
     * All five listeners start as null, so until one is set its event leads to a relaunch.
     */
    private static IOPSDKCallBack mOnInitCompleteListener;
    private static IOPSDKCallBack mOnLoginProcessListener;
    private static IOPSDKCallBack mOnsessionFailedListener;
    private static IOPSDKCallBack mSupportForAPIListner;
    private static IOPSDKCallBack mSuspendWindowListener;
    private static IOPSDKCallBack mRelaunchCallBack = new IOPSDKCallBack() {

        @Override
        public void onResponse(String result) {
            // The argument is ignored; the launch intent for the app's own package is looked up
            // through the context held by OPlatformInternal's instance.
            Intent intent = OPlatformInternal.getInstance()
                    .getContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(
                            OPlatformInternal.getInstance().getContext().getPackageName());
            // CLEAR_TOP brings an existing instance of the launch activity to the front and
            // finishes the activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            OPlatformInternal.getInstance().getContext().startActivity(intent);
        }
    };

    /**
     * Example: with no init listener set, onInitComplete drops the result string and relaunches
     * the app; once a listener is set, it receives the same string unchanged.
     */
    public static void onInitComplete(String result) {
        if (mOnInitCompleteListener != null) {
            mOnInitCompleteListener.onResponse(result);
        } else {
            mRelaunchCallBack.onResponse(null);
        }
    }

    public static void onLoginProcess(String result) {
        if (mOnLoginProcessListener != null) {
            mOnLoginProcessListener.onResponse(result);
        } else {
            mRelaunchCallBack.onResponse(null);
        }
    }

    public static void onSessionFailed(String result) {
        if (mOnsessionFailedListener != null) {
            mOnsessionFailedListener.onResponse(result);
        } else {
            mRelaunchCallBack.onResponse(null);
        }
    }

    public static void onSupportForAPILoginProcess(String result) {
        if (mSupportForAPIListner != null) {
            mSupportForAPIListner.onResponse(result);
        } else {
            mRelaunchCallBack.onResponse(null);
        }
    }

    public static void onSuspendWindowChangeUser(String result) {
        if (mSuspendWindowListener != null) {
            mSuspendWindowListener.onResponse(result);
        } else {
            mRelaunchCallBack.onResponse(null);
        }
    }

    /**
     * Setters only swap the static reference, and a later call overwrites an earlier one.
     */
    public static void setOnInitCompleteListener(IOPSDKCallBack mOnInitCompleteListener) {
        BDProCallbackListener.mOnInitCompleteListener = mOnInitCompleteListener;
    }

    public static void setOnLoginProcessListener(IOPSDKCallBack mOnLoginProcessListener) {
        BDProCallbackListener.mOnLoginProcessListener = mOnLoginProcessListener;
    }

    public static void setOnsessionFailedListener(IOPSDKCallBack mOnsessionFailedListener) {
        BDProCallbackListener.mOnsessionFailedListener = mOnsessionFailedListener;
    }

    public static void setSupportForAPIListner(IOPSDKCallBack mSupportForAPIListner) {
        BDProCallbackListener.mSupportForAPIListner = mSupportForAPIListner;
    }

    public static void setSuspendWindowListener(IOPSDKCallBack mSuspendWindowListener) {
        BDProCallbackListener.mSuspendWindowListener = mSuspendWindowListener;
    }
}
