/*
 * Gson data holder whose two exposed integer fields are both mapped to the JSON key notOpen.
 */
package cn.dallevan.ftimpl.init.publickey;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;

public class NotOpenConfig {

    @SerializedName("notOpen")
    @Expose
    int notOpenFirst;

    @SerializedName("notOpen")
    @Expose
    int notOpenSecond;

}
