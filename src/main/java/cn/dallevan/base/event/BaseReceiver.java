package cn.dallevan.base.event;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event receiver. Creating one registers it; detach() ends the registration. The registry holds
 * receivers weakly, so a receiver nobody references drops out.
 */
public class BaseReceiver {

    /**
     * Copy-on-write, so a visit walks a snapshot while receivers attach or detach.
     */
    private static final List<WeakReference<BaseReceiver>> receivers =
            new CopyOnWriteArrayList<WeakReference<BaseReceiver>>();

    /**
     * The same reference goes into the registry, so detach removes exactly this entry.
     */
    private final WeakReference<BaseReceiver> self = new WeakReference<BaseReceiver>(this);
    /**
     * Volatile: scanSubscriber publishes a fully built map in one write.
     */
    private volatile Map<Integer, List<EventDispatcher>> dispatchers;

    public BaseReceiver() {
        // Registered as soon as it is built. Until scanSubscriber runs, handle returns false.
        receivers.add(self);
    }

    public interface Visitor<T> {
        void visit(T receiver, int eventID, Object... params);
    }

    /**
     * Calls the visitor for every registered receiver.
     */
    public static void visit(Visitor<BaseReceiver> visitor, int eventID, Object... params) {
        for (WeakReference<BaseReceiver> ref : receivers) {
            BaseReceiver receiver = ref.get();
            if (receiver == null) {
                // Drops entries whose receiver was collected. Removal on a copy-on-write list does
                // not disturb this loop.
                receivers.remove(ref);
            } else {
                // Receivers are visited in registration order.
                visitor.visit(receiver, eventID, params);
            }
        }
    }

    boolean hasScaned() {
        return dispatchers != null;
    }

    /**
     * Collects the @Subscribe methods (private ones included) declared by target's class, one
     * dispatcher per event id. Scanning again replaces the earlier result.
     */
    void scanSubscriber(Object target) {
        Map<Integer, List<EventDispatcher>> found = new HashMap<Integer, List<EventDispatcher>>();
        // Only the class's own methods: @Subscribe methods inherited from a superclass are not
        // collected.
        for (Method method : target.getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null) {
                continue;
            }
            // One method may subscribe to several events and gets one dispatcher for each.
            for (int eventID : subscribe.event()) {
                List<EventDispatcher> list = found.get(eventID);
                if (list == null) {
                    list = new ArrayList<EventDispatcher>();
                    found.put(eventID, list);
                }
                list.add(new EventDispatcher(target, method));
            }
        }
        // Assigned only after the map is complete, so handle never sees a partial scan.
        dispatchers = found;
    }

    /**
     * Invokes the subscribers of eventID; true if any of them ran.
     */
    protected boolean handle(int eventID, Object... params) {
        // Read once, so a concurrent rescan cannot split this call across two maps.
        Map<Integer, List<EventDispatcher>> map = dispatchers;
        List<EventDispatcher> list = map != null ? map.get(eventID) : null;
        if (list == null) {
            return false;
        }
        boolean handled = false;
        // Every subscriber runs, even after one has handled the event.
        for (EventDispatcher dispatcher : list) {
            if (dispatcher.dispatch(params)) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Unregisters; safe to call from inside a dispatch.
     */
    protected void detach() {
        receivers.remove(self);
    }
}
