/*
 * Gson envelope for a response: an integer code, a payload of type T and an error object carrying
 * data of type E.
 */
package app.net.model;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T, E> {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public T data;
    @SerializedName("error")
    public ErrorInfo<E> error;
}
