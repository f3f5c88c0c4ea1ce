package cn.dallevan;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
            // A static initializer may not throw checked exceptions, so start failures are
            // wrapped.
            throw new IllegalStateException(e);
        }
    }

    /** Records every event published to the game, with its params. */
    public static class Events extends BaseReceiver {
        public final List<Object[]> seen = new ArrayList<Object[]>();

        @Override
        protected synchronized boolean handle(int eventID, Object... params) {
            // Ids above ON_CALL_FAILED are not recorded, so await never returns for them.
            if (eventID <= SDKEventKey.ON_CALL_FAILED) {
                seen.add(new Object[]{eventID, params});
            }
            return false;
        }

        public synchronized boolean has(int eventID) {
            return find(eventID) != null;
        }

        public synchronized Object[] find(int eventID) {
            // Only the first event of an id is ever found. A later one with the same id needs a
            // new recorder.
            for (Object[] e : seen) {
                if ((Integer) e[0] == eventID) {
                    return (Object[]) e[1];
                }
            }
            return null;
        }

        /** Plays the main looper until the event arrives; its params. */
        public Object[] await(int eventID) {
            // Gives up after 20 s of wall time and lists the ids that did arrive.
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
            // The short sleep lets worker threads post their results to the main looper before the
            // next pass.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A game activity with the SDK's requests and the analytics pointed at the stand-in. */
    public static Activity activity() throws Exception {
        // Every host key resolves to the same base URL.
        FtRequest.setHostProvider(new HostProvider() {
            @Override
            public String getHost(String key) {
                return server.baseUrl();
            }
        });
        reportTo(server.baseUrl() + "api/v2");
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The game's manifest meta-data, as the SDK reads it. */
    public static android.os.Bundle metaData() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /** Points the analytics client at this report server (meta-data cn.dpsdk.serverUrl). */
    public static void reportTo(String url) {
        metaData().putString("cn.dpsdk.serverUrl", url);
    }

    /** Inits the SDK from scratch without waiting (an update dialog holds the chain). */
    public static Events start(Activity activity) {
        // Published before the recorder exists, so this exit event is never recorded.
        EventPublisher.instance().publish(SDKEventKey.ON_EXIT_CONFIRMED);
        Events events = new Events();
        FTGameSdk.init(activity, new SDKParams());
        return events;
    }

    /** Inits the SDK from scratch and waits until the game hears ON_INIT_SUCC. */
    public static Events init(Activity activity) {
        Events events = start(activity);
        events.await(SDKEventKey.ON_INIT_SUCC);
        return events;
    }

    /** Plays the main looper, its clock going on by step, until done holds (20 s at most). */
    public static void await(String what, Duration step, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // done is checked before the clock moves, so a condition already true returns at once.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " never came");
            }
            // With Duration.ZERO the clock stays put and only what is already due runs.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(2);
        }
    }

    /** The resource id of that name. */
    public static int id(String idName) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(idName, "id", app.getPackageName());
    }

    /** The view of that id once a shown dialog of the SDK holds it visible. */
    public static View shown(String idName) throws Exception {
        final int id = id(idName);
        // Array holder so the lambda can hand the view back.
        final View[] view = new View[1];
        await("a dialog with " + idName, Duration.ofMillis(50), () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is searched. A dialog that is not showing, or a view that is
            // not visible, counts as not yet.
            view[0] = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            return view[0] != null && view[0].getVisibility() == View.VISIBLE;
        });
        return view[0];
    }

    /** Presses a dialog's button as the player. */
    public static void press(String idName) throws Exception {
        shown(idName).performClick();
    }
}
