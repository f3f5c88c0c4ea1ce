package cn.dallevan.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Hosts forward each Activity callback here, passing the activity that received it.
 */
public interface IActivityLifeCycle {
	void onCreate(Activity activity);
	void onStart(Activity activity);
	void onRestart(Activity activity);
	void onResume(Activity activity);
	void onPause(Activity activity);
	void onStop(Activity activity);
	void onDestroy(Activity activity);

	void onNewIntent(Activity activity, Intent intent);
	void onConfigurationChanged(Activity activity, Configuration newConfig);

	void onSaveInstanceState(Activity activity, Bundle outState);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
