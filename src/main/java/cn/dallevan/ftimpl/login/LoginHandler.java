package cn.dallevan.ftimpl.login;

import android.app.Activity;

import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.RemoteTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.BizHandler;
import cn.dallevan.ftimpl.logincheck.CheckLoginResult;
import cn.dallevan.ftimpl.logindialog.LoginInterceptDialog;
import cn.dallevan.log.enums.BizStat;

/**
 * 登录校验: checks the channel credentials ("objCheckLoginEx") with account.login.
 */
public class LoginHandler extends BizHandler {

    public LoginHandler(IEventPublisher eventPublisher, Listener listener) {
        super(eventPublisher, listener);
    }

    public void doLogin(Activity activity, SDKParams params) {
        execute(activity, params);
    }

    @Override
    protected void execute(final Activity activity, SDKParams params) {
        RemoteTask<CheckLoginResult> task = new RemoteTask<>("account.login", CheckLoginResult.class,
                new Task.Callback<CheckLoginResult>() {
                    @Override
                    public void onSuccess(CheckLoginResult result) {
                        LoginTicket ticket = result.getTicket();
                        // 保存token和用户id, 支付请求从这里读取
                        PersistStore.putValue("ft_token", ticket.getToken());
                        PersistStore.putValue("ft_user_id", ticket.getUserId());
                        LogHelper.stat(BizStat.FT_REMOTE_LOGIN).markSuccess().setResCode(result.stateCode()).send();

                        listener.onSuccess(new SDKParams()
                                .put("token", ticket.getToken())
                                .put("LoginHandler_LoginTicket", ticket));
                    }

                    @Override
                    public void onFailed(CheckLoginResult result) {
                        LogHelper.stat(BizStat.FT_REMOTE_LOGIN).markFail().setResCode(result.stateCode()).send();
                        LoginTicket ticket = result.getTicket();
                        if (ticket == null || StringUtil.isEmpty(ticket.getMessage())) {
                            reportFailed(result.composeMsg());
                        } else {
                            // 先提示拒绝原因, 用户确认后再回调失败
                            showIntercept(activity, ticket);
                        }
                    }
                });
        task.setParams(params);
        task.run();
    }

    private void showIntercept(Activity activity, final LoginTicket ticket) {
        LoginInterceptDialog dialog = new LoginInterceptDialog(activity, new Task.Callback<Void>() {
            @Override
            public void onSuccess(Void obj) {
                reportFailed(ticket.getMessage());
            }

            @Override
            public void onFailed(Void obj) {
                reportFailed(ticket.getMessage());
            }
        });
        dialog.setTicket(ticket);
        dialog.run();
    }

    private void reportFailed(String desc) {
        listener.onFailed(new SDKParams().put("desc", desc));
    }
}
