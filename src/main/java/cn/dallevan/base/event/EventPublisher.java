/*
 * Singleton that passes each published event to BaseReceiver.visit with its own visitor. For each
 * receiver, the visitor calls scanSubscriber only while hasScaned is false, then calls handle with
 * the event.
 */
package cn.dallevan.base.event;

public class EventPublisher implements IEventPublisher {

    private static class InstanceHolder{
        /**
         * The holder class creates the instance on the first instance() call, and the JVM's class
         * initialisation makes that creation thread-safe.
         */
        private static EventPublisher INSTANCE = new EventPublisher();
    }

    public static EventPublisher instance(){
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void publish(int eventID, Object... params) {
        BaseReceiver.visit(mVisitor, eventID, params);
    }

    private BaseReceiver.Visitor<BaseReceiver> mVisitor = new BaseReceiver.Visitor<BaseReceiver>() {
        @Override
        public void visit(BaseReceiver receiver, int eventID, Object... params) {
            if (!receiver.hasScaned()){
                receiver.scanSubscriber(receiver);
            }
            receiver.handle(eventID, params);
        }
    };
}
