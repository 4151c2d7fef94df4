/*
 * OkGo callback base that streams each response body through Gson into the subclass's type
 * argument, without first reading it into a string.
 */
package com.dd369.doying.okgo;

import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Parses the whole answer into T; the caller checks its STATE itself.
 */
public abstract class JsonCommCallback<T> extends AbsCallback<T> {

    @Override
    public T convertSuccess(Response response) throws Exception {
        // 获取父类的参数类型
        Type genType = getClass().getGenericSuperclass();
        // Works only when the runtime class directly extends JsonCommCallback with a concrete
        // type, as an anonymous new JsonCommCallback<Foo>() {} does; otherwise the cast fails.
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        JsonReader jsonReader = new JsonReader(response.body().charStream());
        T data = Convert.fromJson(jsonReader, type);
        response.close();
        return data;
    }
}
