/*
 * Exercises AccountLauncher's login, token, authentication and account flows against a stub
 * passport server that PassportServerRule starts once for the class. Each test first resets the
 * shared NetworkContext singleton to app id 10001 with no current user. It then drives a launcher
 * call and waits on a TestCallback for its code, description and extra. Most tests begin with a
 * guest quick login whose LoginUser and AutoLoginToken feed the later requests. The last test
 * points the passport URL at a local HTTP server whose reply lacks a field.
 */
package com.baidu.game.publish.base.account.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.PassportServerRule;
import com.baidu.game.publish.base.TestCallback;
import com.baidu.game.publish.base.account.AccountInfo;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.request.AccessTokenRequest;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.net.PassportRequest;
import com.baidu.game.publish.base.net.TaskDispatcher;
import com.baidu.game.publish.base.operation.authenticate.model.AuthenticateResult;
import com.baidu.game.stub.PassportServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountLauncherTest {
    @ClassRule
    public static final PassportServerRule PASSPORT = new PassportServerRule();
    /**
     * Taken from the class rule so a test can ask the stub for values it issued, such as the
     * authentication code used in loginFromAnotherAppNeedsSecurityVerification.
     */
    private static final PassportServer server = PASSPORT.server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * NetworkContext is a singleton shared by every test, so setUp resets the fields the tests
     * depend on.
     */
    private final NetworkContext store = NetworkContext.getInstance();

    @Before
    public void setUp() {
        // Runs before each test; the broken-reply test assigns Constant.BDPLATFORM_PASSPORT_URL
        // directly and does not restore it itself.
        Constant.updateDefaultURL();
        store.setAppId("10001");
        store.setPackageName(context.getPackageName());
        // Clearing the current user makes the first fetchAccount call in fetchAccountAndStartTask
        // see no account and report -1.
        store.clearCurrentUser();
    }

    /**
     * Fails the test unless quick login reports 0, using the server's description as the failure
     * message, and returns the LoginUser carried in extra.
     */
    private LoginUser quickLogin() throws Exception {
        TestCallback<Object> cb = new TestCallback<>();
        AccountLauncher.startQuickLogin(context, cb);
        assertEquals(cb.await().desc, 0, cb.code);
        return (LoginUser) cb.extra;
    }

    /**
     * Unlike quickLogin, this does not assert the code, so callers can check rejection codes such
     * as 36005 and 36001.
     */
    private TestCallback<Object> tokenLogin(String userName, AutoLoginToken token) throws Exception {
        TestCallback<Object> cb = new TestCallback<>();
        AccountLauncher.startTokenLogin(context, userName, token, cb);
        return cb.await();
    }

    @Test
    public void quickLoginStoresTheUserInTheOneStore() throws Exception {
        LoginUser user = quickLogin();
        assertTrue(user.isGuest());
        assertEquals(Constant.getAccountType(), user.getAutoLoginToken().getAccountType());
        // The manager must hold the very instance delivered to the callback. The next lines check
        // that the saved user, the store lookup by token and the current account all agree on the
        // uid.
        assertSame(user, AccountManager.getInstance().getLoginUser());
        assertEquals(user.getUid(), LoginUser.load(context).getUid());
        assertEquals(user.getUid(), store.findAccount(context, user.getAutoLoginToken()).getUid());
        assertEquals(user.getUid(), AccountManager.getInstance().getCurrentAccount().getUid());
    }

    @Test
    public void tokenLoginRenewsTheSignAndARejectedTokenIsRemoved() throws Exception {
        AutoLoginToken first = quickLogin().getAutoLoginToken();
        TestCallback<Object> ok = tokenLogin("guest", first);
        assertEquals(ok.desc, 0, ok.code);
        LoginUser user = (LoginUser) ok.extra;
        assertEquals("guest", user.getLoginName());
        assertNotEquals(first.getAutoLoginSign(), user.getAutoLoginToken().getAutoLoginSign());
        // Looking up with the old token still finds the account, and that entry now carries the
        // renewed sign.
        assertEquals(user.getAutoLoginToken().getAutoLoginSign(),
                store.findAccount(context, first).getAutoLoginToken().getAutoLoginSign());

        // the old sign is no longer valid: 36005 removes the stored token
        TestCallback<Object> stale = tokenLogin("guest", first);
        assertEquals(36005, stale.code);
        assertNull(store.findAccount(context, first));

        // A token the stub never issued, sent with a null user name, is expected to be refused
        // with 36001 rather than 36005.
        AutoLoginToken unknown = new AutoLoginToken();
        unknown.setAccountType(1);
        unknown.setAccountId("nobody");
        unknown.setAutoLoginSign("x");
        assertEquals(36001, tokenLogin(null, unknown).code);
    }

    @Test
    public void userNameLoginReadsTheProfile() throws Exception {
        LoginUser guest = quickLogin();
        TestCallback<Object> cb = new TestCallback<>();
        AccountLauncher.startUserNameLogin(context, guest.getUserName(), guest.getAutoLoginToken(), cb);
        assertEquals(cb.await().desc, 0, cb.code);
        LoginUser user = (LoginUser) cb.extra;
        assertEquals(guest.getUid(), user.getUid());
        // Expects the stub's profile to report 3 * 60 * 60 = 10800 and an unverified user.
        assertEquals(3 * 60 * 60L, user.getAntiAddictionTime());
        assertEquals(false, user.isVerified());

        TestCallback<Object> wrongName = new TestCallback<>();
        // A valid token paired with a name that does not match it is refused with 36001.
        AccountLauncher.startUserNameLogin(context, "someone", user.getAutoLoginToken(), wrongName);
        assertEquals(36001, wrongName.await().code);
    }

    @Test
    public void accessTokenRequestChecksTheToken() throws Exception {
        LoginUser user = quickLogin();
        TestCallback<Void> ok = new TestCallback<>();
        // Sends the request through TaskDispatcher directly, not through AccountLauncher; a
        // genuine token answers 0 with "ok", and a forged one answers 36005.
        TaskDispatcher.getInstance().execute(AccessTokenRequest.create(context, user.getAccessToken()), ok);
        assertEquals(0, ok.await().code);
        assertEquals("ok", ok.desc);
        TestCallback<Void> wrong = new TestCallback<>();
        TaskDispatcher.getInstance().execute(AccessTokenRequest.create(context, "forged"), wrong);
        assertEquals(36005, wrong.await().code);
    }

    @Test
    public void loginFromAnotherAppNeedsSecurityVerification() throws Exception {
        LoginUser user = quickLogin();
        // Switching the app id after login makes the same token need verification: the code is
        // 80031, with the uid returned inside a JSONObject extra.
        store.setAppId("20002");
        TestCallback<Object> blocked = tokenLogin(null, user.getAutoLoginToken());
        assertEquals(80031, blocked.code);
        assertEquals("安全验证不通过", blocked.desc);
        assertEquals(user.getUid(), ((JSONObject) blocked.extra).getString("Uid"));

        TestCallback<AuthenticateResult> wrongCode = new TestCallback<>();
        AccountLauncher.startAuthenticateLogin(context, user.getUid(), "bad", wrongCode);
        assertEquals(80032, wrongCode.await().code);
        TestCallback<AuthenticateResult> passed = new TestCallback<>();
        // server.authCode gives the code the stub expects for this uid; once it passes, the token
        // login that was blocked succeeds with 0.
        AccountLauncher.startAuthenticateLogin(context, user.getUid(), server.authCode(user.getUid()), passed);
        assertEquals(0, passed.await().code);
        assertEquals(0, passed.extra.getStatus());
        assertEquals(0, tokenLogin(null, user.getAutoLoginToken()).code);
    }

    @Test
    public void authenticateQueriesAndSubmitsTheRealName() throws Exception {
        LoginUser user = quickLogin();
        TestCallback<AuthenticateResult> query = new TestCallback<>();
        // A call with "0" and flag 0 reports STATUS_NONE for a new guest; a name sent with flag 1
        // then reports STATUS_AUTHENTICATED.
        AccountLauncher.startAuthenticate(context, user.getUid(), "0", 0, query);
        assertEquals(AuthenticateResult.STATUS_NONE, query.await().extra.getStatus());
        TestCallback<AuthenticateResult> submit = new TestCallback<>();
        AccountLauncher.startAuthenticate(context, user.getUid(), "张三", 1, submit);
        assertEquals(AuthenticateResult.STATUS_AUTHENTICATED, submit.await().extra.getStatus());
    }

    @Test
    public void fetchAccountAndStartTask() throws Exception {
        TestCallback<AccountInfo> none = new TestCallback<>();
        AccountLauncher.fetchAccount(context, none);
        // No user is logged in yet, so fetchAccount reports -1.
        assertEquals(-1, none.await().code);
        LoginUser user = quickLogin();
        TestCallback<AccountInfo> cb = new TestCallback<>();
        AccountLauncher.fetchAccount(context, cb);
        assertEquals(user.getUid(), cb.await().extra.getUid());

        final CountDownLatch ran = new CountDownLatch(1);
        AccountTask task = new AccountTask(context) {
            @Override
            protected void onExecute(Context context) {
                ran.countDown();
            }
        };
        // The returned handle is cancelled straight away, yet the test still waits for onExecute
        // to count the latch down.
        AccountLauncher.startTask(context, task).cancel();
        TestCallback.waitFor(() -> ran.getCount() == 0);
    }

    @Test
    public void aReplyWithAFieldMissingFails() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, which is read back
        // below to build the passport URL.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            // A success reply whose Data lacks AccessToken; the launcher must report
            // RESULT_INVALID_RESPONSE with a description naming that field, and must store no
            // user.
            byte[] body = ("{\"ResultCode\":0,\"Data\":{\"Uid\":\"1\",\"HasPhoneNum\":\"0\",\"IsGuest\":\"1\","
                    + "\"AccountID\":\"a\",\"AutoLoginSign\":\"s\",\"HasEmail_91\":\"0\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            Constant.BDPLATFORM_PASSPORT_URL = "http://127.0.0.1:" + broken.getAddress().getPort() + "/";
            TestCallback<Object> cb = new TestCallback<>();
            AccountLauncher.startQuickLogin(context, cb);
            assertEquals(PassportRequest.RESULT_INVALID_RESPONSE, cb.await().code);
            assertTrue(cb.desc, cb.desc.contains("AccessToken"));
            assertNull(AccountManager.getInstance().getLoginUser());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            broken.stop(0);
        }
        // The passport URL still names the stopped server's port, so the same login now fails with
        // RESULT_NETWORK_ERROR and a non-null description.
        TestCallback<Object> down = new TestCallback<>();
        AccountLauncher.startQuickLogin(context, down);
        assertEquals(PassportRequest.RESULT_NETWORK_ERROR, down.await().code);
        assertNotNull(down.desc);
    }
}
