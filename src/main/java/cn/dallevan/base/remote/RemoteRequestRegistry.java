/*
 * Maps object names to `RemoteRequest` classes, filled by scanning annotated public fields. It
 * creates a fresh request instance for each lookup.
 */
package cn.dallevan.base.remote;

import cn.dallevan.base.utils.ReflectionUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class RemoteRequestRegistry {

    private Map<String,Class<? extends RemoteRequest>> requestClasses;
    public RemoteRequestRegistry(){
        requestClasses = new HashMap<String,Class<? extends RemoteRequest>>();
    }

    public static RemoteRequestRegistry getInstance(){
        return instance;
    }

    /**
     * Eagerly created shared registry; the public constructor still allows separate instances.
     */
    private static RemoteRequestRegistry instance = new RemoteRequestRegistry();

    /**
     * For every public field (inherited ones included) marked `RemoteRequestKey`, the field's
     * value must be a String and becomes the name bound to the annotation's class. Registering the
     * same name again replaces the earlier class.
     */
    public RemoteRequestRegistry register(Class<?> remoteObjName){
        Field[] keys = remoteObjName.getFields();
        for(Field key : keys){
            if(key.isAnnotationPresent(RemoteRequestKey.class)){
                String fv =  (String) ReflectionUtils.getFieldValue(remoteObjName,key);
                Class<? extends RemoteRequest> reqClass = key.getAnnotation(RemoteRequestKey.class).clasz();
                bind(fv , reqClass);
            }
        }
        return this;
    }

    /**
     * An unknown name gives a null class, whose `newInstance` throws; that exception is caught and
     * null is returned. A class without an accessible no-argument constructor also yields null.
     */
    public RemoteRequest createRequest(String objName){
        Class<? extends RemoteRequest> reqClass = requestClasses.get(objName);
        try {
            return reqClass.newInstance();
        }catch (Exception e){
            e.printStackTrace();
        }
       return null;
    }

    private void bind(String name, Class<? extends RemoteRequest> reqClass){
        requestClasses.put(name,reqClass);
    }


}
