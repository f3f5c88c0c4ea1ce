/*
 * Reply contract: `RemoteObject` creates it empty, then `parseBody` fills it from reply bytes that
 * may be null.
 */
package cn.dallevan.base.remote;

import cn.dallevan.base.security.EncryptSpec;

/**
 * @远端响应结果
 */
public interface RemoteResponse {
    boolean success();
    int stateCode();
    void parseBody(byte[] body, EncryptSpec encryptSpec);
    String message();
    String composeMsg();
}
