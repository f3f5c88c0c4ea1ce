/*
 * Keeps a login token fresh: schedule arms a timer set to fire the refresh margin before the
 * current ticket expires, refreshToken sends the current token to the token.exchange remote task,
 * and the callback swaps in the returned ticket, persists its token and user id, and re-arms the
 * timer from the new ticket's lifetime. The ticket field is the state these steps share, and
 * schedule must be called once to start the cycle.
 */
package cn.dallevan.ftimpl.tokenexchange;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.RemoteTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.timer.Scheduler;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.login.LoginTicket;

public class TokenRefresher {

    // 多久前半途刷新ft_token
    private static final long REFRESH_MARGIN_SEC = 15 * 60;

    private LoginTicket ticket;
    private Scheduler scheduler = new Scheduler.DefaultScheduler();

    public TokenRefresher(LoginTicket ticket) {
        this.ticket = ticket;
        // A positive expiresIn is required because the refresh interval is derived from it.
        Check.assertTrue(this.ticket != null && this.ticket.getExpiresIn() > 0);
    }

    public void schedule() {
        long interval = getRefreshIntervalMs();
        scheduler.schedule(interval, new Runnable() {
            @Override
            public void run() {
                refreshToken();
            }
        });
    }

    public void cancelSchedule() {
        scheduler.cancel();
    }

    protected long getRefreshIntervalMs() {
        long interval = ticket.getExpiresIn();
        // expiresIn is taken as seconds: 7200 gives (7200 - 900) * 1000 = 6,300,000 ms, while 600
        // gives max(30, -300) = 30, so the 30,000 ms floor.
        return Math.max(30 ,interval - REFRESH_MARGIN_SEC) * 1000;
    }

    private Task.Callback<TokenExchangeResult> callback = new Task.Callback<TokenExchangeResult>() {
        @Override
        public void onSuccess(TokenExchangeResult obj) {
            // An answer without a ticket changes nothing: the old ticket stays and the timer tries
            // again at its next run.
            if (obj.getTicket() == null) {
                return;
            }
            ticket = obj.getTicket();
            // The stored token and user id follow each successful refresh, so later requests use
            // the newest ones.
            PersistStore.putValue("ft_token", ticket.getToken());
            PersistStore.putValue("ft_user_id", ticket.getUserId());

            // reschedule for next
            cancelSchedule();
            schedule();
        }

        @Override
        public void onFailed(TokenExchangeResult obj) {
            // Only state codes 4001001 and 4001003 stop the timer; other failures leave any
            // pending schedule in place.
            if (4001001 == obj.stateCode()||4001003 == obj.stateCode()) {
                scheduler.cancel();
            }
        }
    };
    private void refreshToken() {
        RemoteTask<TokenExchangeResult> remoteTask =
                new RemoteTask<>("token.exchange", TokenExchangeResult.class,
                        callback);
        // The current ticket's token is sent, so after a successful refresh the next request uses
        // the replacement ticket.
        remoteTask.setParams(new SDKParams("token", ticket.getToken()));
        remoteTask.run();
    }
}
