/*
 * Checks that sqlDecode undoes sqlEncode for text full of quotes and apostrophes, and that
 * decoding null gives an empty string.
 */
package de.calrifen.psr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MTO_ControlsTest {

	@Test
	public void sqlDecodeInvertsSqlEncode() {
		String text = "Bob's \"bank\" ''x";
		assertEquals(text, MTO_Controls.sqlDecode(MTO_Controls.sqlEncode(text)));
	}

	@Test
	public void sqlDecodeOfNullIsEmpty() {
		assertEquals("", MTO_Controls.sqlDecode(null));
	}
}
