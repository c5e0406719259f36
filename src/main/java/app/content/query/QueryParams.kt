/*
 * Bundles the optional parts of a query, from the distinct flag and columns through limit, each
 * defaulting to false or null.
 */
package app.content.query

class QueryParams(
    val isDistinct: Boolean = false,
    val columns: Array<String>? = null,
    val selection: String? = null,
    val selectionArgs: Array<String>? = null,
    val groupBy: String? = null,
    val having: String? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
