package com.baidu.game.publish.base.operation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.AppLifecycle;
import com.baidu.game.publish.base.BDExitListener;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.utils.StringResUtils;
import com.baidu.game.publish.core.R;

/**
 * The operation platform behind OPlatform: checks the settings at init, loads and shows the
 * floating window, asks before the game exits, and hands the session-failed and suspend-window
 * callbacks to BDProCallbackListener, whose relays call them.
 */
public class OPlatformInternal {
    public static final int STATE_FLOAT_DATA_LOADED = 1021;
    public static final int STATE_FLOAT_DATA_FAILED = 1022;

    private static final OPlatformInternal INSTANCE = new OPlatformInternal();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private Activity activity;
    private BDPlatformSettings settings;
    /** The float window's title, set once its data is loaded; null before. */
    private String floatTitle;
    private int messageCount;
    private View floatView;

    public static OPlatformInternal getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void initApplication(Application app) {
        context = app;
        AppLifecycle.getInstance().register(app);
    }

    /**
     * Answers {"init_state":1} when the settings hold an app id, an app key, a game mode and one of
     * the two orientations; {"init_state":0} otherwise.
     */
    public void init(Activity activity, BDPlatformSettings settings, IOPSDKCallBack listener) {
        boolean valid = settings != null && isNumber(settings.getAppid())
                && !TextUtils.isEmpty(settings.getAppkey()) && settings.getGameMode() != null
                && (settings.getOrient() == BDPlatformSettings.SCREEN_ORIENTATION_PORTRAIT
                || settings.getOrient() == BDPlatformSettings.SCREEN_ORIENTATION_LANDSCAPE);
        // A refused init leaves the platform without settings, so no float window data loads.
        this.settings = valid ? settings : null;
        if (valid) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
        }
        if (listener != null) {
            listener.onResponse("{\"init_state\":" + (valid ? 1 : 0) + "}");
        }
    }

    private static boolean isNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            return Long.parseLong(value) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Loads the float window's data on the main thread: its title and the logged-in user. Answers
     * {"state_code":1021} and shows the window on the game's activity, or {"state_code":1022}
     * before a successful init.
     */
    public void getFloatWindowData(final IOPSDKCallBack listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (settings == null) {
                    floatTitle = null;
                    answer(listener, "{\"state_code\":" + STATE_FLOAT_DATA_FAILED + "}");
                    return;
                }
                String title = StringResUtils.getString(context, "bdp_float_view_title");
                LoginUser user = AccountManager.getInstance().getLoginUser();
                if (user != null && !TextUtils.isEmpty(user.getDisplayName())) {
                    title = title + " " + user.getDisplayName();
                }
                floatTitle = title;
                showFloatView(activity);
                answer(listener, "{\"state_code\":" + STATE_FLOAT_DATA_LOADED + "}");
            }
        });
    }

    private static void answer(IOPSDKCallBack listener, String result) {
        if (listener != null) {
            listener.onResponse(result);
        }
    }

    /**
     * Shows the floating view on the activity once its data is loaded: the title, the unread
     * count and a change-account entry that relays {"state_code":2005}.
     */
    public void showFloatView(Activity activity) {
        if (activity == null || floatTitle == null) {
            return;
        }
        closeFloatWindow();
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.DKGRAY);
        TextView title = new TextView(activity);
        title.setId(R.id.title);
        title.setTextColor(Color.WHITE);
        view.addView(title);
        TextView change = new TextView(activity);
        change.setId(R.id.tv_re_login);
        change.setTextColor(Color.WHITE);
        change.setText(StringResUtils.getString(activity, "bdp_change_account"));
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BDProCallbackListener.onSuspendWindowChangeUser("{\"state_code\":2005}");
            }
        });
        view.addView(change);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        floatView = view;
        refreshSuspendWindowMessage(messageCount);
    }

    public void closeFloatWindow() {
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        floatView = null;
    }

    /**
     * Badges the float window's title with the unread count; 0 shows the title alone.
     */
    public void refreshSuspendWindowMessage(int num) {
        messageCount = num;
        if (floatView != null) {
            TextView title = (TextView) floatView.findViewById(R.id.title);
            title.setText(num > 0 ? floatTitle + " (" + num + ")" : floatTitle);
        }
    }

    /**
     * Asks whether to leave the game; the listener hears onExit or onCancel.
     */
    public void showExitDialog(Activity activity, final BDExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(StringResUtils.getString(activity, "bdp_user_back_exit_content"))
                .setPositiveButton(StringResUtils.getString(activity, "bdp_user_back_exit"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onExit();
                        }
                    }
                })
                .setNegativeButton(StringResUtils.getString(activity, "bdp_user_back_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void setSuspendWindowCallBack(IOPSDKCallBack listener) {
        BDProCallbackListener.setSuspendWindowListener(listener);
    }

    public void setSessionFailedCallBack(IOPSDKCallBack callBack) {
        BDProCallbackListener.setOnsessionFailedListener(callBack);
    }

    /**
     * Forgets the logged-in user's float window: it closes and loads again after the next login.
     */
    public void resetLoginState() {
        closeFloatWindow();
        floatTitle = null;
        messageCount = 0;
    }
}
