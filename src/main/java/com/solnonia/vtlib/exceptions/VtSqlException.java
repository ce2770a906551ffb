/*
 * SQL exception that keeps the ContentValues involved and appends their text after a newline to
 * the inherited message.
 */
package com.solnonia.vtlib.exceptions;

import android.content.ContentValues;

public final class VtSqlException extends SolnoNiaException {
    private final ContentValues values;

    public VtSqlException(ContentValues values, String message, Throwable cause) {
        super(ErrorCode.SqlError, message, cause);
        this.values = values;
    }

    @Override
    public String getMessage() {
        StringBuilder builder = new StringBuilder().append(super.getMessage()).append("\n");
        ContentValues values = this.values;
        // A null values field appends the literal text null, so the message "insert failed"
        // becomes "insert failed\nnull".
        return builder.append(values != null ? values.toString() : null).toString();
    }
}
