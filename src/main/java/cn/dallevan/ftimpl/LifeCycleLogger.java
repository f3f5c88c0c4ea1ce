/*
 * Implements every IActivityLifeCycle callback as a single debug log line under one tag and
 * nothing more, so it keeps no state and changes no behaviour of the activity. FTAdapter creates
 * one after a successful init and returns it from lifeCycle. The activity, intent, bundle and
 * result arguments are accepted but never read or logged.
 */
package cn.dallevan.ftimpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.dallevan.base.adapter.IActivityLifeCycle;
import cn.dallevan.base.log.LogHelper;

/**
 * 记录Activity生命周期回调日志.
 *
 */
public class LifeCycleLogger implements IActivityLifeCycle {

	/**
	 * Shared tag so all lifecycle lines can be filtered together.
	 */
	private static final String TAG = "Main_SDK";

	@Override
	public void onCreate(Activity activity) {
		LogHelper.d(TAG,"onCreate call");
	}

	@Override
	public void onStart(Activity activity) {
		LogHelper.d(TAG,"onStart call");
	}

	@Override
	public void onRestart(Activity activity) {
		LogHelper.d(TAG,"onRestart call");
	}

	@Override
	public void onResume(Activity activity) {
		LogHelper.d(TAG,"onResume call");
	}

	@Override
	public void onPause(Activity activity) {
		LogHelper.d(TAG,"onPause call");
	}

	@Override
	public void onStop(Activity activity) {
		LogHelper.d(TAG,"onStop call");
	}

	@Override
	public void onDestroy(Activity activity) {
		LogHelper.d(TAG,"onDestory call");
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		LogHelper.d(TAG,"onNewIntent call");
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration configuration) {
		LogHelper.d(TAG,"onConfigurationChanged call");
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle params) {
		LogHelper.d(TAG,"onSaveInstanceState call");
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		LogHelper.d(TAG,"onActivityResult call");
	}
}
