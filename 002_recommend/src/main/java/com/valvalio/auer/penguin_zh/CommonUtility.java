package com.valvalio.auer.penguin_zh;

import android.content.Context;

/**
 * Switches shared by the app's screens.
 */
public class CommonUtility {

	/**
	 * True when R.string.show_type is "1": the recommend grid and its clicks then map each cell
	 * through the r_midlet_<midlet>_<cell> strings, as MyAdapter does.
	 */
	public static boolean isCoverFlowMode(Context c) {
		return c.getResources().getString(R.string.show_type).equals("1");
	}
}
