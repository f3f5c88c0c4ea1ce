/*
 * Upload payload, bound by Gson to logKey, logValue and contentType; LogUploader sends one of
 * these for each batch.
 */
package cn.dallevan.log.model;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;

import java.util.Map;

public class LogStructure {
    @Expose
    @SerializedName("logKey")
    public Map<String, String> logKey;

    @Expose
    @SerializedName("logValue")
    public String logValue;

    @Expose
    @SerializedName("contentType")
    public int contentType;
}
