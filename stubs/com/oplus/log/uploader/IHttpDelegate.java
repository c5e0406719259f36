// Stand-in for the maker's log SDK (com.oplus.log, not available): the app's HTTP transport for
// log uploads.
package com.oplus.log.uploader;

import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

import java.io.File;
import java.io.IOException;

public interface IHttpDelegate {
    UserTraceConfigDto checkUpload(String url) throws IOException;

    ResponseWrapper uploadCode(String url) throws IOException;

    ResponseWrapper uploadFile(String url, File file) throws IOException;
}
