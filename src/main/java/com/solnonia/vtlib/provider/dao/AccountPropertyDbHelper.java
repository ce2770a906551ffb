/*
 * Maps account property rows to and from AccountProperty objects through the content provider,
 * building on the shared ModelContentDao helpers. toContentValues and fromCursor pair the name and
 * value columns with the common fields. The finders match names case-insensitively by lowercasing
 * both the column and the argument. deleteById reports each deletion to Crashlytics before handing
 * off to the base delete.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.provider.ProviderContract;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AccountPropertyDbHelper extends ModelContentDao<AccountProperty> {

    public AccountPropertyDbHelper(Context context) {
        super(context, ProviderContract.AccountPropertyContract.getUri(), ProviderContract.AccountPropertyContract.getColumns());
    }


    @Override
    public ContentValues toContentValues(AccountProperty item) {
        ContentValues values = commonValues(item);
        values.put(AccountProperty.COLUMN_NAME, item.getName());
        values.put("value", item.getValue());
        return values;
    }

    @Override
    public AccountProperty fromCursor(Cursor cursor) {
        AccountProperty accountProperty = new AccountProperty();

        accountProperty.setName(cursor.getString(cursor.getColumnIndex(AccountProperty.COLUMN_NAME)));
        // Value is read through getStringOrNull so an empty column can come back as null, while
        // name is read straight from the cursor.
        accountProperty.setValue(getStringOrNull(cursor, "value"));

        readCommonFields(cursor, accountProperty);

        return accountProperty;
    }

    @Nullable
    public AccountProperty findByName(@NotNull String accountPropertiesName) {
        // Comparing lower(name) with a lowercased argument makes the match case-insensitive, so an
        // argument of "Timezone" finds a row stored as "TIMEZONE".
        String where = String.format("lower(%s) = ?", AccountProperty.COLUMN_NAME);
        String vid = accountPropertiesName.toLowerCase();

        Cursor cursor = getContentResolver().query(ProviderContract.AccountPropertyContract.getUri(), null, where, new String[]{vid}, null);
        // The result comes from queryFirst, and the method is marked nullable for the case where
        // no row matches.
        return queryFirst(cursor);
    }

    @Nullable
    public AccountProperty getByName(@NotNull String accountPropertiesName) {
        // Same lookup as findByName under a second name, with the same case-insensitive rule.
        return findByName(accountPropertiesName);
    }

    @Nullable
    public AccountProperty findByNameOrServerId(@NotNull String accountPropName, long accountPropServerId) {
        // Either condition can match, so when the name and the server id point at different rows
        // the result is whichever row queryFirst takes first.
        String where = String.format("lower(%s) == ? OR %s == ?",
                AccountProperty.COLUMN_NAME, "server_id");

        String whereArg1 = accountPropName.toLowerCase();
        String whereArg2 = String.valueOf(accountPropServerId);
        Cursor cursor = getContentResolver().query(
                ProviderContract.AccountPropertyContract.getUri(),
                null,
                where,
                new String[]{whereArg1, whereArg2},
                null);

        return queryFirst(cursor);
    }

    @Override
    public int deleteById(long id) {

        final AccountProperty accountProperty = findById(id);

        // A missing row and a null name both become an empty string, so the log message can still
        // be built.
        String name = (accountProperty != null ? accountProperty.getName() : null);
        if (name == null) {
            name = "";
        }

        // The report is logged before the row is removed, while its name can still be looked up.
        Crashlytics.logException(new VtReportErrorException("Deleting Account Property '" + name + "' on SQLite db", null));

        return super.deleteById(id);
    }

}
