/*
 * An upload response whose data body is always accepted as parsed.
 */
package cn.dallevan.log.upload;

import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.ftimpl.protocol.FtResponse;

public class LogUploadResponse extends FtResponse {
    @Override
    protected boolean parseData(JsonObject data) {
        return true;
    }
}
