/*
 * Both checks are exact, case-sensitive comparisons against full plug-in class names, so a null or
 * differently spelled name is never a CSRF resource.
 */
package security.web;

/* The plug-ins whose form is guarded by a CSRF prevention salt. */
public class CSRFSaltResources {

	/* The page that carries the form: a salt is issued on its GET. */
	public static boolean isCSRFGetResource(String plugin) {
		return "com.selnenia.oma.webplugins.SvrPrefWebPlugin".equals(plugin);
	}

	/* The plug-in that takes the form: its POST must return an issued salt. */
	public static boolean isCSRFPostResource(String plugin) {
		return "com.selnenia.oma.webplugins.SetSvrPrefWebPlugin".equals(plugin);
	}
}
