package com.solnonia.vtlib.adapters;

import com.google.gson.reflect.TypeToken;
import com.solnonia.vtlib.model.impl.NameIdWrapper;

import java.util.List;

/**
 * Necessary for the Gson library to construct generic types.
 */
public final class CoDriversTypeToken extends TypeToken<List<? extends NameIdWrapper>> {

	/**
	 * Package-private so only adapters in this package create the token for reading coDrivers.
	 */
	CoDriversTypeToken() {
	}

}
