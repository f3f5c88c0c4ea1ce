package cn.dallevan.ftimpl.exit;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.BizHandler;
import cn.dallevan.log.enums.BizStat;

/**
 * Shows the SDK's exit dialog and answers "exitStatus" 10201 (confirm) or 10202 (continue).
 */
public class ExitHandler extends BizHandler {

    public ExitHandler(IEventPublisher eventPublisher, Listener listener) {
        super(eventPublisher, listener);
    }

    /**
     * Public, because FTAdapter calls it from another package.
     */
    @Override
    public void execute(final Activity activity, final SDKParams params) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = createDialog(activity);
                if (dialog == null) {
                    LogHelper.statFail(BizStat.QUIT_SHOW);
                    listener.onFailed(params);
                } else {
                    dialog.show();
                    LogHelper.statSucc(BizStat.QUIT_SHOW);
                }
            }
        });
    }

    private Dialog createDialog(Activity activity) {
        try {
            FrameLayout layout = (FrameLayout) LayoutInflater.from(activity)
                    .inflate(RHelper.getLayout("flysdk_exit_dialog"), null);
            final Dialog dialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            layout.findViewById(RHelper.getId("flysdk_exit_confirm_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogHelper.statSucc(BizStat.QUIT_CONFIRM_CLICK);
                    dialog.dismiss();
                    listener.onSuccess(new SDKParams().put("exitStatus", 10201));
                }
            });
            layout.findViewById(RHelper.getId("flysdk_exit_continue_btn")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogHelper.statSucc(BizStat.QUIT_CONTINUE_CLICK);
                    dialog.dismiss();
                    listener.onSuccess(new SDKParams().put("exitStatus", 10202));
                }
            });
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
