package cn.dallevan.ftimpl.exit;

import cn.dallevan.base.config.ConfigObj;
import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;

/**
 * Exit dialog setting from the "exitUi" config; absent means no dialog.
 */
@ConfigObj("exitUi")
public class ExitUiConfig {

    @SerializedName("enabled")
    @Expose
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
