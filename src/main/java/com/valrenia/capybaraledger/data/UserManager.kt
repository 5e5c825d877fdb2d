/*
 * Keeps one user in memory and mirrors it as a JSON string in private preferences. init must run
 * before saveUser, since it creates the preferences, and it also reloads the stored user. Until
 * init runs, getCurrentUser returns null. saveUser replaces the memory copy first, so readers see
 * the new user at once while the preference write finishes in the background.
 */
package com.valrenia.capybaraledger.data

import android.content.Context
import android.content.SharedPreferences
import com.valrenia.capybaraledger.data.model.User
import org.json.JSONObject

/**
 * Keeps the current user in preferences, so it survives a restart. Empty until a user is saved.
 */
object UserManager {
    private const val PREFS_NAME = "user_prefs"
    private const val KEY_CURRENT_USER = "current_user"

    private lateinit var prefs: SharedPreferences
    private var currentUser: User? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Required fields use getLong, getString or getInt, which throw JSONException when the key
        // is absent.
        currentUser = prefs.getString(KEY_CURRENT_USER, null)?.let { json ->
            val userJson = JSONObject(json)
            User(
                id = userJson.getLong("id"),
                username = userJson.getString("username"),
                customId = userJson.text("customId"),
                nickname = userJson.getString("nickname"),
                avatarPath = userJson.text("avatarPath"),
                gender = userJson.text("gender"),
                birthday = userJson.text("birthday"),
                points = userJson.getInt("points"),
                vipLevel = userJson.getInt("vipLevel"),
                createdAt = userJson.getLong("createdAt"),
                updatedAt = userJson.getLong("updatedAt")
            )
        }
    }

    /**
     * isNull is true for a missing key too. saveUser's put drops keys whose value is null, so a
     * null avatarPath comes back as null.
     */
    private fun JSONObject.text(key: String): String? = if (isNull(key)) null else getString(key)

    fun getCurrentUser(): User? = currentUser

    fun saveUser(user: User) {
        currentUser = user
        val json = JSONObject()
            .put("id", user.id).put("username", user.username).put("customId", user.customId)
            .put("nickname", user.nickname).put("avatarPath", user.avatarPath)
            .put("gender", user.gender).put("birthday", user.birthday).put("points", user.points)
            .put("vipLevel", user.vipLevel).put("createdAt", user.createdAt)
            .put("updatedAt", user.updatedAt)
        prefs.edit().putString(KEY_CURRENT_USER, json.toString()).apply()
    }
}
