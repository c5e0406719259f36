/*
 * Sealed base type for patch states, which PatchFailed extends.
 */
package com.oplus.appdetail.model.patch

sealed class PatchState {

}
