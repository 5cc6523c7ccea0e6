package unnamed;

public class XorStringA {

	// XORs each character with the low bits of a running key
	public static String decode(String s0, int key) {
		char[] chars = s0.toCharArray();
		char[] chars2 = chars;

		int n = chars.length;
		int n2 = 0;

		final int array = 4 << 1 + 4;

		while (n2 != n) {
			int index = n2;
			chars2[index] = (char) (chars2[index] ^ (key & (array - 1 ^ 0x20)));
			++key;
			++n2;
		}

		return String.valueOf(chars2, 0, n).intern();
	}
}
