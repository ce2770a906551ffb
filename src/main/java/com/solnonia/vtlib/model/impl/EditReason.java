/*
 * Immutable edit reason with text in three languages plus a default flag and an enabled flag,
 * compared by value. The five-argument constructor rejects null texts. The no-argument constructor
 * goes through the masked constructor to fill every field with its default. equals, hashCode and
 * toString all cover the same five fields.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class EditReason {

	private final String reason;
	private final String reasonFr;
	private final String reasonEs;

	@SerializedName("default")
	private final boolean isDefault;

	@SerializedName("enable")
	private final boolean isEnabled;

	public final String getReason() {
		return this.reason;
	}

	public final String getReasonFr() {
		return this.reasonFr;
	}

	public final String getReasonEs() {
		return this.reasonEs;
	}

	public EditReason(String reason, String reasonFr, String reasonEs, boolean isDefault, boolean isEnabled) {
		Intrinsics.checkParameterIsNotNull(reason, "reason");
		Intrinsics.checkParameterIsNotNull(reasonFr, "reasonFr");
		Intrinsics.checkParameterIsNotNull(reasonEs, "reasonEs");
		this.reason = reason;
		this.reasonFr = reasonFr;
		this.reasonEs = reasonEs;
		this.isDefault = isDefault;
		this.isEnabled = isEnabled;
	}

	public final boolean isEnabled() {
		return this.isEnabled;
	}

	public EditReason() {
		// Mask 31 is 1+2+4+8+16, so every bit is set. Whatever is passed here, the three texts
		// become empty, isDefault becomes false and isEnabled becomes true.
		this((String) null, (String) null, (String) null, false, false, 31, (DefaultConstructorMarker) null);
	}

	// Each set bit in mask replaces the matching argument with its default value
	public EditReason(String reason, String reasonFr, String reasonEs, boolean isDefault, boolean isEnabled, int mask, DefaultConstructorMarker marker) {
		// For example, mask 16 keeps the given texts and isDefault but forces isEnabled to true.
		this((mask & 1) != 0 ? "" : reason, (mask & 2) != 0 ? "" : reasonFr, (mask & 4) != 0 ? "" : reasonEs, (mask & 8) != 0 ? false : isDefault, (mask & 16) != 0 ? true : isEnabled);
	}

	@Override
	public boolean equals(Object obj) {
		// The same instance returns true at once. Any other object must be an EditReason with
		// equal texts and equal flags.
		if (this != obj) {
			if (obj instanceof EditReason) {
				EditReason editReason = (EditReason) obj;
				if (Intrinsics.areEqual(this.reason, editReason.reason) && Intrinsics.areEqual(this.reasonFr, editReason.reasonFr) && Intrinsics.areEqual(this.reasonEs, editReason.reasonEs)) {
					if (this.isDefault == editReason.isDefault) {
						if (this.isEnabled == editReason.isEnabled) {
							return true;
						}
					}
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		String reason = this.reason;
		// Each step adds one field's hash and multiplies by 31; a null text counts as 0.
		int hashCode = (reason != null ? reason.hashCode() : 0) * 31;
		String reasonFr = this.reasonFr;
		int hashCode2 = (hashCode + (reasonFr != null ? reasonFr.hashCode() : 0)) * 31;
		String reasonEs = this.reasonEs;
		int hashCode3 = (hashCode2 + (reasonEs != null ? reasonEs.hashCode() : 0)) * 31;
		int hashCode4 = (hashCode3 + (this.isDefault ? 1 : 0)) * 31;
		// Booleans add 1 or 0. The no-argument instance has empty texts with hash 0 and flags
		// false and true, so it works out to 0, 0, 0, 0, then 0*31+1 = 1.
		return hashCode4 + (this.isEnabled ? 1 : 0);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("EditReason(reason=");
		sb.append(this.reason);
		sb.append(", reasonFr=");
		sb.append(this.reasonFr);
		sb.append(", reasonEs=");
		sb.append(this.reasonEs);
		sb.append(", isDefault=");
		sb.append(this.isDefault);
		sb.append(", isEnabled=");
		sb.append(this.isEnabled);
		sb.append(")");
		return sb.toString();
	}
}
