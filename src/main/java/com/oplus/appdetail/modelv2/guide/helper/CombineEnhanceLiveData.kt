/*
 * Merges a guide-state LiveData and a scan-state LiveData into a single MediatorLiveData of
 * EnhanceGuideState. Each source's observer writes directly into the shared mediator, so the most
 * recent qualifying emission from either source sets its value. As with any MediatorLiveData, the
 * sources are observed only while the returned mediator has an active observer.
 */
package com.oplus.appdetail.modelv2.guide.helper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.oplus.appdetail.model.guide.repository.riskScan.ScanState
import com.oplus.appdetail.model.guide.repository.riskScan.ScanStateDone
import enhance.EnhanceGuideState
import guidestate.CachedResultState
import guidestate.GuideFetchState
import guidestate.GuideState
import guidestate.HasGuide
import guidestate.LoadingState

object CombineEnhanceLiveData {
    /**
     * 合并引导数据状态与风险扫描状态
     */
    fun combine(
        guideLiveData: LiveData<GuideState>,
        scanLiveData: LiveData<ScanState>
    ): MediatorLiveData<EnhanceGuideState> {
        val enhanceGuideLiveData = MediatorLiveData<EnhanceGuideState>()
        enhanceGuideLiveData.addSource(
            guideLiveData,
            Observer { guideState: GuideState? ->
                if (guideState is LoadingState) {
                    enhanceGuideLiveData.value = EnhanceGuideState.Loading
                } else if (guideState is HasGuide || guideState is CachedResultState || guideState is GuideFetchState) {
                    // Null and any other guide state leave the current value unchanged.
                    enhanceGuideLiveData.value = EnhanceGuideState.Ready
                }
            })
        enhanceGuideLiveData.addSource(
            scanLiveData,
            Observer { scanState: ScanState? ->
                if (scanState !is ScanStateDone) {
                    // Null or any state other than ScanStateDone emits ScanResult; a done scan
                    // emits nothing from this source.
                    enhanceGuideLiveData.value = EnhanceGuideState.ScanResult
                }
            })
        return enhanceGuideLiveData
    }
}
