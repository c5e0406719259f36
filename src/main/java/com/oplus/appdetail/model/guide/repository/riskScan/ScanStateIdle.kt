package com.oplus.appdetail.model.guide.repository.riskScan

/**
 * 空闲状态
 */
object ScanStateIdle: ScanState()
