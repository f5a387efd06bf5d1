/*
 * Results reported by KeyCheck4J; None means every check passed.
 */
package de.beldazo.util.KeyCheck4J;

public enum KeyCheckError {
	None,
	TimeStampExpired,
	TimeStampInvalid,
	CheckSumError,
	TimeStampFuture,
	ModeInvalid
}
