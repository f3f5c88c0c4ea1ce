/*
 * Forwards run and callback reads and writes to a wrapped task, so code holding the wrapper sees
 * and changes the wrapped task's callback.
 */
package cn.dallevan.base.task;

abstract class TaskWrapper extends Task {

    private Task wrapped;

    public TaskWrapper(Task task) {
        super(null);
        this.wrapped = task;
    }

    @Override
    Callback getCallback() {
        return wrapped.getCallback();
    }

    @Override
    void setCallback(Callback callback) {
        wrapped.setCallback(callback);
    }

    @Override
    public void run() {
        wrapped.run();
    }
}
