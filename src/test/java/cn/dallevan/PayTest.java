package cn.dallevan;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.dallevan.base.event.BaseReceiver;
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

    private BaseReceiver portSide;

    @After
    public void unpaidAgain() {
        ChannelBilling.setPaid(false);
        server.setBalance(0);
    }

    private static SDKParams order() {
        return new SDKParams("cpOrderId", "cp-" + System.nanoTime()).put("amount", 600)
                .put("payProductName", "60 gems").put("payProductID", "gems60");
    }

    private static SdkRun.Events loggedIn(Activity activity) throws Exception {
        SdkRun.Events events = SdkRun.init(activity);
        FTGameSdk.login(activity, new SDKParams());
        events.await(SDKEventKey.ON_LOGIN_SUCC);
        return events;
    }

    @Test
    public void orderIsPaidOnlyWhenTheBillingSaysSo() throws Exception {
        Activity activity = SdkRun.activity();
        SdkRun.Events events = loggedIn(activity);
        FTGameSdk.pay(activity, order());
        SDKParams failed = (SDKParams) events.await(SDKEventKey.ON_PAY_FAILED)[0];
        List<FtServerStub.Exchange> made = server.exchanges("pay.order.create");
        assertEquals(made.get(made.size() - 1).response.getAsJsonObject("data").get("dsOrderId").getAsString(),
                failed.get("dsOrderId", null));
        assertFalse(events.has(SDKEventKey.ON_PAY_SUCC));

        ChannelBilling.setPaid(true);
        FTGameSdk.pay(activity, order());
        SDKParams paid = (SDKParams) events.await(SDKEventKey.ON_PAY_SUCC)[0];
        assertEquals(ChannelBilling.lastOrderId(), paid.get("dsOrderId", null));
        events.close();
    }

    @Test
    public void busyServerFailsThePayAfterTheRetries() throws Exception {
        Activity activity = SdkRun.activity();
        SdkRun.Events events = loggedIn(activity);
        int before = server.exchanges("pay.order.create").size();
        server.failNextOrders(5000000, 5000003, 5000000);
        FTGameSdk.pay(activity, order());
        SDKParams failed = (SDKParams) events.await(SDKEventKey.ON_PAY_FAILED)[0];
        assertNotNull(failed.get("payFailedMsg", null));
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
            assertEquals(before, server.exchanges().size());
        }
        events.close();
    }

    /** Port 20016 asks the server for the balance; the answer goes back to the port as 10005. */
    @Test
    public void payNotifyHandsTheBalanceToThePort() throws Exception {
        final Activity activity = SdkRun.activity();
        SdkRun.Events events = loggedIn(activity);
        server.setBalance(60);
        final SDKParams[] answer = new SDKParams[1];
        portSide = new BaseReceiver() {
            @Override
            protected boolean handle(int eventID, Object... params) {
                if (eventID == 10005) {
                    answer[0] = (SDKParams) params[1];
                }
                return false;
            }
        };
        EventPublisher.instance().publish(20016, new SDKParams("activityMain", activity).put("dsOrderId", "DS-1"));
        events.await(SDKEventKey.ON_PAY_SUCC);
        assertEquals(60, (int) answer[0].get("ysdkBlance", -1));
        assertEquals("DS-1", server.exchanges("pay.notify.pay").get(server.exchanges("pay.notify.pay").size() - 1)
                .request.getAsJsonObject("data").get("orderId").getAsString());
        events.close();
    }
}
