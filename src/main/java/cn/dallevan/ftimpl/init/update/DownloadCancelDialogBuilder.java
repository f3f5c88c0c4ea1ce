/*
 * Builds a two-button confirm dialog from the flysdk_update_download_cancel layout. The
 * constructor creates the Dialog and inflates its content. Fluent setters then wire the continue
 * and cancel buttons, the message and the button labels, and getDialog hands the Dialog to the
 * caller to show. Both button handlers dismiss the dialog before calling the supplied listener.
 */
package cn.dallevan.ftimpl.init.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.dallevan.base.utils.RHelper;

public class DownloadCancelDialogBuilder {
    private FrameLayout layout;
    private Dialog dialog;

    public DownloadCancelDialogBuilder(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final int id = RHelper.getLayout("flysdk_update_download_cancel");
        Dialog layoutDialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
        // Back may cancel the dialog unless setContinueListener installs its key handler; touches
        // outside the window never close it.
        layoutDialog.setCancelable(true);
        layoutDialog.setCanceledOnTouchOutside(false);
        // The layout is inflated without a parent and kept in a field so that each setter can look
        // up its view by id.
        layout = (FrameLayout) inflater.inflate(id, null);
        layoutDialog.setContentView(layout);
        dialog = layoutDialog;
    }

    public DownloadCancelDialogBuilder setContinueListener(final View.OnClickListener backListener) {
        Button backBtn = layout.findViewById(RHelper.getId("flysdk_download_cancel_dialog_continue"));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                backListener.onClick(view);
            }
        });
        // Back is routed to the same continue action but passes a null view, since no button was
        // clicked, so listeners must accept null. Returning true consumes the press, so default
        // handling does not also cancel the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    backListener.onClick(null);
                    return true;
                }
                return false;
            }
        });
        return this;
    }

    public DownloadCancelDialogBuilder setCancelListener(final View.OnClickListener confirmListener) {
        Button confirmBtn = layout.findViewById(RHelper.getId("flysdk_download_cancel_dialog_cancel"));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmListener.onClick(v);
            }
        });
        return this;
    }

    public DownloadCancelDialogBuilder setMessage(int textId) {
        TextView msgText = layout.findViewById(RHelper.getId("flysdk_download_cancel_msg"));
        msgText.setText(RHelper.getRawId(textId));
        return this;
    }

    public DownloadCancelDialogBuilder setContinueText(int textId) {
        Button backBtn = layout.findViewById(RHelper.getId("flysdk_download_cancel_dialog_continue"));
        backBtn.setText(RHelper.getRawId(textId));
        return this;
    }

    public DownloadCancelDialogBuilder setCancelText(int textId) {
        Button confirmBtn = layout.findViewById(RHelper.getId("flysdk_download_cancel_dialog_cancel"));
        confirmBtn.setText(RHelper.getRawId(textId));
        return this;
    }

    public Dialog getDialog() {
        return dialog;
    }

}
