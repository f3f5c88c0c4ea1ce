package cn.dallevan.example;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import cn.dallevan.FTAPI;
import cn.dallevan.FTGameSdk;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.event.SDKEventKey;
import cn.dallevan.event.SDKEventReceiver;

/**
 * A short game that uses the SDK as a game does: init, then login, pay, role data, a call and
 * logout; back asks to exit. Every callback is printed with its params.
 */
public class GameActivity extends Activity {

    /**
     * Public so PlayGame can poll it for the callback lines it waits on; every write goes through
     * print.
     */
    public final List<String> printed = new ArrayList<String>();

    private final SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = SDKEventKey.ON_INIT_SUCC)
        private void onInitSucc() {
            print("ON_INIT_SUCC");
            // Login starts only after init succeeds. Each success starts the next step, so the
            // flow runs init, login, pay, role data and call, then logout.
            play(new Step() {
                public void run() throws Exception {
                    FTGameSdk.login(GameActivity.this, new SDKParams());
                }
            });
        }

        @Subscribe(event = SDKEventKey.ON_INIT_FAILED)
        private void onInitFailed() {
            print("ON_INIT_FAILED");
        }

        @Subscribe(event = SDKEventKey.ON_LOGIN_SUCC)
        private void onLoginSucc(SDKParams params) {
            print("ON_LOGIN_SUCC " + params);
            play(new Step() {
                public void run() throws Exception {
                    // The order id carries the current time, so each run sends a new one.
                    FTGameSdk.pay(GameActivity.this, new SDKParams("cpOrderId", "cp-" + System.currentTimeMillis())
                            .put("amount", 600).put("payProductName", "60 gems")
                            .put("payProductID", "gems60").put("payProductDescribe", "A pouch of gems"));
                }
            });
        }

        @Subscribe(event = SDKEventKey.ON_LOGIN_FAILED)
        private void onLoginFailed(String desc) {
            print("ON_LOGIN_FAILED " + desc);
        }

        @Subscribe(event = SDKEventKey.ON_PAY_SUCC)
        private void onPaySucc(SDKParams params) {
            print("ON_PAY_SUCC " + params);
            // Success and failure both go on, so the flow reaches logout however the payment ends.
            afterPay();
        }

        @Subscribe(event = SDKEventKey.ON_PAY_FAILED)
        private void onPayFailed(SDKParams params) {
            print("ON_PAY_FAILED " + params);
            afterPay();
        }

        private void afterPay() {
            play(new Step() {
                public void run() throws Exception {
                    FTGameSdk.setRoleData(GameActivity.this, new SDKParams("roleId", "r-7")
                            .put("roleName", "Hero").put("roleLevel", "12").put("zoneId", "1"));
                    // Reads back what setRoleData stored under "ft_role_data", to show it was
                    // persisted.
                    print("role data kept: " + PersistStore.getValue("ft_role_data"));
                    FTGameSdk.call(FTAPI.USER_CENTER, GameActivity.this, new SDKParams());
                }
            });
        }

        @Subscribe(event = SDKEventKey.ON_CALL_SUCC)
        private void onCallSucc(SDKParams params) {
            print("ON_CALL_SUCC " + params);
            play(new Step() {
                public void run() throws Exception {
                    FTGameSdk.logout(GameActivity.this, new SDKParams());
                }
            });
        }

        @Subscribe(event = SDKEventKey.ON_CALL_FAILED)
        private void onCallFailed(SDKParams params) {
            print("ON_CALL_FAILED " + params);
        }

        @Subscribe(event = SDKEventKey.ON_LOGOUT)
        private void onLogout() {
            print("ON_LOGOUT");
        }

        @Subscribe(event = SDKEventKey.ON_EXIT_CANCELED)
        private void onExitCanceled() {
            print("ON_EXIT_CANCELED");
        }

        @Subscribe(event = SDKEventKey.ON_EXIT_CONFIRMED)
        private void onExitConfirmed() {
            print("ON_EXIT_CONFIRMED");
            // The activity ends only once the SDK reports that the player confirmed the exit.
            finish();
        }
    };

    /**
     * Lets a step throw checked exceptions; play catches them and prints them.
     */
    private interface Step {
        void run() throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FTGameSdk.init(this, new SDKParams());
    }

    @Override
    protected void onResume() {
        super.onResume();
        FTGameSdk.lifeCycle().onResume(this);
    }

    @Override
    protected void onDestroy() {
        FTGameSdk.lifeCycle().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // The SDK answers with ON_EXIT_CANCELED or ON_EXIT_CONFIRMED. When exit throws
            // IllegalAccessException, back falls to the default, which finishes the activity.
            FTGameSdk.exit(this, new SDKParams());
        } catch (IllegalAccessException e) {
            super.onBackPressed();
        }
    }

    /** Callbacks come on the SDK's threads: the game goes on on its own. */
    private void play(final Step step) {
        // A failing step is printed, not thrown, so it shows up in printed instead of crashing the
        // UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    step.run();
                } catch (Exception e) {
                    print("failed: " + e);
                }
            }
        });
    }

    /**
     * Synchronized because callbacks arrive on several threads and ArrayList is not thread-safe.
     */
    private synchronized void print(String line) {
        printed.add(line);
        System.out.println("[game] " + line);
    }
}
