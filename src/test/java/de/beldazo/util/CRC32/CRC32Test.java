/*
 * Checks CRC32.calc against the standard check value of the nine digits.
 */
package de.beldazo.util.CRC32;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CRC32Test {

	@Test
	public void givesTheStandardCheckValue() {
		byte[] data = "123456789 and more".getBytes(StandardCharsets.US_ASCII);
		// Length 9 stops before " and more"; calc skips the final inversion, so the test applies
		// it with the XOR.
		assertEquals(0xCBF43926L, CRC32.calc(data, 9, 0xFFFFFFFFL) ^ 0xFFFFFFFFL);
	}
}
