/*
 * Maps a user to its displayName; used for the co-driver name field.
 */
package com.solnonia.vtlib.form.dailylog

import com.solnonia.hos.model.IUser

internal object UserCodeMapper : Function1<IUser, String> {
	override fun invoke(user: IUser): String = user.displayName
}
