/*
 * Shows short or long toasts from a string or a string resource id. Each call posts a Runnable
 * through UIHandler, so the Toast is built later, when that Runnable runs, with the application
 * context.
 */
package cn.dallevan.base.utils;

import android.widget.Toast;

public class ToastUtil {
	
	public static void show(final String message) {
		UIHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(AppContextHelper.appContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void show(final String message, final int length) {
		UIHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(AppContextHelper.appContext(), message, validLength(length) ? length : Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void show(final int stringId) {
		UIHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(AppContextHelper.appContext(), stringId, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void show(final int stringId, final int length) {
		UIHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(AppContextHelper.appContext(), stringId, validLength(length) ? length : Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static boolean validLength(int length) {
		// Only LENGTH_LONG and LENGTH_SHORT are accepted; any other value, e.g. 5, is reported
		// through Check.d, and the caller falls back to LENGTH_SHORT.
		if (length != Toast.LENGTH_LONG && length != Toast.LENGTH_SHORT) {
			Check.d(false, "Invalid toast length : "+length);
			return false;
		}
		return true;
	}
}
