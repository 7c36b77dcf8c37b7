// Stand-in for Anko SQLite (org.jetbrains.anko.db): a SELECT whose rows are read as column-name maps.
package org.jetbrains.anko.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

interface MapRowParser<T> {
    fun parseRow(columns: Map<String, Any?>): T
}

/** A query on [tableName]; null arguments mean all columns, all rows, the table's order. */
class SelectQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val columns: Array<String>? = null,
    private val selection: String? = null,
    private val selectionArgs: Array<String>? = null,
    private val orderBy: String? = null
) {
    internal fun <T> exec(read: (Cursor) -> T): T =
        db.query(tableName, columns, selection, selectionArgs, null, null, orderBy).use(read)
}

fun <T> SelectQueryBuilder.parseList(parser: MapRowParser<T>): List<T> = exec { cursor ->
    val rows = ArrayList<T>(cursor.count)
    while (cursor.moveToNext()) rows.add(parser.parseRow(cursor.rowMap()))
    rows
}

/** The only row, null when there is none; more than one row is an error. */
fun <T> SelectQueryBuilder.parseOpt(parser: MapRowParser<T>): T? = exec { cursor ->
    check(cursor.count <= 1) { "parseOpt: the query returned ${cursor.count} rows" }
    if (cursor.moveToFirst()) parser.parseRow(cursor.rowMap()) else null
}

private fun Cursor.rowMap(): Map<String, Any?> = (0 until columnCount).associate { i ->
    getColumnName(i) to when (getType(i)) {
        Cursor.FIELD_TYPE_INTEGER -> getLong(i)
        Cursor.FIELD_TYPE_FLOAT -> getDouble(i)
        Cursor.FIELD_TYPE_STRING -> getString(i)
        Cursor.FIELD_TYPE_BLOB -> getBlob(i)
        else -> null
    }
}
