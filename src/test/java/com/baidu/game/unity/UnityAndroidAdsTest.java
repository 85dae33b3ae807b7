/*
 * Exercises the ad bridge UnityAndroid and the static UniSDK behind it under Robolectric, against
 * an AdServer that answers the remote config, the media files, the pictures and the landing pages.
 * setUp starts the server, points the config URL property at it, marks the network validated,
 * resets UniSDK's static config state and backdates the install time; tearDown stops the server
 * and clears the property. Most tests call start() first, because the ads read the config that
 * init loads. Listener callbacks are recorded into events through a proxy, and awaitEvent drives
 * the main looper until they arrive. Strategy tests advance the looper clock instead of sleeping.
 */
package com.baidu.game.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.baidu.game.publish.core.R;
import com.baidu.game.unisdk.BDUniSDKInterstitialListener;
import com.baidu.game.unisdk.BDUniSDKRewardedVideoListener;
import com.baidu.game.unisdk.DownloadHelper;
import com.baidu.game.unisdk.IResponse;
import com.baidu.game.unisdk.SdkConfig;
import com.baidu.game.unisdk.UniSDK;
import com.baidu.game.unisdk.rewardvideo.BDRewardVideoAd;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.game.unisdk")   // its clock is then the looper's, which tests move on
public class UnityAndroidAdsTest {
    /**
     * Not final: internalInterstitialShowsOnlySavedPicturesAndTheirLinks replaces it with a new
     * server, and tearDown stops whichever one is current.
     */
    private AdServer server;
    private Application app;
    private Activity activity;
    private UnityAndroid unity;
    /**
     * A copy-on-write list, because callbacks can be added from download threads while the test
     * thread counts or slices it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server must be started before configUrl() is read, so the property holds a live
        // address.
        server = new AdServer();
        server.start();
        // init fetches the config from the URL in this property, as initLoadsTheRemoteConfig shows
        // by changing it between two calls.
        System.setProperty("uni.ad.config.url", server.configUrl());
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // NetworkUtils wants a network validated as reaching the internet, which Robolectric's default one is not
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The capability is attached to the network that is active at this point; goOffline later
        // clears all networks to make loads fail.
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        // UniSDK's state is static and outlives a test: start each one with no config and no pending strategy result
        setStatic(UniSDK.class, "configLoaded", new AtomicBoolean(false));
        setStatic(UniSDK.class, "adStrategyResult", "");
        // Two days is the default app age, which is outside the install protection of the
        // strategies these tests load; strategyOffProtectionAndInterval sets it to zero to enter
        // that protection.
        installedAgo(Duration.ofDays(2));
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that no later test class reads the address of a stopped server.
        System.clearProperty("uni.ad.config.url");
    }

    private void installedAgo(Duration ago) {
        // Built from ShadowSystem's clock, which the looper moves, so idling the looper ages the
        // app. For example, Duration.ofDays(2) puts the install 172,800,000 ms before now.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = ShadowSystem.currentTimeMillis() - ago.toMillis();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Fails the test with NoSuchFieldException if the class has no field by this name.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets a static field; setAccessible above lets this reach private fields.
        field.set(null, value);
    }

    /** A game Application's start, then the bridge a Unity game builds; waits for the remote config. */
    private void start() throws Exception {
        // initSDK must run before init, in this order, as a game's Application does.
        UniSDK.initSDK(app);
        assertEquals(0, init());
        // Built after init, the order a game follows; adsAskedBeforeInitAndLoad covers the bridge
        // being built before init.
        unity = new UnityAndroid(activity, 0, 0, 320, 180);
    }

    private int init() throws Exception {
        // MIN_VALUE marks that no answer has come; it cannot be confused with the 0 or -1 that
        // init reports.
        final int[] code = {Integer.MIN_VALUE};
        final CountDownLatch done = new CountDownLatch(1);
        UniSDK.init(app, new IResponse<Boolean>() {
            @Override
            public void onResponse(int c, Boolean loaded) {
                code[0] = c;
                // The loaded flag must be true exactly when the code is 0.
                assertEquals(c == 0, loaded);
                done.countDown();
            }
        });
        // init answers asynchronously; the 10 s bound fails a hung init rather than blocking the
        // test run.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return code[0];
    }

