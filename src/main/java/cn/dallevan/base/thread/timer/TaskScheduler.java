package cn.dallevan.base.thread.timer;

import cn.dallevan.base.timer.HandlerTimer;

/**
 * Periodic task on the AsyncHandler thread: schedule(ms, runnable) runs it every ms until cancel.
 */
public class TaskScheduler extends HandlerTimer.AsyncTimer {
}
