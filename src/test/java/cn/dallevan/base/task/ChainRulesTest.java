package cn.dallevan.base.task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChainRulesTest {

    private final List<String> log = new ArrayList<String>();

    /** Logs "name" when run and "name:ok" / "name:failed" when its own callback hears the result. */
    private class Step extends Task<Object> {
        private final String name;
        private final boolean ok;

        Step(final String name, boolean ok) {
            super(new Callback<Object>() {
                @Override
                public void onSuccess(Object obj) {
                    log.add(name + ":ok");
                }

                @Override
                public void onFailed(Object obj) {
                    log.add(name + ":failed");
                }
            });
            this.name = name;
            this.ok = ok;
        }

        @Override
        public void run() {
            log.add(name);
            if (ok) {
                // callback is the one passed to super, so the step's own callback hears the result
                // first.
                callback.onSuccess(null);
            } else {
                callback.onFailed(null);
            }
        }
    }

    private Task.Callback<Object> chainResult() {
        return new Task.Callback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                log.add("chain:ok");
            }

            @Override
            public void onFailed(Object obj) {
                log.add("chain:failed");
            }
        };
    }

    @Test
    public void chainGoesOnPastAFailedTaskNotMarked() {
        // Only b is marked with stopWhenFailed, so a's failure does not stop the chain.
        new ChainedTask.ChainedTaskBuilder()
                .append(new Step("a", false))
                .append(new Step("b", true)).stopWhenFailed()
                .append(new Step("c", true))
                .setCallback(chainResult())
                .build()
                .run();
        // Each step's callback logs before the next step runs. The chain result comes last and is
        // ok despite a's failure.
        assertEquals(Arrays.asList("a", "a:failed", "b", "b:ok", "c", "c:ok", "chain:ok"), log);
    }
}
