/*
 * Path constants, all built once when the class loads: asset-relative paths under "dallevan",
 * files and directories under a "dallevan" root in the app's private data area, and directories on
 * external storage.
 */
package cn.dallevan.ftimpl.storage;

import android.os.Environment;

import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.utils.AppContextHelper;

public class StoragePaths {
    /**
     * Throwing here blocks instances even when the private constructor is reached through
     * reflection.
     */
    private StoragePaths() {
        throw new IllegalAccessError("Do not call this constructor");
    }

    private static final FilePath dataBaseDir = new FilePath("");
    private static final String APP_DIR_NAME = "dallevan";

    /**
     * Evaluated at class load, so the application context must already be available the first time
     * this class is used.
     */
    private static final String dataParentDir = AppContextHelper.appContext().getFilesDir().getParent();
    /**
     * The data root is the "dallevan" directory beside the app's files directory, inside its private
     * data directory.
     */
    private static final String dataRootDir = dataBaseDir.appendPath(dataParentDir)
            .appendPath(APP_DIR_NAME).toString();
    /**
     * Resolved once at class load; later changes to the external storage location are not picked
     * up.
     */
    public static final String externalRootDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    //assets目录下的文件
    public static final FilePath versionFile = new FilePath(APP_DIR_NAME).appendPath("version");
    /**
     * These asset paths have no root, as relative paths into the bundled assets; PayHandler, for
     * example, opens cbusFile through AssetFile.
     */
    public static final FilePath clientConfigFile = new FilePath(APP_DIR_NAME).appendPath("clientConfig");
    public static final FilePath bgImageFile = new FilePath(APP_DIR_NAME).appendPath("bg.png");
    public static final FilePath cbusFile = new FilePath(APP_DIR_NAME).appendPath("CBUS");
    public static final FilePath publicKeyFile = new FilePath(APP_DIR_NAME).appendPath("publicKey");

    //data目录下的文件
    public static final FilePath dataClientConfigFile = new FilePath(dataRootDir).appendPath("clientConfig");

    // data目录下的目录
    public static final FilePath dataLogDir = new FilePath(dataRootDir).appendPath("log");

    //external目录
    public static final FilePath externalDownloadDir =  new FilePath(externalRootDir).appendPath(APP_DIR_NAME).appendPath("download");
    /**
     * External paths sit under a shared "dallevan" directory on external storage.
     */
    public static final FilePath externalLogDir =  new FilePath(externalRootDir).appendPath(APP_DIR_NAME).appendPath("log");
}
