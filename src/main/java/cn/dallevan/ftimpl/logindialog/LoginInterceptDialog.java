/*
 * Shows a notice dialog for a login ticket and reports through the task callback: deliver builds
 * and shows the dialog, the OK button calls refresh, which dismisses it and signals success, and a
 * failure while building reports onFailed instead. setTicket must be called before deliver,
 * because the dialog text comes from the ticket.
 */
package cn.dallevan.ftimpl.logindialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.ActivityWindowTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.ftimpl.login.LoginTicket;
import cn.dallevan.log.enums.BizStat;

public class LoginInterceptDialog extends ActivityWindowTask {

    private Dialog dialog;
    private LoginTicket ticket;

    public LoginInterceptDialog(Activity activity, Task.Callback<Void> callback) {
        super(activity, callback);
    }


    public void setTicket(LoginTicket ticket) {
        this.ticket = ticket;
    }

    @Override
    protected void deliver(Task.Callback callback) {
        // Results go to the inherited callback field, not to the argument passed in.
        dialog = createDialog();
        if (dialog == null) {
            LogHelper.statFail(BizStat.LOGIN_INTERCEPT_SHOW);
            this.callback.onFailed(null);
        } else {
            dialog.show();
            LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_SHOW);
        }
    }

    @Override
    protected void refresh() {
        // Dismisses the dialog that deliver built, then reports success; the OK button handler
        // below calls this.
        dialog.dismiss();
        callback.onSuccess(null);
    }

    private Dialog createDialog() {
        Dialog dialog = null;
        Activity activity = getActivity();
        // Views are inflated with the application context, while the Dialog itself uses the
        // activity and the named dialog theme.
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        try {

            int layoutId = RHelper.getLayout("flysdk_notopen");
            // A root that isn't a FrameLayout, or a ticket never set (null getMessage call),
            // throws here and is caught below.
            FrameLayout layout = (FrameLayout) inflater.inflate(layoutId, null);
            dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            dialog.setContentView(layout);
            TextView hint = layout.findViewById(RHelper.getId("flysdk_no_open_msg"));
            hint.setText(ticket.getMessage());
            Button okButton = layout.findViewById(RHelper.getId("flysdk_no_open_dialog_ok_btn"));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogHelper.statSucc(BizStat.LOGIN_INTERCEPT_CONFIRM_CLICK);
                    refresh();
                }
            });
        } catch (Exception e) {
            // A dialog that failed part way is not returned, so the caller reports the failure.
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }
}
