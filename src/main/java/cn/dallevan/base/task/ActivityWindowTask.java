/*
 * Base for UI tasks that work with an activity's window. It keeps the activity, its WindowManager
 * and a new LayoutParams of application type for subclasses to use.
 */
package cn.dallevan.base.task;

import android.app.Activity;
import android.view.WindowManager;

public abstract class ActivityWindowTask extends UiTask {
    private Activity activity;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public ActivityWindowTask(Activity activity) {
        this(activity, new EmptyCallback());
    }

    public ActivityWindowTask(Activity activity, Callback callback) {
        super(callback);
        // With a null activity all three fields stay null, so subclasses using the getters must
        // allow for null.
        if (activity != null) {
            this.activity = activity;
            this.windowManager = activity.getWindowManager();
            this.layoutParams = new WindowManager.LayoutParams();
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }
    }

    protected WindowManager getWindowManager() {
        return windowManager;
    }

    protected WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    protected Activity getActivity() {
        return activity;
    }
}
