package app.model2

/**
 * Mutable component settings; each starts disabled, with priority 1.
 */
internal class ComponentConfig {

    // 优先级
    var priority: Int = 1

    // 组件名
    var name: String? = null

    // 插件类
    var targetClass: Class<*>? = null

    // 是否启用
    var enabled: Boolean = false

    // 补充别名
    var alias: String? = null
}
