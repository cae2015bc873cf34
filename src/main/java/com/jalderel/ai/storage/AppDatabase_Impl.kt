/*
 * Concrete Room database that opens its SQLite file under the configured name through the
 * configured open-helper factory. It creates, upgrades and clears nothing.
 */
package com.jalderel.ai.storage

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

class AppDatabase_Impl : AppDatabase() {
    // The database holds no tables, so its schema is empty at version 1.
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper =
        config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(object : SupportSQLiteOpenHelper.Callback(1) {
                    override fun onCreate(db: SupportSQLiteDatabase) = Unit

                    // Upgrades are a no-op, so raising the version keeps whatever the file already
                    // holds.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
                })
                .build()
        )

    /**
     * The tracker is built with no table names, so it has nothing to observe.
     */
    override fun createInvalidationTracker() = InvalidationTracker(this)

    override fun clearAllTables() = Unit
}
