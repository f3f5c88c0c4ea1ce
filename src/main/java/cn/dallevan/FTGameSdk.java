package cn.dallevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.dallevan.base.ISdk;
import cn.dallevan.base.adapter.BaseChannelAdapter;
import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.event.BaseReceiver;
import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.event.Subscribe;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.UIHandler;
import cn.dallevan.event.SDKEventKey;
import cn.dallevan.ftimpl.FTAdapter;
import cn.dallevan.ftimpl.preinit.PreInitializer;
import cn.dallevan.loader.DexSdkLoader;
import cn.dallevan.log.enums.BizStat;
import cn.uc.dp.sdk.Constants;
import cn.uc.dp.sdk.SDK;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏SDK入口类，对外开放。游戏通过直接调用这些接口完成用户/支付基础操作。
 */
public class FTGameSdk {
	/**
	 * Holds the ready implementation; all public calls go through it once ensureInitialized
	 * passes.
	 */
	private static volatile ISdk sdkImpl; //init成功后，设置为pendingSdk
	private static volatile ISdk pendingSdk; //第一次init后，设置为该值；init完成后，清空此值
	private FTGameSdk(){

	}
	public interface ImplCreator {
		ISdk create(Activity activity);
	}

	private static final IActivityLifeCycle lifeCycleProxy = new LifeCycleDispatcher();
	private static volatile boolean initializing = false; // 是否正在初始化
	private static volatile boolean exitPending = false; //是否正在退出。
	/**
	 * Receives the init-success, init-failure and exit-confirmed events that drive the
	 * sdkImpl/pendingSdk state.
	 */
	private static BaseReceiver eventReceiver = new BaseReceiver() {
        @Subscribe(event = SDKEventKey.ON_INIT_SUCC)
        private void onInitSucc() {
            promotePendingSdk();
        }

        @Subscribe(event = SDKEventKey.ON_INIT_FAILED)
        private void onInitFailed() {
            initializing = false;
            pendingSdk = null;
        }

        @Subscribe(event = SDKEventKey.ON_EXIT_CONFIRMED)
        private void onExitConfirmed() {
            sdkImpl = null;
            pendingSdk = null;
            initializing = false;
        }
    };

    /**
     * Moves the pending instance into sdkImpl only when none is set yet, and always clears pending
     * and the initializing flag.
     */
    private static void promotePendingSdk() {
        initializing = false;
        if (sdkImpl == null && pendingSdk != null){
            sdkImpl = pendingSdk;
        }
        pendingSdk = null;
    }

	/**
	 * Throws unless an activity is given and init has finished; it may promote a pending instance
	 * whose init already succeeded but whose event has not been handled yet.
	 */
	private static void ensureInitialized( Activity activity  ) throws IllegalAccessException,
	        IllegalArgumentException {
		if (activity == null) {
			LogHelper.d("activity == null,error:Activity参数不能为空.");
			throw new IllegalArgumentException("Activity参数不能为空.");
		}

		// 未初始化，抛出异常
		if (sdkImpl == null) {
			LogHelper.d("mSDKImpl==null!!!!!!!!!!!!!!!!!!!!");

			// 若有嫌疑存在正在初始化的情况，再次判断是否是这种情况,这种情况补一次流程
			if(pendingSdk != null && pendingSdk instanceof BaseChannelAdapter && ((BaseChannelAdapter) pendingSdk).isInitSuccess()){
				LogHelper.d("mSDKImpl==null,但是初始化已经成功");
				//没来得及刷新，人工刷新
                promotePendingSdk();
			}
			else{
				LogHelper.d("mSDKImpl==null,请先调用FTGameSDK.init方法.");
				throw new IllegalAccessException("请先调用FTGameSDK.init方法.");
			}

        }

		// 正在初始化，抛出异常
		if (initializing) {
			LogHelper.d("mIniting=true,正在执行初始化.");
			throw new IllegalAccessException("正在执行初始化.");
		}
	}

