/*
 * Callback whose parse target is read by reflection from the type argument that a direct subclass
 * gives, e.g. Foo for new HttpCallback<Foo>(){}.
 */
package com.syremex.utils.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 接口回调, 结果按子类声明的类型解析
 */
public abstract class HttpCallback<T> {

    public abstract void onSuccess(T baseData);

    public abstract void onFailed(T failData, Throwable error);

    Type getDataType() {
        // Needs the immediate superclass to be HttpCallback with a concrete type argument; a raw
        // subclass has no ParameterizedType here.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
