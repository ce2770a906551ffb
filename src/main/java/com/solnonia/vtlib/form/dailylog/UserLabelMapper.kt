/*
 * Maps a user to its email; used for the co-driver ID field.
 */
package com.solnonia.vtlib.form.dailylog

import com.solnonia.hos.model.IUser

internal object UserLabelMapper : Function1<IUser, String> {
	override fun invoke(user: IUser): String = user.email
}
