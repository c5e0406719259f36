/*
 * Sealed base type for patch results, which PatchSuccess extends.
 */
package com.oplus.appdetail.model.patch

sealed class PatchResult {

}
