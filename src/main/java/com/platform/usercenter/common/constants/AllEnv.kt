/*
 * Holds ENV, an annotation kept only in source and dropped from compiled classes.
 */
package com.platform.usercenter.common.constants

/**
 * 环境
 */
object AllEnv {
    @Retention(AnnotationRetention.SOURCE)
    annotation class ENV
}
