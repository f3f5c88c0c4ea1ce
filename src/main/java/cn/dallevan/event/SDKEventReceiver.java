/*
 * Receiver whose handle is final and only defers to BaseReceiver, so subclasses cannot change how
 * events are handled.
 */
package cn.dallevan.event;

import cn.dallevan.base.event.BaseReceiver;

public class SDKEventReceiver extends BaseReceiver {

    @Override
    protected final boolean handle(int eventID, Object... params) {
        return super.handle(eventID, params);
    }

}
