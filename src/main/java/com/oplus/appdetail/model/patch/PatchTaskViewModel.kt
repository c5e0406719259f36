/*
 * Builds a full APK from an installed source APK on a background coroutine and hands the result to
 * the install session. The job computes a digest of the source file, asks a server for a matching
 * patch, downloads the patch and merges it into a new file. The companion `start` gets the
 * instance scoped to the activity, fills in the jump parameters from the shared guide view model
 * if they are missing, launches cache cleanup and then the diff job. The diff job joins the
 * cleanup job before it touches any files. Progress is kept in mutable fields, and each stage and
 * outcome is written to common stats keyed by the install track id.
 */
package com.oplus.appdetail.model.patch

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.common.util.AppLog
import app.detail.util.FileUtils
import app.router.CdoRouter
import app.stat.CdoStatManager
import com.heytap.cdo.security.domain.pellenix.GuideResult
import com.nearme.common.util.AppUtil
import com.nearme.network.connect.NetworkConnectivity
import com.oplus.appdetail.download.DownloadClientManager
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.model.guide.viewModel.GuideShareViewModel
import com.oplus.appdetail.model.patch.repository.ApkDigestRepository
import com.oplus.appdetail.model.patch.repository.ApkPatchDownloadRepository
import com.oplus.appdetail.model.patch.repository.ApkPatchMergeRepository
import com.oplus.appdetail.model.patch.repository.ApkPatchQueryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Scoped to the activity passed to `start`, so repeated calls from one activity reach the same
 * instance and share its relaunch guards.
 */
class PatchTaskViewModel : ViewModel() {
    /**
     * 日志TAG
     */
    private val TAG = "PatchTaskViewModel"

    /**
     * 摘要差量任务配置
     */
    private var digestInfo: DiffJobConfig? = null

    /**
     * 补丁查询结果
     */
    private var queryState: PatchResult? = null

    /**
     * 差量包下载结果
     */
    private var downloadState: PatchState? = null

    /**
     * 摘要MD5内容.
     */
    private var digestMd5: String? = null

    /**
     * 是否合并成功, 合并成功代表成功生成全量包.
     */
    private var mergeSuccess = false

    /**
     * 合并后全量包路径.
     */
    private var mergePath: String? = null

    /**
     * 缓存清理任务
     */
    private var cacheJob: Job? = null

    /**
     * 差量任务
     */
    private var diffJob: Job? = null

    /**
     * 跳转信息.
     */
    private var extJumpParam: ExtJumpParam? = null

    /**
     * 各个操作环节, 上报给安装通道.
     */
    private var operationStage: OperationStage = OperationStage.INITIAL_STAGE

    /**
     * 开始执行差量任务, 基于更新信息.
     */
    private fun startDiff(result: GuideResult) {
        // `diffJob` is never reset, so any later call on this instance returns here, even after
        // the job has finished, and the first GuideResult wins.
        if (diffJob != null) {
            AppLog.debug(TAG, "apk diff job has launched")
            return
        }
        //创建摘要任务详细配置
        digestInfo = DiffJobConfig(result)
        AppLog.debug(TAG, digestInfo.toString())
        startDiffJob()
    }

    /**
     * 生成全量包后, 上报给安装通道进行安装.
     */
    private fun reportInstallTrack() {
        val installTrackId = extJumpParam?.installTrackId
        // Without a track id there is no session to recreate, so the merged file is not handed
        // over at all.
        if (installTrackId.isNullOrEmpty()) {
            return
        }
        // Passes `mergePath` only when the merge returned 0; otherwise it passes null.
        AppInstallManager.reCreateSession(installTrackId, if (mergeSuccess) mergePath else null)
    }

