/*
 * Runs tasks one after another. Each run takes the head of the queue and attaches a shared
 * ChainCallback, which forwards the task's result to the task's own callback and then starts the
 * next task. When the queue is empty, the chain reports onSuccess(null) to its own callback. A
 * failure moves on to the next task unless that task was marked with stopWhenFailed; then the
 * chain cancels and reports onFailed. The builder fixes the order and the stop flags before build.
 */
package cn.dallevan.base.task;

import java.util.ArrayList;
import java.util.List;

public class ChainedTask extends Task {

    private List<Task> tasks;
    private final ChainCallback chainCallback = new ChainCallback();
    /**
     * Set only when run finds the queue empty. It turns cancel into a no-op and keeps
     * ChainCallback from starting another task.
     */
    private boolean finished;

    private ChainedTask(List<Task> tasks, Callback callback) {
        super(callback);
        this.tasks = tasks;
    }

    public int size() {
        return tasks.size();
    }

    @Override
    public void run() {
        // Each call consumes one task, and ChainCallback re-enters here through runNext. A task
        // that completes synchronously therefore nests these calls on the stack.
        final Task next = poll();
        if (next != null) {
            chainCallback.attach(next);
            next.run();
        } else {
            finished = true;
            // With no chain callback, finish is skipped and ChainCallback keeps its last
            // attachment.
            if (getCallback() != null) {
                getCallback().onSuccess(null);
                finish();
            }
        }
    }

    /**
     * Clears the queue and reports onFailed; finish() then drops the callback, so a later runNext
     * reaches the empty branch and reports nothing more. Once finished it does nothing.
     */
    public synchronized void cancel() {
        if (finished) {
            return;
        }
        tasks.clear();
        if (getCallback() != null) {
            getCallback().onFailed(null);
            finish();
        }
    }

    /**
     * Synchronized together with cancel, so taking the head cannot interleave with clearing the
     * list.
     */
    private synchronized Task poll() {
        Task s = null;
        if (!tasks.isEmpty()) {
            s = tasks.remove(0);
        }
        return s;
    }

    private void runNext() {
        run();
    }

    private void finish() {
        setCallback(null);
        chainCallback.detach();
    }

    private class ChainCallback implements Callback<Object> {

        private Callback originalCallback;
        private Task current;

        public void attach(Task task) {
            this.current = task;
            // Saves the task's own callback so the task still hears its result before the chain
            // moves on.
            originalCallback = current.getCallback();
            current.setCallback(this);
        }

        @Override
        public void onSuccess(Object obj) {
            if (originalCallback != null) {
                originalCallback.onSuccess(obj);
            }
            if (!finished){
                runNext();
            }
        }

        @Override
        public void onFailed(Object obj) {
            if (originalCallback != null) {
                originalCallback.onFailed(obj);
            }
            if (!finished) {
                // The flag is read from the queued entry, so it applies only to tasks that were
                // replaced by a wrapper at build time.
                if (current instanceof StopOnFailWrapper && ((StopOnFailWrapper) current).isStopWhenFailed()) {
                    cancel();
                } else {
                    runNext();
                }
            }
        }

        private void detach() {
            originalCallback = null;
            current = null;
        }

    }

    /**
     * Delegates run and callback access to the task it wraps, so ChainCallback attaches through
     * the wrapper to the real task.
     */
    private static class StopOnFailWrapper extends TaskWrapper {

        private boolean stopWhenFailed;

        private StopOnFailWrapper(Task target) {
            super(target);
        }

        void markStopWhenFailed() {
            stopWhenFailed = true;
        }

        boolean isStopWhenFailed() {
            return stopWhenFailed;
        }
    }

    public static class ChainedTaskBuilder {

        private List<Task> tasks;
        private Callback callback;
        //latest appended task
        private Task lastTask;

        public ChainedTaskBuilder() {
            tasks = new ArrayList<Task>();
        }

        public ChainedTaskBuilder append(Task task) {
            // A task already followed by stopWhenFailed is no longer found by this check, because
            // the list then holds its wrapper instead.
            if (tasks.contains(task)) {
                throw new IllegalArgumentException("Do not append the same task.");
            }
            lastTask = task;
            tasks.add(lastTask);
            return this;
        }

        public ChainedTaskBuilder stopWhenFailed() {
            if (lastTask == null) {
                throw new IllegalAccessError("Must call append() before stopWhenFailed method.");
            }
            StopOnFailWrapper wrapper = new StopOnFailWrapper(lastTask);
            wrapper.markStopWhenFailed();
            // Replaces the last entry with its wrapper. Clearing lastTask makes a second
            // stopWhenFailed in a row throw.
            tasks.set(tasks.size() - 1, wrapper);
            lastTask = null;
            return this;
        }

        public ChainedTaskBuilder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ChainedTask build() {
            if (tasks.isEmpty()) {
                throw new IllegalAccessError("Must call append() before build method.");
            }
            ChainedTask chainedTask = new ChainedTask(tasks, callback);
            // The built chain keeps the old list and drains it, so the builder starts a fresh list
            // for any later chain.
            tasks = new ArrayList<Task>();
            lastTask = null;
            return chainedTask;
        }
    }



}
