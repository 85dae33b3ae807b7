/*
 * Robolectric tests of PlatformSdkHolder: init, guest login, account state and stat reporting, run
 * against a PassportServer that PassportServerRule starts once for the class. Each test builds a
 * fresh activity and clears the current user. It then calls init itself with app id 10001, the
 * debug domain, portrait orientation and the mode under test. Asynchronous effects are checked by
 * polling: hasStat scans the events the server has recorded, and TestCallback.waitFor repeats a
 * condition until it holds.
 */
package com.baidu.game.publish.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.stub.PassportServer;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformSdkHolderTest {
    @ClassRule
    public static final PassportServerRule PASSPORT = new PassportServerRule();
    /**
     * Must be declared after PASSPORT. Static fields initialize in text order, so reading
     * PASSPORT.server earlier would fail with a NullPointerException.
     */
    private static final PassportServer server = PASSPORT.server;
    private final PlatformSdkHolder sdk = PlatformSdkHolder.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The current user lives in the NetworkContext singleton, so each test starts logged out
        // whatever the previous test did.
        NetworkContext.getInstance().clearCurrentUser();
    }

    private void init(BDGameSDKSetting.SDKMode mode) {
        init(mode, activity);
    }

    /**
     * The context may be an Application rather than an activity;
     * loginAfterInitWithTheApplicationContextAuthenticatesInANewTask relies on this.
     */
    private void init(BDGameSDKSetting.SDKMode mode, Context context) {
        BDPlatformSetting setting = new BDPlatformSetting();
        setting.setAppID(10001);
        setting.setMode(mode);
        setting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        setting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        sdk.init(context, setting);
    }

    /**
     * Compares as strings so that numbers and text match alike. For example, hasStat("StatID", 31)
     * finds an event whose StatID is 31 stored either as a number or as "31". Returns false until
     * the server has recorded such an event.
     */
    private static boolean hasStat(String key, Object value) {
        for (JsonObject event : server.stats()) {
            if (event.has(key) && event.get(key).getAsString().equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    /** The authentication step that follows a login opens AuthenticateActivity through AssistActivity. */
    private void assertAuthenticationStarted() {
        // Pops the newest recorded launch, so a second call checks a later launch, not the same
        // one again.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("intent_key_is_check_way_login", false));
    }

    @Test
    public void initSetsUpTheSdk() throws Exception {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        // Domain.DEBUG in the setting shows up as DOMAIN_DEBUG, and the passport URL is read from
        // the system property the rule set.
        assertEquals(BDGameSDKSetting.Domain.DOMAIN_DEBUG, Constant.sDomain);
        assertEquals(System.getProperty(Constant.PROPERTY_PASSPORT_URL), Constant.BDPLATFORM_PASSPORT_URL);
        assertEquals("10001", NetworkContext.getInstance().getAppId());
        assertEquals(Constant.sdkVersionName, BDGameSDK.getSdkVersion());
        assertFalse(BDGameSDK.isLoggedIn());
        assertNull(BDGameSDK.getLoginUid());
        assertNull(BDGameSDK.getGameUser(activity).getUid());
        String deviceId = BDGameSDK.getDeviceId(activity);
        assertFalse(deviceId.isEmpty());
        // A null context must still return the same id as the call made with the activity.
        assertEquals(deviceId, BDGameSDK.getDeviceId(null));
        // The fingerprint must be exactly 40 lowercase hexadecimal characters.
        assertTrue(BDGameSDK.getDeviceFingerprint(activity).matches("[0-9a-f]{40}"));
        // The start event is sent asynchronously, so the test polls for it.
        TestCallback.waitFor(() -> hasStat("Event", "bdp_game_start"));
    }

    @Test
    public void loginGuestInWeakLineModeUsesTheLocalGuest() throws Exception {
        init(BDGameSDKSetting.SDKMode.WEAK_LINE);
        TestCallback<Void> cb = new TestCallback<>();
        sdk.loginGuest(activity, cb);
        // Advancing the main looper by 600 ms runs the weak-line guest login work scheduled on it,
        // so the login completes before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertAuthenticationStarted();
        String uid = BDGameSDK.getLoginUid();
        // A weak-line guest gets a locally made uid prefixed local_ and no access token.
        assertTrue(uid, uid.startsWith("local_"));
        assertNull(BDGameSDK.getLoginAccessToken());

        // the next start logs the kept local guest in again at once
        NetworkContext.getInstance().clearCurrentUser();
        // Only the in-memory user was cleared, so the kept guest comes back with the same uid and
        // no looper advance is needed.
        sdk.loginGuest(activity, cb);
        assertAuthenticationStarted();
        assertEquals(uid, BDGameSDK.getLoginUid());
    }

    @Test
    public void loginAfterInitWithTheApplicationContextAuthenticatesInANewTask() throws Exception {
        // init receives the Application while login still receives the activity. The
        // AssistActivity launch must be recorded all the same.
        init(BDGameSDKSetting.SDKMode.WEAK_LINE, RuntimeEnvironment.getApplication());
        sdk.loginGuest(activity, new TestCallback<Void>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginGuestOnlineAndTheLoggedInUser() throws Exception {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        final List<BDPlatformUser> changes = new ArrayList<>();
        // Every account change is collected, and the first entry must be the guest that logged in.
        BDGameSDK.setAccountListener(changes::add);
        sdk.loginGuest(activity, new TestCallback<Void>());
        // Online login answers asynchronously. The test first waits for the authentication launch,
        // then for the guest_set event, and only then checks state.
        TestCallback.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertAuthenticationStarted();
        TestCallback.waitFor(() -> hasStat("Event", "guest_set"));

        assertTrue(BDGameSDK.isLoggedIn());
        assertTrue(BDGameSDK.isAuthenticated(activity));
        String uid = BDGameSDK.getLoginUid();
        assertEquals(uid, BDGameSDK.getGameUser(activity).getUid());
        assertEquals(BDGameSDK.getLoginAccessToken(), BDGameSDK.getGameUser(activity).getAccessToken());
        BDPlatformUser platformUser = BDGameSDK.getPlatformUser(null);
        assertEquals(BDGameSDK.getUserName(activity), platformUser.getUserName());
        assertTrue(platformUser.isGuest());
        assertEquals(uid, changes.get(0).getUid());

        TestCallback<Long> time = new TestCallback<>();
        long before = System.currentTimeMillis();
        BDGameSDK.queryServerTime(time);
        assertEquals(0, time.await().code);
        // The server time must fall between the moment just before the query and the moment after
        // its answer.
        assertTrue(time.extra >= before && time.extra <= System.currentTimeMillis());

        // destroy forgets this run's login; initAccount(true) resumes the kept one
        BDGameSDK.destroy(activity);
        assertFalse(BDGameSDK.isLoggedIn());
        BDGameSDK.initAccount(activity, true);
        assertEquals(uid, BDGameSDK.getLoginUid());
        // The listener is registered again before clearLoginState, whose change notification
        // leaves null as the last entry.
        BDGameSDK.setAccountListener(changes::add);
        BDGameSDK.clearLoginState(activity);
        assertFalse(BDGameSDK.isLoggedIn());
        assertNull(changes.get(changes.size() - 1));
        // After clearLoginState nothing is kept, so initAccount(true) leaves the user logged out.
        BDGameSDK.initAccount(activity, true);
        assertFalse(BDGameSDK.isLoggedIn());
    }

    @Test
    public void loginGuestFailureReachesTheCallerAsMinus21() throws Exception {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        // Points the passport URL at an unanswered loopback port. The next test's init restores it
        // from the system property, as initSetsUpTheSdk checks.
        Constant.BDPLATFORM_PASSPORT_URL = "http://127.0.0.1:1/passport";
        TestCallback<Void> cb = new TestCallback<>();
        sdk.loginGuest(activity, cb);
        // The failure reaches the callback as -21, with a description starting 登录失败: -1, and no
        // screen is started.
        assertEquals(-21, cb.await().code);
        assertTrue(cb.desc, cb.desc.startsWith("登录失败: -1"));
        assertFalse(BDGameSDK.isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reportsReachTheServerUntilDestroy() throws Exception {
        init(BDGameSDKSetting.SDKMode.ONLINE);
        BDGameSDK.updateGameCharacter(activity, "role", "r1", "region", "g1", "7", "0", false);
        // Both reports are sent in the background. The wait needs two events: a StatID 72 event
        // with game_role_level 7 in its Data, and the StatID 31 event.
        sdk.reportStat(activity, 31);
        TestCallback.waitFor(() -> {
            boolean found = false;
            for (JsonObject event : server.stats()) {
                found |= event.get("StatID").getAsInt() == 72 && event.getAsJsonObject("Data").get("game_role_level").getAsInt() == 7;
            }
            return found && hasStat("StatID", 31);
        });
        BDGameSDK.destroy(activity);
        // destroy clears the passport URL, so a report made afterwards is not sent. The 200 ms
        // sleep gives any send time to land before the negative check.
        assertNull(Constant.BDPLATFORM_PASSPORT_URL);
        sdk.reportStat(activity, 32);
        Thread.sleep(200);
        assertFalse(hasStat("StatID", 32));
    }
}
