/*
 * Drives the operation platform's float window, callback relays and operation dispatcher inside a
 * Robolectric activity. init configures OPHelper with app id 10001, landscape orientation and a
 * given app key. setSync writes the sync-load meta-data flag into the shadow package manager so
 * that SdkCore reads it back. The float window is observed through the TextView with id title.
 * Static listeners registered on BDProCallbackListener and OPlatform record what they hear into a
 * list of strings, whose order the tests check.
 */
package com.baidu.game.publish.base.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.SdkCore;
import com.baidu.game.publish.base.TestCallback;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.operation.module.ModuleRegistry;
import com.baidu.game.publish.core.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OperationPlatformTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A fresh Activity for each test hosts the float window views that floatTitle looks up.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void init(String appKey) {
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(10001);
        setting.setAppKey(appKey);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        OPHelper.init(activity, setting, null);
    }

    private void setSync(boolean sync) throws Exception {
        Bundle metaData = new Bundle();
        metaData.putBoolean(SdkCore.META_SYNC_LOAD_SUSPEND_WINDOW, sync);
        // Writes the flag into the application meta-data held by the shadow package manager; the
        // assertion confirms SdkCore reads it back before any window call.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals(sync, SdkCore.isSyncLoadSuspendWindow(activity));
    }

    private TextView floatTitle() {
        // The float window is found through this view; the tests take a null result to mean the
        // window is closed.
        return (TextView) activity.findViewById(R.id.title);
    }

    @Test
    public void floatWindowLoadsShowsBadgesAndClosesSyncAndAsync() throws Exception {
        init("key");
        TestCallback<Void> sync = new TestCallback<>();
        // setSync has not been called yet, and the test expects this call to answer 0 with the
        // window already showing.
        OPHelper.showSuspendWindowSync(activity, (code, desc, extra) -> sync.onResult(code, desc, extra));
        assertEquals(0, sync.await().code);
        assertEquals("登录成功", sync.desc);
        assertEquals("游戏中心", floatTitle().getText().toString());
        OPlatform.refreshSuspendWindowMessage(3);
        // The badge count is appended to the title in parentheses.
        assertEquals("游戏中心 (3)", floatTitle().getText().toString());
        OPHelper.closeSuspendWindow(activity);
        assertNull(floatTitle());
        OPlatform.showFloatView(activity);
        assertNotNull(floatTitle());
        // Resetting the login state also removes the window.
        OPlatform.resetLoginState();
        assertNull(floatTitle());

        // async: the caller hears success at once, the window comes when the data is loaded
        setSync(false);
        TestCallback<Void> async = new TestCallback<>();
        OPHelper.showSuspendWindowSync(activity, (code, desc, extra) -> async.onResult(code, desc, extra));
        // Read without await: the callback must already have run, while the window appears only
        // after the main looper is idled.
        assertEquals(0, async.code);
        assertNull(floatTitle());
        ShadowLooper.idleMainLooper();
        assertNotNull(floatTitle());

        // after a refused init no data loads; in sync mode the login fails and this run forgets it
        setSync(true);
        // A null app key; per the comment above, no window data loads after this init.
        init(null);
        // Removes the window left over from the async step.
        OPHelper.closeFloatWindow();
        LoginUser user = new LoginUser();
        user.setUid("1");
        // A current user is set so the test can see that the failed sync load clears it.
        NetworkContext.getInstance().setCurrentUser(activity, user);
        TestCallback<Void> failed = new TestCallback<>();
        OPHelper.showSuspendWindowSync(activity, (code, desc, extra) -> failed.onResult(code, desc, extra));
        assertEquals(-21, failed.await().code);
        assertEquals("悬浮窗加载失败", failed.desc);
        assertNull(NetworkContext.getInstance().getCurrentUser());
        assertNull(floatTitle());
    }

    @Test
    public void relaysReachTheirListenersElseRelaunchTheApp() throws Exception {
        List<String> heard = new ArrayList<>();
        // Each relay call below must reach only the listener registered for it, with that
        // listener's name as the prefix.
        BDProCallbackListener.setOnInitCompleteListener(listener("init", heard));
        BDProCallbackListener.setOnLoginProcessListener(listener("login", heard));
        BDProCallbackListener.setSupportForAPIListner(listener("api", heard));
        OPlatform.setSuspendWindowCallBack(listener("window", heard));
        BDProCallbackListener.onInitComplete("a");
        BDProCallbackListener.onLoginProcess("b");
        BDProCallbackListener.onSupportForAPILoginProcess("c");
        BDProCallbackListener.onSuspendWindowChangeUser("d");

        // the session controller hears only state_code 1004
        OPHelper.BDSessionController controller = new OPHelper.BDSessionController(activity,
                (context, c) -> heard.add("session " + c.getName()));
        controller.register(true);
        // State code 1003 and a payload that is not JSON must add nothing; only 1004 reaches the
        // controller.
        BDProCallbackListener.onSessionFailed("{\"state_code\":1003}");
        BDProCallbackListener.onSessionFailed("not json");
        BDProCallbackListener.onSessionFailed("{\"state_code\":1004}");
        assertEquals(List.of("init a", "login b", "api c", "window d", "session OPlatform"), heard);

        // unregistered, a session failure relaunches the game's launch activity
        controller.register(false);
        init("key");
        // Registers this activity as a MAIN/LAUNCHER entry so the relaunch has a launch activity
        // to resolve.
        ComponentName launcher = new ComponentName(activity, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        BDProCallbackListener.onSessionFailed("{\"state_code\":1004}");
        Intent relaunch = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(launcher, relaunch.getComponent());
        // The relaunch intent must carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Builds a callback that appends its name and the received result to the shared list, which
     * keeps the order in which they arrive.
     */
    private static IOPSDKCallBack listener(final String name, final List<String> heard) {
        return new IOPSDKCallBack() {
            @Override
            public void onResponse(String result) {
                heard.add(name + " " + result);
            }
        };
    }

    @Test
    public void dispatcherHandlesOnlyItsCodeRanges() {
        OperationDispatcher dispatcher = new OperationDispatcher();
        ModuleRegistry registry = (ModuleRegistry) dispatcher.getModule();
        // Codes on and around the edges of two ranges; every one gets a handler, so any missing
        // answer comes from the dispatcher itself.
        int[] codes = {100, 101, 199, 200, 250, 300, 301, 399, 400};
        for (int code : codes) {
            // Each handler answers 0 with the params followed by the request code, so "p" and 7
            // give "p7".
            registry.register(code, (method, responses, object, requestCode) ->
                    responses.onResponse(method, 0, method.getParams() + requestCode));
        }
        List<String> answers = new ArrayList<>();
        ResponseDispatcher responses = (method, code, result) -> answers.add(method.getCode() + ":" + code + ":" + result);
        for (int code : codes) {
            dispatcher.dispatch(new OperationMethod(code, "p"), responses, null, 7);
        }
        dispatcher.dispatch(new OperationMethod(150, "p"), responses, null, 7);
        // Only 101, 199, 301 and 399 reach their handlers; 100, 200, 250, 300 and 400 give no
        // answer at all, while the unregistered 150 answers -1 with null.
        assertEquals(List.of("101:0:p7", "199:0:p7", "301:0:p7", "399:0:p7", "150:-1:null"), answers);
    }
}
