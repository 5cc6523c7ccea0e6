package unnamed;

public class XorStringB {

	// XORs each character with the low bits of a running key
	public static String decode(int key, String s0) {
		int i = 2 + 2;
		
		char[] chars = s0.toCharArray();
		char[] chars2 = chars;

		int n = chars.length;
		int n2 = 0;

		final int array = i << 1 + i;

		while (n2 != n) {
			int index = n2;
			chars2[index] = (char) (chars2[index] ^ (key & (array - 1 ^ 0x20)));
			++key;
			++n2;
		}

		return String.valueOf(chars2, 0, n).intern();
	}
}
