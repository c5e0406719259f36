/*
 * Builds one-line text descriptions of download requests. Log calls pass straight on to Logger2,
 * which adds its own tag prefix.
 */
package thor.util;

import app.download.file.ChildTaskInfo;
import app.download.state.DownloadStageRequest;
import task.download.DownloadRequest;

/**
 * 用于包装Log日志及描述下载请求
 */
public class DownloadLogUtil {

    public static void logDebug(String tag, String msg) {
        Logger2.logDebug(tag, msg);
    }

    public static String describeInvalidRequest(DownloadRequest request) {
        // validateRequest returns text describing what is wrong, or null when the request passes,
        // so null leads to the normal stage summary.
        String invalidDescribe = DownloadRequest.validateRequest(request);
        if (invalidDescribe != null) {
            return "record exception for invalid DownloadRequest " + invalidDescribe;
        } else {
            return describeStageRequest(request, request.getStageRequest());
        }
    }

    public static String describeStageRequest(DownloadRequest request, DownloadStageRequest stageRequest) {
        if (stageRequest == null) {
            return "DownloadStageRequest is null " + request;
        } else {
            // 只描述第一个子请求
            ChildTaskInfo childInfo = stageRequest.getChildRequest(0);
            // Fields are joined with '#', giving a line such as
            // 7#pkg#childCount:2#url:<url>#<fileType>#preCheckCode:<a>checkCode:<b>.
            return request.getId() + "#" + request.getPkgName() + "#childCount:" + stageRequest.getChildCount() + "#url:" + childInfo.getDownloadUrl() + "#" +
                    childInfo.getFileType() + "#preCheckCode:" + childInfo.getPreCheckCode() + "checkCode:" + childInfo.getCheckCode();
        }
    }

    public static void logWarn(String tag, String msg) {
        Logger2.logWarn(tag, msg);
    }

}
