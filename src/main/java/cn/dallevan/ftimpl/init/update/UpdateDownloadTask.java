/*
 * Runs the in-game update flow on top of ActivityWindowTask. deliver reads the UpdateInfo and then
 * either offers to install an already finished download or shows the update-found dialog.
 * Confirming starts a DownloadManager download whose downloadCallback swaps between the
 * downloading, downloaded and error dialogs and toggles the pause and resume buttons, posting all
 * view work through UIHandler. Each dialog's back key opens a DownloadCancelDialogBuilder confirm
 * tagged with a stage value for statistics; its choices depend on isForcedUpdate, either exiting
 * the game or reporting failure to the callback. deliver must run before any dialog is built,
 * because it sets updateParams and deliveredCallback, which every later step reads.
 */
package cn.dallevan.ftimpl.init.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dallevan.base.download.DownloadCallback;
import cn.dallevan.base.download.DownloadManager;
import cn.dallevan.base.download.DownloadTask;
import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.task.ActivityWindowTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.FileUtil;
import cn.dallevan.base.utils.RHelper;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.ftimpl.init.checkupdate.GameUpdateParamsProvider;
import cn.dallevan.ftimpl.init.checkupdate.UpdateInfo;
import cn.dallevan.log.enums.BizStat;

import java.io.File;

public class UpdateDownloadTask extends ActivityWindowTask {
    /**
     * Statistic extra key, plus values naming the dialog the back-key confirm was opened from: 1
     * found, 2 downloading, 3 downloaded, 4 error.
     */
    private static final String STAGE_KEY = "stage";
    private static final String STAGE_FOUND = "1";
    private static final String STAGE_DOWNLOADING = "2";
    private static final String STAGE_DOWNLOADED = "3";
    private static final String STAGE_ERROR = "4";

    private GameUpdateParamsProvider paramsProvider = null;
    private UpdateInfo updateParams;
    /**
     * Callback handed to deliver. The task ends through onFailed(null) when the update is skipped
     * or abandoned, or through onSuccess(null) when the player chooses to enter the game after a
     * download error.
     */
    private Task.Callback deliveredCallback = null;

    /**
     * Only the latest dialog of each kind is kept. The progress views and buttons below are
     * replaced each time createDownloadingDialog runs, and the callback updates whichever views
     * are current.
     */
    private Dialog foundDialog = null;
    private ProgressBar progressBar = null;
    private TextView progressText;
    private Dialog downloadDialog = null;
    private Dialog errorDialog = null;
    private Dialog downloadedDialog = null;

    /**
     * Set when a download is started from the found or error dialog; the pause and resume buttons
     * and BackKeyListener read it.
     */
    private DownloadTask downloadTask;
    private Button pauseButton;
    private Button resumeButton;

    public UpdateDownloadTask(Activity gameActivity, GameUpdateParamsProvider paramsProvider, Task.Callback<Void> callback) {
        super(gameActivity, callback);
        this.paramsProvider = paramsProvider;
    }

