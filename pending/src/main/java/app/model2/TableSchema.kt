/*
 * Mutable table description: a version, an optional name and index annotations.
 */
package app.model2

import com.heytap.baselib.database.annotation.Index

class TableSchema {

    var version: Int = 0

    // 表名称
    var tableName: String? = null

    /**
     * 索引设置
     */
    var indices: Array<Index?> = emptyArray()
}
