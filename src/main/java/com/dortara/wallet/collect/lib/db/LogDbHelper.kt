package com.dortara.wallet.collect.lib.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource

/**
 * The runtime log database, log.db, that WLog writes. LogDatabase creates and upgrades its tables
 * itself, so the helper only opens the file.
 */
class LogDbHelper(context: Context) : OrmLiteSqliteOpenHelper(context, "log.db", null, 1) {
    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {}

    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {}
}
