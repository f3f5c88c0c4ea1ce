package cn.dallevan.base.timer;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dallevan.base.utils.AsyncHandler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The async timer (Scheduler.DefaultScheduler, as TokenRefresher uses it) on the AsyncHandler thread,
 * with Robolectric's clock played forward.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerRulesTest {

    private final Scheduler.DefaultScheduler timer = new Scheduler.DefaultScheduler();
    private final List<Long> runs = new ArrayList<Long>();
    private long start;

    /**
     * Cancelled so no scheduled run goes on into another test.
     */
    @After
    public void stop() {
        timer.cancel();
    }

    /** Plays the clock forward, running what falls due on the timer's thread. */
    private void play(long ms) {
        shadowOf(AsyncHandler.getHandler().getLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Synchronized because it runs on the timer's thread.
     */
    private synchronized void ran() {
        runs.add(SystemClock.uptimeMillis() - start);
    }

    @Test
    public void taskReschedulingItselfInItsRunKeepsRunningAtTheNewInterval() {
        start = SystemClock.uptimeMillis();
        timer.schedule(100, new Runnable() {
            @Override
            public void run() {
                ran();
                // Cancel, then schedule from inside the run: the 100 ms interval is replaced by
                // 300 ms.
                timer.cancel();
                timer.schedule(300, this);
            }
        });
        play(1000);
        // The first run comes at 100, then every 300: 400, 700, 1000. Playing exactly 1000
        // includes the last.
        assertEquals(Arrays.asList(100L, 400L, 700L, 1000L), runs);
    }
}
