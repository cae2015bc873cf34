package com.jalderel.ai.spec.auth

import kotlinx.coroutines.flow.Flow

interface AuthService {
    fun providers(): List<AuthProvider>
    fun currentUser(): Flow<UserProfile?>
    /**
     * Outcomes come back as Result, carrying no data on success.
     */
    suspend fun login(provider: AuthProvider): Result<Unit>
    suspend fun logout(): Result<Unit>
    suspend fun deleteAccount(): Result<Unit>
}
