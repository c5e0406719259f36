package com.oplus.appdetail.model.guide.repository.riskScan

/**
 * 扫描结束
 */
object ScanStateDone: ScanState()
