package cn.dallevan.loader;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import cn.dallevan.base.stream.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extracts the port apk from the assets and reads its entry class.
 */
public class LoaderHelper {

    private static final String ENTRY_KEY = "cn.dallevan.port.entry";

    /**
     * Copies the asset to destDir/fileName, replacing an earlier copy; false on any failure.
     */
    public boolean extractAsset(AssetManager am, String assetPath, String destDir, String fileName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = new File(destDir);
            dir.mkdirs();
            in = am.open(assetPath);
            out = new FileOutputStream(new File(dir, fileName));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(in);
            StreamUtil.close(out);
        }
        return false;
    }

    /**
     * The class named by the apk's application meta-data "cn.dallevan.port.entry"; null when the
     * apk or the key cannot be read.
     */
    public String getEntryClassName(Application app, String apkPath) {
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
        if (info == null || info.applicationInfo.metaData == null) {
            return null;
        }
        return info.applicationInfo.metaData.getString(ENTRY_KEY);
    }
}
