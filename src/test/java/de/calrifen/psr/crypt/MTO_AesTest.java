/*
 * Exercises MTO_Aes with key size 256: text and password with non-ASCII characters survive a round
 * trip, a wrong password gives other text without an exception, and null, empty or malformed input
 * gives empty or non-null text.
 */
package de.calrifen.psr.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class MTO_AesTest {

	private final MTO_Aes mAes = new MTO_Aes();

	@Test
	public void roundTripKeepsNonAsciiText() {
		String plain = "Grüße, € und 日本 'x\"";
		assertEquals(plain, mAes.decrypt(mAes.encrypt(plain, "pāşšŵōřđ", 256), "pāşšŵōřđ", 256));
	}

	@Test
	public void wrongPasswordGivesOtherTextWithoutThrowing() {
		String cipher = mAes.encrypt("Privat", "Abc123xyz!", 256);
		String result = mAes.decrypt(cipher, "Abc123xyz?", 256);
		assertNotNull(result);
		assertFalse("Privat".equals(result));
	}

	@Test
	public void oddInputReturnsEmptyWithoutThrowing() {
		assertEquals("", mAes.decrypt(null, "pw", 256));
		assertEquals("", mAes.decrypt("", "pw", 256));
		assertEquals("", mAes.decrypt("Bank", "pw", 256));
		assertNotNull(mAes.decrypt("%%not base64 at all, but long enough%%", null, 256));
	}

	@Test
	public void libraryTestVector() {
		// A fixed ciphertext must decrypt to its known plaintext under the given password.
		assertEquals("big secret", mAes.decrypt("lwFh23BQiUCyQQl2as4BDdNr", "pāşšŵōřđ", 256));
	}
}
