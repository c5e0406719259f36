/*
 * Holds one stored app record, a package name and a content string, and Gson maps these fields to
 * the JSON keys pkgName and content.
 */
package app.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class AppData {
    @SerializedName("pkgName")
    private String pkgName;

    @Override
    public String toString() {
        return "AppData{pkgName='" + pkgName +
                "', content='" + content +
                '\'' + '}';
    }

    public String getPkgName() {
        return pkgName;
    }

    @SerializedName("content")
    @NonNull
    private String content;
}
