/*
 * Builds a CREATE INDEX IF NOT EXISTS statement by inserting the given names as they are, without
 * quoting. It returns null for an empty table name.
 */
package db.index

class IndexSqlBuilder {
    companion object {
        fun buildCreateIndexSql(
            indexName: String, tableName: String, indexColumnList: List<String>?
        ): String? {
            if (tableName.isEmpty()) {
                return null
            }
            val sqlBuilder = StringBuilder()
            sqlBuilder.append("CREATE INDEX IF NOT EXISTS $indexName ON $tableName")
            // With no columns the statement ends after the table name; ("i", "t", ["x", "y"])
            // yields "CREATE INDEX IF NOT EXISTS i ON t(x, y)".
            if (indexColumnList.isNullOrEmpty()) {
                return sqlBuilder.toString()
            }
            sqlBuilder.append("(")
            var index = 0
            for (column in indexColumnList) {
                if (index == 0) {
                    sqlBuilder.append(column)
                } else {
                    sqlBuilder.append(", $column")
                }
                index++
            }
            sqlBuilder.append(")")
            return sqlBuilder.toString()
        }
    }
}
