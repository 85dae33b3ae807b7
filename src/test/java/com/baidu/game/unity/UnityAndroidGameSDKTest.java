/*
 * Tests UnityAndroidGameSDK's init, login, session, anti-addiction, role report, account change,
 * exit, pay and lost-order paths against a PassportServer and a PayServer that are started once
 * per class and reached through system properties. Each test gets a fresh activity, set as
 * UnityPlayer.currentActivity, a fresh bridge, and a listener that writes each callback into
 * events as a short string, which tests wait for through TestCallback.waitFor. SDK screens are
 * reached through AssistActivity: answerScreen answers them with a fixed code, while onScreen
 * builds the real screen for the test to act on and forwards its own result. setUp stops
 * keep-alive and clears the current user so that one test's login does not carry over.
 */
package com.baidu.game.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.game.publish.base.AssistActivity;
import com.baidu.game.publish.base.ConcertActivity;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkCore;
import com.baidu.game.publish.base.TestCallback;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.network.keepalive.KeepAliveManager;
import com.baidu.game.publish.base.widget.AuthenticateActivity;
import com.baidu.game.publish.core.R;
import com.baidu.game.stub.PassportServer;
import com.baidu.game.stub.PayServer;
import com.baidu.game.unisdk.BDUniSDKOnResponseListener;
import com.google.gson.JsonObject;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidGameSDKTest {
    /**
     * One instance per class: tokens, play time and stats that a test leaves on the servers are
     * seen by later tests.
     */
    private static PassportServer server;
    private static PayServer payServer;
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private UnityAndroidGameSDK sdk;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new PassportServer();
        // start() returns the base address, which the SDK reads from this property.
        System.setProperty(Constant.PROPERTY_PASSPORT_URL, server.start());
        payServer = new PayServer();
        System.setProperty(Constant.PROPERTY_PAY_URL, payServer.start());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        payServer.stop();
        System.clearProperty(Constant.PROPERTY_PASSPORT_URL);
        System.clearProperty(Constant.PROPERTY_PAY_URL);
    }

    @Before
    public void setUp() {
        // Stops the session checks and forgets the logged-in user from the previous test; the kept
        // account itself is not cleared, which
        // autoLoginGuestThenKeptAccountWithTokenUidAndAccountId relies on.
        KeepAliveManager.stop();
        NetworkContext.getInstance().clearCurrentUser();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the bridge is built, so the bridge sees this test's activity.
        UnityPlayer.currentActivity = activity;
        sdk = new UnityAndroidGameSDK(activity);
        sdk.setBDUniSDKOnResponseListener(new BDUniSDKOnResponseListener() {
            public void onInitGameResponse(int code, String msg) { events.add("init " + code + " " + msg); }
            public void onLoginResponse(int code, String msg) { events.add("login " + code + " " + msg); }
            // The pay and lost-order records leave out the message and keep product and serial: a
            // refused order gives "pay -3002 null o-1".
            public void onPayResponse(int code, String msg, String product, String serial) { events.add("pay " + code + " " + product + " " + serial); }
            public void onDealLostOrderResponse(int code, String msg, String product, String serial) { events.add("lost " + code + " " + product + " " + serial); }
            public void onGameExitResponse() { events.add("exit"); }
            public void onChangeAccountResponse() { events.add("change"); }
            public void onSessionInvalidListenerResponse() { events.add("session"); }
        });
    }

    private void init(String mode) {
        // The orientation must be upper-case PORTRAIT or LANDSCAPE; the mode is ONLINE or
        // WEAK_LINE in these tests.
        sdk.initBDGameSDK(activity, 10001, "key", "PORTRAIT", mode, "DEBUG");
    }

    private void await(String event) throws Exception {
        // Polls until the event string is in events.
        TestCallback.waitFor(() -> events.contains(event));
    }

    /** Starts the SDK screen the activity asked for and answers it with code (and its order, if any). */
    private Intent answerScreen(int code) throws Exception {
        // Screens are started asynchronously after login or pay, so the test waits for the start
        // before taking it.
        TestCallback.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Building AssistActivity with the intent makes it start the real screen, whose intent is
        // read back next.
        AssistActivity assist = Robolectric.buildActivity(AssistActivity.class, intent).setup().get();
        Intent target = shadowOf(assist).getNextStartedActivity();
        Intent result = new Intent().putExtra("intent_key_callback_result_code", code);
        // For a pay screen the order info is echoed back as extra data, as the real screen would
        // return it.
        if (target.hasExtra("intent_key_pay_order_info")) {
            result.putExtra("intent_key_callback_extradata", (Parcelable) target.getParcelableExtra("intent_key_pay_order_info"));
        }
        // Delivers the answer as if the screen had finished with it.
        shadowOf(assist).receiveResult(target, Activity.RESULT_OK, result);
        return target;
    }

    /**
     * Unlike Consumer, act may throw checked exceptions such as the waits' exceptions.
     */
    interface Player<T> {
        void act(T screen) throws Exception;
    }

    /** Runs the SDK screen the activity asked for: the player acts on it, and its own answer goes back. */
    private <T extends Activity> void onScreen(Class<T> type, Player<T> player) throws Exception {
        TestCallback.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        AssistActivity assist = Robolectric.buildActivity(AssistActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Intent target = shadowOf(assist).getNextStartedActivity();
        T screen = Robolectric.buildActivity(type, target).setup().get();
        player.act(screen);
        // The screen must finish by itself; its own result code and intent are then handed to
        // AssistActivity.
        TestCallback.waitFor(screen::isFinishing);
        shadowOf(assist).receiveResult(target, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private String login() throws Exception {
        init("ONLINE");
        sdk.guestLogin();
        answerScreen(0);
        await("login 0 登录成功");
        return sdk.getLoginUid();
    }

    private boolean hasStat(String key, String value) {
        // Scans every recorded stat event for a Data object whose key holds the given value as a
        // string.
        for (JsonObject event : server.stats()) {
            if (event.has("Data") && event.getAsJsonObject("Data").has(key)
                    && event.getAsJsonObject("Data").get(key).getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initOnlineAndWeakLineAndItsFailures() throws Exception {
        init("ONLINE");
        // init reports synchronously, so events is checked at once without waiting.
        assertEquals(List.of("init 0 初始化成功"), events);
        assertTrue(SdkCore.isSdkReady(activity));
        assertEquals(BDGameSDKSetting.SDKMode.ONLINE, Constant.sdkMode);

        init("WEAK_LINE");
        assertEquals(BDGameSDKSetting.SDKMode.WEAK_LINE, Constant.sdkMode);
        sdk.guestLogin();
        // Runs 600 ms of posted main-looper work before the screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // the device's local guest fills in the real-name screen
        onScreen(AuthenticateActivity.class, auth -> {
            EditText name = auth.findViewById(R.id.edt_name);
            TestCallback.waitFor(name::isShown);
            name.setText("张三");
            auth.findViewById(R.id.tv_auth_sure).performClick();
        });
        await("login 0 登录成功");
        String uid = sdk.getLoginUid();
        // A weak-line guest made on the device has a uid starting with "local_".
        assertTrue(uid.startsWith("local_"));
        // the next start: the kept local guest passes the step without filling in the form
        events.clear();
        NetworkContext.getInstance().clearCurrentUser();
        sdk.guestLogin();
        // The empty player does nothing; the screen finishes by itself for the kept local guest.
        onScreen(AuthenticateActivity.class, auth -> { });
        await("login 0 登录成功");
        assertEquals(uid, sdk.getLoginUid());
        // the local guest has no token for the keep-alive check to refuse
        long end = System.currentTimeMillis() + 300;
        // Waits 300 ms of wall time, then checks that no session-invalid callback came.
        TestCallback.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(events.contains("session"));

        // the platform refuses settings without an app key
        events.clear();
        // A null app key makes init fail with -10.
        sdk.initBDGameSDK(activity, 10001, null, "PORTRAIT", "ONLINE", "DEBUG");
        assertEquals(List.of("init -10 初始化失败"), events);
        // an orientation outside PORTRAIT and LANDSCAPE leaves none set, which init does not take
        events.clear();
        // Lower-case "portrait" matches neither value, and init throws before any callback.
        assertThrows(NullPointerException.class, () -> sdk.initBDGameSDK(activity, 10001, "key", "portrait", "ONLINE", "DEBUG"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void autoLoginGuestThenKeptAccountWithTokenUidAndAccountId() throws Exception {
        String uid = login();
        String token = sdk.getLoginAccessToken();
        // A server guest has a numeric uid, a non-empty token and a 32-hex-digit account id.
        assertTrue(uid.matches("\\d+"));
        assertFalse(token.isEmpty());
        assertTrue(sdk.getAccountId().matches("[0-9a-f]{32}"));

        // the next start logs the kept account in with its token, without a screen
        events.clear();
        NetworkContext.getInstance().clearCurrentUser();
        sdk.guestLogin();
        await("login 0 登录成功");
        // No screen was started for the token login.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(uid, sdk.getLoginUid());
        // Each login is issued a new token.
        assertNotEquals(token, sdk.getLoginAccessToken());
    }

    @Test
    public void loginFailureCodes() throws Exception {
        init("ONLINE");
        sdk.guestLogin();
        // Answering the screen with code 5 is reported as -1002.
        answerScreen(5);
        await("login -1002 实名认证失败");

        // the server cannot be reached: the kept account's token login and the guest login both fail
        events.clear();
        // Nothing listens on port 1 of the loopback address, so every passport request fails.
        Constant.BDPLATFORM_PASSPORT_URL = "http://127.0.0.1:1/passport";
        sdk.guestLogin();
        TestCallback.waitFor(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("login -21 登录失败: -1"));
    }

    @Test
    public void sessionInvalidLogsInAgain() throws Exception {
        String uid = login();
        String token = sdk.getLoginAccessToken();
        server.revokeTokens(uid);
        // Idling one keep-alive interval lets the session check run and find the token revoked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KeepAliveManager.INTERVAL_MS));
        // Four events: init and login from login(), then the session callback and the new login.
        TestCallback.waitFor(() -> events.size() == 4);
        assertEquals(List.of("session", "login 0 登录成功"), events.subList(2, 4));
        assertEquals(uid, sdk.getLoginUid());
        assertNotEquals(token, sdk.getLoginAccessToken());
    }

    @Test
    public void antiAddictionDialogs() throws Exception {
        // not real-name verified: the dialog opens authentication and closes once it succeeded
        String uid = login();
        TestCallback.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog realName = ShadowDialog.getLatestDialog();
        realName.findViewById(R.id.tv_to_auth).performClick();
        Intent auth = answerScreen(0);
        // The screen is opened for authentication, not for the login check.
        assertFalse(auth.getBooleanExtra("intent_key_is_check_way_login", true));
        assertFalse(realName.isShowing());

        // the play time the login reply gives runs out: the dialog closes the game
        server.setPlayTimeLeft(uid, 30);
        NetworkContext.getInstance().clearCurrentUser();
        sdk.guestLogin();
        // The real-name dialog opens again, since the account is still not verified, which makes
        // two shown dialogs.
        TestCallback.waitFor(() -> ShadowDialog.getShownDialogs().size() == 2); // still not verified
        // Idling 30 s runs the play time out, so the closing dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Dialog close = ShadowDialog.getLatestDialog();
        assertTrue(close.findViewById(R.id.tv_exit).isShown());
        close.findViewById(R.id.tv_exit).performClick();
        // The exit button finishes the game's activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void characterReportCarriesTheOaidAndNeedsEveryKey() throws Exception {
        init("ONLINE");
        sdk.setOAID("oaid-1");
        // The first report lacks game_region_id, game_role_level and game_vip, so it must never
        // reach the server.
        sdk.reportGameData(activity, "{\"game_role_name\":\"Knight\",\"game_role_id\":\"r1\",\"game_region\":\"S1\"}", true);
        sdk.reportGameData(activity, "{\"game_role_name\":\"Mage\",\"game_role_id\":\"r2\",\"game_region\":\"S1\","
                + "\"game_region_id\":\"1\",\"game_role_level\":\"12\",\"game_vip\":\"2\"}", false);
        // Once r2 has arrived, r1 is checked to be absent.
        TestCallback.waitFor(() -> hasStat("game_role_id", "r2"));
        assertFalse(hasStat("game_role_id", "r1"));
        for (JsonObject event : server.stats()) {
            if (event.has("Data") && event.getAsJsonObject("Data").has("game_role_id")) {
                // Every role report carries the OAID set above; is_create follows the last
                // argument, false here.
                assertEquals("oaid-1", event.get("OAID").getAsString());
                assertEquals("12", event.getAsJsonObject("Data").get("game_role_level").getAsString());
                assertFalse(event.getAsJsonObject("Data").get("is_create").getAsBoolean());
            }
        }
    }

    @Test
    public void changeAccountFromTheFloatWindow() throws Exception {
        login();
        // The float window's re-login view is added to the activity after login.
        activity.findViewById(R.id.tv_re_login).performClick();
        // Answering -20 marks the change-account flow and gives the change callback.
        Intent target = answerScreen(-20);
        assertTrue(target.getBooleanExtra("bundle_key_changeaccount_flag", false));
        await("change");
    }

    @Test
    public void exitDialogPayAndLostOrderReachTheGame() throws Exception {
        init("ONLINE");
        sdk.gameExit(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the game running, so no exit callback comes.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(events.contains("exit"));
        sdk.gameExit(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("exit");

        login();
        // an order the checks refuse comes back to the game with its serial
        sdk.pay(activity, "{\"cooperatorOrderSerial\":\"o-1\",\"totalPriceCent\":600,\"ratio\":10}", null);
        await("pay -3002 null o-1");
        sdk.pay(activity, "{\"cooperatorOrderSerial\":\"o-2\",\"productId\":\"gem\",\"productName\":\"60 gems\","
                + "\"totalPriceCent\":600,\"ratio\":10}", null);
        // the player pays on the screen; the server has not seen the order paid
        onScreen(ConcertActivity.class, screen -> {
            Button pay = screen.findViewById(R.id.bdp_btn_pay);
            TestCallback.waitFor(pay::isEnabled);
            pay.performClick();
            TestCallback.waitFor(pay::isEnabled);
            pay.performClick();
        });
        // The server has not seen the order paid, which gives -3003 with the product and serial.
        await("pay -3003 gem o-2");

        // paid later: dealLostOrder hands it over once
        payServer.markPaid(payServer.orderIdOf("o-2"));
        sdk.dealLostOrder(activity);
        await("lost 0 gem o-2");
        // A second call after the order was handed over gives no new lost event, even after 200 ms
        // and an idle of the looper.
        sdk.dealLostOrder(activity);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, events.stream().filter(e -> e.startsWith("lost")).count());
    }
}
