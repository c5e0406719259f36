/*
 * Sealed root, so scan states can be matched exhaustively in when.
 */
package com.oplus.appdetail.model.guide.repository.riskScan

sealed class ScanState
