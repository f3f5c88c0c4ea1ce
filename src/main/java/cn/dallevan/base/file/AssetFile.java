/*
 * Opens a file from the Android app's packaged assets as an InputStream, using the Context given
 * at construction or through setContext.
 */
package cn.dallevan.base.file;

import android.content.Context;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.stream.InputStreamable;
import cn.dallevan.base.utils.Check;

import java.io.InputStream;

public class AssetFile implements InputStreamable {

    protected Context context;
    protected FilePath path;

    public AssetFile(Context context, FilePath path) {
        setContext(context);
        this.path = path;
        
        Check.d(this.path != null);
    }

    public void setContext(Context context) {
        this.context = context;

        Check.d(this.context != null);
    }

    @Override
    public InputStream toInputStream() {
        InputStream inputStream = null;

        try {
            // Any failure, including a missing asset or a null context, is logged and turns into a
            // null return, so callers must check before reading.
            inputStream = context.getAssets().open(path.toString());
        } catch(Throwable e) {
            LogHelper.w("File " + path + " doesn't exist in asset");
        }

        return inputStream;
    }

}
