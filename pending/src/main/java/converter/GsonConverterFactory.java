/*
 * Supplies Retrofit with Gson-based converters. Request bodies go through a Gson type adapter
 * resolved for the parameter type and are written by GsonRequestBodyConverter. Response bodies are
 * handed to GsonResponseBodyConverter together with the raw target type. One Gson instance, fixed
 * when the factory is built, is shared by every converter the factory creates.
 */
package converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter factory backed by Gson.
 */
public class GsonConverterFactory extends Converter.Factory {

    private Gson gson;

    /**
     * Private, so instances come only from create or createDefault.
     */
    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    /**
     * Builds its Gson from a GsonBuilder with the chained settings applied, then delegates to
     * create.
     */
    public static GsonConverterFactory createDefault() {
        return create(new GsonBuilder().c().b());
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {

        // The adapter is resolved once, when the converter is built, and each conversion reuses
        // it.
        TypeAdapter<?> adapter = gson.getAdapter(s4.a_2.b(type));

        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        /**
         * call internet api , return data will convert here
         */
        return new GsonResponseBodyConverter<>(gson, type);
    }
}
