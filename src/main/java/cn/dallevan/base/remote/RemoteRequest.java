/*
 * Contract for a request that `RemoteObject` initializes once, then queries for URL, POST body and
 * the spec used to parse the reply.
 */
package cn.dallevan.base.remote;

import cn.dallevan.base.okhttp3.RequestBody;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.security.EncryptSpec;

/**
 * @复杂网络请求,通常用于完成较复杂的交互逻辑.例如需要二次或多次请求完成的任务
 */
public interface RemoteRequest {


    /**
     * @param reqParams 初始化相关参数
     */
    void init(SDKParams reqParams);

    String getURL(String objName);

    RequestBody getBody();

    EncryptSpec getEncryptSpec();
}
