/*
 * Receives CoreEngine.applyConfig's engine builder, to adjust it before build.
 */
package app.download

import app.task.thread.Configurable
import com.nearme.thor.core.file.DownloadEngine

interface EngineConfigurer :Configurable{
   fun configure(builder: DownloadEngine.Builder)
}
