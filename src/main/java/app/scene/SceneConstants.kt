package app.scene

/**
 * Constants shared by the guide, cancel and result pages.
 */
object SceneConstants {
    /**
     * The request code the pages pass to FlexibleWindowUtils when they open the settings page;
     * none of them reads a result back, so it is null: a plain start.
     */
    @JvmField
    val baseSize: Int? = null
}