    /**
     * 开始执行任务
     * 包括摘要计算及服务下载差量包
     */
    private fun startDiffJob() {
        // Runs on the IO dispatcher in viewModelScope, so the job is cancelled when the activity's
        // view model store is cleared.
        diffJob = viewModelScope.launch(Dispatchers.IO) {
            // Taken before the join, so both the digest time and the total time include any wait
            // for cache cleanup.
            val startTime = System.currentTimeMillis()
            try {
                //等待清理缓存完成
                cacheJob?.join()
                val srcApkFilePath = extJumpParam?.apkFilePath
                AppLog.debug(TAG, "srcApkFilePath: $srcApkFilePath")
                //检测读文件权限
                operationStage = OperationStage.CHECK_READ_PERM
                reportStageStat(operationStage)
                // When the file cannot be read, no replace_status is written; only the duration is
                // reported.
                if (FileUtils.canReadFile(srcApkFilePath)) {
                    AppLog.debug(TAG, "srcApkFilePath can read")
                    //生成摘要md5
                    operationStage = OperationStage.GENERATE_DIGEST
                    reportStageStat(operationStage)
                    // Copied to a local val because the property is a var and cannot be smart-cast
                    // after the null check.
                    val digestInfo = digestInfo
                    if (digestInfo != null && digestInfo.isNeedPatch()) {
                        digestMd5 = ApkDigestRepository().calculateDigest(
                            srcApkFilePath!!, digestInfo.getPatchDigest()
                        )
                        reportDigestStat(digestInfo.getPatchDigest(), digestMd5!!)
                        val digestTimeCost = System.currentTimeMillis() - startTime
                        AppLog.debug(
                            TAG,
                            "digestType = ${digestInfo.getPatchDigest()}, md5 = $digestMd5, " +
                                    "timeCost = $digestTimeCost"
                        )
                        //服务下载补丁包
                        if (extJumpParam?.isFullDecouple == true) {
                            if (digestInfo.isObitEnabled()) {
                                //检测wifi网络
                                operationStage = OperationStage.CHECK_NETWORK
                                reportStageStat(operationStage)
                                // A non-wifi or metered network ends the job with status "1"
                                // before any server query.
                                if (!checkWifiNetwork()) {
                                    reportReplaceStatusStat("1")
                                } else {
                                    val patchDirEnable = PatchFileUtil.checkPatchDir()
                                    // An unusable patch directory is recorded as status "5", the
                                    // same code used for unexpected exceptions.
                                    if (patchDirEnable) {
                                        //查询补丁
                                        operationStage = OperationStage.QUERY_PATCH
                                        reportStageStat(operationStage)
                                        val flow = ApkPatchQueryRepository().queryPatch(
                                            digestMd5!!, digestInfo.getDigestType(),
                                            digestInfo.getStoreVersionId(), extJumpParam!!
                                        )
                                        // The flow is collected to completion, so `queryState`
                                        // ends as the last emitted value. If nothing is emitted it
                                        // stays null and the job falls through to status "2".
                                        flow.collect {
                                            queryState = it
                                        }
                                        AppLog.debug(
                                            TAG, "ApkPatchQueryState = " +
                                                    queryState?.javaClass?.simpleName
                                        )
                                        //服务下载补丁包
                                        if (queryState is QueryResult) {
                                            operationStage = OperationStage.DOWNLOAD_PATCH
                                            reportStageStat(operationStage)
                                            val queryResult = queryState as QueryResult
                                            val patchDto = queryResult.patchDto
                                            AppLog.debug(TAG, patchDto.toString())
                                            // The same key locates the downloaded patch file and
                                            // is passed to the merge, so download and merge refer
                                            // to one file.
                                            val patchKey = PatchFileUtil.buildPatchKey(extJumpParam)
                                            downloadState =
                                                ApkPatchDownloadRepository().downloadPatch(
                                                    patchDto, DownloadClientManager.getPatchFilePath(patchKey)
                                                )
                                            AppLog.debug(
                                                TAG, "PatchDownloadState = " +
                                                        downloadState?.javaClass?.simpleName
                                            )
                                            //合并apk文件
                                            if (downloadState is PatchDownloaded) {
                                                operationStage = OperationStage.MERGE_PATCH
                                                reportStageStat(operationStage)
                                                //创建合并的目标文件
                                                mergePath = PatchFileUtil.createMergeFile()
                                                val patchPath =
                                                    DownloadClientManager.getPatchFilePath(patchKey)
                                                //补丁包的临时目录
                                                val patchTempDir = PatchFileUtil.getPatchTempDir()
                                                //补丁长度
                                                val patchLen = FileUtils.getFileLength(patchPath)
                                                AppLog.debug(
                                                    TAG, "$srcApkFilePath, $patchPath, " +
                                                            "$mergePath, $patchTempDir"
                                                )
                                                AppLog.debug(TAG, "patch file length = $patchLen")
                                                val mergeRet =
                                                    ApkPatchMergeRepository().mergePatch(
                                                        srcApkFilePath,patchPath, mergePath,
                                                        patchKey, patchTempDir, patchLen
                                                    )
                                                AppLog.debug(TAG, "apkPatch merge result = $mergeRet")
                                                // Only a result of exactly 0 counts as success. Any
                                                // other value, for example -1, leads to status "4"
                                                // and deletion of the target file.
                                                mergeSuccess = mergeRet == 0
                                                if (!mergeSuccess) {
                                                    //合并失败, 删除全量包
                                                    reportReplaceStatusStat("4")
                                                    FileUtils.deleteFile(mergePath)
                                                    mergePath = null
                                                } else {
                                                    reportReplaceStatusStat("0")
                                                }
                                            } else {
                                                // Any download state other than PatchDownloaded
                                                // deletes the file at the patch path and records
                                                // status "3".
                                                val patchFilePath =
                                                    DownloadClientManager.getPatchFilePath(patchKey)
                                                FileUtils.deleteFile(patchFilePath)
                                                reportReplaceStatusStat("3")
                                            }
                                        } else {
                                            //不存在补丁包资源
                                            reportReplaceStatusStat("2")
                                        }
                                    } else {
                                        AppLog.debug(TAG, "mergePath can not read")
                                        reportReplaceStatusStat("5")
                                    }
                                }
                            }
                        }
                    } else {
                        AppLog.debug(TAG, "patchObit = ${digestInfo?.getPatchObit()}, " +
                                "skip calculate md5")
                    }
                } else {
                    AppLog.debug(TAG, "$srcApkFilePath no read permission")
                }
            } catch (e: Throwable) {
                // A Throwable from any step, including a null `!!` or a cancellation surfacing at
                // `join` or `collect`, is recorded as status "5". Execution then continues to the
                // duration report below.
                AppLog.debug(TAG, "diffJobError: $e")
                //其它异常
                reportReplaceStatusStat("5")
            }
            // The duration is reported on every path, including the early exits for permission and
            // network.
            val jobTimeCost = System.currentTimeMillis() - startTime
            reportDurationStat(jobTimeCost)
            AppLog.debug(TAG, "execute job total time = $jobTimeCost")
            // The install session is recreated only when the merge produced a full package.
            if (mergeSuccess) {
                reportInstallTrack()
            }
        }
    }

