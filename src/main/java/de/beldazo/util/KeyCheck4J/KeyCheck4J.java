/*
 * Validates a key string. check decodes the text into up to 256 bytes and undoes a running XOR
 * chain. It then tests a mode bit mask, a timestamp window and a CRC32 stored inside the plain
 * bytes. All three tests run, and each failure overwrites error, so getLastError reports the last
 * failing one in the order mode, time, checksum. check returns true only when none failed.
 */
package de.beldazo.util.KeyCheck4J;

import de.beldazo.util.CRC32.CRC32;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import static de.beldazo.util.DataTypeConverter.byteToUnsignedInt;
import static de.beldazo.util.DataTypeConverter.byteToUnsignedLong;

public class KeyCheck4J {


	private final static long ACCUMULATOR_START_VALUE = 1872031L;
	private final static long SALT = 1739;
	private long crcStartValue = 2394877945L;
	private KeyCheckError error = KeyCheckError.None;
	private boolean debug = false;
	private int mode;
	/**
	 * Taken in seconds when the instance is built; later two-argument calls compare against that
	 * moment unless the three-argument check has replaced it.
	 */
	long nowTimeStamp = System.currentTimeMillis() / 1000L;

	public boolean check(String key, int mode) {
		error = KeyCheckError.None;
		this.mode = mode;
		// Characters outside US-ASCII become '?', which the decoder skips.
		byte[] bytes = key.getBytes(StandardCharsets.US_ASCII);
		int[] ints = new int[bytes.length];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = bytes[i];
		}
		byte[] intsOut = new byte[256];
		descrambleKey(ints, ints.length, intsOut, intsOut.length);
		if (KeyCheckError.None.equals(error))
			return true;
		else
			return false;
	}

	/**
	 * The given time replaces nowTimeStamp for this call and for all later calls.
	 */
	public boolean check(String key, int mode, long time) {
		nowTimeStamp = time;
		return check(key, mode);
	}

	/**
	 * Reads the 11 characters at p..p+10 from last to first, so in[p] lands in the lowest 6 bits.
	 * The mapping is a-z to 0-25, A-Z to 26-51, digits to 52-61, '$' to 62 and '#' to 63; any
	 * other character is skipped. 11×6 = 66 bits, so the top bits of in[p+10] fall off. Example:
	 * 'b' at p and 'a' everywhere else gives 1. in needs at least p+11 entries.
	 */
	private long decodeRadix64KeyPart(int[] in, int p) {
		long value = 0;
		for (int i = 10 + p; i >= 0 + p; i--) {
			int c = in[i];
			if (c >= 'a' && c <= 'z') c -= 'a';
			else if (c >= 'A' && c <= 'Z') c = 26 + (c - 'A');
			else if (c >= '0' && c <= '9') c = 52 + (c - '0');
			else if (c == '$') c = 62;
			else if (c == '#') c = 63;
			else continue;
			value = (value << 6) | c;
		}
		return value;
	}

	private void descrambleKey(int[] intIn, int len, byte[] intsOut, int dstLen) {

		int p = 0, pszPlain = 0, i = 0, r = 0;
		for (; ; ) {

			if (i + 8 > dstLen)
				return;// error: too big. is always the same, independent of source buffer

			long bint = decodeRadix64KeyPart(intIn, p);


			byte[] bytes = ByteBuffer.allocate(8).putLong(bint).array();
			// Reversing ByteBuffer's big-endian order stores each 8-byte value least significant
			// byte first.
			for (int k = 0; k < bytes.length; k++)
				intsOut[i + k] = bytes[bytes.length - 1 - k];

			i += 8;
			p += 11;
			r += 11;
			// r counts consumed characters; the loop stops after the chunk that reaches the end of
			// the key.
			if (r >= len) break;
		}
		long accu = ACCUMULATOR_START_VALUE;

		// i holds the number of decoded bytes
		while (i-- > 0) {
			// Each byte is XORed with the low byte of accu. accu then advances using the byte as
			// read before the XOR (o), so the chain depends only on the encoded bytes.
			byte c = intsOut[pszPlain];
			int o = byteToUnsignedInt(c);
			c ^= accu & 0xFF;
			intsOut[pszPlain] = c;
			pszPlain++;
			accu += (o * SALT);// simple scrambling
			accu >>= 5;
		}

		// Bytes 8 and 9 hold a 16-bit mode mask, high byte first. Example: modeValue 0b0101 with
		// mode 4 passes, while mode 2 gives 0 and fails; mode 0 or below always fails.
		int modeValue = (byteToUnsignedInt(intsOut[8]) << 8) | byteToUnsignedInt(intsOut[9]);
		boolean isModeValid = (modeValue & mode) > 0;
		isModeValid &= (mode > 0);

		if (!isModeValid) {
			error = KeyCheckError.ModeInvalid;
		}

		if (debug) {
			System.out.printf("Mode Value: %16s\n", Integer.toBinaryString(modeValue));
			System.out.printf("Mode      : %16s\n", Integer.toBinaryString(mode));
			System.out.printf("------------------------------\n");
			System.out.printf("    mode %s\n", isModeValid ? "ok" : "invalid");
		}


		// Bytes 2 to 5 hold the key timestamp, low byte first; for example 0x10,0,0,0 gives 16.
		long keyTimeStamp = byteToUnsignedInt(intsOut[2])
				| byteToUnsignedInt(intsOut[3]) << 8
				| byteToUnsignedInt(intsOut[4]) << 16
				| byteToUnsignedInt(intsOut[5]) << 24;


		long difTimeStamp = nowTimeStamp - keyTimeStamp;

		// max key life duration
		long maxdiff = 10443L;

		if (debug) {
			System.out.println();
			System.out.printf("KeyTimeStamp: %16s\n", keyTimeStamp);
			System.out.printf("NowTimeStamp: %16s\n", nowTimeStamp);
			System.out.printf("        diff: %16s\n", difTimeStamp);
			System.out.printf("    max diff: %16s\n", maxdiff);
			System.out.printf("------------------------------\n");
		}

		// The window is inclusive, so a difference of exactly maxdiff still passes.
		if (difTimeStamp < 0) {
			if (debug) System.out.printf("    error: Timestamp in future\n", maxdiff);
			error = KeyCheckError.TimeStampFuture;
		} else if (difTimeStamp > maxdiff) {
			if (debug) System.out.printf("    error: Timestamp expired\n", maxdiff);
			error = KeyCheckError.TimeStampExpired;
		} else {
			if (debug) System.out.printf("    timestamp ok\n", maxdiff);
		}

		if (debug) System.out.println();

		// get checksum first, as its position in the plain text is pre defined
		// we set the checksum bytes of the plain key to zero, thus generating the same checksum whilst generating and checking
		long crc32 = (byteToUnsignedLong(intsOut[11])
				| byteToUnsignedLong(intsOut[13]) << 8
				| byteToUnsignedLong(intsOut[15]) << 16
				| byteToUnsignedLong(intsOut[17]) << 24);
		// The stored CRC sits at odd offsets 11, 13, 15 and 17, least significant first, and is
		// read before these bytes are cleared.
		intsOut[11] = 0;
		intsOut[13] = 0;
		intsOut[15] = 0;
		intsOut[17] = 0;

		// The CRC covers the whole 256-byte buffer, so the unused zero tail is part of it too.
		long crc32calced = CRC32.calc(intsOut, intsOut.length, crcStartValue);


		if (debug) {
			System.out.printf("CRC32 recieved: %16s\n", Long.toBinaryString(crc32));
			System.out.printf("CRC32   calced: %16s\n", Long.toBinaryString(crc32calced));
			System.out.printf("------------------------------\n");
		}

		if (crc32 == crc32calced) {
			if (debug) System.out.println("    crc32 ok");
		} else {
			if (debug) System.out.println("    crc32 error");
			error = KeyCheckError.CheckSumError;
		}
	}

	/**
	 * Reflects only the most recent check call; it is None after a success.
	 */
	public KeyCheckError getLastError() {
		return error;
	}

	public void setDebug(boolean isDebug) {
		debug = isDebug;
	}


	/**
	 * A different start value changes crc32calced, so keys whose stored CRC was built with another
	 * value fail with CheckSumError.
	 */
	public void setCRCStartValue(long crcStartValue) {
		this.crcStartValue = crcStartValue;
	}
}
