/*
 * Result types of the guide fetch, matched with when-expressions on the sealed class. Three of
 * them wrap a GuideResult, and their paired properties result and guideResult return the same
 * object, so callers can use either name.
 */
package guidestate

import com.heytap.cdo.security.domain.pellenix.GuideResult

/**
 * What the guide fetch (GuideRepository.loadDataFlow) yields: loading, a guide page to show, a
 * result that needs no guide page (guidePageType 0, or a cached one), or a failed fetch with its
 * error code (-90 offline, -91 offline behind a VPN, -92 empty body, -93 timeout, else the
 * server's code or -200).
 */
sealed class GuideState

/** The request is running. */
object LoadingState : GuideState()

/** The server asks for a guide page. */
data class HasGuide(val result: GuideResult) : GuideState() {
    /**
     * An alias of result. It is not part of equals, hashCode or copy, which use only the
     * constructor property.
     */
    val guideResult: GuideResult get() = result
}

/** The server answered without a guide page (guidePageType 0): the install may go on. */
data class CachedResultState(val result: GuideResult) : GuideState() {
    val guideResult: GuideResult get() = result
}

/** A result that carries no guide page. */
data class NoGuide(val guideResult: GuideResult) : GuideState() {
    val result: GuideResult get() = guideResult
}

/** The fetch failed with this code. */
data class GuideFetchState(val errorCode: Int) : GuideState()
