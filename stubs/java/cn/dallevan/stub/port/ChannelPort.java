package cn.dallevan.stub.port;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import cn.dallevan.FTAPI;
import cn.dallevan.base.ISdk;
import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.adapter.InitState;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.IEventPublisher;
import cn.dallevan.base.param.SDKParams;

/**
 * Stand-in for a channel port (the class port.apk names): signs in with ChannelAccounts, pays with
 * ChannelBilling, and hands init, logout, exit and pay to the SDK's own flows through events.
 */
public class ChannelPort extends BaseChannelAdapter {

    private static final List<String> API_NAMES = Arrays.asList(FTAPI.USER_CENTER, FTAPI.BBS,
            FTAPI.ROLE_DATA, FTAPI.SHOW_FLOAT_WINDOW, FTAPI.HIDE_FLOAT_WINDOW);

    // Held here: receivers are registered by construction and ended by detach.
    private final BaseReceiver receiver = new FtEventReceiver();

    public ChannelPort(ISdk ftSdk, IEventPublisher publisher) {
        super(ftSdk, publisher);
    }

    @Override
    public void login(Activity activity, SDKParams params) {
        ChannelAccounts.Credentials credentials = ChannelAccounts.signIn();
        publish(20003, new SDKParams().put("activityMain", activity)
                .put("objCheckLoginEx", credentials.toJson()));
    }

    @Override
    public void logout(Activity activity, SDKParams params) {
        publish(20005, new SDKParams().put("activityMain", activity));
    }

    /**
     * The channel has no exit UI: the SDK's own exit flow answers.
     */
    @Override
    public void exit(Activity activity, SDKParams params) {
        publish(20012, new SDKParams().put("activityMain", activity));
    }

    @Override
    public void call(String apiName, Activity activity, SDKParams params) {
        SDKParams result = new SDKParams().put("apiName", apiName);
        publish(API_NAMES.contains(apiName) ? 20010 : 20011, result);
    }

    @Override
    public IActivityLifeCycle lifeCycle() {
        return lifeCycle;
    }

    @Override
    public void checkProtocol() {
    }

    /**
     * SDK -> port events (100xx); the last param is always the SDKParams.
     */
    private class FtEventReceiver extends BaseReceiver {
        @Override
        protected boolean handle(int eventID, Object... params) {
            SDKParams p = params.length > 0 && params[params.length - 1] instanceof SDKParams
                    ? (SDKParams) params[params.length - 1] : new SDKParams();
            switch (eventID) {
                case 10001:
                    mInitState = InitState.INITED;
                    publish(20001, p);
                    return true;
                case 10003:
                case 10005:
                    if (ChannelBilling.charge()) {
                        publish(20008, p);
                    } else {
                        publish(20009, p.put("payFailedMsg", "unpaid"));
                    }
                    return true;
                case 10004:
                case 10006:
                    publish(20009, p);
                    return true;
                case 20015:
                    detach();
                    return true;
                default:
                    return false;
            }
        }
    }

    private final IActivityLifeCycle lifeCycle = new IActivityLifeCycle() {
        private IActivityLifeCycle ft() {
            return mFTAdapter != null ? mFTAdapter.lifeCycle() : null;
        }

        @Override
        public void onCreate(Activity activity) {
            if (ft() != null) ft().onCreate(activity);
        }

        @Override
        public void onStart(Activity activity) {
            if (ft() != null) ft().onStart(activity);
        }

        @Override
        public void onRestart(Activity activity) {
            if (ft() != null) ft().onRestart(activity);
        }

        @Override
        public void onResume(Activity activity) {
            if (ft() != null) ft().onResume(activity);
        }

        @Override
        public void onPause(Activity activity) {
            if (ft() != null) ft().onPause(activity);
        }

        @Override
        public void onStop(Activity activity) {
            if (ft() != null) ft().onStop(activity);
        }

        @Override
        public void onDestroy(Activity activity) {
            if (ft() != null) ft().onDestroy(activity);
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
            if (ft() != null) ft().onNewIntent(activity, intent);
        }

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
            if (ft() != null) ft().onConfigurationChanged(activity, newConfig);
        }

        @Override
        public void onSaveInstanceState(Activity activity, Bundle outState) {
            if (ft() != null) ft().onSaveInstanceState(activity, outState);
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (ft() != null) ft().onActivityResult(activity, requestCode, resultCode, data);
        }
    };
}
