/*
 * A request whose payload is the LogStructure that was passed in under the dataStructure param,
 * the same key that LogUploader fills.
 */
package cn.dallevan.log.upload;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.FtRequest;
import cn.dallevan.log.model.LogStructure;

public class LogUploadProtocol extends FtRequest {
    private LogStructure structure;

    @Override
    public void init(SDKParams params) {
        structure = params.get("dataStructure", null);
    }

    @Override
    protected Object getPayload() {
        return structure;
    }
}
