// Stand-in for the maker's log SDK (com.oplus.log, not available): upload listeners.
package com.oplus.log.uploader;

import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

public class UploadManager {

    public interface UploaderListener {
        void onUploaderSuccess();

        void onUploaderFailed(String reason);
    }

    public interface UploadCheckerListener {
        void onNeedUpload(UserTraceConfigDto config);

        void onDontNeedUpload(String reason);
    }

    public interface ReportUploaderListener {
        void onReporterSuccess();

        void onReporterFailed(String reason);
    }
}
