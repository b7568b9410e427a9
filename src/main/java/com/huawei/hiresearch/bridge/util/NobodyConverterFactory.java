/*
 * Retrofit converter factory that wraps the next body converter in the chain.
 */
package com.huawei.hiresearch.bridge.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gives null for a response without a body, and hands every other body to the next converter.
 */
public class NobodyConverterFactory extends Converter.Factory {
    public static NobodyConverterFactory create() {
        return new NobodyConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // nextResponseBodyConverter skips this factory, so this factory must be registered before
        // the converter that does the parsing.
        final Converter<ResponseBody, ?> next = retrofit.nextResponseBodyConverter(this, type, annotations);
        // Only a known length of exactly 0 yields null; an unknown length (-1) still goes to the
        // next converter.
        return body -> body.contentLength() == 0 ? null : next.convert(body);
    }
}
