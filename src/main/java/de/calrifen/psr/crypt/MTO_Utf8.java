/*
 * Converts between ordinary Java strings and strings whose chars each hold a single UTF-8 byte
 * value (0–255). encode turns every UTF-16 char into one, two or three such byte-chars, and decode
 * reverses this by spotting valid two- and three-byte lead/continuation patterns. Both methods
 * treat null as an empty string. Each char is handled on its own, so a surrogate pair becomes two
 * separate three-byte groups.
 */
package de.calrifen.psr.crypt;

/**
 * Class for encoding and decoding UTF-8
 */
public class MTO_Utf8 {

    /**
     * Function to encode UTF string to UTF-8
     * 
     * @param passString
     * @return UTF-8 string
     */
    public static String encode(String passString) {
        // output string preparation
        StringBuilder outputString = new StringBuilder();

        // null check
        if (passString == null) {
            // Null and "" both give an empty result, so callers never receive null.
            passString = "";
        }

        // preparation of variables
        int charCode;
        char charAt;

        // loop to parse all the characters
        for (int i = 0; i < passString.length(); i++) {
            // transform currently selected character to the UTF code
            charCode = passString.charAt(i);
            // charCode and charAt hold the same UTF-16 unit: one as a number for the range tests
            // and bit shifts, one for appending unchanged.
            charAt = passString.charAt(i);
            // simple character
            if (charCode < 128) {
                // Values 0–127 are their own one-byte UTF-8 form, so ASCII text comes out
                // unchanged.
                outputString.append(charAt); // append the character to the
                // output string
            }
            // extended character
            else if (charCode < 2048) {
                // Two-byte form for 128–2047. Example 'é' (233): (233>>6)|0xC0 = 0xC3 and
                // (233&0x3F)|0x80 = 0xA9, giving the chars 0xC3 0xA9.
                outputString.append(fromCharCode(((charCode >> 6) | 0xC0), ((charCode & 0x3F) | 0x80)));
            }
            // huge character
            else {
                // Three-byte form for 2048–65535. A char is at most 16 bits, so the lead is
                // 0xE0–0xEF. Example '€' (0x20AC) gives 0xE2 0x82 0xAC.
                outputString.append(fromCharCode(((charCode >> 12) | 0xE0), ((charCode >> 6 & 0x3F) | 0x80),
                        ((charCode & 0x3F) | 0x80)));
            }
        }

        // return the output string
        return outputString.toString();
    }

    /**
     * Function to decode the UTF-8 string to normal UTF string
     * 
     * @param passString
     * @return normal String
     */
    public static String decode(String passString) {
        // output string preparation
        StringBuilder outputString = new StringBuilder();

        // testing if the passString does exist
        if (passString == null)
            passString = "";

        // parsing input string
        for (int i = 0; i < passString.length(); i++) {
            // extended string
            if (isBetweenCharCode(passString.charAt(i), 224, 239) && passString.length() > i + 2
                    && (isBetweenCharCode(passString.charAt(i + 1), 128, 191))
                    && (isBetweenCharCode(passString.charAt(i + 2), 128, 191))) {
                // Three-byte groups are tested first. Lead 224–239 keeps its low 4 bits and each
                // continuation keeps its low 6 bits, so E2 82 AC rebuilds to 0x20AC.
                outputString.append((char) (((passString.charAt(i) & 0x0f) << 12)
                        | ((passString.charAt(i + 1) & 0x3f) << 6) | (passString.charAt(i + 2) & 0x3f)));
                // Skips the two continuation chars already used. The loop's own i++ then moves
                // past the lead.
                i += 2;
            }
            // simple string
            else if (isBetweenCharCode(passString.charAt(i), 192, 223) && passString.length() > i + 1
                    && isBetweenCharCode(passString.charAt(i + 1), 128, 191)) {
                // Lead 192–223 supplies 5 bits and the continuation supplies 6. For example, C3 A9
                // becomes (3<<6)|0x29 = 233.
                outputString.append((char) (((passString.charAt(i) & 0x1f) << 6) | (passString.charAt(i + 1) & 0x3f)));
                // Skips the consumed continuation char.
                i++;
            }
            // normal string
            else {
                // Any char that does not start a complete valid group is copied as it is. This
                // covers ASCII, stray continuation bytes, truncated groups at the end, and chars
                // above 255.
                outputString.append(passString.charAt(i));
            }
        }

        // return the created output string
        return outputString.toString();
    }

    /**
     * Function to define if the passed char is between or the same as the first
     * or the second charstring
     * 
     * @param aChar
     * @param firstCharCode
     * @param secondCharCode
     * @return boolean
     */
    private static boolean isBetweenCharCode(char aChar, int firstCharCode, int secondCharCode) {
        // return if the passed char is between or the same as the first or the
        // second char
        return ((aChar >= firstCharCode) && (aChar <= secondCharCode));
    }

    /**
     * Function to transform given character codes in a string - like the
     * fromCharCode-function in JavaScript!
     * 
     * @param charCodes
     * @return String
     */
    private static String fromCharCode(int... charCodes) {
        // The String(int[] codePoints, offset, count) constructor makes one char per value here,
        // because every value passed is below 256.
        return new String(charCodes, 0, charCodes.length);
    }
}
