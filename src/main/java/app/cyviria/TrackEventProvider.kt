/*
 * Builds a content URI whose authority is the app package name plus ".Track.TrackEventProvider".
 * The package name is read from AppContextHolder when the companion first initializes.
 */
package app.cyviria

import android.net.Uri
import com.oplus.nearx.track.internal.common.content.AppContextHolder

class TrackEventProvider {
    companion object {
        private val packageName = AppContextHolder.instance.getContext().packageName

        private val authority = packageName + ".Track.TrackEventProvider"

        val contentUri: Uri = Uri.parse("content://$authority")
    }
}
