/*
 * Turns a StageRequest into a BaseStage. The built-in download type is constructed directly, and
 * any other type goes through a StageBuilder registered in the task manager's map; null means no
 * stage could be made.
 */
package stage;

import thor.util.Logger2;

import app.download.state.DownloadStage;
import app.download.state.DownloadStageRequest;

import app.download2.DownloadTask;

/**
 * 创建阶段的一个简单工厂模式
 */
public class StageFactory {
    /**
     * 创建一个 Stage
     *
     * @param request 请求
     * @return stage
     */
    public static BaseStage createStage(StageRequest request, DownloadTask context) {
        BaseStage mCurStage = null;
        if (request == null) {
            Logger2.logWarn("StageFactory", "null request ");
            return null;
        }
        // 如果这是 库内的时候
        if (request.getStageType().equals("download")) {
            mCurStage = new DownloadStage((DownloadStageRequest) request, context);
            return mCurStage;
        }
        // 如果是外部插件的时候
        if (context.getTaskManager() != null) {
            StageBuilder builder = context.getTaskManager().getTaskMap().get(request.getStageType());
            // A builder is used only if its own getType matches the request type, so one stored
            // under a different key is skipped.
            if (builder != null && builder.getType().equals(request.getStageType()))
                return builder.createStage(request, context);
        }
        Logger2.logWarn("StageFactory", "can not create stage with:" + request);
        return null;
    }
}
