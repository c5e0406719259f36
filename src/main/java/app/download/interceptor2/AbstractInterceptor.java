/*
 * Base for these interceptors: each subclass gives a short tag, and log tags join the call's tag,
 * that tag and "#". For example, call tag "t1" with "download" gives "t1download#".
 */
package app.download.interceptor2;

import app.download.interceptor.Interceptor;

import com.nearme.thor.core.file.FileCall;

public abstract class AbstractInterceptor implements Interceptor {

    public String getLogTag(FileCall fileCall2) {
        return fileCall2.getTag() + getTag() + "#";
    }

    abstract String getTag();
}
