/*
 * Binds one reflected method to a weakly held target, so dispatching never keeps the receiver from
 * being collected. dispatch calls the method with the given arguments and returns true only if the
 * call completed. A static method is still called after its target is gone.
 */
package cn.dallevan.base.event;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class EventDispatcher implements IEventDispatcher {

    private WeakReference<Object> mTargetRef;

    private Method mMethod;

    private boolean mIsStaticMethod;

    private boolean mEmptyArgs;

    EventDispatcher(Object target, Method method){
        mTargetRef = new WeakReference<Object>(target);
        mMethod = method;
        // Lets private subscriber methods be invoked.
        mMethod.setAccessible(true);
        mIsStaticMethod = Modifier.isStatic(mMethod.getModifiers());
        Class<?>[] parameterTypes = mMethod.getParameterTypes();
        // A method with no parameters is called with no arguments, so any params given to dispatch
        // are ignored rather than causing an argument mismatch.
        mEmptyArgs = parameterTypes == null || parameterTypes.length == 0;
    }

    public boolean dispatch(Object... params){
        boolean ret = false;
        // Read once, so the target cannot be collected between the check and the call.
        Object target = mTargetRef.get();
        try {
            if (mIsStaticMethod){
                // static method
                if (mEmptyArgs){
                    mMethod.invoke(null);
                }else{
                    // The params array is spread into the arguments; a wrong count or type raises
                    // IllegalArgumentException, which is caught, and false is returned.
                    mMethod.invoke(null, params);
                }
                ret = true;
            }else if (target != null){
                if (mEmptyArgs){
                    mMethod.invoke(target);
                }else{
                    mMethod.invoke(target, params);
                }
                ret = true;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Wraps an exception thrown by the subscriber itself; it is printed, not rethrown.
            e.printStackTrace();
        }
        // Reached when the target was collected or invoke threw; both cases are logged with the
        // method signature.
        if (!ret){
            Log.e("EventDispatcher", "dispatch method:" + mMethod.toString());
        }
        return ret;
    }
}
