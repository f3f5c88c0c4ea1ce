/*
 * Contract for sending an int event ID with arguments; EventPublisher implements it.
 */
package cn.dallevan.base.event;

public interface IEventPublisher {

    void publish(int eventID, Object... params);
}
