package de.calrifen.psr.crypt;

/**
 * Base64 over strings whose chars each hold one byte (0-255), optionally with UTF-8 conversion.
 */
public class MTO_Base64 {

	private static final String CODE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Standard Base64 with '=' padding and no line breaks over the low 8 bits of each char; with
	 * utf8encode the text is UTF-8 encoded first.
	 */
	public static String encode(String str, boolean utf8encode) {
		String plain = utf8encode ? MTO_Utf8.encode(str) : (str == null ? "" : str);
		int length = plain.length();
		StringBuilder coded = new StringBuilder();
		for (int c = 0; c < length; c += 3) {
			int bits = (plain.charAt(c) & 0xff) << 16;
			if (c + 1 < length)
				bits |= (plain.charAt(c + 1) & 0xff) << 8;
			if (c + 2 < length)
				bits |= plain.charAt(c + 2) & 0xff;
			coded.append(CODE.charAt(bits >> 18 & 0x3f));
			coded.append(CODE.charAt(bits >> 12 & 0x3f));
			coded.append(c + 1 < length ? CODE.charAt(bits >> 6 & 0x3f) : '=');
			coded.append(c + 2 < length ? CODE.charAt(bits & 0x3f) : '=');
		}
		return coded.toString();
	}

	/**
	 * Chars outside the Base64 alphabet (padding, line breaks, garbage) are skipped; never throws.
	 */
	public static String decode(String str, boolean utf8decode) {
		StringBuilder plain = new StringBuilder();
		if (str != null) {
			int bits = 0;
			int count = 0;
			for (int i = 0; i < str.length(); i++) {
				int h = CODE.indexOf(str.charAt(i));
				if (h < 0)
					continue;
				bits = bits << 6 | h;
				if (++count == 4) {
					plain.append((char) (bits >> 16 & 0xff)).append((char) (bits >> 8 & 0xff)).append((char) (bits & 0xff));
					bits = 0;
					count = 0;
				}
			}
			if (count == 2) {
				plain.append((char) (bits >> 4 & 0xff));
			} else if (count == 3) {
				plain.append((char) (bits >> 10 & 0xff)).append((char) (bits >> 2 & 0xff));
			}
		}
		return utf8decode ? MTO_Utf8.decode(plain.toString()) : plain.toString();
	}
}
