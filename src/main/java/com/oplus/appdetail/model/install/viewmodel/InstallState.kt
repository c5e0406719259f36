/*
 * Sealed base type for the install outcome objects and data classes that extend it.
 */
package com.oplus.appdetail.model.install.viewmodel

sealed class InstallState
