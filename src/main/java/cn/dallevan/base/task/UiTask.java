/*
 * Base for tasks whose work is posted to the UI handler. run posts deliver with the current
 * callback, and postRefresh posts refresh; subclasses implement both.
 */
package cn.dallevan.base.task;

import cn.dallevan.base.utils.UIHandler;

public abstract class UiTask extends Task {

    public UiTask(Callback listener) {
        super(listener);
    }

    @Override
    public void run() {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(callback);
            }
        });
    }

    public void postRefresh() {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    protected abstract void deliver(Callback callback);

    protected abstract void refresh();

}
