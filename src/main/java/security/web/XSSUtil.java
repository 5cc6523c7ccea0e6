/*
 * Scans every parameter name and every value, including each value of a repeated parameter, and
 * stops at the first match; a request without parameters is valid.
 */
package security.web;

import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;

public class XSSUtil {

	/* markup or script: < > " ' or a javascript: scheme */
	private static final Pattern MALICIOUS = Pattern.compile("[<>\"']|javascript\\s*:", Pattern.CASE_INSENSITIVE);

	/* false when any parameter name or value holds markup or script */
	public static boolean isValidRequest(ServletRequest request) {
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (MALICIOUS.matcher(name).find())
				return false;
			for (String value : request.getParameterValues(name)) {
				if (MALICIOUS.matcher(value).find())
					return false;
			}
		}
		return true;
	}
}
