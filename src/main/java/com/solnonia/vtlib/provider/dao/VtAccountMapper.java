/*
 * Keeps the table of logged-in accounts, keyed by email and carrying two flags, is_primary and
 * is_background_service. cursorToVtAccount and toContentValues share the common columns with the
 * base class. setPrimaryAccount and setBackgroundAccount each build one batch that first sets the
 * flag to false on every other account holding it. Each then either sets the flag on the chosen
 * account, if hasAccount finds it, or queues an insert. applyOperations runs the batch, and
 * deletes match on email.
 */
package com.solnonia.vtlib.provider.dao;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hos.model.IModel;
import com.solnonia.vtlib.model.IVtAccount;
import com.solnonia.vtlib.model.impl.VtAccount;
import com.solnonia.vtlib.provider.ProviderContract;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

public final class VtAccountMapper extends ModelContentDao<IVtAccount> {

	private final String TAG = VtAccountMapper.class.getSimpleName();

	@Override
	public IVtAccount fromCursor(Cursor cursor) {
		return cursorToVtAccount(cursor);
	}

	public VtAccountMapper(@NotNull Context context) {
		super(context, ProviderContract.LoggedInUserTable.getUri(),
				ProviderContract.LoggedInUserTable.getColumns());
	}

	@NotNull
	public IVtAccount cursorToVtAccount(@NotNull Cursor cursor) {
		String accountName = cursor.getString(cursor.getColumnIndex("email"));
		// The third argument is the default passed to getBoolean: true for the primary flag here
		// and false for the background flag below.
		boolean isPrimary = getBoolean(cursor, "is_primary", true);
		VtAccount account = new VtAccount(accountName, isPrimary);

		account.setBackgroundService(getBoolean(cursor, "is_background_service", false));

		// readCommonFields fills the shared fields on this same account, and its result is cast
		// back to IVtAccount.
		return (IVtAccount) readCommonFields(cursor, account);
	}

	@NotNull
	@Override
	public ContentValues toContentValues(@NotNull IVtAccount model) {
		ContentValues values = commonValues(model);
		values.put("email", model.getAccountId());
		// As cursorToVtAccount reads them: isPrimary() is the primary flag, isBackgroundService() the background one
		values.put("is_primary", model.isPrimary() ? 1 : 0);
		values.put("is_background_service", model.isBackgroundService() ? 1 : 0);
		return values;
	}

	@NotNull
	public final IVtAccount setBackgroundAccount(@NotNull IVtAccount newBackgroundAccount) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		String accountName = newBackgroundAccount.getAccountId();
		// Unset the flag on every other account, then set it on this one (inserting it if new)
		ops.add(ContentProviderOperation.newUpdate(
						ProviderContract.LoggedInUserTable.getUri())
						.withValue("is_background_service", false)
						.withSelection("email != ? AND is_background_service == ?",
								new String[]{accountName, String.valueOf(1)})
						.build());

		// hasAccount queries before the batch is applied, so the choice between update and insert
		// reflects the table as it is now.
		if (hasAccount(accountName)) {
			ops.add(createClearBackgroundOperation(accountName));
		} else {
			addInsertOperation(ops, newBackgroundAccount);
		}

		applyOperations(ops);
		return newBackgroundAccount;
	}

	private final ContentProviderOperation createClearBackgroundOperation(String accountName) {
		// Sets is_background_service to true on the row with this email; setBackgroundAccount
		// queues it after the update that unsets the flag on other rows.
		ContentProviderOperation op = ContentProviderOperation.newUpdate(
				ProviderContract.LoggedInUserTable.getUri())
				.withValue("is_background_service", true)
				.withSelection("email = ?", new String[]{accountName})
				.build();

		return op;
	}

	public final void setPrimaryAccount(@NotNull IVtAccount newPrimaryVtAccount) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();

		String accountName = newPrimaryVtAccount.getAccountId();
		// Unset the flag on every other account, then set it on this one (inserting it if new)
		ops.add(ContentProviderOperation.newUpdate(
				ProviderContract.LoggedInUserTable.getUri())
				.withValue("is_primary", false)
				.withSelection("email != ? AND is_primary == ?",
						new String[]{accountName, String.valueOf(1)})
				.build());

		if (hasAccount(accountName)) {
			ops.add(createClearPrimaryOperation(accountName));
		} else {
			addInsertOperation(ops, newPrimaryVtAccount);
		}
		applyOperations(ops);
	}

	private final ContentProviderOperation createClearPrimaryOperation(String accountName) {
		// Sets is_primary to true on the row with this email, queued after the update that unsets
		// it on other rows.
		ContentProviderOperation op = ContentProviderOperation.newUpdate(
				ProviderContract.LoggedInUserTable.getUri())
				.withValue("is_primary", true)
				.withSelection("email = ?", new String[]{accountName})
				.build();

		return op;
	}

	private final void applyOperations(ArrayList<ContentProviderOperation> ops) {
		// applyBatch runs the operations in list order under the provider's authority. Both
		// exception types are only logged, so callers of the two set methods get no sign of a
		// failed batch.
		try {
			this.getContentResolver().applyBatch(ProviderContract.instance.getAuthority(),
					ops);
		} catch (RemoteException e) {
			Log.e(TAG, "Error executing operations",e);
		} catch (OperationApplicationException e) {
			Log.e(TAG, "Error executing operations",e);
		}
	}

	public final boolean hasAccount(@Nullable String accountName) {
		Cursor cursor = null;
		// A null name returns false before any query is made.
		if (accountName == null) return false;
		boolean hasAccount = false;

		cursor = getContentResolver().query(
				ProviderContract.LoggedInUserTable.getUri(),
				new String[]{"_id"},
				"email= ?",
				new String[]{accountName}, null);

		// A null cursor counts as no match.
		int count = cursor != null ? cursor.getCount() : 0;
		hasAccount = count > 0;

		if (cursor != null) {
			cursor.close();
		}
		return hasAccount;
	}

	public final int deleteAccount(@NotNull String accountName) {
		// A null or empty name deletes nothing and returns 0; otherwise the result is the number
		// of rows removed.
		return !TextUtils.isEmpty(accountName) ? getContentResolver().delete(
				ProviderContract.LoggedInUserTable.getUri(),
				"email= ?",
				new String[]{accountName}) : 0;
	}

	public final void deleteAccounts(@NotNull ArrayList<Account> accounts) {
		// Each account is deleted by its name in its own provider call, not in one batch.
		for (Account account : accounts) {
			deleteAccount(account.name);
		}
	}
}
