/*
 * Checks the converter factory. For a String type its converter reads the whole response body as
 * text. For any other type it returns null, which in Retrofit means the next converter factory is
 * asked.
 */
package com.evernote.android.api.rest.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import org.junit.Test;

public class SimpleStringBodyResponseConverterTest {

    /** The converter does not use the Retrofit instance (building one here would need Android). */
    private final Retrofit retrofit = null;

    @SuppressWarnings("unchecked")
    @Test
    public void stringBodyIsReadWhole() throws Exception {
        Converter<ResponseBody, ?> converter = new SimpleStringBodyResponseConverter()
                .responseBodyConverter(String.class, new Annotation[0], retrofit);
        // The body holds a newline, showing the text is read whole and not cut at the first line.
        ResponseBody body = ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), "v1.2\nok");
        assertEquals("v1.2\nok", ((Converter<ResponseBody, String>) converter).convert(body));
    }

    @Test
    public void otherTypesAreLeftToOtherConverters() {
        assertNull(new SimpleStringBodyResponseConverter().responseBodyConverter(Integer.class, new Annotation[0], retrofit));
    }
}
