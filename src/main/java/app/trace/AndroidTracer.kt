/*
 * Wraps android.os.Trace behind SectionTrace.Tracer and gates each call on isEnabled. When
 * enabled, each beginSection must be paired with an endSection on the same thread.
 */
package app.trace

import android.os.Trace

/** 基于 android.os.Trace 的分节实现；当前未启用。 */
class AndroidTracer : SectionTrace.Tracer {
    // 恒为 false，分节调用不做任何事。
    override fun isEnabled(): Boolean = false

    override fun beginSection(name: String) {
        if (isEnabled()) {
            Trace.beginSection(name)
        }
    }

    override fun endSection() {
        if (isEnabled()) {
            Trace.endSection()
        }
    }
}
