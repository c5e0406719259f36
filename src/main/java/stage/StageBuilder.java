/*
 * Plug-in stage maker that StageFactory looks up by type and then calls.
 */
package stage;

import app.download2.DownloadTask;

/**
 * 定义一个建造者
 */
public interface StageBuilder {
    BaseStage createStage(StageRequest request, DownloadTask context);

    String getType();
}
