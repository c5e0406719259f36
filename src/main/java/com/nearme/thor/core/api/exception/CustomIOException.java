/*
 * An IOException that wraps a cause and can carry DownloadConnectInfo records keyed by string. The
 * map stays null until it is set, and the setter returns the exception itself, so it can be filled
 * and thrown in one expression.
 */
package com.nearme.thor.core.api.exception;

import com.nearme.thor.core.api.connection.DownloadConnectInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CustomIOException extends IOException {
    private HashMap<String, DownloadConnectInfo> downloadConnectInfoMap;

    public CustomIOException(Throwable throwable) {
        super(throwable);
    }

    public Map<String, DownloadConnectInfo> getDownloadConnectInfoMap() {
        return downloadConnectInfoMap;
    }

    public IOException setDownloadConnectInfoMap(HashMap<String, DownloadConnectInfo> downloadConnectInfoMap) {
        this.downloadConnectInfoMap = downloadConnectInfoMap;
        return this;
    }
}
