/*
 * Returns the name of the Java package this class belongs to.
 */
package com.welvoto.mir;

public class PacketUtility {

	public String getPackageName() {
		return getClass().getPackage().getName();
	}
}
