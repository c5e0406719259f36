/*
 * Chooses the Random that createRandom returns: RandomImpl when the SDK level is 34 or higher,
 * otherwise the superclass default. SdkVersion reads the level by reflection once, on first use.
 */
package app.sdk.random

import app.compat.ThrowableCompat
import app.random.RandomImpl
import kotlin.jvm.JvmField
import kotlin.random.Random

open class SdkRandomProvider : ThrowableCompat() {

    override fun createRandom(): Random {
        return if (SdkVersion.isSdkAtLeast(34)) {
            RandomImpl()
        } else {
            super.createRandom()
        }
    }

}

/**
 * Android SDK level read by reflection; null when it cannot be read or is not positive.
 */
private object SdkVersion {

    @JvmField
    val sdkInt: Int? = readSdkInt()

    fun isSdkAtLeast(targetSdkInt: Int): Boolean {
        val sdk = sdkInt
        // An unknown level counts as new enough, so null or 34 gives true and 33 gives false.
        return sdk == null || sdk >= targetSdkInt
    }

    private fun readSdkInt(): Int? {
        return runCatching {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }
}
