package cn.dallevan;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.dallevan.base.download.DownloadCallback;
import cn.dallevan.base.download.DownloadManager;
import cn.dallevan.base.download.DownloadTask;
import cn.dallevan.base.file.FilePath;
import cn.dallevan.ftimpl.storage.StoragePaths;
import cn.dallevan.event.SDKEventKey;

import static cn.dallevan.SdkRun.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Restores no update and no refused file. Tasks are removed from a copy so the list being
     * walked does not change.
     */
    @After
    public void noUpdateAgain() {
        server.setUpdate(0, null, null, false);
        server.refuseUpdateFile(0);
        for (DownloadTask task : new ArrayList<DownloadTask>(DownloadManager.getInstance().getTasks())) {
            DownloadManager.getInstance().remove(task.getId());
        }
    }

    @Test
    public void declinedOptionalUpdateStillEndsInInitSucc() throws Exception {
        // Version 2 is above the game's 1, so the update dialog is offered.
        server.setUpdate(2, new byte[1024], "Version 1.1 is out", false);
        SdkRun.Events events = SdkRun.start(SdkRun.activity());
        SdkRun.press("flysdk_update_dialog_cancel_btn");
        events.await(SDKEventKey.ON_INIT_SUCC);
        events.close();
    }

    /** The game is at version code 1 (example/AndroidManifest.xml): an update to 1 is none. */
    @Test
    public void updateToTheGamesOwnVersionIsNotOffered() throws Exception {
        server.setUpdate(1, new byte[1024], "Version 1.0 again", false);
        SdkRun.Events events = SdkRun.start(SdkRun.activity());
        events.await(SDKEventKey.ON_INIT_SUCC);
        events.close();
    }

    @Test
    public void pausedAndResumedDownloadEndsWithTheWholeFile() throws Exception {
        // 32 << 20 is 32 MiB, big enough that the pause lands before the end. Seed 7 makes the
        // bytes repeatable.
        byte[] apk = new byte[32 << 20];
        new Random(7).nextBytes(apk);
        server.setUpdate(2, apk, "Version 1.2 is out", false);
        SdkRun.Events events = SdkRun.start(SdkRun.activity());
        SdkRun.press("flysdk_update_dialog_ok_btn");
        final DownloadTask task = DownloadManager.getInstance().findTaskByUrl(server.baseUrl() + "files/update.apk");
        // Duration.ZERO plays only what is due. The download itself moves on its own thread.
        SdkRun.await("the first bytes", Duration.ZERO, () -> task.getCurrentSize() > 0);
        // This button pauses the download; the resume button then appears.
        SdkRun.press("flysdk_downloading_dialog_ok_btn");
        SdkRun.shown("flysdk_downloading_dialog_resume_btn");
        // If the whole file were already in, the resume below would prove nothing.
        assertTrue(task.getCurrentSize() + " of " + apk.length, task.getCurrentSize() < apk.length);
        SdkRun.press("flysdk_downloading_dialog_resume_btn");
        SdkRun.shown("flysdk_downloaded_dialog_ok_btn");
        // A byte-for-byte match shows the resumed part joined the paused part with no gap or
        // overlap.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(task.getDestFilePath().toString())));
        events.close();
    }

    @Test
    public void refusedDownloadShowsTheErrorDialog() throws Exception {
        server.setUpdate(2, new byte[1024], "Version 1.3 is out", false);
        // The update file URL answers 404.
        server.refuseUpdateFile(404);
        SdkRun.Events events = SdkRun.start(SdkRun.activity());
        SdkRun.press("flysdk_update_dialog_ok_btn");
        SdkRun.shown("flysdk_download_error_dialog_ok_btn");
        events.close();
    }

    @Test
    public void downloadContinuedAfterBackLeavesNoProgressDialogBehind() throws Exception {
        byte[] apk = new byte[32 << 20];
        new Random(9).nextBytes(apk);
        server.setUpdate(2, apk, "Version 1.4 is out", false);
        SdkRun.Events events = SdkRun.start(SdkRun.activity());
        SdkRun.press("flysdk_update_dialog_ok_btn");
        final DownloadTask task = DownloadManager.getInstance().findTaskByUrl(server.baseUrl() + "files/update.apk");
        SdkRun.await("the first bytes", Duration.ZERO, () -> task.getCurrentSize() > 0);
        Dialog downloading = ShadowDialog.getLatestDialog();
        // Back while downloading pauses it, and the pause button then goes GONE.
        downloading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        View pause = downloading.findViewById(SdkRun.id("flysdk_downloading_dialog_ok_btn"));
        SdkRun.await("the paused download", Duration.ZERO, () -> pause.getVisibility() == View.GONE);
        SdkRun.press("flysdk_download_cancel_dialog_continue");
        SdkRun.shown("flysdk_downloaded_dialog_ok_btn");
        // No dialog still showing may hold the progress bar once the download is done.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog.findViewById(SdkRun.id("flysdk_downloading_progress_bar")) != null);
        }
        events.close();
    }

    /** Three downloads at most run at once, also after a finished one was removed. */
    @Test
    public void noMoreThanThreeDownloadsRunAtOnce() throws Exception {
        // The recorder is closed at once; only the init itself is needed here.
        SdkRun.init(SdkRun.activity()).close();
        DownloadManager manager = DownloadManager.getInstance();
        // The n= query makes each URL distinct, so each start is its own task.
        String url = server.baseUrl() + "files/update.apk?n=";
        server.setUpdate(2, new byte[1024], "", false);
        // Removed while the download thread is still reporting its end: no lock order may stall the two.
        final AtomicBoolean reported = new AtomicBoolean();
        DownloadTask done = manager.start(url + 0, new FilePath(StoragePaths.externalDownloadDir).appendPath("n0.apk"), new DownloadCallback() {
            public void onStateChanged(DownloadTask task, DownloadTask.State oldState) {
                if (task.getState() == DownloadTask.State.FINISHED) {
                    reported.set(true);
                    try {
                        // Keeps the download thread inside its end report while the test thread
                        // removes the task.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                }
            }

            public void onProgress(int progress) {
            }
        });
        SdkRun.await("a finished download", Duration.ZERO, reported::get);
        manager.remove(done.getId());

        // 16 MiB each keeps the four downloads running long enough to be counted together.
        server.setUpdate(2, new byte[16 << 20], "", false);
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        for (int i = 1; i <= 4; i++) {
            tasks.add(manager.start(url + i, new FilePath(StoragePaths.externalDownloadDir).appendPath("n" + i + ".apk"), null));
        }
        int most = 0;
        long end = System.currentTimeMillis() + 20000;
        while (tasks.stream().anyMatch(t -> t.getState() != DownloadTask.State.FINISHED)) {
            // Sampled every 2 ms. A peak of 4 would break the limit, and one below 3 would mean
            // the removed task still held a slot.
            most = Math.max(most, (int) tasks.stream().filter(t -> t.getState() == DownloadTask.State.DOWNLOADING).count());
            assertTrue("the downloads never finished", System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
        assertTrue(most + " ran at once", most == 3);
    }
}
