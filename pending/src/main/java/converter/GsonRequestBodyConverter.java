/*
 * Serializes an outgoing value to JSON with a Gson type adapter and wraps the resulting bytes in
 * an OkHttp request body marked as UTF-8 JSON.
 */
package converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

public class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.g("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Gson gson;
    private TypeAdapter<T> adapter;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        // The characters are encoded as UTF-8 into the buffer, which matches the charset declared
        // in JSON_MEDIA_TYPE.
        Writer writer = new OutputStreamWriter(buffer.z0(), UTF_8);
        // The JSON writer comes from the shared Gson instance, so that instance's writer settings
        // apply.
        t4.b_2 jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the writer chain into the buffer, so it must come before the bytes are
        // read; reading first could miss characters still held by the writers.
        jsonWriter.close();
        return RequestBody.create(JSON_MEDIA_TYPE, buffer.d());
    }
}
