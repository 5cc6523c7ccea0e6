/*
 * Takes the key first, then XORs character n with (key + n) & 0x5F.
 */
package unnamed;

public class XorStringB {

	// XORs each character with the low bits of a running key
	public static String decode(int key, String encoded) {
		int i = 2 + 2;
		
		char[] chars = encoded.toCharArray();

		int length = chars.length;
		int index = 0;

		// With i = 4 this is 4 << 5 = 128, so the mask is 127 ^ 0x20 = 0x5F.
		final int keyRange = i << 1 + i;

		while (index != length) {
			chars[index] = (char) (chars[index] ^ (key & (keyRange - 1 ^ 0x20)));
			++key;
			++index;
		}

		return String.valueOf(chars, 0, length).intern();
	}
}
