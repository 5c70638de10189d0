/*
 * Two text encoders: urlEncode form-encodes words for resource query strings, and encodeHTML turns
 * text into HTML with entity references and non-breaking spaces for runs of spaces.
 */
package com.evernote.enml;

public class ENMLExtras {

	/* Hex Digit mapping to binary data */
	public static final char[] HEX_DIGITS = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * Works on the UTF-8 bytes: letters, digits, dot, hyphen and underscore are kept, a space
	 * becomes +, and every other byte becomes %XX, so a b/é gives a+b%2F%C3%A9. Any exception,
	 * including one from null input, returns an empty string.
	 */
	public static String urlEncode(String str) {
		StringBuilder buffer = new StringBuilder();
		try {
			byte[] data = str.getBytes("UTF-8");
			for (int index = 0; index < data.length; index++) {
				if ((data[index] >= 'A' && data[index] <= 'Z')
						|| (data[index] >= 'a' && data[index] <= 'z')
						|| (data[index] >= '0' && data[index] <= '9')
						|| data[index] == '.' || data[index] == '-' || data[index] == '_') {
					// Safe chars
					buffer.append((char)data[index]);
				} else if (data[index] == ' ') {
					buffer.append('+');
				} else {
					buffer.append('%');
					// Bytes are signed, so the shift can sign-extend and the mask keeps the low
					// four bits; byte 0xC3 is -61, and (-61>>4)&0xf gives 12, which selects C.
					buffer.append(HEX_DIGITS[(data[index]>>4)&0xf]);
					buffer.append(HEX_DIGITS[data[index]&0xf]);
				}
			}
		} catch (Exception ex) {
			// Silent return on error.
			return "";
		}
		return buffer.toString();
	}

	/**
	 * Null input gives an empty buffer. Characters above 0x7f become decimal references, so 'é'
	 * gives "&#233;". A run of three spaces gives "&nbsp;&nbsp; ".
	 */
	public static CharSequence encodeHTML(CharSequence chars) {
		StringBuilder buffer = new StringBuilder();
		if (chars != null) {
            int length = chars.length();
            for (int index = 0; index < length;) {
                char ch = chars.charAt(index);
                ++index;
                // Looks one character ahead, so only a space that is followed by another space
                // becomes &nbsp;, and a final space stays plain.
                boolean nextSpace = index< length? chars.charAt(index) == ' ' : false;
                switch (ch) {
                    case '&':
                        buffer.append("&amp;");
                        break;
                    case '<':
                        buffer.append("&lt;");
                        break;
                    case '>':
                        buffer.append("&gt;");
                        break;
                    case '"':
                        buffer.append("&quot;");
                        break;
                    case '\'':
                        buffer.append("&apos;");
                        break;
                    case ' ':
                        // A space followed by another space becomes a non-breaking space.
                        if(nextSpace)
                            buffer.append("&nbsp;");
                        else
                            buffer.append(' ');
                        break;
                    default:
                        if (ch > 0x7f) {
                            int codePoint = ch;
                            // A valid surrogate pair becomes a single reference to its full code
                            // point, so U+1F600 gives &#128512;. A lone surrogate is written as
                            // its own char value.
                            if (Character.isHighSurrogate(ch) && index < length && Character.isLowSurrogate(chars.charAt(index))) {
                                codePoint = Character.toCodePoint(ch, chars.charAt(index));
                                ++index;
                            }
                            buffer.append("&#");
                            buffer.append(Integer.toString(codePoint, 10));
                            buffer.append(';');
                        } else {
                            buffer.append(ch);
                        }
                }
            }
		}
		// Returns the StringBuilder itself rather than a String copy.
		return buffer;
	}
}
