/*
 * Each test calls a BDGameSDK entry point and then replays the launches by hand. open pops the
 * recorded AssistActivity intent, builds that activity, and builds the activity it started for
 * result. deliver waits for that screen to finish and feeds its result back, after which
 * AssistActivity must finish. The assist and targetIntent fields carry state from open to the
 * matching deliver, so each flow must be opened before it is delivered. setUp initializes the SDK
 * online against the rule's PassportServer and clears any kept login, and quickLogin creates an
 * account when a test needs one.
 */
package com.baidu.game.publish.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.controller.LoginAutoViewController;
import com.baidu.game.publish.base.account.controller.LoginSelectViewController;
import com.baidu.game.publish.base.account.dialog.ConfirmDialog;
import com.baidu.game.publish.base.account.action.AccountLauncher;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.network.keepalive.KeepAliveManager;
import com.baidu.game.publish.base.share.ShareActivity;
import com.baidu.game.publish.base.share.ShareConfig;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.AuthenticateActivity;
import com.baidu.game.publish.base.widget.BindPhoneActivity;
import com.baidu.game.publish.base.widget.ChangeBindPhoneActivity;
import com.baidu.game.publish.base.widget.ChangePasswordActivity;
import com.baidu.game.publish.base.widget.LoginActivity;
import com.baidu.game.stub.PassportServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each screen opened through BDGameSDK, driven through the AssistActivity trampoline. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @ClassRule
    public static final PassportServerRule PASSPORT = new PassportServerRule();
    private static final PassportServer server = PASSPORT.server;
    private final PlatformSdkHolder sdk = PlatformSdkHolder.getInstance();
    private Activity activity;
    /**
     * Set by open and read by deliver. A launch started by a screen rather than by AssistActivity,
     * as in bindAndChangeBindPhone, is replayed by hand instead.
     */
    private AssistActivity assist;
    private Intent targetIntent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BDPlatformSetting setting = new BDPlatformSetting();
        setting.setAppID(10001);
        setting.setMode(BDGameSDKSetting.SDKMode.ONLINE);
        setting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        setting.setOrientation(BDGameSDKSetting.Orientation.PORTRAIT);
        sdk.init(activity, setting);
        // Clearing the kept login, not just the current user, is what makes loginLocal fail and
        // loginPrivate show the selection screen in tests that never logged in.
        BDGameSDK.clearLoginState(activity);
    }

    /**
     * Creates an account on the PassportServer and keeps it. Requires code 0, then returns the
     * LoginUser from the callback's extra.
     */
    private LoginUser quickLogin() throws Exception {
        TestCallback<Object> cb = new TestCallback<>();
        AccountLauncher.startQuickLogin(activity, cb);
        assertEquals(0, cb.await().code);
        return (LoginUser) cb.extra;
    }

    /** Runs the AssistActivity the caller started; it launches the target, which is built and shown. */
    private <T extends Activity> T open(Class<T> target) throws Exception {
        // The launch is removed from the record, so a later open sees the next one. The target
        // class check catches a flow that opened the wrong screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), next.getComponent().getClassName());
        assist = Robolectric.buildActivity(AssistActivity.class, next).setup().get();
        targetIntent = shadowOf(assist).getNextStartedActivityForResult().intent;
        assertEquals(target.getName(), targetIntent.getComponent().getClassName());
        return Robolectric.buildActivity(target, targetIntent).setup().get();
    }

    /** Waits for the target to answer and hands its result back to AssistActivity, which closes. */
    private void deliver(Activity target) throws Exception {
        // Screens finish after asynchronous work, so isFinishing is polled. AssistActivity
        // finishing after it gets the result shows it forwarded the answer and closed.
        TestCallback.waitFor(target::isFinishing);
        ShadowActivity shadow = shadowOf(target);
        shadowOf(assist).receiveResult(targetIntent, shadow.getResultCode(), shadow.getResultIntent());
        assertTrue(assist.isFinishing());
    }

    private static <V extends View> V view(Activity screen, String id) {
        // View ids are resolved by resource name at runtime through ResourceUtils. The result type
        // is whatever the caller assigns it to, so a wrong type fails with a ClassCastException.
        return screen.findViewById(ResourceUtils.getViewId(screen, id));
    }

    private static void submit(Activity screen, String field, String button, String text) {
        EditText input = view(screen, field);
        // The field must be visible first, so a screen that has not switched to its form yet fails
        // here instead of silently taking the text.
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText(text);
        view(screen, button).performClick();
    }

    private static void awaitToast() throws Exception {
        // Passes as soon as any toast has been shown in the test, not necessarily a new one.
        TestCallback.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void loginPrivateAndLoginLocalLogTheKeptAccountInAgain() throws Exception {
        // Only the in-memory user is cleared and the quick-login account stays kept, so
        // loginPrivate opens the automatic-login controller and signs the same uid back in.
        String uid = quickLogin().getUid();
        NetworkContext.getInstance().clearCurrentUser();
        TestCallback<Void> cb = new TestCallback<>();
        BDGameSDK.loginPrivate(activity, cb);
        LoginActivity login = open(LoginActivity.class);
        assertTrue(login.getTopController() instanceof LoginAutoViewController);
        deliver(login);
        assertEquals(cb.desc, 0, cb.code);
        assertEquals(uid, BDGameSDK.getLoginUid());

        // from the application context the trampoline starts in a new task
        NetworkContext.getInstance().clearCurrentUser();
        BDGameSDK.loginLocal(RuntimeEnvironment.getApplication(), cb = new TestCallback<>());
        // peek, unlike get, leaves the launch recorded for open to consume.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        deliver(open(LoginActivity.class));
        assertEquals(0, cb.code);
        assertEquals(uid, BDGameSDK.getLoginUid());

        // with no kept account a local login fails at once; a private one shows the selection
        BDGameSDK.clearLoginState(activity);
        BDGameSDK.loginLocal(activity, cb = new TestCallback<>());
        deliver(open(LoginActivity.class));
        assertEquals(ViewControllerManager.RESULT_FAILED, cb.code);
        BDGameSDK.loginPrivate(activity, cb = new TestCallback<>());
        login = open(LoginActivity.class);
        assertTrue(login.getTopController() instanceof LoginSelectViewController);
    }

    @Test
    public void changeAccountBackOutAndASecondFlowFromTheCallback() throws Exception {
        quickLogin();
        final TestCallback<Void> centre = new TestCallback<>();
        // This callback starts the personal centre from inside onResult, so the test also covers a
        // second flow begun while the first one is closing.
        TestCallback<Void> cb = new TestCallback<Void>() {
            @Override
            public void onResult(int resultCode, String desc, Void extra) {
                super.onResult(resultCode, desc, extra);
                BDGameSDK.openPersonalCenter(activity, centre);
            }
        };
        BDGameSDK.changeAccount(activity, cb);
        LoginActivity login = open(LoginActivity.class);
        assertTrue(login.getTopController() instanceof LoginSelectViewController);
        // Backing out of the selection screen answers RESULT_CANCEL with desc 用户取消 and leaves the
        // earlier login in place.
        login.onBackPressed();
        deliver(login);
        assertEquals(ViewControllerManager.RESULT_CANCEL, cb.code);
        assertEquals("用户取消", cb.desc);
        assertTrue(BDGameSDK.isLoggedIn());

        // the flow the callback started keeps its own listener
        ConcertActivity concert = open(ConcertActivity.class);
        view(concert, "close_btn").performClick();
        deliver(concert);
        assertEquals(0, centre.code);
    }

    @Test
    public void loginGuestAuthenticatesAndStartsKeepAlive() throws Exception {
        TestCallback<Void> cb = new TestCallback<>();
        sdk.loginGuest(activity, cb);
        TestCallback.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        AuthenticateActivity auth = open(AuthenticateActivity.class);
        // The name field's container becomes visible only once the screen is ready, so the test
        // waits for it before typing.
        TestCallback.waitFor(() -> ((View) view(auth, "edt_name").getParent()).getVisibility() == View.VISIBLE);

        // A name that is a single space is rejected with a toast and the screen stays open. A real
        // name is then submitted and the screen finishes with code 0.
        submit(auth, "edt_name", "tv_auth_sure", " ");
        awaitToast();
        assertFalse(auth.isFinishing());
        submit(auth, "edt_name", "tv_auth_sure", "张三");
        deliver(auth);
        assertEquals(cb.desc, 0, cb.code);
        assertTrue(BDGameSDK.isLoggedIn());
        // KeepAliveManager's private static check field is read by reflection. A non-null value is
        // the evidence that login started keep-alive.
        Field check = KeepAliveManager.class.getDeclaredField("check");
        check.setAccessible(true);
        assertNotNull(check.get(null));

        // an authenticated user passes the login's authentication step at once
        sdk.authenticate(activity, true, cb = new TestCallback<>());
        // For an already authenticated user the screen opens and finishes without any input.
        deliver(open(AuthenticateActivity.class));
        assertEquals(0, cb.code);
    }

    @Test
    public void authenticateWithMoneyAndTheStatusQuery() throws Exception {
        // nobody logged in: the screen answers a failure, the query is refused
        TestCallback<Void> cb = new TestCallback<>();
        BDGameSDK.authenticate(activity, cb);
        deliver(open(AuthenticateActivity.class));
        assertEquals(ViewControllerManager.RESULT_FAILED, cb.code);
        assertFalse(BDGameSDK.queryAuthenticateStatus(activity, new TestCallback<Integer>()));

        quickLogin();
        TestCallback<Integer> status = new TestCallback<>();
        assertTrue(BDGameSDK.queryAuthenticateStatus(activity, status));
        // A fresh quick-login account reports status 0. After a name is submitted further down, it
        // reports 1.
        assertEquals(Integer.valueOf(0), status.await().extra);

        // authenticateWithMoney with 600 shows the real-name authentication tip, and backing out
        // answers RESULT_CANCEL.
        BDGameSDK.authenticateWithMoney(activity, 600, cb = new TestCallback<>());
        AuthenticateActivity auth = open(AuthenticateActivity.class);
        assertEquals("根据国家规定，游戏用户需要完成实名认证后才能继续游戏", ((TextView) view(auth, "txt_tip")).getText().toString());
        auth.onBackPressed();
        deliver(auth);
        assertEquals(ViewControllerManager.RESULT_CANCEL, cb.code);

        BDGameSDK.authenticate(activity, cb = new TestCallback<>());
        auth = open(AuthenticateActivity.class);
        submit(auth, "edt_name", "tv_auth_sure", "李四");
        deliver(auth);
        assertEquals(0, cb.code);
        assertTrue(BDGameSDK.queryAuthenticateStatus(activity, status = new TestCallback<>()));
        assertEquals(Integer.valueOf(1), status.await().extra);
    }

    /**
     * Submits a number and waits for the ConfirmDialog the screen shows on success. It checks the
     * dialog's title, text and single visible button, then closes it with a click.
     * ChangeBindPhoneActivity can be passed here because it is a BindPhoneActivity.
     */
    private void bindPhone(BindPhoneActivity screen, String number) throws Exception {
        submit(screen, "login_et_phone", "login_btn_next", number);
        TestCallback.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("绑定成功", ((TextView) dialog.findViewById(ResourceUtils.getViewId(screen, "txtTitle"))).getText().toString());
        assertEquals("手机号已绑定，可用它找回账号", ((TextView) dialog.findViewById(ResourceUtils.getViewId(screen, "txtContent"))).getText().toString());
        TextView button = dialog.findViewById(ResourceUtils.getViewId(screen, "btnA"));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("知道了", button.getText().toString());
        button.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bindAndChangeBindPhone() throws Exception {
        String uid = quickLogin().getUid();
        // changeBindPhone returns false while the account has no bound phone.
        assertFalse(BDGameSDK.changeBindPhone(activity, new TestCallback<Void>()));

        // startBindPhoneIfNeeded goes through ConcertActivity, which passes BindPhoneActivity's answer on
        TestCallback<Void> cb = new TestCallback<>();
        assertTrue(BDGameSDK.startBindPhoneIfNeeded(activity, cb));
        ConcertActivity concert = open(ConcertActivity.class);
        // ConcertActivity starts BindPhoneActivity for result itself. That launch is built from
        // ConcertActivity's record, and its result is later fed back into ConcertActivity by hand.
        Intent bindIntent = shadowOf(concert).getNextStartedActivityForResult().intent;
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, bindIntent).setup().get();
        // A three-digit number is rejected with a toast and the screen stays open.
        submit(bind, "login_et_phone", "login_btn_next", "123");
        awaitToast();
        assertFalse(bind.isFinishing());
        bindPhone(bind, "13800138000");
        assertTrue(bind.isFinishing());
        shadowOf(concert).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        deliver(concert);
        assertEquals(0, cb.code);
        // The bound number is checked on the server. Once a phone is bound, startBindPhoneIfNeeded
        // returns false.
        assertEquals("13800138000", server.phone(uid));
        assertFalse(BDGameSDK.startBindPhoneIfNeeded(activity, cb));

        assertTrue(BDGameSDK.changeBindPhone(activity, cb = new TestCallback<>()));
        ChangeBindPhoneActivity change = open(ChangeBindPhoneActivity.class);
        assertEquals("更换绑定手机", ((TextView) view(change, "bd_tv_title")).getText().toString());
        bindPhone(change, "13900139000");
        deliver(change);
        assertEquals(0, cb.code);
        assertEquals("13900139000", server.phone(uid));

        // startBindPhone with the kept LoginUser opens BindPhoneActivity directly through
        // AssistActivity. Backing out answers RESULT_CANCEL.
        assertTrue(sdk.startBindPhone(activity, LoginUser.load(activity), cb = new TestCallback<>()));
        bind = open(BindPhoneActivity.class);
        bind.onBackPressed();
        deliver(bind);
        assertEquals(ViewControllerManager.RESULT_CANCEL, cb.code);
    }

    @Test
    public void changePassword() throws Exception {
        String uid = quickLogin().getUid();
        TestCallback<Void> cb = new TestCallback<>();
        BDGameSDK.changePassword(activity, cb);
        ChangePasswordActivity screen = open(ChangePasswordActivity.class);
        // A three-character password is rejected with a toast. A seven-character one is accepted:
        // the screen finishes with 0 and the server then holds it for the uid.
        submit(screen, "content", "login_btn_next", "123");
        awaitToast();
        assertFalse(screen.isFinishing());
        submit(screen, "content", "login_btn_next", "secret1");
        deliver(screen);
        assertEquals(0, cb.code);
        assertTrue(server.hasPassword(uid, "secret1"));
    }

    @Test
    public void personalAndAccountCentre() throws Exception {
        TestCallback<Void> cb = new TestCallback<>();
        // While logged out, the personal centre still opens and answers RESULT_FAILED.
        BDGameSDK.openPersonalCenter(activity, cb);
        deliver(open(ConcertActivity.class));
        assertEquals(ViewControllerManager.RESULT_FAILED, cb.code);

        String uid = quickLogin().getUid();
        BDGameSDK.openPersonalCenter(activity, cb = new TestCallback<>());
        ConcertActivity centre = open(ConcertActivity.class);
        assertEquals("游戏中心", ((TextView) view(centre, "bd_tv_title")).getText().toString());
        // The centre's text must include the uid and the unbound-phone notice. The close button
        // answers 0, while backing out of the account centre answers RESULT_CANCEL.
        String info = ((TextView) view(centre, "txtContent")).getText().toString();
        assertTrue(info, info.contains(uid) && info.contains("未绑定手机"));
        view(centre, "close_btn").performClick();
        deliver(centre);
        assertEquals(0, cb.code);

        BDGameSDK.openAccountCenter(activity, cb = new TestCallback<>());
        centre = open(ConcertActivity.class);
        assertTrue(((TextView) view(centre, "txtContent")).getText().toString().contains(uid));
        centre.onBackPressed();
        deliver(centre);
        assertEquals(ViewControllerManager.RESULT_CANCEL, cb.code);
    }

    private Intent share(Object content, TestCallback<Void> cb) throws Exception {
        // Shares through the system chooser and answers the chooser with RESULT_CANCELED, yet the
        // callback must still get 0, so ShareActivity does not forward the chooser's result code.
        // Returns the send intent wrapped inside the chooser.
        BDGameSDK.share(ShareConfig.Platform.SYSTEM, activity, content, cb);
        ShareActivity screen = open(ShareActivity.class);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        deliver(screen);
        assertEquals(0, cb.code);
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareLinkAndPhoto() throws Exception {
        Intent send = share("https://game.example/invite", new TestCallback<Void>());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://game.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));

        // A real three-byte file is written for the share. The stream URI must be a content URI
        // under the fileprovider authority ending with the file's absolute path.
        File image = File.createTempFile("shot", ".png");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        send = share(image, new TestCallback<Void>());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.baidu.game.publish.core.fileprovider/root" + image.getAbsolutePath(), uri.toString());

        // nothing to share, or a picture that is not there: the screen answers the failure at once
        TestCallback<Void> cb = new TestCallback<>();
        // An Integer is neither text nor a File, so ShareActivity answers RESULT_FAILED. Sharing
        // the file after deleting it yields desc 分享失败.
        BDGameSDK.share(ShareConfig.Platform.SYSTEM, activity, 42, cb);
        deliver(open(ShareActivity.class));
        assertEquals(ViewControllerManager.RESULT_FAILED, cb.code);
        assertTrue(image.delete());
        BDGameSDK.share(ShareConfig.Platform.SYSTEM, activity, image, cb = new TestCallback<>());
        deliver(open(ShareActivity.class));
        assertEquals("分享失败", cb.desc);
    }
}
