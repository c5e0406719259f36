/*
 * Lists the two guide page kinds, scanning and non-scanning, each with a fixed index.
 */
package com.oplus.appdetail.model.guide.ui.fragments

enum class GuideFragmentType(val index: Int) {
    ScanningGuide(0),    //扫描页
    NoScanningGuide(1),    //非扫描页
}
