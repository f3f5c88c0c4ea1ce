package cn.dallevan.base.okhttp3;

import java.io.IOException;

/**
 * 异步回调接口
 */
public interface Callback {

    /**
     * Call执行异常回调
     *
     * @param call Call
     * @param e    Exception
     */
    void onFailure(Call call, IOException e);

    /**
     * Call执行成功回调
     *
     * @param call     Call
     * @param response 成功Response
     * @throws IOException
     */
    void onResponse(Call call, Response response) throws IOException;
}
