package cn.dallevan.base.event;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.dallevan.base.param.SDKParams;

import static org.junit.Assert.assertEquals;

/**
 * Events carry an SDKParams first, as the SDK's own do: FTAdapter's channel receiver, alive once
 * another test ran init, reads params[0] as SDKParams for any id it does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {

    // Ids no SDK receiver listens to.
    private static final int TALK = 970001;
    private static final int PING = 970002;
    private static final int PONG = 970003;
    private static final int OTHER = 970004;

    /**
     * The publisher is a singleton, so every receiver made is detached after the test or it would
     * hear later tests.
     */
    private final List<Receiver> made = new ArrayList<Receiver>();

    private class Receiver extends BaseReceiver {
        final List<String> got = new ArrayList<String>();
        boolean leaveOnTalk;

        Receiver() {
            made.add(this);
        }

        @Subscribe(event = TALK)
        private void onTalk(SDKParams params, Integer number) {
            got.add(params.get("text", "") + number);
            if (leaveOnTalk) {
                // Detaching inside its own dispatch must not stop the other receivers from getting
                // this event.
                detach();
            }
        }

        @Subscribe(event = {PING, PONG})
        private void onPing() {
            got.add("ping");
        }
    }

    private static SDKParams text(String text) {
        return new SDKParams().put("text", text);
    }

    @After
    public void detachAll() {
        for (Receiver r : made) {
            r.detach();
        }
    }

    @Test
    public void eventReachesTheSubscribersOfItsIdWithItsParams() {
        Receiver first = new Receiver();
        Receiver second = new Receiver();
        EventPublisher.instance().publish(TALK, text("hi"), 7);
        // PONG carries a param that onPing does not take, and it still reaches onPing.
        EventPublisher.instance().publish(PONG, text("extra"));
        // OTHER has no subscriber, so nothing is recorded for it.
        EventPublisher.instance().publish(OTHER, text("x"), 1);
        assertEquals(Arrays.asList("hi7", "ping"), first.got);
        assertEquals(Arrays.asList("hi7", "ping"), second.got);
    }

    @Test
    public void receiverDetachingInItsOwnDispatchGetsNoMoreWhileOthersStillGetTheEvent() {
        Receiver leaving = new Receiver();
        leaving.leaveOnTalk = true;
        Receiver after = new Receiver();
        EventPublisher.instance().publish(TALK, text("a"), 1);
        EventPublisher.instance().publish(TALK, text("b"), 2);
        // The leaving receiver got only the first TALK; the second went only to "after".
        assertEquals(Collections.singletonList("a1"), leaving.got);
        assertEquals(Arrays.asList("a1", "b2"), after.got);
    }
}
