/*
 * Retrofit asks its registered converter factories in turn. This one answers only when the
 * declared response type is exactly String, and it returns null for any other type so that the
 * next factory can handle it.
 */
package com.evernote.android.api.rest.converters;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import javax.inject.Inject;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter factory that reads a response body whole as a {@link String} (in the charset of the body's
 * content type, UTF-8 if it names none). Other response types are left to the other converters.
 */
public class SimpleStringBodyResponseConverter extends Converter.Factory {

    @Inject
    public SimpleStringBodyResponseConverter() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type != String.class) {
            return null;
        }
        return new Converter<ResponseBody, String>() {
            @Override
            public String convert(ResponseBody value) throws IOException {
                try {
                    return value.string();
                } finally {
                    value.close();
                }
            }
        };
    }
}
