/*
 * Converts user records between cursor rows and content values for the user table, and adds
 * lookups by server id, by full name and for enabled features. Rows in the DELETING rest state are
 * left out of queryByUserId and findByFullName. Feature sets are stored as one comma-joined string
 * and read back as an EnumSet.
 */
package com.solnonia.vtlib.provider.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.solnonia.hos.model.IModel
import com.solnonia.hos.model.impl.RestState
import com.solnonia.vtlib.model.impl.User
import com.solnonia.vtlib.model.impl.VtFeature
import com.solnonia.vtlib.provider.ProviderContract
import java.util.EnumSet

class UserDbHelper(context: Context) : ModelContentDao<IModel>(context,
    ProviderContract.UserTable.getUri(),
    ProviderContract.UserTable.getColumns() as Set<String>)
{
    private val logTag = javaClass.simpleName

    /**
     * The cast means only User models can be written through this DAO.
     */
    override fun toContentValues(model: IModel): ContentValues {
        return toContentValues(model as User)
    }

    override fun fromCursor(cursor: Cursor): IModel {
        return readUser(cursor)
    }

    /**
     * After the shared fields, text columns are trimmed on read. A missing suffix becomes an empty
     * string.
     */
    fun readUser(cursor: Cursor): User {
        val u = User()

        readCommonFields(cursor, u)

        // A null active column counts as active.
        u.isActive = getBoolean(cursor, "active", true)
        u.setDeletedAt(getDateTimeOrNull(cursor, "deleted_at"))
        u.setEmail(cursor.getString(cursor.getColumnIndex("email")).trim())
        u.enabledFeatures = getEnumSet(cursor, "enabled_features", VtFeature::class.java)
        u.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")).trim())
        u.setLastName(cursor.getString(cursor.getColumnIndex("last_name")).trim())
        u.homeTerminalId = cursor.getLong(cursor.getColumnIndex("home_terminal_id"))

        u.suffix = (getStringOrNull(cursor, "suffix") ?: "").trim()


        val permissionsString = cursor.getString(cursor.getColumnIndex("permissions"))

        // If the permission string fails to parse, the error is logged and the user keeps whatever
        // permissions User() starts with, so reading the row still succeeds.
        try {
            u.permissions = User.parsePermissions(permissionsString)
        } catch (ex: Exception) {
            Log.w(logTag, "Error parsing permissions", ex)
        }

        return u
    }

    fun toContentValues(model: User): ContentValues {
        val cv = commonValues(model)
        cv.put("active", if (model.isActive) 1 else 0)
        putValue(cv, "deleted_at", model.deletedAt)
        cv.put("email", model.email)
        // For example, a set of two features is stored as their names joined like "A,B", the form
        // getEnumSet reads back.
        cv.put("enabled_features", model.enabledFeatures.joinToString(","))
        cv.put("first_name", model.firstName)
        cv.put("home_terminal_id", model.homeTerminalId)
        cv.put("last_name", model.lastName)
        putValue(cv, "suffix", model.suffix)
        cv.put("permissions", model.permissionString)

        return cv
    }

    /**
     * The user id is matched against server_id here, not user_id. Rows marked DELETING are
     * excluded.
     */
    override fun queryByUserId(userId: Long): List<IModel> {
        return queryList(
                contentResolver.query(
                        uri,
                null, "server_id=? and rest_state!=?",
                        arrayOf(userId.toString(), RestState.DELETING.name), null
                )
        )
    }

    fun getByServerId(serverId: Long): User? = findByServerId(serverId) as User?

    fun findAll(): List<IModel> = queryAll()

    fun findUser(serverId: Long): User? = findByServerId(serverId) as User?

    fun findByFullName(fullName: String): User? {
        // SQL joins first_name, a space and last_name, so "Ann Lee" matches first_name "Ann" with
        // last_name "Lee". Only active, undeleted, non-DELETING users qualify, and the first match
        // is returned.
        return queryFirst(
                contentResolver.query(
                        uri,
                        null,
                        "rest_state!=? AND first_name || ' ' || last_name==? AND active==? AND deleted_at IS NULL",
                        arrayOf(RestState.DELETING.name, fullName, 1.toString()),
                        null
                )
        ) as User?
    }

    /**
     * This returns an empty set when there is no cursor or no matching row, and closes the cursor
     * in either case.
     */
    fun getEnabledFeatures(userId: Long): EnumSet<VtFeature> {
        var f: EnumSet<VtFeature> = EnumSet.noneOf<VtFeature>(VtFeature::class.java)

        val c = contentResolver.query(
                uri,
                arrayOf("enabled_features"),
                "server_id=?",
                arrayOf(userId.toString()),
                null
        )

        if (c != null && c.moveToFirst()) {
            f = getEnumSet<VtFeature>(c, "enabled_features", VtFeature::class.java)
        }
        c?.close()

        return f
    }
}
