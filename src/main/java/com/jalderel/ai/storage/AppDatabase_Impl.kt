package com.jalderel.ai.storage

/**
 * Concrete subclass of AppDatabase; it adds no members of its own.
 */
class AppDatabase_Impl : AppDatabase()
