package org.ralretro.BioqualiCyPlugin;

/**
 * Constants shared by the plug-in's windows.
 */
public class BioqualiConstants {

	/** True on Mac OS, where the buttons get a smaller font. */
	public static final boolean MAC = System.getProperty("os.name").startsWith("Mac");
}
