/*
 * Keeps user accounts in a SQLite database and handles registration, login and profile edits.
 * Passwords are not stored as typed. registerUser saves the output of hashPassword, and loginUser
 * and validateUser check input through passwordMatches, which derives the hash again using the
 * salt saved in the stored value. onUpgrade brings older files up to version 3: it adds the points
 * and VIP columns and rehashes stored passwords in place. Each lookup opens its own cursor and
 * closes it before returning; the lookups differ in which columns they copy into User.
 */
package com.valrenia.capybaraledger.data.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Base64
import android.util.Log

import com.valrenia.capybaraledger.data.model.User
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class UserDbHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val TAG = "UserDbHelper"
        // Its own file: DatabaseHelper keeps capybara_ledger.db at another version.
        const val DATABASE_NAME = "UserDatabase.db"
        const val DATABASE_VERSION = 3  // 版本3：密码存为加盐哈希

        const val TABLE_USERS = "users"

        const val COLUMN_ID = "id"
        const val COLUMN_CUSTOM_ID = "custom_id"
        const val COLUMN_USERNAME = "username"
        const val COLUMN_PASSWORD = "password"
        const val COLUMN_NICKNAME = "nickname"
        const val COLUMN_AVATAR_PATH = "avatar_path"
        const val COLUMN_GENDER = "gender"
        const val COLUMN_BIRTHDAY = "birthday"
        const val COLUMN_POINTS = "points"
        const val COLUMN_VIP_LEVEL = "vip_level"
        const val COLUMN_CREATED_AT = "created_at"
        const val COLUMN_UPDATED_AT = "updated_at"

        private const val SQL_CREATE_USERS = """
            CREATE TABLE $TABLE_USERS (
                $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                $COLUMN_CUSTOM_ID TEXT UNIQUE,
                $COLUMN_USERNAME TEXT UNIQUE NOT NULL,
                $COLUMN_PASSWORD TEXT NOT NULL,
                $COLUMN_NICKNAME TEXT NOT NULL,
                $COLUMN_AVATAR_PATH TEXT,
                $COLUMN_GENDER TEXT,
                $COLUMN_BIRTHDAY TEXT,
                $COLUMN_POINTS INTEGER DEFAULT 0,
                $COLUMN_VIP_LEVEL INTEGER DEFAULT 0,
                $COLUMN_CREATED_AT INTEGER NOT NULL,
                $COLUMN_UPDATED_AT INTEGER NOT NULL
            )
        """
    }

    override fun onCreate(db: SQLiteDatabase) {
        try {
            Log.d(TAG, "Creating database tables...")
            // IF NOT EXISTS lets this run without error when the table is already present. Any
            // failure is logged and rethrown as RuntimeException, so opening the database fails
            // rather than going on without a users table.
            db.execSQL("""
                CREATE TABLE IF NOT EXISTS $TABLE_USERS (
                    $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                    $COLUMN_CUSTOM_ID TEXT UNIQUE,
                    $COLUMN_USERNAME TEXT UNIQUE NOT NULL,
                    $COLUMN_PASSWORD TEXT NOT NULL,
                    $COLUMN_NICKNAME TEXT NOT NULL,
                    $COLUMN_AVATAR_PATH TEXT,
                    $COLUMN_GENDER TEXT,
                    $COLUMN_BIRTHDAY TEXT,
                    $COLUMN_POINTS INTEGER DEFAULT 0,
                    $COLUMN_VIP_LEVEL INTEGER DEFAULT 0,
                    $COLUMN_CREATED_AT INTEGER NOT NULL,
                    $COLUMN_UPDATED_AT INTEGER NOT NULL
                )
            """.trimIndent())
            Log.d(TAG, "Users table created successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error creating users table", e)
            throw RuntimeException("Failed to create database", e)
        }
    }

    /**
     * The steps add up by version. A version 1 file runs both blocks; a version 2 file runs only
     * the rehash. A rethrown exception makes the open fail, and SQLiteOpenHelper then does not
     * record the new version.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            Log.d(TAG, "Upgrading database from version $oldVersion to $newVersion")
            
            if (oldVersion < 2) {
                // 添加新列
                db.execSQL("ALTER TABLE $TABLE_USERS ADD COLUMN $COLUMN_POINTS INTEGER DEFAULT 0")
                db.execSQL("ALTER TABLE $TABLE_USERS ADD COLUMN $COLUMN_VIP_LEVEL INTEGER DEFAULT 0")
            }
            if (oldVersion < 3) {
                // 旧的明文密码改存为哈希
                db.query(TABLE_USERS, arrayOf(COLUMN_ID, COLUMN_PASSWORD), null, null, null, null, null).use {
                    while (it.moveToNext()) {
                        val values = ContentValues().apply { put(COLUMN_PASSWORD, hashPassword(it.getString(1))) }
                        db.update(TABLE_USERS, values, "$COLUMN_ID = ?", arrayOf(it.getLong(0).toString()))
                    }
                }
            }
            
            Log.d(TAG, "Database upgraded successfully")
        } catch (e: Exception) {
            Log.e(TAG, "Error upgrading database", e)
            throw e
        }
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Runs the upgrade steps with oldVersion above newVersion. For example, going from 4 to 3
        // passes neither "oldVersion < 2" nor "oldVersion < 3", so only the log lines run.
        onUpgrade(db, oldVersion, newVersion)
    }

    fun isDatabaseCreated(): Boolean {
        return try {
            // Getting readableDatabase first runs onCreate or onUpgrade if needed. The query then
            // looks in sqlite_master for a table named users. Any exception, including a failed
            // open, gives false.
            val db = readableDatabase
            val cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                arrayOf(TABLE_USERS)
            )
            val exists = cursor.use { it.count > 0 }
            Log.d(TAG, "Database exists check - Table $TABLE_USERS exists: $exists")
            exists
        } catch (e: Exception) {
            Log.e(TAG, "Error checking if database exists", e)
            false
        }
    }

    fun registerUser(username: String, password: String): User? {
        Log.d(TAG, "Attempting to register user: $username")
        val db = writableDatabase
        var user: User? = null

        // The name check and the insert run in one transaction. An early return on a taken name
        // still passes through finally, which ends the transaction without
        // setTransactionSuccessful; nothing has been written by then.
        db.beginTransaction()
        try {
            // 检查用户名是否已存在
            val cursor = db.query(
                TABLE_USERS,
                arrayOf(COLUMN_USERNAME),
                "$COLUMN_USERNAME = ?",
                arrayOf(username),
                null, null, null
            )

            if (cursor.moveToFirst()) {
                cursor.close()
                Log.d(TAG, "Username already exists: $username")
                return null
            }
            cursor.close()

            // 插入新用户
            val values = ContentValues().apply {
                put(COLUMN_USERNAME, username)
                // Only the salted hash goes into the row. The nickname starts as the username.
                put(COLUMN_PASSWORD, hashPassword(password))
                put(COLUMN_NICKNAME, username)
                put(COLUMN_POINTS, 0)
                put(COLUMN_CREATED_AT, System.currentTimeMillis())
                put(COLUMN_UPDATED_AT, System.currentTimeMillis())
            }

            // insert returns -1 on failure, such as a UNIQUE conflict on username. In that case
            // the transaction ends without success and null is returned.
            val id = db.insert(TABLE_USERS, null, values)
            if (id != -1L) {
                Log.d(TAG, "Successfully registered user: $username with id: $id")
                // The returned User uses its own currentTimeMillis calls, so its timestamps can
                // differ by a few milliseconds from the stored ones. Its avatarPath is "", while
                // the row's avatar_path column stays NULL.
                user = User(
                    id = id,
                    username = username,
                    nickname = username,
                    avatarPath = "",
                    points = 0,
                    createdAt = System.currentTimeMillis(),
                    updatedAt = System.currentTimeMillis()
                )
                db.setTransactionSuccessful()
            } else {
                Log.e(TAG, "Failed to insert user: $username")
            }
        } catch (e: Exception) {
            // Exceptions are logged and not rethrown, so the caller sees null for every kind of
            // failure.
            Log.e(TAG, "Error registering user", e)
        } finally {
            db.endTransaction()
        }

        return user
    }

    fun loginUser(username: String, password: String): User? {
        val db = readableDatabase
        val cursor = db.query(
            TABLE_USERS,
            arrayOf(COLUMN_ID, COLUMN_USERNAME, COLUMN_PASSWORD, COLUMN_NICKNAME, COLUMN_AVATAR_PATH, COLUMN_POINTS, COLUMN_CREATED_AT, COLUMN_UPDATED_AT),
            "$COLUMN_USERNAME = ?",
            arrayOf(username),
            null, null, null
        )

        // The && stops early: when no row matches the username, passwordMatches is never called.
        // An unknown user and a wrong password both return null. The cursor is closed on both
        // branches, through also on success.
        return if (cursor.moveToFirst() && passwordMatches(password, cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PASSWORD)))) {
            User(
                id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                username = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_USERNAME)),
                nickname = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NICKNAME)),
                avatarPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_AVATAR_PATH)),
                points = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POINTS)),
                createdAt = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_CREATED_AT)),
                updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_UPDATED_AT))
            ).also { cursor.close() }
        } else {
            cursor.close()
            null
        }
    }

    /**
     * Returns the profile without any password check. Unlike getUserById, it leaves customId,
     * gender, birthday and vipLevel unread.
     */
    fun getUserByUsername(username: String): User? {
        val db = readableDatabase
        val cursor = db.query(
            TABLE_USERS,
            null, // 查询所有列
            "$COLUMN_USERNAME = ?",
            arrayOf(username),
            null, null, null
        )

        return if (cursor.moveToFirst()) {
            User(
                id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                username = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_USERNAME)),
                nickname = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NICKNAME)),
                avatarPath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_AVATAR_PATH)),
                points = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_POINTS)),
                createdAt = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_CREATED_AT)),
                updatedAt = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_UPDATED_AT))
            ).also { cursor.close() }
        } else {
            cursor.close()
            null
        }
    }

    fun validateUser(username: String, password: String): Boolean {
        val db = readableDatabase
        val cursor = db.query(
            TABLE_USERS,
            arrayOf(COLUMN_PASSWORD),
            "$COLUMN_USERNAME = ?",
            arrayOf(username),
            null, null, null
        )

        // cursor.use closes the cursor even if passwordMatches throws. Index 0 is the only column
        // in the projection.
        return cursor.use { it.moveToFirst() && passwordMatches(password, it.getString(0)) }
    }

    /**
     * Stores "salt:hash" in Base64: PBKDF2 with HMAC-SHA1 (which API 24 offers) over a random
     * 16-byte salt.
     */
    private fun hashPassword(password: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
        // Uses 100,000 iterations and a 256-bit key length. The default argument draws a new salt
        // on each call, so hashing one password twice gives two different strings. passwordMatches
        // passes in the stored salt to reproduce the same string.
        val spec = PBEKeySpec(password.toCharArray(), salt, 100_000, 256)
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
        // NO_WRAP keeps each part on one line. ':' never appears in Base64 output, so
        // substringBefore(':') in passwordMatches gets back exactly the salt text.
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP)
    }

    private fun passwordMatches(password: String, stored: String): Boolean {
        // The text before the first ':' is decoded as the salt. The rebuilt "salt:hash" string
        // equals the stored one only if the derived hash matches. MessageDigest.isEqual compares
        // the bytes in time that does not depend on where they first differ.
        val salt = Base64.decode(stored.substringBefore(':'), Base64.NO_WRAP)
        return MessageDigest.isEqual(hashPassword(password, salt).toByteArray(), stored.toByteArray())
    }

    /**
     * A null avatarPath is stored as SQL NULL, and updated_at is refreshed on every call. Returns
     * true only if a row with userId existed.
     */
    fun updateUserProfile(userId: Long, nickname: String, avatarPath: String?): Boolean {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COLUMN_NICKNAME, nickname)
            put(COLUMN_AVATAR_PATH, avatarPath)
            put(COLUMN_UPDATED_AT, System.currentTimeMillis())
        }

        val selection = "$COLUMN_ID = ?"
        val selectionArgs = arrayOf(userId.toString())

        val count = db.update(
            TABLE_USERS,
            values,
            selection,
            selectionArgs
        )

        return count > 0
    }

    fun getUserById(id: Long): User? {
        val db = readableDatabase
        val cursor = db.query(
            TABLE_USERS,
            null, // 查询所有列
            "$COLUMN_ID = ?",
            arrayOf(id.toString()),
            null, null, null
        )
    
        // The only lookup that also copies customId, gender, birthday and vipLevel. use closes the
        // cursor on every path, including when no row matches.
        return cursor.use {
            if (it.moveToFirst()) {
                User(
                    id = it.getLong(it.getColumnIndexOrThrow(COLUMN_ID)),
                    username = it.getString(it.getColumnIndexOrThrow(COLUMN_USERNAME)),
                    customId = it.getString(it.getColumnIndexOrThrow(COLUMN_CUSTOM_ID)),
                    nickname = it.getString(it.getColumnIndexOrThrow(COLUMN_NICKNAME)),
                    avatarPath = it.getString(it.getColumnIndexOrThrow(COLUMN_AVATAR_PATH)),
                    gender = it.getString(it.getColumnIndexOrThrow(COLUMN_GENDER)),
                    birthday = it.getString(it.getColumnIndexOrThrow(COLUMN_BIRTHDAY)),
                    points = it.getInt(it.getColumnIndexOrThrow(COLUMN_POINTS)),
                    vipLevel = it.getInt(it.getColumnIndexOrThrow(COLUMN_VIP_LEVEL)),
                    createdAt = it.getLong(it.getColumnIndexOrThrow(COLUMN_CREATED_AT)),
                    updatedAt = it.getLong(it.getColumnIndexOrThrow(COLUMN_UPDATED_AT))
                )
            } else {
                null
            }
        }
    }
}
