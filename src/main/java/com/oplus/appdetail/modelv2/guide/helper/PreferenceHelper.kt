/*
 * Finds rows of a preference RecyclerView and plays a timed sequence of calls on a row's card
 * layout. A key is turned into an adapter position by scanning a PreferenceGroupAdapter. A
 * position is turned into an on-screen child by offsetting from the LinearLayoutManager's first
 * visible item, giving null when the row is not laid out. The sequences wait on a background
 * dispatcher and switch to the main thread for every view call and for the listener.
 */
package com.oplus.appdetail.modelv2.guide.helper

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceGroupAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.common.util.AppLog

/**
 * 偏好设置列表帮助类
 * 提供卡片高亮显示，卡片定位查找等能力
 * */
object PreferenceHelper {

    private val TAG = "PreferenceHelper"

    /**
     * Runs in the owner's lifecycleScope, so the sequence stops when that scope is cancelled;
     * nothing happens unless the view is a COUICardListSelectedItemLayout.
     */
    fun flashAnimationWithView(lifecycleOwner: LifecycleOwner, view: View?, listener: OnFinishListener?) {
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            delay(500)
            AppLog.info(TAG,"itemView: $view")
            if(view == null) return@launch
            if(view !is COUICardListSelectedItemLayout) return@launch
            // Measured from launch, d runs at 500 ms, f at 700 ms, d at 900 ms, the listener at
            // 1100 ms and the final f at 1600 ms.
            withContext(Dispatchers.Main) { view.d() }
            delay(200)
            withContext(Dispatchers.Main) { view.f() }
            delay(200)
            withContext(Dispatchers.Main) { view.d() }
            delay(200)
            // The listener is called 500 ms before the last f call, so callers resume while the
            // sequence is still running.
            withContext(Dispatchers.Main) { listener?.onFinished() }
            delay(500)
            withContext(Dispatchers.Main) { view.f() }
        }
    }

    /**
     * 高亮闪烁指定位置卡片
     */
    private suspend fun flashAnimationWithPos(recyclerView: RecyclerView, position: Int, listener: OnFinishListener?) {
        delay(500)
        // The row is looked up only after the first delay, and on the main thread, because the
        // lookup reads the RecyclerView's current children.
        val itemView = withContext(Dispatchers.Main) { findViewAtPosition(recyclerView, position) }
        if(itemView == null) return
        if(itemView !is COUICardListSelectedItemLayout) return
        withContext(Dispatchers.Main) { itemView.d() }
        delay(200)
        withContext(Dispatchers.Main) { itemView.f() }
        delay(200)
        withContext(Dispatchers.Main) { itemView.d() }
        delay(200)
        withContext(Dispatchers.Main) { listener?.onFinished() }
        delay(500)
        withContext(Dispatchers.Main) { itemView.f() }
    }

    /**
     * 按位置查找View
     * */
    fun findViewAtPosition(recyclerView: RecyclerView, position: Int): View? {
        val layoutManager = recyclerView.layoutManager
        if(layoutManager is LinearLayoutManager) {
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            // Child indexes count from the first visible item: position 12 with first visible 9
            // gives child 3, while a row scrolled out of view falls outside 0 until childCount and
            // returns null.
            val index = position - firstVisible
            if (index in 0 until recyclerView.childCount) {
                return recyclerView.getChildAt(index)
            }
        }
        return null
    }

    /**
     * 按key查找View
     * */
    fun findViewByKey(recyclerView: RecyclerView, key: String): View? {
        // A missing key gives -1, so the index is negative whenever a first visible item exists
        // and null is returned.
        val position: Int = findPositionByKey(recyclerView, key)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val index = position - firstVisible
            if (index in 0 until recyclerView.childCount) {
                return recyclerView.getChildAt(index)
            }
        }
        return null
    }

    /**
     * 按Key查找Preference在列表中的位置
     * */
    @SuppressLint("RestrictedApi")
    fun findPositionByKey(recyclerView: RecyclerView, key: String): Int {
        val adapter = recyclerView.adapter
        if(adapter is PreferenceGroupAdapter) {
            val act: PreferenceGroupAdapter = adapter
            val count = act.itemCount
            // The scan returns the first match, so with duplicate keys the earliest position wins;
            // null items and null keys are skipped, and any other adapter type gives -1.
            for (i in 0 until count) {
                val pf = act.getItem(i)
                if(pf != null) {
                    val k = pf.key
                    if(k != null && k == key) {
                        return i
                    }
                }
            }
        }
        return -1
    }

    /**
     * onFinished is always called on the main thread.
     */
    interface OnFinishListener {
        fun onFinished()
    }

}
