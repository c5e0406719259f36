/*
 * Gson model for the error part of a response: typed error data plus a message.
 */
package app.net.model;

import com.google.gson.annotations.SerializedName;

public class ErrorInfo<E> {
    @SerializedName("errorData")
    public E errorData;
    @SerializedName("message")
    public String message;
}
