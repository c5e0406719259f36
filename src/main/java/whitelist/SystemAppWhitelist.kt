/*
 * Holds a fixed, read-only set of package names and hands out that same set on every call.
 */
package whitelist

/**
 * Packages that are not flagged as system apps but that other apps or the system rely on: the
 * uninstall page warns before removing one of them.
 */
object SystemAppWhitelist {

    private val packages = setOf(
        "com.android.chrome",
        "com.android.vending",
        "com.google.android.gms",
        "com.google.android.webview",
        "com.google.android.tts",
    )

    @JvmStatic
    fun whitelist(): Set<String> = packages
}
