/*
 * Base class for remote requests: getPayload decides what gets encrypted, and by default that is
 * the request object itself. getBody builds the encrypted body once and keeps it with its
 * EncryptSpec. getURL needs that spec for its "df" parameter, so it calls getBody before building
 * the URL. Hosts come from a static HostProvider that all requests share.
 */
package cn.dallevan.ftimpl.protocol;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.okhttp3.HttpUrl;
import cn.dallevan.base.okhttp3.RequestBody;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteRequest;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.pref.PrefFactory;
import cn.dallevan.ftimpl.crypto.AesCipher;
import cn.dallevan.ftimpl.protocol.host.HostProvider;
import cn.dallevan.ftimpl.protocol.host.RouteHostProvider;

/**
 * SDK请求实体基类
 */
public class FtRequest implements RemoteRequest {
    /**
     * Static, so one cipher instance serves every request.
     */
    private static AesCipher encryptor = new AesCipher();
    private static String apiVersion = "1.0";
    private static HostProvider hostProvider = new RouteHostProvider();
    /**
     * 设置HostProvider
     **/
    public static void setHostProvider(HostProvider provider) {
        // Affects all requests, including existing ones, since resolveHost reads the field on each
        // call.
        hostProvider = provider;
    }

    @Override
    public void init(SDKParams input) {

    }

    private RequestBody body;
    private EncryptSpec encryptSpec;
    private String cachedUrl;

    @Override
    public final String getURL(String objName) {
        if (cachedUrl != null)
            return cachedUrl;
        String host = resolveHost(objName);
        // A null or empty host makes getURL return null.
        if (StringUtil.isEmpty(host))
            return null;
        // 先生成请求体,以得到加密方式
        getBody();
        HttpUrl originHost = HttpUrl.parse(host);
        if (originHost == null) {
            Check.d(false, "HostProvider.getHost return invalid host:" + host);
            return null;
        }
        HttpUrl.Builder uriBuilder = originHost.newBuilder();
        uriBuilder.addPathSegment(objName)
        .addQueryParameter("ver", apiVersion)
        .addQueryParameter("df", encryptSpec.getMode().toString())
        .addQueryParameter("cver", PrefFactory.versionPrefs.get("cn.dallevan.pref.cver", ""))
        .addQueryParameter("os", "android");
        String url = uriBuilder.build().toString();
        LogHelper.d("FTRequest","Url:" + url);
        return url;
    }

    protected String resolveHost(String objName) {
        return hostProvider.getHost(objName);
    }

    /**
     * Defaults to the request itself; subclasses override it to send another object.
     */
    protected Object getPayload() {
        return this;
    }


    @Override
    public final RequestBody getBody() {
        // Built only once per request, so fields changed after the first call are not sent, and
        // the same encryption spec is reused.
        if (body == null) {
            RequestEnvelope env = new RequestEnvelope()
                    .setData(this.getPayload());
            body = env.toRequestBody(encryptor);
            encryptSpec = env.getEncryptSpec();
            Check.d(body != null && encryptSpec != null);
        }
        return body;
    }

    @Override
    public EncryptSpec getEncryptSpec() {
        // Null until getBody has built the body.
        return encryptSpec;
    }


}
