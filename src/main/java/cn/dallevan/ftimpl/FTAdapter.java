/*
 * Channel adapter that runs init, login, logout, payment and exit through BizHandler subclasses
 * and turns their results into numeric events with publish. The public login, pay and call bodies
 * are empty; the work is started from ChannelEventReceiver, which maps channel codes either to
 * SDKEventKey events or to the private start methods. A successful init sets INITED, installs a
 * LifeCycleLogger, runs the app-list task and registers a package receiver that exit later
 * unregisters. Login keeps the token and one TokenRefresher schedule, and logout clears both along
 * with the persisted token and user id.
 */
package cn.dallevan.ftimpl;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.adapter.InitState;
import cn.dallevan.base.data.RoleData;
import cn.dallevan.base.config.ConfigManager;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.constants.ConstantReader;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.task.TaskGroup;
import cn.dallevan.base.task.TaskGroup.TaskGroupBuilder;
import cn.dallevan.base.code.StatusCode;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.event.SDKEventKey;
import cn.dallevan.ftimpl.applist.AppListTask;
import cn.dallevan.ftimpl.applist.InstalledAppReceiver;
import cn.dallevan.ftimpl.exit.ExitHandler;
import cn.dallevan.ftimpl.exit.ExitUiConfig;
import cn.dallevan.ftimpl.login.LoginHandler;
import cn.dallevan.ftimpl.login.LoginTicket;
import cn.dallevan.ftimpl.tokenexchange.TokenRefresher;
import cn.dallevan.ftimpl.init.InitHandler;
import cn.dallevan.ftimpl.pay.PayHandler;
import cn.dallevan.log.enums.BizStat;

import java.util.Set;

public class FTAdapter extends BaseChannelAdapter {

    private BaseReceiver receiver = new ChannelEventReceiver();

    /**
     * Stays null until the first successful init and is set back to null by
     * unregisterPackageReceiver.
     */
    private InstalledAppReceiver packageReceiver;

    /**
     * Null until init succeeds, so lifeCycle returns null before that.
     */
    private IActivityLifeCycle lifeCycleLogger;
    /**
     * Set by a successful login and cleared by logout; startPayWithToken will not send a notify
     * while it is null.
     */
    private String token;
    /**
     * At most one refresher is kept: startSession cancels the old one before replacing it, and
     * logout cancels and drops it.
     */
    private TokenRefresher loginSession;

    /**
     * @param publisher 消息回调发布者
     */
    public FTAdapter(IEventPublisher publisher) {
        super(null, publisher);
    }


    @Override
    protected void doInit(final Activity activity, SDKParams params) {
        // On success the state becomes INITED and 10001 is published with the activity and params
        // before the parallel tasks start; on failure the state returns to NO_INIT so a later init
        // retries, and 10002 is followed by ON_INIT_FAILED with an empty string.
        InitHandler handler = new InitHandler(mEventPublisher, new BizHandler.Listener() {

            @Override
            public void onSuccess(SDKParams params) {
                LogHelper.statSucc(BizStat.INIT);
                // Set before publishing, so a listener that calls init again during 10001 takes
                // the INITED branch instead of starting a second doInit.
                mInitState = InitState.INITED;
                lifeCycleLogger = new LifeCycleLogger();
                publish(10001, activity, params);

                startParallelTasks();

            }

            @Override
            public void onFailed(SDKParams params) {
                LogHelper.statFail(BizStat.INIT);
                mInitState = InitState.NO_INIT;
                publish(10002, params);
                publish(SDKEventKey.ON_INIT_FAILED, "");
            }

        });
        // Set before execute, so that if the handler calls back synchronously, the INITED or
        // NO_INIT written by the listener is not overwritten by INITING.
        mInitState = InitState.INITING;
        handler.execute(activity, params);
    }

    /**
     * 不能重复初始化.
     */
    @Override
    public void init(final Activity activity, SDKParams params) {
        // INITED repeats the success stat and 10001 without any new work, INITING publishes
        // nothing, and only NO_INIT starts doInit.
        switch (mInitState) {
            case INITED:
                LogHelper.statSucc(BizStat.INIT);
                publish(10001, activity, params);
                break;
            case INITING:
                // NOTE 不要调用初始化成功失败事件!!!
                break;
            case NO_INIT:
                doInit(activity, params);
                break;

        }
    }

    /**
     * 启动并行任务.
     */
    private void startParallelTasks() {
        // The group holds one AppListTask; the package receiver is registered right after run is
        // called.
        TaskGroup taskGroup = new TaskGroupBuilder()
                .add(new AppListTask(false))
                .build();
        taskGroup.run();
        registerPackageReceiver();
    }

