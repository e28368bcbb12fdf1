package org.ralretro.BioqualiCyPlugin;

import java.util.HashMap;

/**
 * Keeps one microarray precision per network title, for the next run on that network.
 */
public class MarrayPrecisionManager {

	private HashMap<String, MarrayPrecision> precisions = new HashMap<String, MarrayPrecision>();

	/**
	 * Returns the precision kept for this network title, or null.
	 */
	public MarrayPrecision getMarrayPrecision(String networkTitle) {
		return precisions.get(networkTitle);
	}

	public void setMarrayPrecision(String networkTitle, MarrayPrecision precision) {
		precisions.put(networkTitle, precision);
	}
}
