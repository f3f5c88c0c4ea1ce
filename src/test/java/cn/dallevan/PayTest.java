package cn.dallevan;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.event.SDKEventKey;
import cn.dallevan.stub.port.ChannelBilling;
import cn.dallevan.stub.server.FtServerStub;

import static cn.dallevan.SdkRun.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Billing and balance are static state on shared objects, so each test must start unpaid with
     * a zero balance or the next test's pay would succeed.
     */
    @After
    public void unpaidAgain() {
        ChannelBilling.setPaid(false);
        server.setBalance(0);
    }

    private static SDKParams order() {
        // nanoTime keeps every cpOrderId distinct, so two pays in one test are two orders.
        return new SDKParams("cpOrderId", "cp-" + System.nanoTime()).put("amount", 600)
                .put("payProductName", "60 gems").put("payProductID", "gems60");
    }

    private static SdkRun.Events loggedIn(Activity activity) throws Exception {
        SdkRun.Events events = SdkRun.init(activity);
        FTGameSdk.login(activity, new SDKParams());
        events.await(SDKEventKey.ON_LOGIN_SUCC);
        return events;
    }

    /** Logged in, with an order the billing left unpaid. */
    private static SdkRun.Events loggedInWithAnUnpaidOrder(Activity activity) throws Exception {
        SdkRun.Events events = loggedIn(activity);
        FTGameSdk.pay(activity, order());
        // Billing is unpaid unless a test sets it, so this pay always ends in ON_PAY_FAILED.
        events.await(SDKEventKey.ON_PAY_FAILED);
        return events;
    }

    /** The order the server made last. */
    private static String lastOrder() {
        List<FtServerStub.Exchange> made = server.exchanges("pay.order.create");
        // Takes the newest exchange. It throws if the server never created an order.
        return made.get(made.size() - 1).response.getAsJsonObject("data").get("dsOrderId").getAsString();
    }

    @Test
    public void orderIsPaidOnlyWhenTheBillingSaysSo() throws Exception {
        Activity activity = SdkRun.activity();
        SdkRun.Events events = loggedIn(activity);
        FTGameSdk.pay(activity, order());
        // Billing is still unpaid, yet the failure names the dsOrderId the server made.
        SDKParams failed = (SDKParams) events.await(SDKEventKey.ON_PAY_FAILED)[0];
        assertEquals(lastOrder(), failed.get("dsOrderId", null));
        assertFalse(events.has(SDKEventKey.ON_PAY_SUCC));

        ChannelBilling.setPaid(true);
        FTGameSdk.pay(activity, order());
        SDKParams paid = (SDKParams) events.await(SDKEventKey.ON_PAY_SUCC)[0];
        assertEquals(lastOrder(), paid.get("dsOrderId", null));
        events.close();
    }

    @Test
    public void busyServerFailsThePayAfterTheRetries() throws Exception {
        Activity activity = SdkRun.activity();
        SdkRun.Events events = loggedIn(activity);
        int before = server.exchanges("pay.order.create").size();
        // Only the next three order creations fail, and the pay gives up after exactly those three
        // tries.
        server.failNextOrders(5000000, 5000003, 5000000);
        FTGameSdk.pay(activity, order());
        SDKParams failed = (SDKParams) events.await(SDKEventKey.ON_PAY_FAILED)[0];
        assertNotNull(failed.get("payFailedMsg", null));
        // The server outlives each test, so only exchanges made after "before" are counted.
        assertEquals(3, server.exchanges("pay.order.create").size() - before);
        events.close();
    }

    @Test
    public void emptyPayParamsAreRefusedBeforeAnythingIsSent() throws Exception {
        Activity activity = SdkRun.activity();
        SdkRun.Events events = SdkRun.init(activity);
        int before = server.exchanges().size();
        try {
            FTGameSdk.pay(activity, new SDKParams());
            fail("empty params were taken");
        } catch (IllegalArgumentException expected) {
            // Runs only when pay throws. The AssertionError from fail is not caught here.
            assertEquals(before, server.exchanges().size());
        }
        events.close();
    }

    /** The port's pay notify (20016) of that order; the game's events from then on. */
    private static SdkRun.Events notifyPay(Activity activity, String dsOrderId) {
        // The recorder is made before publishing, so it catches an answer given during publish.
        SdkRun.Events events = new SdkRun.Events();
        EventPublisher.instance().publish(20016, new SDKParams("activityMain", activity).put("dsOrderId", dsOrderId));
        return events;
    }

    /** The server answers a notify with the balance of an order it made; the billing then decides. */
    @Test
    public void payNotifyIsPaidOnlyForAnOrderTheServerMadeOnceTheBillingPays() throws Exception {
        Activity activity = SdkRun.activity();
        SdkRun.Events events = loggedInWithAnUnpaidOrder(activity);
        // find returns the first match, so each step gets a fresh recorder to avoid reading an
        // earlier ON_PAY_FAILED.
        events.close();

        events = notifyPay(activity, lastOrder());
        assertEquals("unpaid", ((SDKParams) events.await(SDKEventKey.ON_PAY_FAILED)[0]).get("payFailedMsg", null));
        events.close();

        ChannelBilling.setPaid(true);
        // Billing now pays, but the server never made this order, so the notify still fails.
        events = notifyPay(activity, "DS-never-made");
        events.await(SDKEventKey.ON_PAY_FAILED);
        assertFalse(events.has(SDKEventKey.ON_PAY_SUCC));
        events.close();

        // The balance the server answers with comes back to the game as ysdkBlance, here 60.
        server.setBalance(60);
        events = notifyPay(activity, lastOrder());
        assertEquals(60, (int) ((SDKParams) events.await(SDKEventKey.ON_PAY_SUCC)[0]).get("ysdkBlance", -1));
        events.close();
    }

    /** After logout no user is logged in: a notify fails at once, with nothing sent. */
    @Test
    public void payNotifyAfterLogoutFailsWithoutARequest() throws Exception {
        Activity activity = SdkRun.activity();
        SdkRun.Events events = loggedInWithAnUnpaidOrder(activity);
        FTGameSdk.logout(activity, new SDKParams());
        events.await(SDKEventKey.ON_LOGOUT);
        events.close();

        // Counted before the notify so the assertion shows it sent no pay.notify.pay.
        int sent = server.exchanges("pay.notify.pay").size();
        events = notifyPay(activity, lastOrder());
        events.await(SDKEventKey.ON_PAY_FAILED);
        assertEquals(sent, server.exchanges("pay.notify.pay").size());
        events.close();
    }
}
