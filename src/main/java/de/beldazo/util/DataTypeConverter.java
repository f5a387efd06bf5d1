/*
 * Widens signed bytes to their unsigned value, so (byte)0xFF gives 255, not -1.
 */
package de.beldazo.util;

public class DataTypeConverter {

	public static int byteToUnsignedInt(byte b) {
		return (int) b & 0xFF;
	}

	public static long byteToUnsignedLong(byte b) {
		return (long) b & 0xFF;
	}
}
