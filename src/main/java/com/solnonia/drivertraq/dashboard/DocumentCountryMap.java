/*
 * Builds five int lookup tables, each indexed by an enum constant's ordinal and sized to that
 * enum's full constant count. Code that reads table[item.ordinal()] gets a small case number, or 0
 * for any constant not listed. Three tables cover MenuUtils.MenuItem with different subsets and
 * numbering, and two cover Country with identical numbering. All tables are filled once in the
 * static initializer when the class is first used, so the numbers follow the enums' order at run
 * time rather than fixed indexes.
 */
package com.solnonia.drivertraq.dashboard;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.vtlib.util.MenuUtils;

public final class DocumentCountryMap {
	public static final int[] $SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem = new int[MenuUtils.MenuItem.values().length];
	/**
	 * These four blank finals must each be assigned exactly once in the static block before any
	 * read, which the array creations there do.
	 */
	public static final int[] $SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$;
	public static final int[] $SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$;
	public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Country;
	public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Country$;

	static {
		// DOCUMENT, DVIR and DATA_TRANSFER become 1, 2 and 3. LOGS, for example, reads 0 in this
		// table but 6 in the third one.
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem[MenuUtils.MenuItem.DOCUMENT.ordinal()] = 1;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem[MenuUtils.MenuItem.DVIR.ordinal()] = 2;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem[MenuUtils.MenuItem.DATA_TRANSFER.ordinal()] = 3;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$ = new int[MenuUtils.MenuItem.values().length];
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$[MenuUtils.MenuItem.LOGON_CODRIVER.ordinal()] = 1;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$[MenuUtils.MenuItem.SWITCH_CODRIVER.ordinal()] = 2;
		// Gives each of the sixteen listed menu items its own number from 1 to 16, in the order
		// written; any further MenuItem constant stays 0.
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$ = new int[MenuUtils.MenuItem.values().length];
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.DATA_TRANSFER.ordinal()] = 1;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.DOCUMENT.ordinal()] = 2;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.DVIR.ordinal()] = 3;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.EXCEPTION.ordinal()] = 4;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.GAIN_TIME.ordinal()] = 5;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.LOGS.ordinal()] = 6;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.LOGON_CODRIVER.ordinal()] = 7;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.OPTIONS.ordinal()] = 8;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.RECAP.ordinal()] = 9;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.REMARK.ordinal()] = 10;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.RETURN_TO_HOS.ordinal()] = 11;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.ROADSIDE_INSPECTION.ordinal()] = 12;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.SHIFT_CYCLE.ordinal()] = 13;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.SHIPPING_DOCS.ordinal()] = 14;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.SWITCH_CODRIVER.ordinal()] = 15;
		$SwitchMap$com$solnonia$vtlib$util$MenuUtils$MenuItem$$[MenuUtils.MenuItem.EQUIPMENT.ordinal()] = 16;
		// Canada, USA and Mexico map to 1, 2 and 3 here and in the next table, so callers of
		// either table see the same numbers.
		$SwitchMap$com$solnonia$hos$model$impl$Country = new int[Country.values().length];
		$SwitchMap$com$solnonia$hos$model$impl$Country[Country.Canada.ordinal()] = 1;
		$SwitchMap$com$solnonia$hos$model$impl$Country[Country.USA.ordinal()] = 2;
		$SwitchMap$com$solnonia$hos$model$impl$Country[Country.Mexico.ordinal()] = 3;
		$SwitchMap$com$solnonia$hos$model$impl$Country$ = new int[Country.values().length];
		$SwitchMap$com$solnonia$hos$model$impl$Country$[Country.Canada.ordinal()] = 1;
		$SwitchMap$com$solnonia$hos$model$impl$Country$[Country.USA.ordinal()] = 2;
		$SwitchMap$com$solnonia$hos$model$impl$Country$[Country.Mexico.ordinal()] = 3;
	}
}