    /**
     * Stores the callback and fails at once with onFailed(null) if there are no params, no update
     * is needed or the URL is empty. Otherwise it asks DownloadManager for an earlier task with
     * the same URL, so that a finished file is offered for install instead of being downloaded
     * again.
     */
    @Override
    protected void deliver(Task.Callback callback) {
        deliveredCallback = callback;

        updateParams = paramsProvider.getUpdateParams();
        if (updateParams == null || !updateParams.isNeedUpdate() || StringUtil.isEmpty(updateParams.getUpdateUrl())) {
            deliveredCallback.onFailed(null);
            return;
        }

        DownloadTask task = DownloadManager.getInstance().findTaskByUrl(updateParams.getUpdateUrl());
        if (isDownloadComplete(task)) {
            LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_PACKAGE_JUDGE);
            Dialog dialog = createDownloadedDialog(task.getDestFilePath());
            dialog.show();
            LogHelper.statSucc(BizStat.DOWNLOAD_SUCCESS_SHOW);
        } else {
            // A task that exists but is unfinished, or whose file is gone, falls through to the
            // found dialog, and that dialog starts a new download.
            LogHelper.statFail(BizStat.DOWNLOAD_PAGE_PACKAGE_JUDGE);
            showUpdateDialog();
        }
    }

    /**
     * True only when the task exists, is FINISHED and its destination file is still on disk.
     */
    private boolean isDownloadComplete(DownloadTask task) {
        return task != null
                && task.getState() == DownloadTask.State.FINISHED
                && FileUtil.exist(task.getDestFilePath().toString());
    }


    /**
     * Listener passed to each start call that keeps a callback; the resume paths pass null
     * instead. Every branch posts its view changes to UIHandler rather than touching views
     * directly.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onStateChanged(DownloadTask task, DownloadTask.State oldState) {
            if (task.getState() == DownloadTask.State.FINISHED) {
                final FilePath destFilePath = task.getDestFilePath();
                File destFile = new File(destFilePath.toString());
                // A finished download counts as valid only if the file exists and its name ends in
                // .apk. For example, update.apk goes on to install, while a file saved as
                // update.html is removed from DownloadManager and treated as a failure.
                if (destFile.exists() && destFile.getName().endsWith(".apk")) {
                    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The downloaded dialog replaces the progress dialog, and installApk
                            // is launched straight away even if that dialog could not be built, so
                            // the installer opens without a further tap.
                            downloadDialog.dismiss();
                            downloadedDialog = createDownloadedDialog(destFilePath);
                            if (downloadedDialog != null) {
                                LogHelper.statSucc(BizStat.DOWNLOAD_SUCCESS_SHOW);
                                downloadedDialog.show();
                            } else {
                                LogHelper.statFail(BizStat.DOWNLOAD_SUCCESS_SHOW);
                            }
                            installApk(destFilePath.toString());
                        }
                    });
                } else {
                    //下载了非apk等格式，判定下载失败
                    DownloadManager.getInstance().remove(task.getId());
                    // The error dialog replaces the progress dialog and offers a retry or the exit
                    // or enter-game choice.
                    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadDialog.dismiss();
                            errorDialog = createErrorDialog();
                            if (errorDialog != null) {
                                LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_SHOW);
                                errorDialog.show();
                            } else  {
                                LogHelper.statFail(BizStat.DOWNLOAD_FAIL_SHOW);
                            }
                        }
                    });
                }
            } else if (task.getState() == DownloadTask.State.PAUSED) {
                // Pause and resume share one slot in the progress dialog. State changes decide
                // which button is visible, while the clicks only send requests to DownloadManager.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resumeButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                    }
                });
            } else if (task.getState() == DownloadTask.State.DOWNLOADING) {
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resumeButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                    }
                });
            } else if (task.getState() == DownloadTask.State.FAILED) {
                // A failed download closes the progress dialog if there is one and shows the error
                // dialog, whose retry button starts a fresh download.
                UIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadDialog != null) {
                            downloadDialog.dismiss();
                        }
                        errorDialog = createErrorDialog();
                        errorDialog.show();
                        LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_SHOW);
                    }
                });
            }
        }

        // Progress is shown as a percentage. For example, 42 sets the bar to 42 and the label to
        // the localized downloading text followed by (42%). The views are null-checked because
        // they are assigned only once a progress dialog has been built.
        @Override
        public void onProgress(final int progress) {
            LogHelper.d("Download", "Progress:" + progress);
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                    }
                    if (progressText != null) {
                        try {
                            String downloadingText = AppContextHelper.resources().getString(RHelper.getString("flysdk_downloading_dialog_msg_str"));
                            progressText.setText(downloadingText + "(" + progress + "%)");
                        } catch (Exception e) {
                            //忽略资源读取异常，不影响下载继续。
                        }
                    }
                }
            });
        }
    };

    /**
     * Closes the update-found dialog; both of its buttons call this.
     */
    @Override
    protected void refresh() {
        foundDialog.dismiss();
    }

    /**
     * Builds the update-found dialog, which shows the message from updateParams. If an exception
     * occurs after the Dialog object exists, it is printed and the partly set up dialog is still
     * returned. Only a failure before construction yields null, which showUpdateDialog reports as
     * a failure.
     */
    private Dialog createFoundDialog(boolean isForcibly) {
        Activity activity = getActivity();
        Dialog myDialog = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            final int id = RHelper.getLayout("flysdk_update_found");
            myDialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            // Not cancelable, so neither back nor an outside touch closes the dialog by itself;
            // back is handled only when the key listener below is installed.
            myDialog.setCancelable(false);
            myDialog.setCanceledOnTouchOutside(false);
            FrameLayout layout  = (FrameLayout) inflater.inflate(id, null);
            myDialog.setContentView(layout);

            Button okButton = layout.findViewById(RHelper.getId("flysdk_update_dialog_ok_btn"));
            // The download starts only if the progress dialog could be built. The returned
            // DownloadTask is kept so that pause, resume and back handling can address it by id
            // and URL.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_RIGHTNOW_CLICK);
                    refresh(); //隐藏当前
                    //显示下载进度
                    downloadDialog = createDownloadingDialog();
                    if (downloadDialog != null) {
                        LogHelper.statSucc(BizStat.DOWNLOADING_SHOW_PROGRESS);
                        downloadDialog.show();
                        //开始下载
                        downloadTask = DownloadManager.getInstance().start(updateParams.getUpdateUrl(), null, downloadCallback);
                    }
                }
            });

            TextView msgText = layout.findViewById(RHelper.getId("flysdk_update_msg"));
            msgText.setText(updateParams.getMsg());

            Button cancelButton = layout.findViewById(RHelper.getId("flysdk_update_dialog_cancel_btn"));
            // A forced update hides the later button, leaving only updating or the back-key
            // confirm.
            if (isForcibly) {
                cancelButton.setVisibility(View.GONE);
            } else {
                // Postponing reports onFailed(null) to the caller and then closes the found
                // dialog.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_LATER_CLICK);
                        deliveredCallback.onFailed(null);
                        refresh();
                    }
                });
            }

            // Back is intercepted only for a forced update, where the confirm offers a fresh found
            // dialog or exiting the game. For an optional update the non-cancelable dialog simply
            // ignores back.
            if (isForcedUpdate()) {
                BackKeyListener backKeyListener = new BackKeyListener(STAGE_FOUND, createRecheckListener(STAGE_FOUND), createExitGameListener(STAGE_FOUND));
                backKeyListener.setStringIds(RHelper.getString("flysdk_download_cancel_dialog_msg_exit_confirm"),
                        RHelper.getString("flysdk_download_cancel_dialog_back_str"),
                        RHelper.getString("flysdk_download_cancel_dialog_exit_game_str"));
                myDialog.setOnKeyListener(backKeyListener);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return myDialog;
    }

    /**
     * Continue action for the found stage: logs the choice and builds and shows a new found
     * dialog, since BackKeyListener dismissed the old one.
     */
    private View.OnClickListener createRecheckListener(final String stage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONTINUE_CLICK).begin().putExtra(STAGE_KEY, stage).send();
                showUpdateDialog();
            }
        };
    }


    /**
     * Builds the found dialog using the forced flag and shows it; if the dialog cannot be built,
     * the task ends with onFailed(null).
     */
    private void showUpdateDialog() {
        foundDialog = createFoundDialog(isForcedUpdate());
        if (foundDialog == null) {
            LogHelper.statFail(BizStat.DOWNLOAD_PAGE_UPDATE_SHOW);
            deliveredCallback.onFailed(null);
        } else {
            LogHelper.statSucc(BizStat.DOWNLOAD_PAGE_UPDATE_SHOW);
            foundDialog.show();
        }
    }

    /**
     * Continue action for the downloading stage. It shows a new progress dialog, whose views
     * replace the old ones, and asks DownloadManager to start the same URL again with no callback,
     * because BackKeyListener paused the task. downloadTask is not reassigned here.
     */
    private View.OnClickListener createResumeDownloadListener(final String stage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONTINUE_CLICK).begin().putExtra(STAGE_KEY, stage).send();
                //显示下载进度
                downloadDialog = createDownloadingDialog();
                if (downloadDialog != null) {
                    LogHelper.statSucc(BizStat.DOWNLOADING_SHOW_PROGRESS);
                    downloadDialog.show();
                } else {
                    LogHelper.statFail(BizStat.DOWNLOADING_SHOW_PROGRESS);
                }
                DownloadManager.getInstance().start(downloadTask.getUrl(), null, null);
            }
        };
    }

    /**
     * Confirm action for a forced update: logs the stage, then exits the game through
     * GameExitHelper.
     */
    private View.OnClickListener createExitGameListener(final String stage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONFIRM_CLICK).begin().putExtra(STAGE_KEY, stage).send();
                cn.dallevan.ftimpl.exit.GameExitHelper.exitGame();
            }
        };
    }

    /**
     * Confirm action for an optional update: logs the stage and ends the task with onFailed(null).
     */
    private View.OnClickListener createCallbackFailListener(final String stage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONFIRM_CLICK).begin().putExtra(STAGE_KEY, stage).send();
                deliveredCallback.onFailed(null);
            }
        };
    }

    /**
     * Back-key handler shared by the found, downloading, downloaded and error dialogs. On a back
     * key-down it pauses any started download and builds a confirm dialog whose continue button
     * runs goBackListener and whose cancel button runs confirmListener. It then closes the current
     * dialog and shows the confirm. setStringIds must be called before back is pressed, otherwise
     * the message and label ids keep their default of 0.
     */
    private class BackKeyListener implements DialogInterface.OnKeyListener {
        private String stage;
        private View.OnClickListener goBackListener;
        private View.OnClickListener confirmListener;
        private int msgStringId;
        private int backStringId;
        private int confirmStringId;

        public BackKeyListener(String stage,View.OnClickListener goBackListener, View.OnClickListener confirmListener) {
            this.stage = stage;
            this.goBackListener = goBackListener;
            this.confirmListener = confirmListener;
        }

        public void setStringIds(int msgStringId, int backStringId, int confirmStringId) {
            this.msgStringId = msgStringId;
            this.backStringId = backStringId;
            this.confirmStringId = confirmStringId;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // The pause is sent whatever the stage, so backing out of the error or downloaded
                // dialog also pauses the last started task.
                if (downloadTask != null) {
                    DownloadManager.getInstance().pause(downloadTask.getId());
                }
                DownloadCancelDialogBuilder builder = new DownloadCancelDialogBuilder(UpdateDownloadTask.this.getActivity());
                Dialog cancelDlg = builder.setContinueListener(goBackListener)
                        .setCancelListener(confirmListener)
                        .setMessage(msgStringId)
                        .setContinueText(backStringId)
                        .setCancelText(confirmStringId)
                        .getDialog();
                if (cancelDlg != null) {
                    dialog.dismiss();
                    LogHelper.stat(BizStat.DOWNLOAD_QUIT_SHOW).begin().putExtra(STAGE_KEY, stage).send();
                    cancelDlg.show();
                }
                // The press is always consumed, even when no confirm dialog was shown.
                return true;
            }
            return false;
        }
    }

    /**
     * Builds the progress dialog and stores its pause, resume, label and bar views in fields, so
     * the callback and onProgress drive whichever progress dialog was built last. Returns null if
     * any step throws.
     */
    private Dialog createDownloadingDialog() {
        Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            final int id = RHelper.getLayout("flysdk_update_downloading");
            Dialog myDialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            myDialog.setCancelable(false);

            myDialog.setCanceledOnTouchOutside(false);
            FrameLayout layout = (FrameLayout) inflater.inflate(id, null);
            myDialog.setContentView(layout);

            pauseButton = layout.findViewById(RHelper.getId("flysdk_downloading_dialog_ok_btn"));
            // Pause and resume only send requests; button visibility changes when the callback
            // reports PAUSED or DOWNLOADING.
            pauseButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            LogHelper.statSucc(BizStat.DOWNLOADING_PAUSE_CLICK);
                                            DownloadManager.getInstance().pause(downloadTask.getId());
                                        }
                                    });
            resumeButton = layout.findViewById(RHelper.getId("flysdk_downloading_dialog_resume_btn"));
            resumeButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                LogHelper.statSucc(BizStat.DOWNLOADING_CONTINUE_CLICK);
                                                // Resume restarts by URL with no callback and keeps
                                                // the existing downloadTask reference.
                                                DownloadManager.getInstance().start(downloadTask.getUrl(), null, null);
                                            }
                                        });

            progressText = layout.findViewById(RHelper.getId("flysdk_downloading_msg"));
            progressBar = layout.findViewById(RHelper.getId("flysdk_downloading_progress_bar"));
            // Each new progress dialog starts at zero until onProgress reports a value.
            progressBar.setProgress(0);

            //屏蔽退出
            BackKeyListener backKeyListener = new BackKeyListener(STAGE_DOWNLOADING, createResumeDownloadListener(STAGE_DOWNLOADING), isForcedUpdate() ? createExitGameListener(STAGE_DOWNLOADING) : createCallbackFailListener(STAGE_DOWNLOADING));
            // On back during a download, continue reopens the progress dialog and resumes. Confirm
            // exits the game for a forced update and reports onFailed(null) otherwise, while the
            // confirm button's label is the same in both cases.
            backKeyListener.setStringIds(RHelper.getString("flysdk_download_cancel_dialog_msg_downloading"),
                    RHelper.getString("flysdk_download_cancel_dialog_ok_btn_str"),
                    RHelper.getString("flysdk_download_cancel_dialog_cancel_btn_str")
            );
            myDialog.setOnKeyListener(backKeyListener);
            return myDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Continue action for the downloaded stage: logs it and shows a new install prompt for the
     * same file, replacing the one BackKeyListener dismissed.
     */
    private View.OnClickListener createInstallListener(final FilePath destFilePath, final String stage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONTINUE_CLICK).begin().putExtra(STAGE_KEY, stage).send();
                Dialog downloadedDlg = createDownloadedDialog(destFilePath);
                if (downloadedDlg != null) {
                    LogHelper.statSucc(BizStat.DOWNLOAD_SUCCESS_SHOW);
                    downloadedDlg.show();
                }
            }
        };
    }

    /**
     * Builds the install prompt for destFilePath. The install button launches the installer on
     * each tap and leaves the dialog open. As with the other builders, an exception after
     * construction still returns the partly built dialog.
     */
    private Dialog createDownloadedDialog(final FilePath destFilePath) {
        Activity activity = getActivity();
        Dialog myDialog = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            final int id = RHelper.getLayout("flysdk_update_downloaded");
            myDialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            myDialog.setCancelable(false);
            myDialog.setCanceledOnTouchOutside(false);
            FrameLayout layout  = (FrameLayout) inflater.inflate(id, null);
            myDialog.setContentView(layout);

            Button okButton = layout.findViewById(RHelper.getId("flysdk_downloaded_dialog_ok_btn"));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogHelper.statSucc(BizStat.DOWNLOAD_SUCCESS_INSTALL_CLICK);
                    installApk(destFilePath.toString());
                }
            });

            //屏蔽退出
            BackKeyListener backKeyListener = new BackKeyListener(STAGE_DOWNLOADED, createInstallListener(destFilePath, STAGE_DOWNLOADED), isForcedUpdate() ? createExitGameListener(STAGE_DOWNLOADED) : createCallbackFailListener(STAGE_DOWNLOADED));
            // Back offers a return to the install prompt, or else an exit or a failure report
            // depending on isForcedUpdate, and the cancel label is chosen the same way.
            backKeyListener.setStringIds(RHelper.getString("flysdk_download_cancel_dialog_msg_downloaded_str"),
                    RHelper.getString("flysdk_download_cancel_dialog_back_str"),
                    isForcedUpdate() ? RHelper.getString("flysdk_download_cancel_dialog_exit_game_str") : RHelper.getString("flysdk_download_cancel_dialog_cancel_btn_str"));
            myDialog.setOnKeyListener(backKeyListener);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return myDialog;
    }

    /**
     * Builds the download error dialog. Retry closes it, shows a new progress dialog and starts
     * the URL again with downloadCallback, replacing downloadTask. The second button lets an
     * optional update enter the game through onSuccess(null), while for a forced update it exits
     * the game.
     */
    private Dialog createErrorDialog() {
        Activity activity = getActivity();
        Dialog myDialog = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        try {
            final int id = RHelper.getLayout("flysdk_download_error");
            myDialog = new Dialog(activity, RHelper.getStyle("fly_sdk_dialog_theme"));
            myDialog.setCancelable(false);
            myDialog.setCanceledOnTouchOutside(false);
            FrameLayout layout  = (FrameLayout) inflater.inflate(id, null);
            myDialog.setContentView(layout);

            Button okButton = layout.findViewById(RHelper.getId("flysdk_download_error_dialog_ok_btn"));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_RETRY_CLICK);
                    // The handlers close the dialog through the errorDialog field, so callers must
                    // assign this method's return value to that field.
                    errorDialog.dismiss();
                    downloadDialog = createDownloadingDialog();
                    if (downloadDialog != null) {
                        downloadDialog.show();
                        downloadTask = DownloadManager.getInstance().start(updateParams.getUpdateUrl(), null, downloadCallback);
                    }
                }
            });

            Button otherBtn = layout.findViewById(RHelper.getId("flysdk_download_error_dialog_cancel_btn"));
            if (!isForcedUpdate()) {
                String otherStr = activity.getString(RHelper.getString("flysdk_download_error_dialog_enter_game_btn_str"));
                otherBtn.setText(otherStr);
                otherBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_ENTER_GAME_CLICK);
                        // Entering the game after a failed download is reported to the task
                        // callback as success.
                        deliveredCallback.onSuccess(null);
                        errorDialog.dismiss();
                    }
                });
            } else {
                otherBtn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // The exit sits in finally, so the game still exits
                                                    // if recording the statistic throws.
                                                    try {
                                                        LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_EXIT_GAME_CLICK);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        cn.dallevan.ftimpl.exit.GameExitHelper.exitGame();
                                                    }
                                                }
                                            });
            }

            //屏蔽退出
            BackKeyListener backKeyListener = new BackKeyListener(STAGE_ERROR, createErrorRetryListener(STAGE_ERROR), isForcedUpdate() ? createExitGameListener(STAGE_ERROR) : createCallbackFailListener(STAGE_ERROR));
            // Back offers reopening an error dialog, or else exiting or reporting failure
            // depending on isForcedUpdate.
            backKeyListener.setStringIds(RHelper.getString("flysdk_download_cancel_dialog_msg_exit_confirm"),
                    RHelper.getString("flysdk_download_cancel_dialog_back_str"),
                    isForcedUpdate() ? RHelper.getString("flysdk_download_cancel_dialog_exit_game_str") :  RHelper.getString("flysdk_download_cancel_dialog_cancel_btn_str"));
            myDialog.setOnKeyListener(backKeyListener);

        } catch(Exception e) {
            e.printStackTrace();
        }
        return myDialog;
    }

    /**
     * Reads updateParams, so it is valid only after deliver has loaded non-null params.
     */
    private boolean isForcedUpdate() {
        return updateParams.isSilentUpdate();//isSilentUpdate指是否弹出推迟按钮，为true则必须升级
    }

    /**
     * Continue action for the error stage: builds and shows a new error dialog and stores it in
     * errorDialog, so that its buttons can close it.
     */
    private View.OnClickListener createErrorRetryListener(final String stage) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.stat(BizStat.DOWNLOAD_QUIT_CONTINUE_CLICK).begin().putExtra(STAGE_KEY, stage).send();
                errorDialog = createErrorDialog();
                if (errorDialog != null) {
                    LogHelper.statSucc(BizStat.DOWNLOAD_FAIL_SHOW);
                    errorDialog.show();
                }
            }
        };
    }


    /**
     * Opens the system package installer for the APK at path, using ACTION_VIEW with the
     * package-archive MIME type. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
     * from the application context rather than from an Activity.
     */
    private void installApk(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)),
            "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHelper.appContext().startActivity(intent);
    }
}
