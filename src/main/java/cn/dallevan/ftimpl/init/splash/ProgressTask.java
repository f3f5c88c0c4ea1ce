package cn.dallevan.ftimpl.init.splash;

import android.app.Activity;
import android.app.ProgressDialog;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.ActivityWindowTask;
import cn.dallevan.base.task.Task;

/**
 * Loading dialog shown while init runs. The chain goes on as soon as it shows; postRefresh closes
 * it, and does nothing when it never showed.
 */
public class ProgressTask extends ActivityWindowTask {

    private int titleId;
    private int messageId;
    private ProgressDialog dialog;

    /**
     * The init params are not needed to show the dialog.
     */
    public ProgressTask(Activity activity, SDKParams params) {
        super(activity);
    }

    public void setTitle(int resId) {
        titleId = resId;
    }

    public void setMessage(int resId) {
        messageId = resId;
    }

    @Override
    protected void deliver(Task.Callback callback) {
        // A second run shows the same dialog again.
        if (dialog == null) {
            Activity activity = getActivity();
            dialog = new ProgressDialog(activity);
            dialog.setTitle(titleId);
            dialog.setMessage(activity.getString(messageId));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
        }
        dialog.show();
        callback.onSuccess(null);
    }

    @Override
    protected void refresh() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
