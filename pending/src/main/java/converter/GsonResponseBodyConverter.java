package converter;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import util.LogUtil;

/**
 * Converts a response body to T with Gson; returns null when parsing fails.
 */
public class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private Gson gson;
    private Type type;

    /**
     * @param gson
     * @param type convert to type
     */
    GsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;

    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body is read in full before parsing, so a read failure throws IOException instead of
        // returning null.
        String response = value.L();
        try {

            return gson.fromJson(response, type);

        } catch (Exception e) {
            // A parse failure is logged and null is returned, so callers must handle a null
            // result.
            LogUtil.log("AcIntercept.RespBodyConverter", "convert Exception " + e.getMessage());
            return null;
        } finally {
            // The body is closed whether or not parsing succeeds.
            value.close();
        }
    }
}
