package com.valvalio.auer.penguin_zh.jam;

import java.io.IOException;

/**
 * Stand-in for the client of the vendor's update service, a server that can't be had here. It
 * builds the download link from its arguments and uses no network.
 */
public class NemoFamily_VasLib {

	private static final String SERVICE = "http://localhost/apk/";

	public NemoFamily_VasLib(boolean first, boolean second) {
	}

	/**
	 * Link to the latest package for the given package name and Android API level.
	 */
	public String NemoFamily_getLastApk(String packageName, String apiLevel) throws IOException {
		return SERVICE + packageName + "?api=" + apiLevel;
	}
}
