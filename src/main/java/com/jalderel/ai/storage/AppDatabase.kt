/*
 * Abstract Room database with no entities or DAOs declared, which AppDatabase_Impl extends.
 */
package com.jalderel.ai.storage

import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase()
