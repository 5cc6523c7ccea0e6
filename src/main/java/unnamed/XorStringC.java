package unnamed;

public class XorStringC {

	// XORs each character with the low bits of a running key
	public static String decode(int key, String s0) {
		char[] chars = s0.toCharArray();
		char[] chars2 = chars;

		int n = chars.length;
		int n2 = 0;

		final int array = 4 << 1 + 4;

		while (n2 != n) {
			int index = n2;
			chars2[index] = (char) ((key & (array - 1 ^ 0x20)) ^ chars2[index]);
			++key;
			++n2;
		}

		return String.valueOf(chars2, 0, n).intern();
	}
}
