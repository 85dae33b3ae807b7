/*
 * Drives a whole play session of the SDK's game-side bridges inside a Robolectric sandbox and
 * prints every callback the game gets. main starts the three loopback servers, publishes their
 * URLs and the passport server object as system properties, runs Game through JUnitCore, and stops
 * the servers whatever happens. Game.play then makes its calls in a fixed order, and later steps
 * use state left by earlier ones: the logged-in uid, the float window view, the play time left.
 * Progress is tracked through the logins count and the adEvents list. waitFor polls these while
 * pumping the main looper, so posted callbacks actually run.
 */
package com.baidu.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.AssistActivity;
import com.baidu.game.publish.base.ConcertActivity;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.widget.AuthenticateActivity;
import com.baidu.game.publish.base.widget.LoginActivity;
import com.baidu.game.publish.core.R;
import com.baidu.game.stub.PassportServer;
import com.baidu.game.stub.PayServer;
import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.baidu.game.unisdk.BDUniSDKOnResponseListener;
import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;
import com.baidu.game.unisdk.DownloadHelper;
import com.baidu.game.unisdk.IResponse;
import com.baidu.game.unisdk.UniSDK;
import com.baidu.game.unity.UnityAndroid;
import com.baidu.game.unity.UnityAndroidGameSDK;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.AdServer;

/**
 * Example host: does a Unity game's part against the Unity bridge (UnityAndroidGameSDK) and the ads
 * bridge (UnityAndroid), under Robolectric as the Android host, with the stand-in passport, payment
 * and ad servers on loopback. It prints what the game receives.
 *
 * Robolectric starts no activity by itself: where the SDK opens one of its screens, the host starts
 * it and acts on it as the player would (fills a field, clicks a button, backs out).
 */
public class UnityHostExample {
    /**
     * Key for the PassportServer object itself. Properties is a Hashtable, so put can store a
     * non-string value that getProperty would not return, and Game reads it back with get.
     */
    private static final String SERVER_KEY = "bdgame.example.passport";

