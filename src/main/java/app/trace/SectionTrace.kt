/*
 * Routes static section calls to a Tracer that is created as an AndroidTracer on first access and
 * reused afterwards. beginSection, endSection and isEnabled all go through tracerInstance, so the
 * first call to any of them triggers creation.
 */
package app.trace

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/** 轻量分节：首次使用时懒加载 tracer；tracer 未启用时为 no-op */
object SectionTrace {
    interface Tracer {
        fun beginSection(name: String)
        fun endSection()

        /** 是否启用分节。 */
        fun isEnabled(): Boolean
    }

    /**
     * 空实现的句柄单例。
     */
    @JvmField
    val noOpHandle: TraceHandle = NoOpTraceHandle()

    private var tracer: Tracer? = null

    /**
     * Reads tracer once into t. On null it creates an AndroidTracer under the class lock, stores
     * it, and returns the local copy.
     */
    private val tracerInstance: Tracer
        get() {
            var t = tracer
            if (t == null) {
                synchronized(SectionTrace::class.java) {
                    t = AndroidTracer()
                    tracer = t
                }
            }
            return t!!
        }

    @JvmStatic
    fun beginSection(name: String) = tracerInstance.beginSection(name)

    /** 句柄标记接口。 */
    interface TraceHandle

    @JvmStatic
    fun endSection() = tracerInstance.endSection()

    @JvmStatic
    fun isEnabled(): Boolean = tracerInstance.isEnabled()

    /**
     * [noOpHandle] 的空实现。
     */
    private class NoOpTraceHandle : TraceHandle
}
