/*
 * Takes the string first, then XORs character n with (key + n) & 0x5F.
 */
package unnamed;

public class XorStringD {

	// XORs each character with the low bits of a running key
	public static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();

		int length = chars.length;
		int index = 0;

		// Addition binds tighter than the shift, so this is 4 << 5 = 128, the same value as
		// elsewhere.
		final int keyRange = 4 << 4 + 1;

		while (index != length) {
			chars[index] = (char) (chars[index] ^ (key & (keyRange - 1 ^ 0x20)));
			++key;
			++index;
		}

		return String.valueOf(chars, 0, length).intern();
	}
}
