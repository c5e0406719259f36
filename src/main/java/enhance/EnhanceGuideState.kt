/*
 * Five stateless singletons: states carry no data and compare by identity, and a when expression
 * over the sealed class must cover all five.
 */
package enhance

/**
 * The scanning guide page's state, merged by CombineEnhanceLiveData from the guide fetch and the
 * risk scan (and set directly by the page when a scan starts): the guide is loading, the guide
 * decision is ready, the APK is being scanned, the scan has a result, or the install is safe.
 */
sealed class EnhanceGuideState {
    object Loading : EnhanceGuideState()
    object Ready : EnhanceGuideState()
    object Scanning : EnhanceGuideState()
    object ScanResult : EnhanceGuideState()
    object Safe : EnhanceGuideState()
}
