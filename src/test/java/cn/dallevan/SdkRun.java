package cn.dallevan;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.event.SDKEventKey;
import cn.dallevan.ftimpl.protocol.FtRequest;
import cn.dallevan.ftimpl.protocol.host.HostProvider;
import cn.dallevan.stub.server.FtServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: one stand-in server for the run, the SDK pointed at it, and the game's events
 * recorded, with the main looper played while a test waits.
 */
public final class SdkRun {

    public static final FtServerStub server;

    static {
        try {
            server = new FtServerStub();
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records every event published to the game, with its params. */
    public static class Events extends BaseReceiver {
        public final List<Object[]> seen = new ArrayList<Object[]>();

        @Override
        protected synchronized boolean handle(int eventID, Object... params) {
            if (eventID <= SDKEventKey.ON_CALL_FAILED) {
                seen.add(new Object[]{eventID, params});
            }
            return false;
        }

        public synchronized boolean has(int eventID) {
            return find(eventID) != null;
        }

        public synchronized Object[] find(int eventID) {
            for (Object[] e : seen) {
                if ((Integer) e[0] == eventID) {
                    return (Object[]) e[1];
                }
            }
            return null;
        }

        /** Plays the main looper until the event arrives; its params. */
        public Object[] await(int eventID) {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                Object[] params = find(eventID);
                if (params != null) {
                    return params;
                }
                idle();
            }
            throw new AssertionError("event " + eventID + " never came; seen " + ids());
        }

        public synchronized List<Integer> ids() {
            List<Integer> ids = new ArrayList<Integer>();
            for (Object[] e : seen) {
                ids.add((Integer) e[0]);
            }
            return ids;
        }

        public void close() {
            detach();
        }
    }

    private SdkRun() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for a showing dialog of the SDK's that holds the named button, and presses it. */
    public static void press(String buttonName) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(buttonName, "id", app.getPackageName());
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.view.View button = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                button.performClick();
                idle();
                return;
            }
            idle();
        }
        throw new AssertionError("no dialog with " + buttonName);
    }

    /** A game activity with the SDK's requests and the analytics pointed at the stand-in. */
    public static Activity activity() throws Exception {
        FtRequest.setHostProvider(new HostProvider() {
            @Override
            public String getHost(String key) {
                return server.baseUrl();
            }
        });
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("cn.dpsdk.serverUrl", server.baseUrl() + "api/v2");
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Inits the SDK from scratch and waits until the game hears ON_INIT_SUCC. */
    public static Events init(Activity activity) {
        EventPublisher.instance().publish(SDKEventKey.ON_EXIT_CONFIRMED);
        Events events = new Events();
        FTGameSdk.init(activity, new SDKParams());
        events.await(SDKEventKey.ON_INIT_SUCC);
        return events;
    }
}
