/*
 * Base callback for requests whose result is handed back as a typed value. The constructor
 * captures the concrete type argument of the subclass in mType. start and end are optional no-op
 * hooks around the request, and success or error carries the outcome.
 */
package com.sylania.util.interfaces;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * @Description:    请求回调
*/
public abstract class HttpCallBack<T> {

    public Type mType;

    public HttpCallBack() {
        // With new HttpCallBack<Foo>(){} the generic superclass is parameterized, so mType becomes
        // Foo. A raw subclass yields a plain Class, and mType stays null.
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof Class) {
            mType = null;
        } else {
            mType = $Gson$Types.canonicalize(((ParameterizedType) superClass)
                    .getActualTypeArguments()[0]);
        }
    }
    public void start() {
    }

    public void end() {
    }

    public abstract void success(T data);

    public abstract void error(String errorMsg);



}
