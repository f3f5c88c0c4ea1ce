package cn.dallevan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import cn.dallevan.base.download.DownloadManager;
import cn.dallevan.base.download.DownloadTask;
import cn.dallevan.event.SDKEventKey;

import static cn.dallevan.SdkRun.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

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
        byte[] apk = new byte[32 << 20];
        new Random(7).nextBytes(apk);
        server.setUpdate(2, apk, "Version 1.2 is out", false);
        SdkRun.Events events = SdkRun.start(SdkRun.activity());
        SdkRun.press("flysdk_update_dialog_ok_btn");
        final DownloadTask task = DownloadManager.getInstance().findTaskByUrl(server.baseUrl() + "files/update.apk");
        SdkRun.await("the first bytes", Duration.ZERO, () -> task.getCurrentSize() > 0);
        SdkRun.press("flysdk_downloading_dialog_ok_btn");
        SdkRun.shown("flysdk_downloading_dialog_resume_btn");
        assertTrue(task.getCurrentSize() + " of " + apk.length, task.getCurrentSize() < apk.length);
        SdkRun.press("flysdk_downloading_dialog_resume_btn");
        SdkRun.shown("flysdk_downloaded_dialog_ok_btn");
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(task.getDestFilePath().toString())));
        events.close();
    }

    @Test
    public void refusedDownloadShowsTheErrorDialog() throws Exception {
        server.setUpdate(2, new byte[1024], "Version 1.3 is out", false);
        server.refuseUpdateFile(404);
        SdkRun.Events events = SdkRun.start(SdkRun.activity());
        SdkRun.press("flysdk_update_dialog_ok_btn");
        SdkRun.shown("flysdk_download_error_dialog_ok_btn");
        events.close();
    }
}
