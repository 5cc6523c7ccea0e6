/*
 * Holds the names of the CSRF attributes and the checks on request paths and values. Before any
 * value check, decode lower-cases the value and turns the %-escapes of path characters into the
 * characters themselves.
 */
package security.web;

public class SecurityTypeDefs {

	/* request attribute and form field that carry the CSRF prevention salt */
	public static final String CSRFPreventionSalt = "CSRFPreventionSalt";

	/* session attribute that holds the list of issued salts */
	public static final String OMSA_CSRF_HOLDER = "OMSA_CSRF_HOLDER";

	/* true for the file-handling servlets */
	public static boolean isFileHandlerRequest(String uri) {
		String name = StringUtil.trim(uri);
		// "/oma/FileHandler;jsessionid=1" drops ";jsessionid=1", keeps the last segment
		// "FileHandler" and matches; null becomes "" and does not match.
		if (name.indexOf(';') >= 0)
			name = name.substring(0, name.indexOf(';'));
		name = name.substring(name.lastIndexOf('/') + 1);
		return name.equals("FileHandler") || name.equals("UploadCertServlet");
	}

	/* false when the value manipulates a path: a ".." segment or a NUL, plain or %-encoded */
	public static boolean isValidURI(String uri, String name, String value) {
		String path = decode(value);
		if (path.indexOf('\0') >= 0)
			return false;
		// Both kinds of slash split segments: "a/%2E%2E/b" decodes to "a/../b" and fails.
		for (String segment : path.split("[/\\\\]")) {
			if (segment.equals(".."))
				return false;
		}
		return true;
	}

	/* the ufile of ShowSendEmailWebPlugin must be a bare file name */
	public static boolean isValidEmailURI(String name, String value) {
		String path = decode(value);
		// Stricter than isValidURI: "report.xml" passes, while "a/b.xml" and "a..b" fail.
		return path.indexOf('/') < 0 && path.indexOf('\\') < 0 && !path.contains("..")
				&& isValidURI(null, name, value);
	}

	/* undoes the %-encoding of the characters that build a path */
	private static String decode(String value) {
		return value.toLowerCase().replace("%2e", ".").replace("%2f", "/").replace("%5c", "\\").replace("%00", "\0");
	}
}