    /** The views in the activity's window manager, where the floating window goes. */
    private List<View> views() {
        // The shadow lists each view added to the window manager, so the floating window appears
        // as one extra entry after the activity's own views.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    @Test
    public void initLoadsTheRemoteConfig() throws Exception {
        // A path the server does not answer makes init report -1.
        System.setProperty("uni.ad.config.url", server.baseUrl() + "/no-such-path");   // no config answered
        UniSDK.initSDK(app);
        // A failed load must not block a later init in the same process, which succeeds once the
        // property is correct again.
        assertEquals(-1, init());
        System.setProperty("uni.ad.config.url", server.configUrl());
        assertEquals(0, init());
        // The app id comes from the server's config; it also appears in the media and landing
        // paths that the tests check.
        assertEquals("uni-demo-app", SdkConfig.getInstance().getAdsAppId());
        assertTrue(SdkConfig.getInstance().isInitialized());
    }

    @Test
    public void floatingVideoLoadShowHideDestroy() throws Exception {
        start();
        // The activity's own windows are counted first, so each check compares against this
        // number, and the floating window sits at index before.
        int before = views().size();
        File first = loadFloatVideo("float_1.mp4");
        unity.show();   // still downloading: nothing shows
        assertEquals(before, views().size());
        completeDownload(first);
        unity.show();
        // ShadowVideoView keeps the path it was given, which must be the downloaded file's path.
        assertEquals(first.getPath(), shadowOf((VideoView) views().get(before).findViewById(R.id.video_view)).getVideoPath());
        unity.hide();
        assertEquals(before, views().size());
        unity.show();   // one load, one show
        assertEquals(before, views().size());

        // Each load enqueues a new download request, here for the next file name.
        File second = loadFloatVideo("float_2.mp4");   // the next load plays the next video
        completeDownload(second);
        unity.show();
        assertEquals(second.getPath(), shadowOf((VideoView) views().get(before).findViewById(R.id.video_view)).getVideoPath());
        // destroy removes the floating window, so the count falls back to before.
        unity.destroy();
        assertEquals(before, views().size());
    }

    @Test
    public void floatVideoFileNameFromItsUrl() {
        // The name is the last path segment without its extension.
        assertEquals("float_1", new DownloadHelper().getFileName("http://127.0.0.1:8080/media/float_1.mp4"));
        assertEquals(null, new DownloadHelper().getFileName("https://cdn.example.com/media/float_1"));   // threw: the last dot is the host's
    }

    /** Loads the floating video and returns where the DownloadManager request puts the file. */
    private File loadFloatVideo(String name) {
        unity.load();
        // DownloadHelper.downloadId holds the id of the request just enqueued, so reading it right
        // after load picks this load's request.
        DownloadManager.Request request = shadowOf(downloads()).getRequest(DownloadHelper.downloadId);
        // The URL is the server base plus /media/ plus the app id plus the file name.
        assertEquals(server.baseUrl() + "/media/uni-demo-app/" + name, shadowOf(request).getUri().toString());
        return new File(shadowOf(request).getDestination().getPath());
    }

    /** DownloadManager's part, which Robolectric does not run: the file lands, the download succeeds, the broadcast goes out. */
    private void completeDownload(File file) throws Exception {
        // The file must exist before the status and the broadcast, so the completion receiver
        // finds it when it runs.
        file.getParentFile().mkdirs();
        // createNewFile returns false for a file that already exists, so each completed download
        // needs a fresh destination.
        assertTrue(file.createNewFile());
        shadowOf(shadowOf(downloads()).getRequest(DownloadHelper.downloadId)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The receiver runs on the main looper, so the looper is idled before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    private DownloadManager downloads() {
        return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** A listener of the given type that records each event as "method" or "method:argument". */
    private <T> T recorder(Class<T> type) {
        // A dynamic proxy implements every method of the listener at once; only args[0] is
        // recorded, so onInterstitialAdLoadFail(1304) becomes "onInterstitialAdLoadFail:1304".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName() + (args == null ? "" : ":" + args[0]));
            // Returning null suits the void callbacks that the listeners declare.
            return null;
        }));
    }

    /** Runs the main looper until the event has come the given number of times (downloads run on their own threads). */
    private void awaitEvent(String event, int times) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s; each round runs callbacks that download threads
        // have posted to the main looper.
        for (int i = 0; i < 500 && Collections.frequency(events, event) < times; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The count must match exactly, so an extra occurrence fails as well; on failure the
        // message shows every recorded event.
        assertEquals(events.toString(), times, Collections.frequency(events, event));
    }

    private static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Taps the first view carrying the text; the test fails with IndexOutOfBoundsException if
        // none is found.
        found.get(0).performClick();
    }

