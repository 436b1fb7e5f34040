package com.dortara.wallet.collect.lib.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource

/**
 * The hot database, data_hot.db: the wallet core's working copy. The core creates and upgrades
 * its tables itself (AbsDatabase.initDatabase), so the helper only opens the file.
 */
class HotDbHelper(context: Context) : OrmLiteSqliteOpenHelper(context, "data_hot.db", null, 1) {
    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {}

    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {}
}
