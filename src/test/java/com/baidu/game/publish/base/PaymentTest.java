/*
 * Robolectric tests of the payment path: the order checks in BDGameSDK.pay, the server calls in
 * PayAccountHelper, the balance query and the payment screens. A PassportServer and a PayServer
 * start once for the class, and their URLs go into system properties before any setUp initializes
 * the SDK. Each test then starts logged out with the default account type. Screen tests follow a
 * fixed order: an SDK pay call records an AssistActivity launch, openScreen consumes it and builds
 * the screen, placeOrder drives the screen, and closed hands its result back so the callback under
 * test fires.
 */
package com.baidu.game.publish.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.action.AccountLauncher;
import com.baidu.game.publish.base.account.action.PayAccountHelper;
import com.baidu.game.publish.base.net.NetworkContext;
import com.baidu.game.publish.base.pay.request.PayRequest;
import com.baidu.game.publish.base.pay.request.status.PayStatus;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.payment.PayFlow;
import com.baidu.game.publish.base.payment.model.PayChannel;
import com.baidu.game.publish.base.payment.model.PayJob;
import com.baidu.game.publish.base.payment.model.PayOrder;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.payment.model.PayParams;
import com.baidu.game.publish.base.payment.model.PayRecord;
import com.baidu.game.publish.base.payment.model.PayResult;
import com.baidu.game.publish.base.widget.CashierDeskActivity;
import com.baidu.game.publish.core.R;
import com.baidu.game.stub.PassportServer;
import com.baidu.game.stub.PayServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static PassportServer passport;
    private static PayServer payServer;
    private final PlatformSdkHolder sdk = PlatformSdkHolder.getInstance();
    private Activity activity;
    /**
     * Written by openScreen and read by closed, so closed only works for the screen that the
     * latest openScreen built.
     */
    private AssistActivity assist;
    private ShadowActivity.IntentForResult opened;

    @BeforeClass
    public static void startServers() throws Exception {
        passport = new PassportServer();
        // start returns the URL the server listens on. Publishing it as a system property lets the
        // SDK initialized in setUp reach it.
        System.setProperty(Constant.PROPERTY_PASSPORT_URL, passport.start());
        payServer = new PayServer();
        System.setProperty(Constant.PROPERTY_PAY_URL, payServer.start());
    }

    @AfterClass
    public static void stopServers() {
        passport.stop();
        payServer.stop();
        // Clearing the properties keeps these servers' URLs from reaching test classes that run
        // later in the same JVM.
        System.clearProperty(Constant.PROPERTY_PASSPORT_URL);
        System.clearProperty(Constant.PROPERTY_PAY_URL);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BDPlatformSetting setting = new BDPlatformSetting();
        setting.setAppID(10001);
        sdk.init(activity, setting);
        // The login lives in the NetworkContext singleton. Clearing it here stops a login from an
        // earlier test from changing the logged-out checks.
        NetworkContext.getInstance().clearCurrentUser();
        // startPaymentRejectsWhatItsChecksRefuse sets the static accountType to 2. Resetting it
        // from Constant keeps that value out of later tests.
        AccountLauncher.accountType = Constant.getAccountType();
    }

    /**
     * Blocks until quick login answers and fails the test on any code other than 0, using the
     * SDK's description as the message. Returns the LoginUser carried in extra.
     */
    static LoginUser login(Activity activity) throws Exception {
        TestCallback<Object> cb = new TestCallback<>();
        AccountLauncher.startQuickLogin(activity, cb);
        assertEquals(cb.await().desc, 0, cb.code);
        return (LoginUser) cb.extra;
    }

    /**
     * Builds a valid order for product p1 at ratio 10; only the serial and the price vary. Prices
     * are whole cents: with priceCent 600 the payment screen shows 6.00元.
     */
    static PayOrderInfo order(String serial, long priceCent) {
        PayOrderInfo info = new PayOrderInfo();
        info.setCooperatorOrderSerial(serial);
        info.setProductName("60 钻石");
        info.setProductId("p1");
        info.setTotalPriceCent(priceCent);
        info.setRatio(10);
        return info;
    }

    /**
     * Asserts a synchronous refusal. pay returns false, and the callback already holds -3002 with
     * the text of the string resource named by error, looked up by name at runtime. No activity is
     * started. The callback is returned so callers can check which object came back in extra.
     */
    private TestCallback<PayOrderInfo> rejected(PayOrderInfo info, String error) {
        TestCallback<PayOrderInfo> cb = new TestCallback<>();
        assertFalse(BDGameSDK.pay(activity, info, null, cb));
        assertEquals(-3002, cb.code);
        assertEquals(activity.getString(activity.getResources().getIdentifier(error, "string", activity.getPackageName())), cb.desc);
        assertNull(shadowOf(activity).getNextStartedActivity());
        return cb;
    }

    @Test
    public void startPaymentRejectsWhatItsChecksRefuse() throws Exception {
        // The checks run in a fixed order, and this sequence depends on it. An empty serial is
        // refused with error_5 even before login. A valid order from a logged-out user is refused
        // next, with error_6.
        PayOrderInfo info = order("", 100);
        assertSame(info, rejected(info, "bdp_sdk_pay_error_5").extra);
        rejected(order("s1", 100), "bdp_sdk_pay_error_6");
        // Every later case needs a logged-in user to get past the error_6 check.
        login(activity);

        // Ext info must parse as JSON; text that does not is refused with error_8.
        info = order("s1", 100);
        info.setExtInfo("not json");
        rejected(info, "bdp_sdk_pay_error_8");
        // the ext info gains the product id before the later checks, so a rejected order keeps it
        info = order("s1", 10000001);
        info.setExtInfo("{\"a\":1}");
        assertSame(info, rejected(info, "bdp_sdk_pay_error_3").extra);
        // The product id is appended as a new key after the existing ones. The change lands on the
        // caller's own PayOrderInfo, the same object handed back in extra.
        assertEquals("{\"a\":1,\"productId\":\"p1\"}", info.getExtInfo());
        // A zero price with a zero ratio is refused with error_4. A null product name is refused
        // with error_2, and that case also returns the same order object.
        info = order("s1", 0);
        info.setRatio(0);
        rejected(info, "bdp_sdk_pay_error_4");
        info = order("s1", 100);
        info.setProductName(null);
        assertSame(info, rejected(info, "bdp_sdk_pay_error_2").extra);
        // the extended account type needs only a product id and skips the price checks
        AccountLauncher.accountType = 2;
        // Under account type 2, 10000001 cents is not refused; only the missing product id is,
        // again with error_2.
        info = order("s1", 10000001);
        info.setProductId(null);
        assertSame(info, rejected(info, "bdp_sdk_pay_error_2").extra);
        // A null order does not go through the callback: pay throws a RuntimeException with this
        // exact message.
        try {
            BDGameSDK.pay(activity, null, null, null);
            throw new AssertionError("a null order must throw");
        } catch (RuntimeException expected) {
            assertEquals("BaiduPublishSDK: payOrderInfo null", expected.getMessage());
        }
    }

    @Test
    public void payAccountHelperNeedsALoggedInUser() {
        PayRequest<PayOrderInfo> request = new PayRequest<>(order("s2", 100), null);
        PayOrder payOrder = new PayOrder(request.getOrder(), null);
        PayParams params = new PayParams("alipay");
        assertFalse(PayAccountHelper.sendPayOrder(activity, request, params, payOrder, new TestCallback<>()));
        assertFalse(PayAccountHelper.sendPayRecord(activity, request, params, payOrder, new TestCallback<>()));
        assertFalse(PayAccountHelper.sendPayStatus(activity, request, params, payOrder, new TestCallback<>()));
        assertFalse(PayAccountHelper.sendPayJob(activity, request, params, payOrder, new TestCallback<>()));
        assertFalse(PayAccountHelper.queryPayment(activity, request, "s2", new TestCallback<>()));
        assertNull(PayAccountHelper.getPayUser(activity));
    }

    @Test
    public void payAccountHelperTalksToThePaymentServer() throws Exception {
        login(activity);
        TestCallback<PayChannel> channels = new TestCallback<>();
        // Channel lookup needs only the logged-in user and the serial; the request carries neither
        // an order nor a debug URL. PayServer lists alipay first.
        assertTrue(PayAccountHelper.queryPayment(activity, new PayRequest<>(null, null), "s3", channels));
        assertEquals(0, channels.await().code);
        assertEquals("alipay", channels.extra.getChannels().get(0).getId());

        PayRequest<PayOrderInfo> request = new PayRequest<>(order("s3", 600), null);
        PayOrder payOrder = new PayOrder(request.getOrder(), "extra");
        TestCallback<PayResult> placed = new TestCallback<>();
        // An unknown channel id still sends the order, so the call returns true, but the server
        // answers PayServer.ERR_CHANNEL through the callback.
        assertTrue(PayAccountHelper.sendPayOrder(activity, request, new PayParams("nope"), payOrder, placed));
        assertEquals(PayServer.ERR_CHANNEL, placed.await().code);
        PayParams params = new PayParams("wechat");
        placed = new TestCallback<>();
        assertTrue(PayAccountHelper.sendPayOrder(activity, request, params, payOrder, placed));
        assertEquals(0, placed.await().code);
        // The server-assigned order id is copied onto payOrder because the status, job and record
        // calls below identify the order by it. It must equal the id PayServer keeps for serial
        // s3.
        payOrder.setOrderId(placed.extra.getOrderId());
        assertEquals(payServer.orderIdOf("s3"), payOrder.getOrderId());

        TestCallback<PayStatus> status = new TestCallback<>();
        PayAccountHelper.sendPayStatus(activity, request, params, payOrder, status);
        // Before markPaid the order is unpaid and its job is waiting. After markPaid the same
        // calls report paid, a record of 600 cents with STATUS_PAID, and a delivered job.
        assertFalse(status.await().extra.isPaid());
        TestCallback<PayJob> job = new TestCallback<>();
        PayAccountHelper.sendPayJob(activity, request, params, payOrder, job);
        assertEquals(PayJob.STATE_WAITING, job.await().extra.getState());

        assertTrue(payServer.markPaid(payOrder.getOrderId()));
        status = new TestCallback<>();
        PayAccountHelper.sendPayStatus(activity, request, params, payOrder, status);
        assertTrue(status.await().extra.isPaid());
        TestCallback<PayRecord> record = new TestCallback<>();
        PayAccountHelper.sendPayRecord(activity, request, params, payOrder, record);
        assertEquals(600, record.await().extra.getTotalPriceCent());
        assertEquals(PayStatus.STATUS_PAID, record.extra.getStatus());
        job = new TestCallback<>();
        PayAccountHelper.sendPayJob(activity, request, params, payOrder, job);
        assertEquals(PayJob.STATE_DELIVERED, job.await().extra.getState());

        // an order id the server never gave, and a debug URL nobody answers
        payOrder.setOrderId("BD99999999");
        status = new TestCallback<>();
        PayAccountHelper.sendPayStatus(activity, request, params, payOrder, status);
        assertEquals(PayServer.ERR_ORDER_UNKNOWN, status.await().code);
        status = new TestCallback<>();
        // The second PayRequest argument is a URL the helper sends to instead of the default.
        // Nothing listens on loopback port 1, so the connection fails and the callback gets -1.
        PayAccountHelper.sendPayStatus(activity, new PayRequest<>(null, "http://127.0.0.1:1/pay"), params, payOrder, status);
        assertEquals(-1, status.await().code);
    }

    @Test
    public void balanceComesFromThePaymentServer() throws Exception {
        TestCallback<Long> balance = new TestCallback<>();
        // getBalance returns false while logged out. After login, PayServer answers with the
        // balance set for the user's uid, here 1234.
        assertFalse(BDGameSDK.getBalance(activity, balance));
        LoginUser user = login(activity);
        payServer.setBalance(user.getUid(), 1234);
        assertTrue(BDGameSDK.getBalance(activity, balance));
        assertEquals(1234L, (long) balance.await().extra);
    }

    /** Runs the AssistActivity the SDK started and the screen it opens. */
    private Activity openScreen(Class<? extends Activity> screen) {
        // getNextStartedActivity removes the launch it returns, so each openScreen consumes one
        // SDK call. AssistActivity is built with that intent, and the screen it started for result
        // is built with the forwarded intent.
        assist = Robolectric.buildActivity(AssistActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        opened = shadowOf(assist).getNextStartedActivityForResult();
        assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, opened.intent).setup().get();
    }

    /** Hands the closed screen's result back through AssistActivity to the caller's callback. */
    private void closed(Activity screen) throws Exception {
        // The screen finishes only after its own asynchronous work, so this polls isFinishing. It
        // then replays the result into AssistActivity's onActivityResult with the original request
        // intent.
        TestCallback.waitFor(screen::isFinishing);
        shadowOf(assist).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Waits for the channels, pays with the one at index, and waits until the order is placed. */
    private Button placeOrder(Activity screen, int channel) throws Exception {
        // The RadioGroup fills in once PayServer's channel list arrives. Two entries are expected,
        // and the channel index picks which radio button to check.
        RadioGroup channels = screen.findViewById(R.id.bdp_lv_paychannel);
        TestCallback.waitFor(() -> channels.getChildCount() == 2);
        channels.check(channels.getChildAt(channel).getId());
        Button pay = screen.findViewById(R.id.bdp_btn_pay);
        // This click places the order, and the wait for isEnabled assumes the click disables the
        // button while the order is sent. The button comes back with the completed-payment label,
        // and callers click the returned button again to close the screen.
        pay.performClick();
        TestCallback.waitFor(() -> pay.isEnabled());
        assertEquals("已完成支付", pay.getText().toString());
        return pay;
    }

    @Test
    public void anAcceptedOrderGoesThroughThePaymentScreenToTheServer() throws Exception {
        login(activity);
        TestCallback<PayOrderInfo> cb = new TestCallback<>();
        // backing out answers the order as cancelled
        assertTrue(BDGameSDK.pay(activity, order("s4", 600), null, cb));
        Activity screen = openScreen(ConcertActivity.class);
        screen.findViewById(R.id.bdp_paycenter_btn_back).performClick();
        closed(screen);
        assertEquals(ViewControllerManager.RESULT_CANCEL, cb.code);

        cb = new TestCallback<>();
        assertTrue(BDGameSDK.pay(activity, order("s4", 600), null, cb));
        screen = openScreen(ConcertActivity.class);
        // The screen shows the product name and the price in yuan: 600 cents becomes 6.00元.
        assertEquals("60 钻石", ((TextView) screen.findViewById(R.id.bdp_paycenter_tv_goods_namenumber)).getText().toString());
        assertEquals("6.00元", ((TextView) screen.findViewById(R.id.bdp_paycenter_tv_pay_money)).getText().toString());
        placeOrder(screen, 0).performClick();
        closed(screen);
        // The completion button was clicked while PayServer still had the order unpaid, so the
        // answer is RESULT_UNPAID. extra is the submitted order, whose null ext info now holds
        // just the product id.
        assertEquals(PayFlow.RESULT_UNPAID, cb.code);
        assertEquals("s4", cb.extra.getCooperatorOrderSerial());
        assertEquals("{\"productId\":\"p1\"}", cb.extra.getExtInfo());

        // paid once the server has seen it paid
        cb = new TestCallback<>();
        assertTrue(BDGameSDK.pay(activity, order("s5", 600), null, cb));
        screen = openScreen(ConcertActivity.class);
        Button paid = placeOrder(screen, 1);
        // Marking the order paid on the server, between placing it and the second click, is what
        // turns the answer into RESULT_PAID.
        assertTrue(payServer.markPaid(payServer.orderIdOf("s5")));
        paid.performClick();
        closed(screen);
        assertEquals(PayFlow.RESULT_PAID, cb.code);
        assertEquals("s5", cb.extra.getCooperatorOrderSerial());
    }

    @Test
    public void aDebugUrlOrderAsksTheDebugUrlForItsChannels() throws Exception {
        login(activity);
        // The real pay server URL is kept in debugUrl, and the default is pointed at an unanswered
        // loopback port. placeOrder can therefore only succeed if both the channel lookup and the
        // order use the debug URL passed to pay.
        String debugUrl = Constant.BDPLATFORM_PAY_URL;
        Constant.BDPLATFORM_PAY_URL = "http://127.0.0.1:1/pay";
        assertTrue(BDGameSDK.pay(activity, order("s7", 600), debugUrl, new TestCallback<>()));
        placeOrder(openScreen(ConcertActivity.class), 0);
    }

    @Test
    public void payPrivateOpensTheCashierDesk() throws Exception {
        TestCallback<PayOrderInfo> cb = new TestCallback<>();
        // nobody logged in: the desk cannot ask for channels
        assertTrue(BDGameSDK.payPrivate(activity, order("s6", 100), "extra", cb));
        closed(openScreen(CashierDeskActivity.class));
        assertEquals(PayFlow.RESULT_FAILED, cb.code);
        assertEquals("请先登录", cb.desc);

        login(activity);
        cb = new TestCallback<>();
        assertTrue(BDGameSDK.payPrivate(activity, order("s6", 100), "extra", cb));
        Activity screen = openScreen(CashierDeskActivity.class);
        Button paid = placeOrder(screen, 0);
        payServer.markPaid(payServer.orderIdOf("s6"));
        paid.performClick();
        closed(screen);
        assertEquals(PayFlow.RESULT_PAID, cb.code);
        assertEquals("s6", cb.extra.getCooperatorOrderSerial());
    }
}
