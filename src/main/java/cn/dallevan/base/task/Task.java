/*
 * Base for runnable tasks that report through a Callback with onSuccess or onFailed. The callback
 * can be replaced through package-private accessors, which ChainedTask and TaskWrapper use.
 */
package cn.dallevan.base.task;

public abstract class Task<T> implements Runnable {

    protected Callback<T> callback;

    public Task(Callback<T> listener) {
        this.callback = listener;
    }

    Callback<T> getCallback() {
        return callback;
    }

    void setCallback(Callback<T> callback) {
        this.callback = callback;
    }

    public interface Callback<T> {
        void onSuccess(T obj);

        void onFailed(T obj);
    }

    public static class EmptyCallback<T> implements Callback<T> {
        @Override
        public void onSuccess(T obj) {

        }

        @Override
        public void onFailed(T obj) {

        }
    }
}
