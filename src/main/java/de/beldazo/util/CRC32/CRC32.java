package de.beldazo.util.CRC32;

import static de.beldazo.util.DataTypeConverter.byteToUnsignedLong;

public class CRC32 {

	private final static long POLYNOMIAL = 0xEDB88320L;

	// reflected CRC-32 over the first length bytes; the register is returned without final inversion
	public static long calc(byte[] data, int length, long startValue) {
		long crc = startValue & 0xFFFFFFFFL;
		for (int i = 0; i < length; i++) {
			crc ^= byteToUnsignedLong(data[i]);
			for (int bit = 0; bit < 8; bit++) {
				if ((crc & 1) != 0)
					crc = (crc >>> 1) ^ POLYNOMIAL;
				else
					crc >>>= 1;
			}
		}
		return crc;
	}
}
