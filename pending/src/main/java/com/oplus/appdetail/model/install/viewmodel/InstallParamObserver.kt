/*
 * Reacts to a readiness flag: once true, it stops watching recommendation loading, runs queued
 * tasks, then restarts the install in a coroutine.
 */
package com.oplus.appdetail.model.install.viewmodel

import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class InstallParamObserver(private val model: PkgInstallViewModel) : Observer<Boolean> {
  override fun onChanged(isReady: Boolean) {
    onReady(isReady)
  }

  fun onReady(isReady: Boolean) {
    // A false flag does nothing.
    if (isReady) {
      model.statusObserver?.let(model.recommendLoadedLive::removeObserver)
      while (model.pendingTasks.isNotEmpty()) {
        model.pendingTasks.poll()?.invoke()
      }
      model.viewModelScope.launch {
        model.restartInstallOnReady()
      }
    }
  }
}