	private static ImplCreator sdkCreator = new ImplCreator() {
        @Override
        public ISdk create(Activity activity) {
            return new DexSdkLoader().loadSdkDelegate(activity.getApplication(), new FTAdapter(EventPublisher.instance()));
        }
    };
	/**
	 * SDK初始化。
	 * @param activity Activity
	 * @param params 初始化参数
	 */
	public static void init (final Activity activity, final SDKParams params) throws UnknownError {
		// The flag is set before any work and is cleared by the promote, init-failed or
		// exit-confirmed events, or by a failed pre-init, so a second call while one init is in
		// flight does nothing.
		if (!initializing) {
			initializing = true;
			// Once an implementation exists, init is forwarded to it and the metadata, pre-init
			// and loader steps are skipped.
			if (sdkImpl != null) {
				sdkImpl.init(activity, params);
				return;
			}

			try {
				String appId = readMetaData(activity,"cn.dpsdk.appid");
				String apiToken = readMetaData(activity,"cn.dpsdk.apiToken");
				// The channel id metadata is a hex string whose bytes are bit-reversed before
				// being used as text.
				String channel = new String(ByteUtil.reverseBit(StringUtil.fromHexString(readMetaData(activity,"cn.dallevan.channelId"))));
				SDK.getInstance().init(activity,appId,apiToken,channel, Constants.Mode.PRODUCTION);
				SDK.getInstance().setLoggerEnabled(false);
			}catch (Exception e){
				e.printStackTrace();
			}
			EventPublisher.instance().publish(20015);
			PreInitializer preInit = new PreInitializer();
			// When pre-init fails, the flag is cleared so that a later init call can try again.
			if(!preInit.initialize(activity.getApplicationContext())) {
				initializing = false;
				throw new UnknownError(preInit.getErrorMessage());
			}
			Runnable initRunnable = new Runnable() {
				@Override
				public void run() {
					// The loaded instance stays pending until event 1 promotes it, so public calls
					// keep failing until then.
					pendingSdk = sdkCreator.create(activity);
					if (pendingSdk == null) {
						throw new UnknownError("初始化发生未知错误");
					}
					pendingSdk.init(activity, new SDKParams(params));
				}
			};
			// On the UI thread, loading runs on a new thread so the UI is not blocked; elsewhere
			// it runs on the calling thread.
			if (UIHandler.nowOn()) {
				new Thread(initRunnable).start();
			} else {
				initRunnable.run();
			}
		}
	}

	/**
	 * 游戏登录操作。
	 * @param activity Activity
	 * @param params 登录参数
	 * @throws IllegalAccessException SDK未初始化或正在初始化
	 */
	public static void login(Activity activity,  SDKParams params) throws IllegalAccessException,
	        IllegalArgumentException {

		ensureInitialized(activity);

		sdkImpl.login(activity, new SDKParams(params));
        LogHelper.statSucc(BizStat.FT_LOCAL_LOGIN);
	}

	/**
	 * 游戏注销操作。
	 * @param activity Activity
	 * @param params 注销参数
	 * @throws IllegalAccessException SDK未初始化或正在初始化
	 */
	public static void logout( Activity activity, SDKParams params) throws IllegalAccessException,
	        IllegalArgumentException {

		ensureInitialized(activity);

		sdkImpl.logout(activity, new SDKParams(params));
	}

    /**
     * 游戏支付操作。
     * @param activity Activity
     * @param params 支付参数
     * @throws IllegalAccessException  SDK未初始化或正在初始化
     */
    public static void pay(Activity activity, SDKParams params) throws IllegalAccessException,
            IllegalArgumentException {

        ensureInitialized(activity);

        // Pay refuses null or empty params before copying them.
        if(params== null || params.isEmpty()) {
            throw new IllegalArgumentException("params不能为空");
        }

        sdkImpl.pay(activity, new SDKParams(params));
        LogHelper.statSucc(BizStat.FT_LOCAL_PAY);
    }

