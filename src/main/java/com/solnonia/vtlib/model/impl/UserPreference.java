/*
 * Stores one user preference as a key, a type and a value kept only as text. The with…Value
 * methods write the text and return this for chaining. The int, long and boolean getters parse
 * that text on each call and fall back to 0 or false when it does not parse. getKey and
 * getPrefType throw until their setters have been called.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.vtlib.model.IUserPreference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UserPreference extends Model implements IUserPreference {
    /**
     * Gson reads and writes this field under the JSON name "userId".
     */
    @SerializedName("userId")
    private long userServerId;
    private String stringVal;

    public UserPreference withStringValue2(String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        this.setStringVal(value);
        return this;
    }

    @Override
    public IUserPreference withStringValue(String value) {
        return (IUserPreference) this.withStringValue2(value);
    }

    @Override
    public IUserPreference withLongValue(long value) {
        return (IUserPreference) this.withLongValue2(value);
    }

    public UserPreference withLongValue2(long value) {
        // Stored as decimal text, so 42 becomes "42" and getLongValue reads it back as 42.
        this.setStringVal(String.valueOf(value));
        return this;
    }

    @Override
    public long getUserServerId() {
        return this.userServerId;
    }

    public void setUserServerId(long userServerId) {
        this.userServerId = userServerId;
    }

    public PrefType prefType;

    public void setPrefType(PrefType prefType) {
        Intrinsics.checkParameterIsNotNull(prefType, "<set-?>");
        this.prefType = prefType;
    }

    @Override
    public PrefType getPrefType() {
        PrefType prefType = this.prefType;
        if (prefType == null) {
            // Throws when no type has been set, so the return always yields a non-null value.
            Intrinsics.throwUninitializedPropertyAccessException("prefType");
        }

        return prefType;
    }

    @Override
    public String getStringValue() {
        return this.stringVal;
    }

    public void setStringValue(String stringValue) {
        this.setStringVal(stringValue);
    }

    public String key;

    public void setKey(String key) {
        Intrinsics.checkParameterIsNotNull(key, "<set-?>");
        this.key = key;
    }

    public void setStringVal(String stringVal) {
        Intrinsics.checkParameterIsNotNull(stringVal, "<set-?>");
        this.stringVal = stringVal;
    }

    @Override
    public String getKey() {
        String key = this.key;
        if (key == null) {
            // Throws when no key has been set.
            Intrinsics.throwUninitializedPropertyAccessException("key");
        }

        return key;
    }

    @Override
    public int getIntValue() {
        // "42" gives 42; "abc", "" or a number too large for an int gives 0, while getLongValue
        // can still read a large number.
        Integer value = StringsKt.toIntOrNull(this.getStringValue());
        return value != null ? value.intValue() : 0;
    }

    @Override
    public long getLongValue() {
        Long value = StringsKt.toLongOrNull(this.getStringValue());
        return value != null ? value.longValue() : 0L;
    }

    @Override
    public boolean isEnabled() {
        // Only "true", in any letter case, gives true; anything else, including "1", gives false.
        return Boolean.parseBoolean(this.getStringValue());
    }

    public UserPreference() {
        // Starts empty, so the typed getters return 0 or false until a value is set.
        this.stringVal = "";
    }
}
