/*
 * Lets callers trim text without first testing it for null.
 */
package security.web;

public class StringUtil {

	/* "" for null, else the trimmed text */
	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
