/*
 * A MutableLiveData left open so holders can extend it. The value constructor starts it with that
 * value; the empty one starts with none set.
 */
package app.common.lifecycle

import androidx.lifecycle.MutableLiveData

/**
 * A LiveData that its holder (a ViewModel) sets or posts to and hands out for observing.
 */
open class LiveDataHolder<T> : MutableLiveData<T> {
    constructor() : super()
    constructor(value: T) : super(value)
}
