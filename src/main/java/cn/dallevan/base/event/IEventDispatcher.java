/*
 * Package-private contract for calling one subscriber; it returns whether the call was made.
 */
package cn.dallevan.base.event;

interface IEventDispatcher {

    boolean dispatch(Object... params);
}