    private void goOffline() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
    }

    @Test
    public void interstitialThroughTheAdNetworkThenTheInternalSource() throws Exception {
        // Each source is given as name, enabled flag and show count: here one show from the ad
        // network, then the internal source.
        server.setSources(new String[]{"topon", "1", "1"}, new String[]{"内部填充", "1", "1"});
        start();
        unity.setInterstitialListener(recorder(BDUniSDKInterstitialListener.class));
        unity.loadInterstitialAd(activity, "inter-1");
        // Three loads: one from the ad network and one for each of the two pictures.
        awaitEvent("onInterstitialAdLoaded", 3);   // the ad network's ad and the two pictures
        assertTrue(unity.isAdReadyInterstitialAd(activity, "inter-1"));
        unity.showInterstitialAd(activity, "inter-1");   // topon first
        ShadowLooper.idleMainLooper();
        click(ShadowDialog.getLatestDialog(), "\u2715");
        // The three load events come first, so the list is sliced from index 3.
        assertEquals(List.of("onInterstitialAdShow", "onInterstitialAdClose"), events.subList(3, events.size()));

        events.clear();
        unity.loadInterstitialAd(activity, "inter-1");
        // The pictures are kept from the first load, so they report loaded at once; only two
        // events come this time.
        awaitEvent("onInterstitialAdLoaded", 2);   // the pictures are kept: loaded at once; and the ad network's
        unity.showInterstitialAd(activity, "inter-1");   // topon's one show is used: the internal source
        Dialog internal = ShadowDialog.getLatestDialog();
        assertTrue(internal.isShowing());
        internal.findViewById(R.id.bdinterstital_image_Show).performClick();
        // Tapping the picture opens its link as an ACTION_VIEW activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        internal.findViewById(R.id.Btn_Close_Show).performClick();
        assertFalse(internal.isShowing());
        assertEquals(List.of("onInterstitialAdShow", "onInterstitialAdClicked", "onInterstitialAdClose"), events.subList(2, events.size()));

        events.clear();
        goOffline();
        unity.loadInterstitialAd(activity, "inter-1");
        ShadowLooper.idleMainLooper();
        // With no network, the load fails with 1304 and needs only one idle of the looper, with no
        // download thread to wait for.
        assertTrue(events.contains("onInterstitialAdLoadFail:1304"));
    }

    @Test
    public void adsAskedBeforeInitAndLoad() throws Exception {
        // Clears every static that an earlier test leaves set, so the ads are built as in a fresh
        // process.
        SdkConfig.getInstance().setInitialized(false);   // the game asks before the SDK's init has run, and before any load
        setStatic(UniSDK.class, "interstitialAd", null);
        setStatic(UniSDK.class, "rewardedVideoAd", null);
        setStatic(UniSDK.class, "adSourceNameResult", "");
        setStatic(com.baidu.game.unisdk.interstitial.BDInterstitial.class, "activity", null);
        unity = new UnityAndroid(activity, 0, 0, 320, 180);
        assertFalse(unity.isAdReadyInterstitialAd(activity, "inter-1"));   // threw: no picture folder before a load
        // Calls without an assertion pass as long as they do not throw.
        unity.isAdReadyRewardedVideoAd(activity, "reward-1");
        UniSDK.initSDK(app);
        assertEquals(0, init());
        // the ads built before init have no ad network ad: each of these threw
        assertFalse(unity.isAdReadyInterstitialAd(activity, "inter-1"));
        unity.showInterstitialAd(activity, "inter-1");
        unity.isAdReadyRewardedVideoAd(activity, "reward-1");
        unity.showRewardedVideoAd(activity, "reward-1");
    }

    @Test
    public void internalInterstitialShowsOnlySavedPicturesAndTheirLinks() throws Exception {
        server.setSources(new String[]{"topon", "1", "9"});
        start();
        // init marks the SDK initialized again, so this is undone after start.
        SdkConfig.getInstance().setInitialized(false);   // no ad network ad: the internal source serves each show
        setStatic(com.baidu.game.unisdk.interstitial.BDInterstitial.class, "interstitialLoad", false);
        unity.setInterstitialListener(recorder(BDUniSDKInterstitialListener.class));
        // Stopping the server before the load makes every picture fetch fail.
        server.stop();   // the pictures can't be fetched
        unity.loadInterstitialAd(activity, "inter-1");
        unity.showInterstitialAd(activity, "inter-1");   // at once, nothing saved: threw on the empty picture list
        // Waits for exactly two 1302 failures; a 1301 failure must also have been reported by
        // then.
        awaitEvent("onInterstitialAdLoadFail:1302", 2);
        assertTrue(events.toString(), events.contains("onInterstitialAdLoadFail:1301"));

        // A new server listens at a new address, so the property is updated and init reloads the
        // config, whose picture URLs then point at it.
        server = new AdServer();
        server.setSources(new String[]{"topon", "1", "9"});
        server.start();
        System.setProperty("uni.ad.config.url", server.configUrl());
        assertEquals(0, init());
        // Undone again because this init also marks the SDK initialized.
        SdkConfig.getInstance().setInitialized(false);
        List<String> opened = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            events.clear();
            unity.loadInterstitialAd(activity, "inter-1");   // the first fetches the pictures again (was: loaded at once, with none)
            // The first round fetches both pictures, which gives two load events; the second round
            // finds them kept, which gives one.
            awaitEvent("onInterstitialAdLoaded", i == 1 ? 2 : 1);
            unity.showInterstitialAd(activity, "inter-1");
            Dialog shown = ShadowDialog.getLatestDialog();
            shown.findViewById(R.id.bdinterstital_image_Show).performClick();
            opened.add(shadowOf(activity).getNextStartedActivity().getDataString());
            shown.findViewById(R.id.Btn_Close_Show).performClick();
        }
        // Two shows must open different links, each tied to the picture that was shown.
        assertFalse(opened.toString(), opened.get(0).equals(opened.get(1)));   // the link follows the picture (was the second item's each time)
    }

    @Test
    public void rewardedVideoPlaysToTheReward() throws Exception {
        start();
        unity.setRewardedVideoListener(recorder(BDUniSDKRewardedVideoListener.class));
        unity.loadRewardedVideoAd(activity, "reward-1");
        // Two loads: one from the ad network and one for the downloaded video.
        awaitEvent("onRewardedVideoAdLoaded", 2);   // the ad network's ad and the downloaded video
        assertTrue(unity.isAdReadyRewardedVideoAd(activity, "reward-1"));
        events.clear();
        unity.showRewardedVideoAd(activity, "reward-1");   // internal source first
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        VideoView video = dialog.findViewById(R.id.video_view);
        // The first show plays the cached video under videoSDkData.
        assertTrue(shadowOf(video).getVideoPath().endsWith("/videoSDkData/reward_1.mp4"));
        // ShadowVideoView does not play, so the test calls the completion listener itself.
        shadowOf(video).getOnCompletionListener().onCompletion(null);   // the video plays to its end
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.txt_close).performClick();
        assertFalse(dialog.isShowing());
        awaitEvent("onRewardedVideoAdLoaded", 1);   // closing fetches the next video
        // The whole sequence is checked in order, ending with the load that closing starts.
        assertEquals(List.of("onRewardedVideoAdPlayStart", "onRewardedVideoAdPlayEnd", "onReward", "onRewardedVideoAdClosed",
                "onRewardedVideoAdLoaded"), events);

        events.clear();
        goOffline();
        unity.loadRewardedVideoAd(activity, "reward-1");
        ShadowLooper.idleMainLooper();
        assertTrue(events.toString(), events.contains("onRewardedVideoAdFailed:1105"));
    }

    @Test
    public void rewardedVideoPlaysOnWhenThePlayerComesBack() throws Exception {
        // The controller is kept so the test can drive the activity's lifecycle; the activity is
        // replaced before start so the bridge uses it.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        start();
        setStatic(UniSDK.class, "activityForegroundCount", 1);   // static: the game's activity, in front before initSDK
        unity.setRewardedVideoListener(recorder(BDUniSDKRewardedVideoListener.class));
        unity.loadRewardedVideoAd(activity, "reward-1");
        awaitEvent("onRewardedVideoAdLoaded", 2);
        unity.showRewardedVideoAd(activity, "reward-1");
        ShadowLooper.idleMainLooper();
        VideoView video = ShadowDialog.getLatestDialog().findViewById(R.id.video_view);
        // The shadow keeps this position, which stands for 1.5 s of playback.
        video.seekTo(1500);   // played for 1.5 s
        game.pause().stop();   // the player leaves the game
        game.start().resume();   // and comes back
        ShadowLooper.idleMainLooper();
        // After resume the video must be started again from the same position.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(1500, video.getCurrentPosition());
    }

    @Test
    public void rewardedVideoWithOneVideoAndNoListener() throws Exception {
        // The server offers a single rewarded video.
        server.setRewardedVideos(1);
        start();
        setStatic(BDRewardVideoAd.class, "isOk", false);   // static: an earlier test's ready video
        BDRewardVideoAd ad = new BDRewardVideoAd();   // a caller that sets no listener
        ad.load(activity);
        // Polls isAdReady for up to about 10 s without idling the main looper.
        for (int i = 0; i < 500 && !ad.isAdReady(); i++) {
            Thread.sleep(20);
        }
        ad.show(activity);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        VideoView video = dialog.findViewById(R.id.video_view);
        String path = shadowOf(video).getVideoPath();
        // String.valueOf puts "null" in the message when no path was set.
        assertTrue(String.valueOf(path), path != null && path.endsWith("/videoSDkData/reward_1.mp4"));   // the cached video
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        View close = dialog.findViewById(R.id.txt_close);
        // The close control becomes visible once the video has completed, even with no listener
        // set.
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    /** Shows the rewarded video and taps it: the page opened is the playing video's. Returns its dialog. */
    private Dialog showAndTapRewardedVideo() {
        unity.showRewardedVideoAd(activity, "reward-1");
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The playing file's name without ".mp4" names the landing page: reward_1.mp4 gives
        // /landing/uni-demo-app/reward_1.
        String playing = new File(shadowOf((VideoView) dialog.findViewById(R.id.video_view)).getVideoPath()).getName();
        dialog.findViewById(R.id.rl).performClick();
        assertEquals(server.baseUrl() + "/landing/uni-demo-app/" + playing.replace(".mp4", ""),
                shadowOf(activity).getNextStartedActivity().getDataString());
        return dialog;
    }

    @Test
    public void rewardedVideoTapsOpenThePlayingVideosPageAndAPlaybackErrorIsReported() throws Exception {
        start();
        unity.setRewardedVideoListener(recorder(BDUniSDKRewardedVideoListener.class));
        unity.loadRewardedVideoAd(activity, "reward-1");
        awaitEvent("onRewardedVideoAdLoaded", 2);
        Dialog first = showAndTapRewardedVideo();   // the cached video
        shadowOf((VideoView) first.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        first.findViewById(R.id.txt_close).performClick();
        // events is not cleared, so the total is three: two from the first load and one from the
        // load that closing starts.
        awaitEvent("onRewardedVideoAdLoaded", 3);   // closing fetches the next video
        Dialog second = showAndTapRewardedVideo();   // the fetched one
        // A playback error closes the dialog and is reported as 1204.
        shadowOf((VideoView) second.findViewById(R.id.video_view)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowLooper.idleMainLooper();
        assertFalse(second.isShowing());
        assertTrue(events.toString(), events.contains("onRewardedVideoAdPlayFailed:1204"));
    }

    private boolean passes() {
        // adStrategyShow is reached only when adStrategyLimit passes; each true result stands for
        // one show allowed.
        return unity.adStrategyLimit() && unity.adStrategyShow();
    }

    @Test
    public void strategyOffProtectionAndInterval() throws Exception {
        // Arguments as these tests use them: switch, protection seconds, interval seconds, daily
        // cap, hourly cap. With the switch at "0", caps of 1 do not apply.
        server.setStrategy("0", "0", "0", "1", "1");   // off: no limit applies
        start();
        assertTrue(passes() && passes() && passes());

        // installed just now, protected for 3,000,000 s (past int milliseconds)
        installedAgo(Duration.ZERO);
        // 3,000,000 s is 3,000,000,000 ms, past Integer.MAX_VALUE (2,147,483,647).
        server.setStrategy("1", "3000000", "60", "10", "5");
        assertEquals(0, init());
        assertFalse(unity.adStrategyLimit());
        // One second past the protection window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3000001));
        assertTrue(passes());
        // A close starts the 60 s interval before the next show.
        unity.onInterstitialAdClose();
        assertFalse(unity.adStrategyLimit());   // within 60 s of the last close
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(passes());
    }

    @Test
    public void strategyCapsByHourAndDay() throws Exception {
        server.setStrategy("1", "0", "0", "3", "2");
        start();
        // Two shows meet the hourly cap of 2.
        assertTrue(passes() && passes());
        assertFalse(unity.adStrategyLimit());   // 2 an hour
        // 61 minutes starts a new hour, allowing a third show, which meets the daily cap of 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertTrue(passes());
        assertFalse(unity.adStrategyLimit());   // 3 a day
        // A day later the daily count starts over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(24));
        assertTrue(passes());
    }

    @Test
    public void sourceRotation() throws Exception {
        // The internal source serves 2 shows, the next source is disabled, and the ad network
        // serves 1.
        server.setSources(new String[]{"内部填充", "1", "2"}, new String[]{"off", "0", "5"}, new String[]{"topon", "1", "1"});
        start();
        unity.setInterstitialListener(recorder(BDUniSDKInterstitialListener.class));
        unity.loadInterstitialAd(activity, "inter-1");   // keeps the config's source list
        awaitEvent("onInterstitialAdLoaded", 3);
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Returns the name of the source whose turn it is; onInterstitialDispalyCountAdd
            // counts one show. Trace: shows 0 and 1 go to the internal source, show 2 skips "off"
            // and goes to the ad network, then shows 3 and 4 start the round again.
            picked.add(UniSDK.interstitialSourceLimit());
            unity.onInterstitialDispalyCountAdd();
        }
        // each source for its count of shows, a disabled one skipped, then round again
        assertEquals(List.of("内部填充", "内部填充", "topon", "内部填充", "内部填充"), picked);

        server.setSources(new String[]{"内部填充", "0", "2"}, new String[]{"topon", "0", "1"});
        assertEquals(0, init());
        // The load copies the new source list from the reloaded config, which is why it comes
        // before the check.
        unity.loadInterstitialAd(activity, "inter-1");
        // With every source disabled the result is "3" rather than a source name.
        assertEquals("3", UniSDK.interstitialSourceLimit());   // no enabled source
    }

    @Test
    public void channelAndReportData() throws Exception {
        // Needs no init: reportData is built from the device, the locale and the channel.
        unity = new UnityAndroid(activity, 0, 0, 320, 180);
        unity.setChannel("ad-channel-7");
        String start = "appVersion=&sysVersion=" + Build.VERSION.RELEASE + "&country=";
        // Robolectric's default locale is en-US, so the country is US.
        assertEquals(start + "US&channel=ad-channel-7", UniSDK.reportData(activity));
        RuntimeEnvironment.setQualifiers("zh");   // a language without a country: CN
        // Here the Application is passed instead of the activity, with the same result apart from
        // the country.
        assertEquals(start + "CN&channel=ad-channel-7", UniSDK.reportData(app));
    }
}
