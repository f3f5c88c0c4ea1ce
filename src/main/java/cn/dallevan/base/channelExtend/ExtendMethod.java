/*
 * Single-method contract, called with a source string, the current Activity and the SDK
 * parameters.
 */
package cn.dallevan.base.channelExtend;

import android.app.Activity;

import cn.dallevan.base.param.SDKParams;

public interface ExtendMethod {
    void call(String from, Activity self, SDKParams sdkParams);
}
