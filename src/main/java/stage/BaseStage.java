/*
 * Base for one step of a download task: holds the stage's request, its owning DownloadTask, a type
 * and name set after construction, an optional listener and input and output file sets. Subclasses
 * implement the StageCallback lifecycle and the three abstract queries. Status changes go out
 * through notifyStatus or dispatchStatus to the listener, tagged with the request's stage id.
 */
package stage;

import thor.util.Logger2;

import app.download2.DownloadTask;

public abstract class BaseStage implements StageCallback {
    /**
     * 阶段类型
     */
    private String stageType;
    /**
     * 阶段名称
     */
    private String stageName;
    /**
     * 阶段监听
     */
    private StageListener listener;
    /**
     * 最近一次所需的输入文件
     */
    private StageIO inputIo;
    /**
     * Created eagerly, so getOutputIo never returns null, unlike inputIo, which stays null until
     * setInputIo is called.
     */
    private StageIO outputIo = new StageIO();
    /**
     * 当前所在的 request
     */
    private StageRequest request;
    /**
     * 当前任务执行体
     */
    private DownloadTask context;

    public BaseStage(StageRequest request, DownloadTask context) {
        this.request = request;
        this.context = context;
    }

    /**
     * Reads the id from the request, so a stage built with a null request cannot report an id or
     * dispatch a status.
     */
    public String getStageId() {
        return getRequest().getStageId();
    }

    public String getStageType() {
        return stageType;
    }

    public String getStageName() {
        return stageName;
    }

    public StageIO getOutputIo() {
        return outputIo;
    }


    protected StageListener getListener() {
        return listener;
    }

    public StageRequest getRequest() {
        return request;
    }

    public DownloadTask getContext() {
        return context;
    }

    /**
     * Runs nothing itself; the runnable is handed to the owning DownloadTask's postToManager.
     */
    protected void postTask(Runnable r) {
        getContext().postToManager(r);
    }

    /**
     * 设置当前stage的输入
     *
     * @param inputIo 最新输入的文件
     */
    public void setInputIo(StageIO inputIo) {
        Logger2.logWarn("Stage", "setInputStageIO:" + inputIo);
        this.inputIo = inputIo;
    }

    /**
     * 设置该Stage的 类型
     */
    public void setStageType(String stageType) {
        this.stageType = stageType;
    }

    /**
     * 设置该Stage的 name
     */
    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public void setListener(StageListener listener) {
        this.listener = listener;
    }

    /**
     * 通知状态
     *
     * @param stageStatus   状态
     * @param data          携带的数据
     * @param needPassOn 是否传递
     */
    public void notifyStatus(StageStatus stageStatus, Object data, boolean needPassOn) {
        // Always dispatches with directNotify set to true; call dispatchStatus directly to pass
        // false.
        dispatchStatus(stageStatus, data, needPassOn, true);
    }


    public void dispatchStatus(StageStatus status, Object stageData, boolean needPassOn, boolean directNotify) {
        // With no listener set, the status is silently dropped.
        if (getListener() != null) {
            getListener().notifyStatus(getStageId(), status, stageData, needPassOn, directNotify);
        }
    }

    /**
     * 是否需要网络
     */
    public abstract boolean needsNetwork();

    /**
     * 是否可以重做
     */
    public abstract boolean isResumable();

    /**
     * 是否结束了
     */
    public abstract boolean isFinished();
}
