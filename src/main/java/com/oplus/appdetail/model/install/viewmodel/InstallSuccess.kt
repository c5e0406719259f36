/*
 * Singleton InstallState for an install that finished successfully; it carries no data.
 */
package com.oplus.appdetail.model.install.viewmodel

object InstallSuccess : InstallState()
