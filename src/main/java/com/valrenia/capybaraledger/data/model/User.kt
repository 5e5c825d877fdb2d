/*
 * Carries one user's profile as an immutable record.
 */
package com.valrenia.capybaraledger.data.model

/**
 * createdAt and updatedAt each default to the current epoch milliseconds when built; points and
 * vipLevel start at zero.
 */
data class User(
    val id: Long,
    val username: String,
    val customId: String? = null,
    val nickname: String,
    val avatarPath: String? = null,
    val gender: String? = null,
    val birthday: String? = null,
    val points: Int = 0,
    val vipLevel: Int = 0,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
