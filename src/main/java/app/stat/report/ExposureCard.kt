/*
 * A base card that supplies resources for exposure reports and throttles them: it counts as ready
 * only once more than a second has passed since markExposed.
 */
package app.stat.report

import com.heytap.cdo.common.domain.dto.ResourceDto

abstract class ExposureCard {

    /** 上次曝光时间 */
    private var lastExposureTime: Long = 0

    /** 曝光是否ready */
    fun isExposureReady(): Boolean {
        return System.currentTimeMillis() - lastExposureTime > 1000
    }

    abstract fun getResources(): List<ResourceDto>?

    /** 标志上次曝光时间 */
    fun markExposed() {
        lastExposureTime = System.currentTimeMillis()
    }
}