    /**
     * 安装,卸载事件收集.
     */
    private void registerPackageReceiver() {
        // The same receiver object is reused if it already exists.
        if (packageReceiver == null) {
            packageReceiver = new InstalledAppReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: data URIs, so without this scheme the filter would
        // match no added or removed intents.
        filter.addDataScheme("package");
        AppContextHelper.appContext().registerReceiver(packageReceiver, filter);
    }

    @Override
    public void login(final Activity activity, SDKParams params) {
    }

    /**
     * Success stores the token, publishes ON_LOGIN_SUCC carrying only that token, then starts the
     * server session from the LoginTicket; failure publishes ON_LOGIN_FAILED with the desc from
     * params or the default text.
     */
    private void startLogin(final Activity activity, SDKParams params) {
        Check.d(activity != null);
        LoginHandler handler = new LoginHandler(mEventPublisher, new BizHandler.Listener() {

            @Override
            public void onSuccess(SDKParams params) {
                // This token is kept for later token-based pay calls until logout clears it.
                token = params.get("token", null);
                Check.d(!StringUtil.isEmpty(token));
                publish(SDKEventKey.ON_LOGIN_SUCC, new SDKParams().put("token", token));

                // The ticket defaults to null when params lack it and is passed to startSession
                // unchanged.
                LoginTicket ticket = SDKParams.get(params, "LoginHandler_LoginTicket", null);
                startSession(ticket);

            }

            @Override
            public void onFailed(SDKParams params) {
                String desc = SDKParams.get(params, "desc", "登录失败");
                publish(SDKEventKey.ON_LOGIN_FAILED, desc);
            }

        });

        handler.doLogin(activity, params);
    }

    // 服务器端的session.
    private void startSession(LoginTicket ticket) {
        // Cancelling first means a second login does not leave the earlier refresher scheduled.
        if (loginSession != null) {
            loginSession.cancelSchedule();
        }
        loginSession = new TokenRefresher(ticket);
        loginSession.schedule();
    }

    /**
     * Runs whether or not a user is logged in and always ends by publishing ON_LOGOUT.
     */
    @Override
    public void logout(final Activity activity, SDKParams params) {

        //清除旧token
        PersistStore.putValue("ft_token", null);
        //清除当前登录用户id
        PersistStore.putValue("ft_user_id", null);
        token = null;

        if (loginSession != null) {
            loginSession.cancelSchedule();
            loginSession = null;
        }
        publish(SDKEventKey.ON_LOGOUT);
    }

    private void startPay(Activity activity, SDKParams params) {
        // The stored pay type defaults to 0 and is written into the caller's own params object
        // before the order is created.
        int payType = PersistStore.getValueOrDefault("ft_pay_type", 0);
        params.put("payType", payType);

        // Order creation reports 10003 with the activity on success and 10004 on failure.
        PayHandler payHandler = new PayHandler(mEventPublisher, new BizHandler.Listener() {

            @Override
            public void onSuccess(SDKParams params) {
                publish(10003, activity, params);
            }

            @Override
            public void onFailed(SDKParams params) {
                publish(10004, params);
            }

        });

        payHandler.createOrder(activity, params);

    }

    private void startPayWithToken(Activity activity, SDKParams params) {
        // With no token, 10006 is published and no notify is sent.
        if (token != null) {
            params.put("token", token);
        } else {
            LogHelper.d("login token is null");
            publish(10006, params);
            return;
        }
        // A failed notify publishes 10006, the same code as the missing-token case, so a listener
        // cannot tell the two apart by code.
        PayHandler payHandler = new PayHandler(mEventPublisher, new BizHandler.Listener() {

            @Override
            public void onSuccess(SDKParams params) {
                publish(10005, activity, params);
            }

            @Override
            public void onFailed(SDKParams params) {
                publish(10006, params);
            }

        });

        payHandler.notifyPay(activity, params);
    }


    @Override
    public void pay(Activity activity, SDKParams params) {
    }

    /**
     * The null check means a second call skips unregisterReceiver, which throws
     * IllegalArgumentException for a receiver that is not registered; LogHelper.exit still runs on
     * every call.
     */
    private void unregisterPackageReceiver() {
        if (packageReceiver != null) {
            AppContextHelper.appContext().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }

        // 退出的时候,关闭日志输出.
        LogHelper.exit();
    }

    @Override
    public void exit(final Activity activity, SDKParams params) {
        // With the exit UI disabled, teardown and ON_EXIT_CONFIRMED happen at once; otherwise
        // ExitHandler decides.
        boolean enabled = ConfigManager.getInstance().getConfig(ExitUiConfig.class).isEnabled();
        // 未检测到退出框,直接生成退出码
        if (!enabled) {
            unregisterPackageReceiver();
            publish(SDKEventKey.ON_EXIT_CONFIRMED);
        } else {
            ExitHandler handler = new ExitHandler(mEventPublisher, new BizHandler.Listener() {
                @Override
                public void onSuccess(SDKParams params) {
                    // The raw status is always published first; a missing status defaults to 10202
                    // and so counts as cancel. Only 10201 and 10202 add a confirmed or cancelled
                    // event, and any other value publishes just the raw code.
                    int code = params.get("exitStatus", 10202);
                    publish(code);
                    if (code == 10201) {
                        unregisterPackageReceiver();
                        publish(SDKEventKey.ON_EXIT_CONFIRMED);
                    } else if (code == 10202) {
                        publish(SDKEventKey.ON_EXIT_CANCELED);
                    }
                }

                @Override
                public void onFailed(SDKParams params) {
                    // A failure of the exit dialog still confirms the exit, with the same teardown.
                    unregisterPackageReceiver();
                    publish(SDKEventKey.ON_EXIT_CONFIRMED);
                }

            });
            handler.execute(activity, params);
        }
    }


    @Override
    public void call(String api, Activity activity, SDKParams params) {

    }


    /**
     * Returns null until a successful init creates the logger.
     */
    @Override
    public IActivityLifeCycle lifeCycle() {
        return lifeCycleLogger;
    }

    @Override
    public void checkProtocol() {

    }

    /**
     * Null params are ignored; otherwise the role data replaces whatever was stored under
     * ft_role_data.
     */
    @Override
    public void setRoleData(Activity activity, SDKParams params) {
        if (params != null) {
            // convert to object to persist.
            RoleData data = new RoleData(params);
            PersistStore.putValue("ft_role_data", data);
        }
    }

    /**
     * Translates incoming channel codes: some become SDKEventKey events, some start adapter
     * operations, and 20015 detaches the receiver.
     */
    private class ChannelEventReceiver extends BaseReceiver {

        /**
         * Channel codes that are forwarded as SDKEventKey events, for example 20008 becomes
         * ON_PAY_SUCC with the same params.
         */
        private SparseArray<Integer> channelToSdkKeys = new SparseArray<>();
        {
            channelToSdkKeys.append(20001, SDKEventKey.ON_INIT_SUCC);
            channelToSdkKeys.append(20002, SDKEventKey.ON_INIT_FAILED);
            channelToSdkKeys.append(20004, SDKEventKey.ON_LOGIN_FAILED);
            channelToSdkKeys.append(20008, SDKEventKey.ON_PAY_SUCC);
            channelToSdkKeys.append(20009, SDKEventKey.ON_PAY_FAILED);
            channelToSdkKeys.append(20006, SDKEventKey.ON_EXIT_CONFIRMED);
            channelToSdkKeys.append(20007, SDKEventKey.ON_EXIT_CANCELED);
            channelToSdkKeys.append(20010, SDKEventKey.ON_CALL_SUCC);
            channelToSdkKeys.append(20011, SDKEventKey.ON_CALL_FAILED);
        }

        /**
         * Constant values read from StatusCode and SDKEventKey; a code found in either set is
         * never sent to dispatchChannelEvent.
         */
        private Set<Integer> baseKeys;
        private Set<Integer> sdkKeys;

        public ChannelEventReceiver() {
            ConstantReader reader = new ConstantReader(StatusCode.class.getName());
            baseKeys = reader.getConstantValues();
            reader = new ConstantReader(SDKEventKey.class.getName());
            sdkKeys = reader.getConstantValues();
        }

        @Override
        protected boolean handle(int channelEventID, Object... params) {
            boolean handled = false;

            if (channelEventID == 20015) {
                detach();
                handled = true;
            } else {
                // 转化一些事件码到sdk层.
                Integer sdkEventKey = channelToSdkKeys.get(channelEventID);
                // A code in channelToSdkKeys is published and handled; a code found only in
                // baseKeys or sdkKeys returns false without any publish; every other code goes to
                // dispatchChannelEvent.
                if (sdkEventKey != null || baseKeys.contains(channelEventID) || sdkKeys.contains(channelEventID)) {
                    if (sdkEventKey != null) {
                        FTAdapter.this.publish(sdkEventKey, params);
                        handled = true;
                    }
                } else {
                    // For example 20003 is not in channelToSdkKeys, so as long as it is not also a
                    // StatusCode or SDKEventKey value it reaches startLogin here.
                    handled = dispatchChannelEvent(channelEventID, params);
                }
            }

            return handled;
        }

        /**
         * Expects params[0] to be SDKParams: an empty params array throws
         * ArrayIndexOutOfBoundsException and another type throws ClassCastException. The activity
         * comes from the activityMain entry and is null when that entry is missing.
         */
        private boolean dispatchChannelEvent(int channelEventID, Object... params) {
            boolean handled = true;
            SDKParams cpParams = (SDKParams) params[0];
            // 完成处理渠道内部逻辑,分发事件.
            // Wrapper to complete channel logic and dispatch actions.
            Activity activity = cpParams.get("activityMain", null);
            switch (channelEventID) {
                case 20003:
                    FTAdapter.this.startLogin(activity, cpParams);
                    break;
                case 20005:
                    FTAdapter.this.logout(activity, cpParams);
                    break;
                case 20012:
                    FTAdapter.this.exit(activity, cpParams);
                    break;
                case 20013:
                    FTAdapter.this.pay(activity, cpParams);
                    break;
                case 20014:
                    FTAdapter.this.startPay(activity, cpParams);
                    break;
                case 20016:
                    FTAdapter.this.startPayWithToken(activity, cpParams);
                    break;
                // Unknown codes are reported as unhandled.
                default:
                    handled = false;
                    break;
            }

            return handled;
        }

    }

}