    /**
     * 上报差量输出状态, 写入commonStat的replace_status字段.
     *
     * 0: 生成全量包,
     * 1: 当前网络非wifi环境,
     * 2: 未查询到补丁包,
     * 3: 补丁包下载失败,
     * 4: 生成全量包失败,
     * 5: 补丁目录不可用或其它异常,
     */
    private fun reportReplaceStatusStat(replaceStatus: String?) {
        // Unlike the map-based reports, this passes the track id as it is, even when it is null or
        // empty.
        CdoStatManager.updateCommonStat(
            extJumpParam?.installTrackId, "replace_status", replaceStatus)
    }

    /**
     * 上报差量任务阶段.
     */
    private fun reportStageStat(stage: OperationStage) {
        val installTrackId = extJumpParam?.installTrackId
        if (installTrackId.isNullOrEmpty()) {
            return
        }
        // Read-modify-write of the shared stat map for this track id. Each call overwrites
        // `opera_stage`, so only the latest stage name, such as "QUERY_PATCH", remains.
        val statMap = CdoStatManager.getCommonStatMapByTag(installTrackId)
        statMap["opera_stage"] = stage.name
        CdoStatManager.updateCommonStatMapByTag(installTrackId, statMap)
    }

    /**
     * 上报差量任务耗时.
     */
    private fun reportDurationStat(duration: Long) {
        val installTrackId = extJumpParam?.installTrackId
        if (installTrackId.isNullOrEmpty()) {
            return
        }
        val statMap = CdoStatManager.getCommonStatMapByTag(installTrackId)
        // Stored as a decimal millisecond string, for example 3250 becomes "3250".
        statMap["replace_dur"] = duration.toString()
        CdoStatManager.updateCommonStatMapByTag(installTrackId, statMap)
    }

