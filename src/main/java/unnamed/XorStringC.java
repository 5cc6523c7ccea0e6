/*
 * Takes the key first, then XORs character n with (key + n) & 0x5F.
 */
package unnamed;

public class XorStringC {

	// XORs each character with the low bits of a running key
	public static String decode(int key, String encoded) {
		char[] chars = encoded.toCharArray();

		int length = chars.length;
		int index = 0;

		final int keyRange = 4 << 1 + 4;

		while (index != length) {
			// The operand order is swapped, which leaves the result unchanged because XOR is
			// commutative.
			chars[index] = (char) ((key & (keyRange - 1 ^ 0x20)) ^ chars[index]);
			++key;
			++index;
		}

		return String.valueOf(chars, 0, length).intern();
	}
}
