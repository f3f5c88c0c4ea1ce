/*
 * Builds a network object by name. `create` looks up the request type registered in
 * `RemoteRequestRegistry` for that name, instantiates it and calls `init` on it. `fetch` then
 * posts the request body to the request's URL and turns the reply bytes into a new instance of the
 * given response class. The registry must be filled through `register` before `create`, or
 * `create` throws. `fetchAsync` runs the same blocking `fetch` on `WorkerTaskPool`, so the
 * callback runs on that worker thread.
 */
package cn.dallevan.base.remote;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.okhttp3.OkHttpClient;
import cn.dallevan.base.okhttp3.Request;
import cn.dallevan.base.okhttp3.RequestBody;
import cn.dallevan.base.okhttp3.ResponseBody;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.taskpool.WorkerTaskPool;
import cn.dallevan.base.utils.StringUtil;

import java.io.IOException;

/**
 * @复杂网络远程对象.通常指需要一次或多次请求/响应才能完成交互任务对象
 */
public class RemoteObject<T extends RemoteResponse> {

    /**
     * Name used to find the request class in the registry, and passed again to `getURL` at fetch
     * time.
     */
    private String objName;
    private RemoteRequest request;
    /**
     * Response class instantiated once per parse through `newInstance`, so it needs an accessible
     * no-argument constructor.
     */
    private Class<?> objClass;


    public RemoteObject(String name , RemoteRequest request, Class<?> dataClass){
        this.objName = name;
        this.request = request;
        this.objClass = dataClass;
    }


    public static <T extends RemoteResponse> RemoteObject<T> create(String name ,Class<?> clasz ){
        return create(name, clasz, null);
    }

    /**
     * @param reqParams 传给请求init的参数
     */
    public static <T extends RemoteResponse> RemoteObject<T> create(String name ,Class<?> clasz, SDKParams reqParams ){
        // Returns a fresh request each call, or null when the name was never bound by `register`.
        RemoteRequest req = RemoteRequestRegistry.getInstance().createRequest(name);
        if(req == null){
            throw new IllegalArgumentException("Unknow Object name:"+name+
                    ",Call RemoteRequestFactory.init method before create RemoteObject.");
        }
        // `init` runs exactly once per `RemoteObject`, before any URL, body or spec is requested.
        req.init( reqParams);
        return new RemoteObject<>(name,req,clasz);
    }

    protected T parseResponse(byte[] body, EncryptSpec encryptSpec){
        T response = null;
        try {
            response = (T) objClass.newInstance();
        }catch (Throwable e){
            e.printStackTrace();
        }
        response.parseBody(body,encryptSpec);
        return response;
    }

    protected void fetch(final GetCallback<T> callback){
        T obj = null;
        try{
            String url = request.getURL(objName);
            RequestBody reqBody = request.getBody();
            // With an empty URL or a null body, no HTTP call is made and `obj` stays null, so the
            // fallback below applies.
            if(!StringUtil.isEmpty(url) && reqBody != null){
                OkHttpClient client = new OkHttpClient();
                Request req = new Request.Builder()
                        .url(url)
                        .post(reqBody)
                        .header("User-Agent","FT")
                        .build();
                // `execute` blocks the calling thread until the reply arrives.
                ResponseBody responseBody = client.newCall(req).execute().body();
                obj = parseResponse(responseBody.bytes(),request.getEncryptSpec());
                responseBody.close();
            }
        }catch(IOException e){
            LogHelper.w(e.getMessage());
            e.printStackTrace();
        }catch(Throwable e){
            LogHelper.w(e.getMessage());
            e.printStackTrace();
        }
        // Reached when the call was skipped or threw. `parseBody` then receives null, so response
        // classes must accept a null body to report failure.
        if(obj == null){
            obj = parseResponse(null,request.getEncryptSpec());
        }
        callback.done(obj);
    }


    public void fetchAsync(final GetCallback<T> callback) {
        // Each call queues a separate task, so concurrent fetches on one object share the same
        // request instance.
        WorkerTaskPool.execute(new Runnable() {
            @Override
            public void run() {
                fetch(callback);
            }
        });
    }


    @Override
    public String toString() {
        String ret = "{";
        ret += "RemoteRequest:" + request +",";
        ret += "ObjClass:" + objClass.toString();
        ret += "}";
        return ret ;
    }


    /**
     * Receives the parsed response from `fetch`, on whichever thread ran it.
     */
    public interface GetCallback<T>{
        void done(T obj);
    }

}
