/*
 * Drives the cancel-install page: loadData collects states from a CancelRepository flow on the IO
 * dispatcher and republishes each one through the state LiveData. When a RequestResponse state
 * arrives, the installer config is copied into selfUpdateInfo and resultPageInfo. A dialog type is
 * then chosen, and only if no dialog applies is a pending card picked in a fixed priority order.
 * These fields are set before the response state itself is posted, so observers of that state can
 * read dialogType and pendingCard.
 */
package com.oplus.appdetail.model.cancel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.util.AppLog
import app.dorreria.DorreRiaSwitchHelper
import com.heytap.cdo.card.domain.dto.LinkedTitleCardDto
import com.heytap.cdo.card.domain.dto.ViewLayerWrapDto
import com.heytap.cdo.card.domain.dto.installer.ResultPageInfo
import com.heytap.cdo.card.domain.dto.installer.SelfUpdateInfoDto
import com.oplus.appdetail.model.external.CardItem
import com.oplus.appdetail.model.external.DefaultJumpTarget
import com.oplus.appdetail.model.external.EmptyExtStatus
import com.oplus.appdetail.model.external.TrashCleanItem
import com.oplus.appdetail.model.external.TrashCleanUtil
import com.oplus.appdetail.model.external.UnknownExtStatus
import com.oplus.appdetail.model.install.util.PhoneManagerDeepDetectHelper
import com.oplus.appdetail.model.install.util.PhoneManagerShortcutCardHelper
import com.oplus.appdetail.model.install.util.ResultPageDialogHelper
import com.oplus.appdetail.model.install.util.ResultPageDialogType
import com.oplus.appdetail.modelv2.helper.NetworkStateHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 撤销安装页ViewModel
 * 按优先级处理弹窗、卡片展示
 */
class CancelInstallViewModel : ViewModel() {

    /**
     * Written only through postValue, because loadData collects on Dispatchers.IO; state exposes
     * it read-only.
     */
    private val mutableState = MutableLiveData<CancelState>()
    val state: LiveData<CancelState> = mutableState

    //待展示的卡片
    var pendingCard: CardItem? = null
        /**
         * Set by handleCommonJumpCard to the first card whose checks pass; it stays null if none
         * has passed.
         */
        private set

    //强升信息
    var selfUpdateInfo: SelfUpdateInfoDto? = null
        private set

    //结果页信息
    var resultPageInfo: ResultPageInfo? = null
        private set

    //推荐，弹窗类型
    var dialogType: ResultPageDialogType = ResultPageDialogType.DEFAULT
        /**
         * DEFAULT means no dialog; any other value suppresses the card checks for that response.
         */
        private set

    /**
     * 提取配置
     */
    private fun extractConfigFromResponse(responseData: ViewLayerWrapDto) {
        // A response without installerInfoDto sets both fields to null, and the dialog helpers
        // then receive null.
        selfUpdateInfo = responseData.installerInfoDto?.selfUpdateInfoDto
        resultPageInfo = responseData.installerInfoDto?.resultPageInfo

        AppLog.debug(TAG, "extractConfigFromResponse: mSelfUpdateInfoDto=$selfUpdateInfo, mResultPageInfo=$resultPageInfo")
    }

    /**
     * 获取推荐卡片
     */
    private fun findLinkedTitleCard(responseData: ViewLayerWrapDto): LinkedTitleCardDto? {
        // Takes the first non-null card whose code equals 40085 and returns it only if it is a
        // LinkedTitleCardDto; a null card list, no match, or a match of another type gives null.
        return responseData.cards?.firstOrNull { card -> card != null && card.code == 40085 } as? LinkedTitleCardDto
    }

    fun loadData(extParam: CancelInstallExtParam): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // Idle is posted first, so observers see a reset state before any repository result.
            mutableState.postValue(CancelState.Idle)

            val repository = CancelRepository()
            // Network availability is sampled once per load and is not rechecked while the flow
            // emits.
            val isNetworkAvailable = NetworkStateHelper.isNetworkAvailable()

