package com.jalderel.ai.spec.auth

import kotlinx.coroutines.flow.Flow

interface AuthService {
    fun providers(): List<AuthProvider>
    fun currentUser(): Flow<UserInfo?>
    /**
     * Outcomes come back as Result; a login carries the signed-in user on success.
     */
    suspend fun login(provider: AuthProvider): Result<UserInfo>
    suspend fun logout(): Result<Unit>
    suspend fun deleteAccount(): Result<Unit>
}
