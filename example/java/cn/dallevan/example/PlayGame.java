package cn.dallevan.example;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.dallevan.ftimpl.protocol.FtRequest;
import cn.dallevan.ftimpl.protocol.host.HostProvider;
import cn.dallevan.stub.server.FtServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays GameActivity on Robolectric against the stand-ins in stubs/: starts the stand-in server,
 * points the SDK at it, launches the game and acts as the player (the buttons of the SDK's dialogs,
 * back). With -Dexample.update=true the stand-in reports a game update first.
 * Run: mvn test -Dtest=PlayGame
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

    private GameActivity game;

    @Test
    public void play() throws Exception {
        final FtServerStub server = new FtServerStub();
        server.start();
        server.setExitUiEnabled(true);
        // Every host key resolves to the local server, so all SDK requests reach it.
        FtRequest.setHostProvider(new HostProvider() {
            public String getHost(String key) {
                return server.baseUrl();
            }
        });
        // Sets the "cn.dpsdk.serverUrl" meta-data to the server's api/v2 path before the activity
        // is built, so it is in place when the SDK starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                "cn.dallevan.example").applicationInfo.metaData.putString("cn.dpsdk.serverUrl", server.baseUrl() + "api/v2");
        if (Boolean.getBoolean("example.update")) {
            // 300 KiB from a fixed seed, so the served file is the same every run and can be
            // compared byte for byte with what the installer receives.
            byte[] apk = new byte[300 * 1024];
            new java.util.Random(1).nextBytes(apk);
            // Set before the activity is built, so the server already offers the update when the
            // SDK first contacts it.
            server.setUpdate(2, apk, "Version 1.1 is out", false);
            game = Robolectric.buildActivity(GameActivity.class).setup().get();
            press("flysdk_update_dialog_ok_btn");
            press("flysdk_downloaded_dialog_ok_btn");
            // The install intent's data points at the downloaded file; comparing its bytes with
            // apk checks the download end to end.
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            byte[] got = java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath());
            System.out.println("[player] installer started for " + install.getData() + ", the served file: "
                    + java.util.Arrays.equals(apk, got));
            // The update run ends here; the normal flow is not played.
            return;
        }
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // ON_LOGOUT is the last step of the game's flow, so every earlier call has been made.
        waitFor("ON_LOGOUT");
        long end = System.currentTimeMillis() + 60000;
        // Logs and analytics can arrive after the flow ends. Keep stepping until at least one log
        // record and two analytics posts are in, or 60 s pass.
        while (server.logRecords().isEmpty() || server.analyticsPosts().size() < 2) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the stand-in got no logs or analytics");
            }
            step();
        }
        for (FtServerStub.Exchange e : server.exchanges()) {
            System.out.println("[server] " + e.service + " <- " + e.request.get("data") + " -> " + e.response);
        }
        for (FtServerStub.LogRecord r : server.logRecords()) {
            System.out.println("[server] log record type " + r.type + ": " + r.fields);
        }
        for (FtServerStub.AnalyticsPost p : server.analyticsPosts()) {
            System.out.println("[server] analytics " + p.path + ": " + p.body);
        }
        game.onBackPressed();
        // The first round cancels the exit and the second confirms it, so both exit callbacks are
        // seen.
        press("flysdk_exit_continue_btn");
        waitFor("ON_EXIT_CANCELED");
        Thread.sleep(1100);     // FTGameSdk.exit ignores a second call within a second
        game.onBackPressed();
        press("flysdk_exit_confirm_btn");
        waitFor("ON_EXIT_CONFIRMED");
        server.stop();
    }

    /** Plays the phone for a moment: the main looper and its clock go on. */
    private void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The real sleep gives the SDK's background threads time to run between looper steps.
        Thread.sleep(50);
    }

    private void waitFor(String line) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        // Matches against the whole list as one string, so a line counts even as the start of a
        // longer one, e.g. "ON_LOGIN_SUCC {...}".
        while (!String.valueOf(game.printed).contains(line)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game never printed " + line);
            }
            step();
        }
    }

    /** Waits for the SDK's dialog that holds the button, and presses it as the player. */
    private void press(String buttonName) throws InterruptedException {
        int id = game.getResources().getIdentifier(buttonName, "id", game.getPackageName());
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Only the latest dialog is checked, and only while it is showing, so a button of an
            // earlier closed dialog is never pressed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View button = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            // A hidden button does not count; keep waiting until it is visible.
            if (button != null && button.getVisibility() == View.VISIBLE) {
                View msg = dialog.findViewById(game.getResources().getIdentifier("flysdk_update_msg", "id",
                        game.getPackageName()));
                if (msg != null) {
                    System.out.println("[player] reads " + ((android.widget.TextView) msg).getText());
                }
                System.out.println("[player] presses " + buttonName);
                button.performClick();
                // One step after the click lets the dialog's click handling run before the caller
                // goes on.
                step();
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no dialog with " + buttonName);
            }
            step();
        }
    }
}
