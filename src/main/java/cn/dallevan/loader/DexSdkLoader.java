/*
 * Loads the SDK implementation from a bundled APK at runtime. It extracts the asset into a folder
 * under the app data root and asks LoaderHelper for the entry class name. It then builds a
 * DexClassLoader with an optimized-dex cache folder and the app lib folder, and instantiates that
 * class with the given ISdk and the shared event publisher. Every failure path returns null.
 */
package cn.dallevan.loader;

import android.annotation.TargetApi;
import android.app.Application;

import cn.dallevan.app.FTSdkApplication;
import cn.dallevan.base.ISdk;
import cn.dallevan.base.event.EventPublisher;
import cn.dallevan.base.event.IEventPublisher;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;

public class DexSdkLoader implements ILoader {
	
	private static final String TAG = DexSdkLoader.class.getSimpleName();
	
	private static final String PORT_NAME = "port";
	
	@TargetApi(14)
	@Override
	public ISdk loadSdkDelegate(Application application, ISdk ftSdk) {
		// Calls acquire and then release on the FTSdkApplication, so loading continues only after
		// acquire returns; an interrupt aborts with null.
		if (application instanceof FTSdkApplication) {
			FTSdkApplication ftApp = (FTSdkApplication) application;
			try {
				ftApp.acquire();
				ftApp.release();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		LoaderHelper sdkLoader = new LoaderHelper();
		String apkName = PORT_NAME + ".apk";
		String apkPath = "dallevan" + File.separator + apkName;
		// The asset is extracted beside the files directory, under the app data root, into a
		// "dallevan" folder.
		String extractDir = application.getFilesDir().getParent() + File.separator + "dallevan";
		
		ISdk sdkInstance = null;
		
		// If extraction fails, nothing is loaded and the result stays null.
		if (sdkLoader.extractAsset(application.getAssets(), apkPath, extractDir, apkName)) {
			String fullName = sdkLoader.getEntryClassName(application, extractDir + File.separator + apkName);
			
			String apkFile = extractDir + File.separator + apkName;
			String dexDir = application.getCacheDir() + File.separator + "dallevan" + File.separator + "odex";
			File dexFolder = new File(dexDir);
            if (!dexFolder.exists()) {
                dexFolder.mkdirs();
            }
            
            File apkTest = new File(apkFile);
            if (apkTest.exists()) {
				
				// Native libraries resolve from the app's lib folder. The application class loader
				// is the parent, so the loaded class shares the ISdk and IEventPublisher types
				// with the host.
				DexClassLoader dexClassLoader = new DexClassLoader(apkFile, dexDir,
						application.getFilesDir().getParent() + File.separator + "lib",application.getClassLoader());
				
				try {
					Class<?> portDelegatedCls = dexClassLoader.loadClass(fullName);
					// The entry class must have a public constructor taking exactly (ISdk,
					// IEventPublisher). Otherwise the exception is printed and null is returned.
					Constructor<?> constructor = portDelegatedCls.getConstructor(ISdk.class, IEventPublisher.class);
					sdkInstance = (ISdk)constructor.newInstance(ftSdk, EventPublisher.instance());
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
		}
		
		return sdkInstance;
	}
}