    /**
     * 上报摘要MD5类型 & 摘要内容.
     */
    private fun reportDigestStat(digestType: String, digestContent: String) {
        val installTrackId = extJumpParam?.installTrackId
        if (installTrackId.isNullOrEmpty()) {
            return
        }
        val statMap = CdoStatManager.getCommonStatMapByTag(installTrackId)
        statMap["digest_type"] = digestType
        statMap["digest_content"] = digestContent
        CdoStatManager.updateCommonStatMapByTag(installTrackId, statMap)
    }

    /**
     * 判断是否属于Wifi网络.
     */
    private fun checkWifiNetwork(): Boolean {
        // The connectivity service is resolved through the router. A missing service or null
        // network info makes this return false, which the job treats as status "1".
        val cdoConnectivity = CdoRouter.getServiceWithContext(NetworkConnectivity::class.java,
            AppUtil.getAppContext())
        val networkInfo = cdoConnectivity?.networkInfo
        AppLog.debug(TAG, networkInfo.toString())
        // Returns true only when the network is wifi and not metered.
        return cdoConnectivity != null && networkInfo != null &&
                cdoConnectivity.isWifiNoMeteredNetwork(networkInfo)
    }

    /**
     * 清理缓存.
     */
    fun clearCache() {
        // `cacheJob` is never reset, so cleanup runs at most once per view model instance.
        if (cacheJob != null) {
            return
        }
        cacheJob = viewModelScope.launch(Dispatchers.IO) {
            PatchFileUtil.clearPatchFiles()
            DownloadClientManager.getPatchDirectory()
        }
    }

    /**
     * 获取差量任务超时时间, 单位: 毫秒. 差量任务未在运行时返回0.
     */
    fun getTimeoutMillis(): Long {
        val lastTask = diffJob
        return when {
            // Before launch or after the job completes, `isActive` is false and the result is 0.
            lastTask?.isActive == true -> {
                // Uses the config's timeout, or 15000 ms if no config exists. `startDiff` sets the
                // config before launching, so the fallback applies only when `digestInfo` is null.
                if (digestInfo != null) digestInfo!!.getTimeoutMillis() else 15000
            }

            else -> {
                0
            }
        }
    }

    /**
     * 跳转详情页携带的参数信息, 用于差量任务.
     */
    fun setExtJumpParam(extJumpParam: ExtJumpParam) {
        // Must be set before the job runs. Without it, stat calls return early and the source path
        // is null.
        this.extJumpParam = extJumpParam
    }

    companion object {
        @JvmStatic
        fun start(activity: FragmentActivity, result: GuideResult) {
            // Scoping the provider to the activity ties the job's lifetime to that activity.
            val jobViewModel = ViewModelProvider(activity).get(PatchTaskViewModel::class.java)
            // The jump params live in the guide activity's shared view model.
            if (jobViewModel.extJumpParam == null) {
                runCatching {
                    ViewModelProvider(activity).get(GuideShareViewModel::class.java).extJumpParam
                }.getOrNull()?.let { jobViewModel.setExtJumpParam(it) }
            }
            // Cleanup is launched first so that `cacheJob` exists when the diff job joins it.
            jobViewModel.clearCache()
            jobViewModel.startDiff(result)
        }

        /**
         * The guide pages start the patch job once the guide result has arrived.
         */
        @JvmStatic
        fun startPatch(activity: FragmentActivity, result: GuideResult) = start(activity, result)

        /**
         * Performs the same steps as `startPatch`; both delegate to `start`.
         */
        @JvmStatic
        fun checkPatch(activity: FragmentActivity, result: GuideResult) = start(activity, result)
    }
}