	/**
	 * 游戏退出操作。
	 * @param activity Activity
	 * @param params 退出参数
	 * @throws IllegalAccessException SDK未初始化或正在初始化
	 */
	public static void exit( Activity activity, SDKParams params) throws IllegalAccessException,
	        IllegalArgumentException {

		ensureInitialized(activity);

		System.out.println("call exit");
		// Calls within one second of an accepted exit are ignored, which keeps repeated taps from
		// opening several exit flows.
		if (!exitPending) {
			System.out.println("exit fight");
			exitPending = true;
			// Only an accepted call makes a Timer, which ends its thread once it has reset the flag.
			final Timer timer = new Timer();
			// 1秒过后恢复默认值false，即是可以给用户可以重新给第二次变回可退出
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					exitPending = false;
					timer.cancel();
					System.out.println("1min is lost");
				}
			}, 1000L);
			sdkImpl.exit(activity, new SDKParams(params));

		}

	}

	/**
	 * 游戏设置角色数据。
	 * @param activity Activity
	 * @param params 角色数据参数
	 * @throws IllegalAccessException SDK未初始化或正在初始化
	 */
	public static void setRoleData(Activity activity, SDKParams params)
	        throws IllegalAccessException, IllegalArgumentException {

		ensureInitialized(activity);

		// Unlike the other calls, params is passed as is rather than copied.
		sdkImpl.setRoleData(activity, params);
	}

    /**
     * 调用具体API，详见FTAPI
     * @param apiName api name
     * @param activity Activity
     * @param params 参数
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
	public static void call (String apiName, Activity activity, SDKParams params) throws IllegalAccessException, IllegalArgumentException {
		ensureInitialized(activity);

		sdkImpl.call(apiName, activity, new SDKParams(params));
	}

	/**
	 * 返回activity生命处理周期接口
	 * @return IActivityLifeCycle
	 */
	public static IActivityLifeCycle lifeCycle() {
		return lifeCycleProxy;
	}

	/**
	 * Forwards lifecycle callbacks only while sdkImpl is set, so callbacks during init are
	 * dropped.
	 */
	private static class LifeCycleDispatcher implements IActivityLifeCycle {
		@Override
		public void onConfigurationChanged(Activity activity, Configuration newConfig) {
			if (sdkImpl != null){
                sdkImpl.lifeCycle().onConfigurationChanged(activity, newConfig);
            }
		}

		@Override
		public void onCreate(Activity activity) {
			if (sdkImpl != null){
                sdkImpl.lifeCycle().onCreate(activity);
            }
		}

		@Override
		public void onStart(Activity activity) {
			if (sdkImpl != null){
                sdkImpl.lifeCycle().onStart(activity);
            }
		}

		@Override
		public void onRestart(Activity activity) {
			if (sdkImpl != null){
                sdkImpl.lifeCycle().onRestart(activity);
            }
		}

		@Override
		public void onResume(Activity activity) {
            // The SDK singleton is notified on every resume, whether or not init finished.
            SDK.getInstance().onCheck();
			if (sdkImpl != null){
                sdkImpl.lifeCycle().onResume(activity);
            }
		}

		@Override
		public void onPause(Activity activity) {
			if (sdkImpl != null){
                sdkImpl.lifeCycle().onPause(activity);
            }
		}

		@Override
		public void onStop(Activity activity) {
			if (sdkImpl != null){
                sdkImpl.lifeCycle().onStop(activity);
            }
		}

		@Override
		public void onDestroy(Activity activity) {
			if (sdkImpl != null){
                sdkImpl.lifeCycle().onDestroy(activity);
            }
            // The SDK singleton is stopped after the delegate handles destroy.
            SDK.getInstance().onStop();
		}

		@Override
		public void onNewIntent(Activity activity, Intent intent) {
            if (sdkImpl != null){
                sdkImpl.lifeCycle().onNewIntent(activity, intent);
            }
		}

		@Override
		public void onSaveInstanceState(Activity activity, Bundle outState) {
            if (sdkImpl != null){
                sdkImpl.lifeCycle().onSaveInstanceState(activity, outState);
            }
		}

		@Override
		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (sdkImpl != null){
                sdkImpl.lifeCycle().onActivityResult(activity, requestCode, resultCode, data);
            }
		}


	}

    /**
     * Returns "" when the package lookup fails, but getString can still return null for a missing
     * key.
     */
    private static String readMetaData(final Context ctx, String key) {
        String value = "";
        try {
            ApplicationInfo ai = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != ai && null != ai.metaData) {
                value = ai.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

}
