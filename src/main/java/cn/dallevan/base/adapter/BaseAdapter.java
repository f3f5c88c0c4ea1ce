package cn.dallevan.base.adapter;

import cn.dallevan.base.event.IEventPublisher;

public abstract class BaseAdapter {
    protected IEventPublisher mEventPublisher;
    public BaseAdapter (IEventPublisher publish) {
        mEventPublisher = publish;
    }

    /**
     * Forwards every event to the publisher given at construction.
     */
    protected void  publish(int evtType, Object... subParams) {
        mEventPublisher.publish(evtType, subParams);
    }
}
