/*
 * Singleton InstallState for an install that was cancelled; it carries no data.
 */
package com.oplus.appdetail.model.install.viewmodel

object InstallCancelled : InstallState()
