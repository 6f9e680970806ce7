/*
 * Holds package-visible flags, each true only when the device's API level equals one exact
 * release, and false for that release's successors.
 */
package com.solranex.refractory_of_window_magazine.foldingmenu;

import android.os.Build;

public class Util {

	static final boolean IS_JBMR2 = Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2;

	static final boolean IS_ISC = Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	static final boolean IS_GINGERBREAD_MR1 = Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1;
}
