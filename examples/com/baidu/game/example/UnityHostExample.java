package com.baidu.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.AssistActivity;
import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.action.AccountLauncher;
import com.baidu.game.publish.base.operation.authenticate.model.AuthenticateResult;
import com.baidu.game.publish.core.R;
import com.baidu.game.stub.PassportServer;
import com.baidu.game.unisdk.BDUniSDKOnResponseListener;
import com.baidu.game.unity.UnityAndroidGameSDK;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Example host: does a Unity game's part against the Unity bridge (UnityAndroidGameSDK), under
 * Robolectric as the Android host, with the stand-in passport server on loopback. It prints what
 * the game receives.
 *
 * Robolectric starts no activity by itself: where the SDK opens one of its screens, the host starts
 * it and answers for the player (those screens belong to the screens and payment modules).
 */
public class UnityHostExample {
    private static final String SERVER_KEY = "bdgame.example.passport";

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        PassportServer server = new PassportServer();
        System.getProperties().put(SERVER_KEY, server);
        System.setProperty(Constant.PROPERTY_PASSPORT_URL, server.start());
        System.out.println("passport stand-in: " + server.getUrl());
        Result result;
        try {
            result = JUnitCore.runClasses(Game.class);
        } finally {
            server.stop();
        }
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Keeps the stand-in server outside Robolectric's sandbox, so main and the game share it. */
    public static class HostRunner extends RobolectricTestRunner {
        public HostRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("com.baidu.game.stub").doNotAcquirePackage("com.google.gson").build();
        }
    }

    @RunWith(HostRunner.class)
    public static class Game {
        private final PassportServer server = (PassportServer) System.getProperties().get(SERVER_KEY);
        private Activity activity;
        private int logins;

        private static void print(String line) {
            System.out.println(line);
        }

        private final BDUniSDKOnResponseListener listener = new BDUniSDKOnResponseListener() {
            @Override
            public void onInitGameResponse(int resultCode, String resultMsg) {
                print("onInitGameResponse: " + resultCode + " " + resultMsg);
            }

            @Override
            public void onLoginResponse(int errCode, String accountInfo) {
                print("onLoginResponse: " + errCode + " " + accountInfo);
                logins++;
            }

            @Override
            public void onPayResponse(int errCode, String resultMsg, String productId, String cooperatorOrderSerial) {
                print("onPayResponse: " + errCode + " " + resultMsg + " product=" + productId + " order=" + cooperatorOrderSerial);
            }

            @Override
            public void onDealLostOrderResponse(int errCode, String resultMsg, String productId, String cooperatorOrderSerial) {
                print("onDealLostOrderResponse: " + errCode + " " + resultMsg + " product=" + productId + " order=" + cooperatorOrderSerial);
            }

            @Override
            public void onGameExitResponse() {
                print("onGameExitResponse");
            }

            @Override
            public void onChangeAccountResponse() {
                print("onChangeAccountResponse");
            }

            @Override
            public void onSessionInvalidListenerResponse() {
                print("onSessionInvalidListenerResponse");
            }
        };

        private static void waitFor(Callable<Boolean> condition) throws Exception {
            long end = System.currentTimeMillis() + 15000;
            while (!condition.call()) {
                ShadowLooper.idleMainLooper();
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("nothing came");
                }
                Thread.sleep(10);
            }
        }

        /** Starts the SDK screen the activity asked for and returns it with the screen it opens. */
        private AssistActivity startScreen() throws Exception {
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            return Robolectric.buildActivity(AssistActivity.class, intent).setup().get();
        }

        /** The screen finishes with this result code (the player backs out of it, or is done). */
        private static void answer(AssistActivity assist, int code) {
            Intent target = shadowOf(assist).getNextStartedActivity();
            print("  screen " + target.getComponent().getShortClassName() + " answers " + code);
            Intent result = new Intent().putExtra("intent_key_callback_result_code", code);
            // a payment screen answers with its order
            if (target.hasExtra("intent_key_pay_order_info")) {
                result.putExtra("intent_key_callback_extradata", (Parcelable) target.getParcelableExtra("intent_key_pay_order_info"));
            }
            shadowOf(assist).receiveResult(target, Activity.RESULT_OK, result);
        }

        @Test
        public void play() throws Exception {
            // the game's Application start
            Application app = RuntimeEnvironment.getApplication();
            BDGameSDK.initApplication(app);
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            UnityPlayer.currentActivity = activity;

            UnityAndroidGameSDK sdk = new UnityAndroidGameSDK(activity);
            sdk.setBDUniSDKOnResponseListener(listener);
            print("> initBDGameSDK");
            sdk.initBDGameSDK(activity, 10001, "example-app-key", "LANDSCAPE", "ONLINE", "DEBUG");

            print("> guestLogin");
            sdk.guestLogin();
            // the guest login is followed by the real-name screen: the player fills it in
            AssistActivity auth = startScreen();
            String uid = sdk.getLoginUid();
            TestResult<AuthenticateResult> sent = new TestResult<>();
            AccountLauncher.startAuthenticate(activity, uid, "张三", 1, sent);
            waitFor(() -> sent.done);
            answer(auth, 0);
            waitFor(() -> logins == 1);
            print("  uid=" + sdk.getLoginUid() + " token=" + sdk.getLoginAccessToken() + " accountId=" + sdk.getAccountId());

            View floatView = activity.findViewById(R.id.tv_re_login);
            print("  float window: " + ((TextView) activity.findViewById(R.id.title)).getText());

            print("> setOAID, reportGameData");
            sdk.setOAID("example-oaid-0001");
            sdk.reportGameData(activity, "{\"game_role_name\":\"Knight\",\"game_role_id\":\"r1\",\"game_region\":\"S1\","
                    + "\"game_region_id\":\"1\",\"game_role_level\":\"12\",\"game_vip\":\"2\"}", true);
            waitFor(() -> server.stats().stream().anyMatch(e -> e.has("Data") && e.has("OAID")));
            print("  the server got: " + server.stats().stream().filter(e -> e.has("OAID")).findFirst().get());

            print("> float window: change account");
            floatView.performClick();
            answer(startScreen(), -20);
            ShadowLooper.idleMainLooper();

            print("> the server ends the session; the keep-alive check finds it");
            server.revokeTokens(uid);
            server.setPlayTimeLeft(uid, 60);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            waitFor(() -> logins == 2);
            print("  uid=" + sdk.getLoginUid() + " token=" + sdk.getLoginAccessToken() + " accountId=" + sdk.getAccountId());

            print("> pay");
            sdk.pay(activity, "{\"cooperatorOrderSerial\":\"o-2\",\"productId\":\"gem\",\"productName\":\"60 gems\","
                    + "\"totalPriceCent\":600,\"ratio\":10}", null);
            answer(startScreen(), -30);
            ShadowLooper.idleMainLooper();

            print("> dealLostOrder");
            sdk.dealLostOrder(activity);
            ShadowLooper.idleMainLooper();
            print("  (no channel installed: no lost order to hand over)");

            print("> gameExit");
            sdk.gameExit(activity);
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            print("  dialog: " + shadowOf(exit).getMessage());
            exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            print("> one minute of play time left");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Dialog close = ShadowDialog.getLatestDialog();
            print("  dialog: " + ((TextView) close.findViewById(R.id.txtContent)).getText());
            close.findViewById(R.id.tv_exit).performClick();
            print("  game activity finishing: " + activity.isFinishing());
        }
    }

    static class TestResult<T> implements Callback<T> {
        volatile boolean done;

        @Override
        public void onResult(int resultCode, String desc, T extra) {
            print("  real-name sent: " + resultCode + " " + desc);
            done = true;
        }

        private static void print(String line) {
            System.out.println(line);
        }
    }
}
