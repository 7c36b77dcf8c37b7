/*
 * Anko database helpers: the parseList and parseOpt overloads wrap a lambda in a MapRowParser, so
 * callers get each row as a map of column names to values.
 */
package com.dalbero.brush.base.ext

import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.SelectQueryBuilder
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt

inline fun <T> SelectQueryBuilder.parseList(crossinline parser: (Map<String, Any?>) -> T): List<T> =
    parseList(object : MapRowParser<T> {
        override fun parseRow(columns: Map<String, Any?>): T = parser(columns)
    })

inline fun <T> SelectQueryBuilder.parseOpt(crossinline parser: (Map<String, Any?>) -> T): T? =
    parseOpt(object : MapRowParser<T> {
        override fun parseRow(columns: Map<String, Any?>): T = parser(columns)
    })

/**
 * Deletes every row but keeps the table itself.
 */
fun SQLiteDatabase.clear(tableName: String) {
    execSQL("delete from $tableName")
}
