/*
 * A single shared ResultDispatcher instance that adds no behaviour of its own.
 */
package app.rhea.bridge

import ipc.ResultDispatcher

object RheaBridgeService : ResultDispatcher() {
}
