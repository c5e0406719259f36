/*
 * Attaches a suppressed exception to a cause, calling Throwable.addSuppressed directly when the
 * SDK level is 19 or higher or unknown, and otherwise deferring to SuppressionBase.
 */
package app.compat

import app.platform.SuppressionBase

internal open class ThrowableCompat : SuppressionBase() {

  /**
   * A null level, left when the reflective read fails, counts as new enough.
   */
  private fun isSdkAtLeast(sdkLevel: Int) = with(SdkVersion.sdkInt) { this == null || this >= sdkLevel }

  override fun addSuppressed(cause: Throwable, exception: Throwable) {
    if (isSdkAtLeast(19)) cause.addSuppressed(exception) else super.addSuppressed(cause, exception)
  }

  // Reads Build.VERSION.SDK_INT reflectively; null when unavailable or not positive
  private object SdkVersion {
    @JvmField
    val sdkInt: Int? = kotlin.runCatching {
      val versionClass = Class.forName("android.os.Build\$VERSION")
      val sdkIntField = versionClass.getField("SDK_INT")
      val sdk = sdkIntField.get(null)
      sdk as? Int
    }.getOrNull().takeIf { it != null && it > 0 }
  }
}