            repository.loadCancelDataFlow(extParam, isNetworkAvailable).collect { state ->
                AppLog.debug(TAG, "collect state = ${state::class.java.simpleName}")
                if (state is CancelState.RequestResponse) {
                    try {
                        // Must run before handleRecommendDisplay, because the dialog and card
                        // checks read selfUpdateInfo and resultPageInfo.
                        extractConfigFromResponse(state.viewLayerDto)//提取配置
                        handleRecommendDisplay(state.viewLayerDto)
                    } catch (e: Exception) {
                        // The failure is only logged; the response state is still posted below,
                        // and dialogType or pendingCard may keep values from before the failure.
                        AppLog.error(TAG, "handleRecommendDisplay error: ${e.message}")
                    }
                }
                // Posted after the handling above, so a RequestResponse reaches observers with
                // dialogType and pendingCard already decided; every other state passes through
                // unchanged.
                mutableState.postValue(state)
            }
        }
    }

    private suspend fun handleRecommendDisplay(dto: ViewLayerWrapDto) {
        /** 统一处理所有弹窗 */
        AppLog.debug(TAG, "handleRecommendDisplay: 统一处理弹窗、卡片显示")

        /** 检查结果页弹窗 */
        dialogType = checkCancelPageDialogs()
        AppLog.debug(TAG, "handleRecommendDisplay: dialogType=$dialogType")

        // Dialogs take precedence over cards. For example, a non-DEFAULT upgrade type skips every
        // card check and leaves pendingCard as it was.
        if (dialogType == ResultPageDialogType.DEFAULT) {
            /** 弹窗都不可显示，检查通用卡片 */
            handleCommonJumpCard(dto)
        } else {
            AppLog.debug(TAG, "handleRecommendDisplay: 显示弹窗，不展示通用卡片")
        }
    }

    /** 检查撤销安装页弹窗 */
    fun checkCancelPageDialogs(): ResultPageDialogType {
        /** 安全卫士弹窗优先级最高，优先显示 */
        val superGuardDialogType =
            ResultPageDialogHelper.getSuperGuardDialogType(resultPageInfo)
        // Order matters: a non-DEFAULT super guard type is returned even when an upgrade dialog
        // would also apply; both inputs are null until a response has been handled.
        if (superGuardDialogType != ResultPageDialogType.DEFAULT) {
            AppLog.debug(TAG, "checkCancelPageDialogs: show super guard dialog")
            return superGuardDialogType
        }

        /** 检查强制升级弹窗 */
        val upgradeDialogType =
            ResultPageDialogHelper.getUpgradeDialogType(selfUpdateInfo)
        if (upgradeDialogType != ResultPageDialogType.DEFAULT) {
            AppLog.debug(TAG, "checkCancelPageDialogs: show upgrade dialog")
            return upgradeDialogType
        }

        AppLog.debug(TAG, "checkCancelPageDialogs: no dialog to show")
        return ResultPageDialogType.DEFAULT
    }

    /** 处理通用跳转卡片 */
    private suspend fun handleCommonJumpCard(dto: ViewLayerWrapDto) {
        // The checks run in a fixed order, and the first one that passes sets pendingCard and
        // returns; ext is null when resultPageInfo is absent.
        val ext = resultPageInfo?.ext
        AppLog.debug(TAG, "handleCommonJumpCard: 开始通用卡片显示检查:$ext")
        /** 1. 检查手管加桌快捷方式卡片 */
        if (PhoneManagerShortcutCardHelper.shouldShowShortcutCard(ext)) {
            AppLog.debug(TAG, "handleCommonJumpCard: 可显示 手管加桌卡片")
            pendingCard = EmptyExtStatus
            return
        }

        /** 2. 检查手管深度检测卡片 */
        val showDeepDetectCard =
            PhoneManagerDeepDetectHelper.canShowPhoneManagerDeepDetectCard(ext) && PhoneManagerDeepDetectHelper.checkDeepDetectCardFrequency(ext)
        AppLog.debug(
            TAG,
            "handleCommonJumpCard：是否显示深度检测卡片 = $showDeepDetectCard"
        )
        // Both conditions must hold, and the frequency check runs only when eligibility passes,
        // because && short-circuits.
        if (showDeepDetectCard) {
            pendingCard = UnknownExtStatus
            return
        }

        /** 3. 检查游戏福利开关卡片 */
        val dorreRiaState = DorreRiaSwitchHelper.isSwitchOn()
        AppLog.debug(TAG, "handleCommonJumpCard: dorreRiaState=$dorreRiaState")
        // This card is offered only while the switch is off; with the switch on, this step is
        // skipped whatever canShowCard returns.
        if (!dorreRiaState && DorreRiaSwitchHelper.canShowCard(ext)) {
            AppLog.debug(TAG, "handleCommonJumpCard: 可显示 游戏福利卡片（开关已关闭，引导用户开启）")
            pendingCard = DefaultJumpTarget
            return
        }

        /** 4. 垃圾清理卡片 */
        val linkedTitleCard = findLinkedTitleCard(dto)
        // Needs both a matching card in this response and device support; the found DTO is carried
        // into TrashCleanItem.
        if (linkedTitleCard != null && TrashCleanUtil.isTrashCleanSupported()) {
            AppLog.debug(TAG, "handleCommonJumpCard: 可显示 垃圾清理卡片")
            pendingCard = TrashCleanItem(linkedTitleCard)
            return
        }

        // pendingCard is not cleared here, so any earlier value remains.
        AppLog.debug(TAG, "handleCommonJumpCard: no card to show")
    }

    companion object {
        private const val TAG = "CancelInstallViewModel"
    }

}