    /**
     * The servers are running and their URLs are set before runClasses, so the game finds them
     * when it runs. The finally block stops all three even when the run throws.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        PassportServer server = new PassportServer();
        // put rather than setProperty, because the value is the server object and not a string.
        System.getProperties().put(SERVER_KEY, server);
        // start returns the server's base URL, which becomes the property value.
        System.setProperty(Constant.PROPERTY_PASSPORT_URL, server.start());
        PayServer payServer = new PayServer();
        System.setProperty(Constant.PROPERTY_PAY_URL, payServer.start());
        AdServer adServer = new AdServer();
        adServer.start();
        System.setProperty("uni.ad.config.url", adServer.configUrl());
        System.out.println("passport stand-in: " + server.getUrl());
        System.out.println("payment stand-in: " + payServer.getUrl());
        System.out.println("ad stand-in: " + adServer.configUrl());
        Result result;
        try {
            result = JUnitCore.runClasses(Game.class);
        } finally {
            server.stop();
            payServer.stop();
            adServer.stop();
        }
        // Only failures are printed, each with its full stack trace, so a passing run shows just
        // the game's own lines.
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        // Exits with 0 when every test passed and 1 otherwise. System.exit also ends the JVM if
        // threads started during the run are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Keeps the stand-in servers outside Robolectric's sandbox, so main and the game share them. */
    public static class HostRunner extends RobolectricTestRunner {
        public HostRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Packages marked doNotAcquire are loaded by the ordinary class loader instead of the
            // sandbox's. The PassportServer class main created is then the same class Game casts
            // to; without this, the cast in Game's field would throw ClassCastException. Keeping
            // gson out as well leaves one copy of its types for the servers and the test.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("com.baidu.game.stub").doNotAcquirePackage("standin")
                    .doNotAcquirePackage("com.google.gson").build();
        }
    }

    /** What a player does on an SDK screen. */
    interface Player<T extends Activity> {
        /**
         * Must end with the screen finishing, for example through a click that completes it or a
         * back press, because onScreen waits for isFinishing after calling this.
         */
        void act(T screen) throws Exception;
    }

    /**
     * JUnit creates one instance for the single play test, so the fields below live for the whole
     * session.
     */
    @RunWith(HostRunner.class)
    public static class Game {
        /**
         * Reads back the object main stored; the cast works only because HostRunner keeps the stub
         * package out of the sandbox.
         */
        private final PassportServer server = (PassportServer) System.getProperties().get(SERVER_KEY);
        /**
         * Every ad callback's method name, in arrival order. It is copy-on-write so waitForAd can
         * stream over it while new events are appended.
         */
        private final List<String> adEvents = new CopyOnWriteArrayList<>();
        /**
         * The game's own activity, created in play; onScreen looks here for activities the SDK
         * started.
         */
        private Activity activity;
        /**
         * Number of onLoginResponse calls so far; play waits for 1 after the guest login and for 2
         * after the session is revoked.
         */
        private int logins;

        private static void print(String line) {
            System.out.println(line);
        }

        /**
         * Prints every bridge callback; only onLoginResponse also changes state.
         */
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

        /** An ad listener as a Unity game gives one (Unity's AndroidJavaProxy): prints each event. */
        private <T> T adListener(Class<T> type) {
            // The proxy implements just the given listener interface. It answers every call,
            // whatever the method, by printing the name and arguments, recording the name and
            // returning null.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                // args is null for a method without parameters, so only the name is printed then.
                print(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                adEvents.add(method.getName());
                return null;
            }));
        }

        /**
         * Checks the condition first, so a condition that is already true returns without pumping.
         * Otherwise each round runs due main-looper work and sleeps 10 ms, and the loop fails with
         * AssertionError once 15000 ms have passed.
         */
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

        private void waitForAd(String event, int times) throws Exception {
            // Counts every event of that name since the session began, so times is cumulative:
            // after two rewarded-video loads, waiting for 3 passes only once one more load
            // arrives.
            waitFor(() -> adEvents.stream().filter(event::equals).count() >= times);
        }

        /**
         * The SDK started its trampoline (AssistActivity), which opens the screen: the host starts
         * both, the player acts on the screen, and the screen's own answer goes back to the SDK.
         */
        private <T extends Activity> void onScreen(Class<T> type, Player<T> player) throws Exception {
            // peek leaves the intent in place; the wait ends once the SDK has started something
            // from the game activity.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // getNextStartedActivity consumes that intent, so a later onScreen waits for a new
            // start. setup takes AssistActivity through create, start and resume.
            AssistActivity assist = Robolectric.buildActivity(AssistActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            // The intent AssistActivity started; it is kept so the result below is matched to that
            // request.
            Intent target = shadowOf(assist).getNextStartedActivity();
            T screen = Robolectric.buildActivity(type, target).setup().get();
            print("  [screen " + type.getSimpleName() + "]");
            player.act(screen);
            // The result code and intent are read only after the screen is finishing, when it has
            // set them.
            waitFor(screen::isFinishing);
            // receiveResult hands them to AssistActivity's onActivityResult as if the screen had
            // returned normally; this is how the SDK hears the outcome.
            shadowOf(assist).receiveResult(target, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }

        @Test
        public void play() throws Exception {
            // the game's Application start: the platform SDK and the ads SDK
            Application app = RuntimeEnvironment.getApplication();
            // Both SDKs are initialized with the Application before any activity exists, as a
            // game's Application.onCreate would do.
            BDGameSDK.initApplication(app);
            UniSDK.initSDK(app);
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            // No Unity player runs here, so the game activity is placed where Unity's Java side
            // reads the current activity.
            UnityPlayer.currentActivity = activity;

            UnityAndroidGameSDK sdk = new UnityAndroidGameSDK(activity);
            // The listener is attached before initBDGameSDK, so it is in place when init answers.
            sdk.setBDUniSDKOnResponseListener(listener);
            print("> initBDGameSDK");
            sdk.initBDGameSDK(activity, 10001, "example-app-key", "LANDSCAPE", "ONLINE", "DEBUG");

            print("> guestLogin");
            sdk.guestLogin();
            // the guest login is followed by the real-name screen: the player fills it in
            onScreen(AuthenticateActivity.class, auth -> {
                EditText name = auth.findViewById(R.id.edt_name);
                // Types only once the field is shown, as a player could.
                waitFor(name::isShown);
                name.setText("张三");
                // The confirm click submits the form. The screen then finishes, and onScreen
                // passes its result back.
                auth.findViewById(R.id.tv_auth_sure).performClick();
            });
            // The guest login answers only after authentication, so the first onLoginResponse is
            // awaited here.
            waitFor(() -> logins == 1);
            // Kept so this user's tokens can be revoked later.
            String uid = sdk.getLoginUid();
            print("  uid=" + uid + " token=" + sdk.getLoginAccessToken() + " accountId=" + sdk.getAccountId());

            // Once login has shown the float window, its change-account view is in the game
            // activity's own view tree. It is held here to click later.
            View floatView = activity.findViewById(R.id.tv_re_login);
            print("  float window: " + ((TextView) activity.findViewById(R.id.title)).getText());

            print("> setOAID, reportGameData");
            // Set before reportGameData, so that report is among the requests sent with it. The
            // wait below looks for a server entry that has both keys.
            sdk.setOAID("example-oaid-0001");
            sdk.reportGameData(activity, "{\"game_role_name\":\"Knight\",\"game_role_id\":\"r1\",\"game_region\":\"S1\","
                    + "\"game_region_id\":\"1\",\"game_role_level\":\"12\",\"game_vip\":\"2\"}", true);
            waitFor(() -> server.stats().stream().anyMatch(e -> e.has("Data") && e.has("OAID")));
            // get cannot come up empty here, since the wait above already saw an entry with OAID.
            print("  the server got: " + server.stats().stream().filter(e -> e.has("OAID")).findFirst().get());

            print("> float window: change account (the player backs out of the login screen)");
            // Clicking it opens the change-account login, which onScreen handles.
            floatView.performClick();
            // Backing out finishes the login screen, which ends onScreen's wait.
            onScreen(LoginActivity.class, LoginActivity::onBackPressed);
            // Runs what the screen's cancel posted to the main looper.
            ShadowLooper.idleMainLooper();

            print("> the server ends the session; the keep-alive check finds it");
            // Revoking the tokens ends the session on the server side.
            server.revokeTokens(uid);
            // 60 seconds of play time, which the final step uses up.
            server.setPlayTimeLeft(uid, 60);
            // idleFor advances the main looper's clock by five minutes and runs every delayed task
            // due in that span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            // The second onLoginResponse is the re-login after the ended session was found.
            waitFor(() -> logins == 2);
            print("  uid=" + sdk.getLoginUid() + " token=" + sdk.getLoginAccessToken() + " accountId=" + sdk.getAccountId());

            print("> pay (the player picks a channel, pays and says it is paid)");
            sdk.pay(activity, "{\"cooperatorOrderSerial\":\"o-2\",\"productId\":\"gem\",\"productName\":\"60 gems\","
                    + "\"totalPriceCent\":600,\"ratio\":10}", null);
            onScreen(ConcertActivity.class, pay -> {
                RadioGroup channels = pay.findViewById(R.id.bdp_lv_paychannel);
                // Waits for at least two channels, because the second (index 1) is the one picked.
                waitFor(() -> channels.getChildCount() > 1);
                RadioButton channel = (RadioButton) channels.getChildAt(1);
                channel.performClick();
                Button button = pay.findViewById(R.id.bdp_btn_pay);
                print("  " + ((TextView) pay.findViewById(R.id.bdp_paycenter_tv_goods_namenumber)).getText() + ", "
                        + ((TextView) pay.findViewById(R.id.bdp_paycenter_tv_pay_money)).getText() + ", channel " + channel.getText());
                // The first click places the order; the wait below holds until the button is
                // enabled again with its new text.
                button.performClick();
                waitFor(button::isEnabled);
                print("  order placed; the button now says: " + button.getText());
                // The second click tells the screen the payment is done, which finishes it.
                button.performClick();
            });
            // Runs the payment callbacks posted to the main looper.
            ShadowLooper.idleMainLooper();

            print("> dealLostOrder");
            sdk.dealLostOrder(activity);
            // A fixed pause instead of a waitFor, since no callback is expected to arrive.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            print("  (nothing handed over: the stand-in payment server keeps every order unpaid; only a test may mark one paid)");

            ads(app);

            print("> gameExit");
            sdk.gameExit(activity);
            // Returns the dialog gameExit just showed.
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            print("  dialog: " + shadowOf(exit).getMessage());
            // The positive button leaves the game; the idle below lets onGameExitResponse print.
            exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            print("> one minute of play time left");
            // Advancing the clock by the 60 seconds of play time set earlier brings up the
            // force-close dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Dialog close = ShadowDialog.getLatestDialog();
            print("  dialog: " + ((TextView) close.findViewById(R.id.txtContent)).getText());
            // The exit button's handler dismisses the dialog and finishes the activity it was
            // shown for, which the next print checks.
            close.findViewById(R.id.tv_exit).performClick();
            print("  game activity finishing: " + activity.isFinishing());
        }

        /** The game's ads, through UnityAndroid, with the config from the stand-in ad server. */
        private void ads(Application app) throws Exception {
            // Robolectric's network is not validated as reaching the internet, which the ads SDK asks
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Adds a validated capability to the active network, so the ads SDK sees internet
            // access.
            NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
            shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
            print("> ads config");
            // A one-element array, so the anonymous listener can set it and waitFor can read it.
            boolean[] loaded = {false};
            // Fetches the ad configuration from the URL that main set in the uni.ad.config.url
            // property.
            UniSDK.init(app, new IResponse<Boolean>() {
                @Override
                public void onResponse(int code, Boolean data) {
                    print("  ads config loaded: " + code + " " + data);
                    loaded[0] = true;
                }
            });
            waitFor(() -> loaded[0]);

            UnityAndroid ads = new UnityAndroid(activity, 0, 0, 320, 180);
            // Both listeners are set before any load, so every load event is recorded.
            ads.setInterstitialListener(adListener(BDUniSDKInterstitialListener.class));
            ads.setRewardedVideoListener(adListener(BDUniSDKRewardedVideoListener.class));

            print("> interstitial");
            ads.loadInterstitialAd(activity, "inter-1");
            waitForAd("onInterstitialAdLoaded", 3);   // the ad network's ad and the two pictures
            print("  ready: " + ads.isAdReadyInterstitialAd(activity, "inter-1"));
            ads.showInterstitialAd(activity, "inter-1");
            // Lets the ad dialog show, so the latest dialog below is the ad's.
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.Btn_Close_Show).performClick();

            print("> rewarded video (watched to the end)");
            ads.loadRewardedVideoAd(activity, "reward-1");
            waitForAd("onRewardedVideoAdLoaded", 2);   // the ad network's ad and the video
            print("  ready: " + ads.isAdReadyRewardedVideoAd(activity, "reward-1"));
            ads.showRewardedVideoAd(activity, "reward-1");
            ShadowLooper.idleMainLooper();
            Dialog reward = ShadowDialog.getLatestDialog();
            // Robolectric's VideoView never plays, so its completion listener is called directly,
            // with null for the MediaPlayer.
            shadowOf((VideoView) reward.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
            ShadowLooper.idleMainLooper();
            // Closes after completion; the wait below counts the load that closing triggers.
            reward.findViewById(R.id.txt_close).performClick();
            waitForAd("onRewardedVideoAdLoaded", 3);   // closing fetches the next video

            print("> floating video");
            // load asks DownloadManager for the video; DownloadHelper.downloadId is the id of that
            // request.
            ads.load();
            // DownloadManager's part, which Robolectric does not run: fetch the file, store it, tell the app
            DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = shadowOf(downloads).getRequest(DownloadHelper.downloadId);
            // The destination the SDK asked for; its parent folder may not exist yet, hence
            // mkdirs.
            File file = new File(shadowOf(request).getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.write(file.toPath(), in.readAllBytes());
            }
            // Success is set before the broadcast, so a query made on completion sees the download
            // as done.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // Runs the app's receivers for the broadcast.
            ShadowLooper.idleMainLooper();
            print("  downloaded " + shadowOf(request).getUri() + " (" + file.length() + " bytes)");
            ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
            // Counts the views already in the window manager, so the view that show adds lands at
            // this index.
            int before = windows.getViews().size();
            ads.show();
            VideoView video = windows.getViews().get(before).findViewById(R.id.video_view);
            print("  shown, playing " + shadowOf(video).getVideoPath());
            ads.hide();
            // True when hide removed the view that show added.
            print("  hidden: " + (windows.getViews().size() == before));
            ads.destroy();
        }
    }
}
