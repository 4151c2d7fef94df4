/*
 * Converts an OkGo HTTP response into a DyFyResponse using the type argument of a concrete
 * subclass. DyFyResponse<Void> is read as SimpleFyResponse and converted, any other
 * DyFyResponse<X> is read in full and must carry STATE "0002", and any other type is rejected.
 * Each parse branch closes the response after reading and before returning or throwing the state
 * error.
 */
package com.dd369.doying.okgo;

import com.dd369.doying.domain.DyFyResponse;
import com.dd369.doying.domain.SimpleFyResponse;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.BaseRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 有数据的返回信息
 */
public abstract class JsonFyCallback<T> extends AbsCallback<T> {

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
    }

    @Override
    public T convertSuccess(Response response) throws Exception {
        // 获取父类的参数类型
        Type genType = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        DyFyResponse lzyResponse;
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalStateException("没有填写泛型参数");
        }
        Type rawType = ((ParameterizedType) type).getRawType();
        Type typeArgument = ((ParameterizedType) type).getActualTypeArguments()[0];
        JsonReader jsonReader = new JsonReader(response.body().charStream());
        // The Void branch skips the STATE check, so a SimpleFyResponse with any state is returned
        // as is.
        if (rawType == DyFyResponse.class && typeArgument == Void.class) {
            SimpleFyResponse simpleResponse = Convert.fromJson(jsonReader, SimpleFyResponse.class);
            response.close();
            lzyResponse = simpleResponse.toDyResponse();
        } else if (rawType == DyFyResponse.class) {
            lzyResponse = Convert.fromJson(jsonReader, type);
            // Closing only after fromJson matters: the JsonReader streams straight from the body,
            // so closing first would cut off the read.
            response.close();
            String code = lzyResponse.STATE;
            if (!"0002".equals(code)) {
                throw new IllegalStateException("错误代码：" + code + "，错误信息：" + lzyResponse.MESSAGE);
            }
        } else {
            response.close();
            throw new IllegalStateException("基类错误无法解析!");
        }
        T data = (T) lzyResponse;
        return data;
    }
}
