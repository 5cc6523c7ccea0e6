/*
 * Rights checks parse the text and test a bit mask; the flag setters store text in the session for
 * SvrPrefWebPlugin to show.
 */
package com.selnenia.oma.servlet.common;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>OMAWPUtil</code> holds the helpers of the web plug-ins: the user
 * rights checks and the flags kept in the session.
 * Rights are a number as text whose bits are 1 user, 2 power user,
 * 4 administrator.
 */
public class OMAWPUtil {

    public static boolean isTrueAdmin(String rights) {
        // Mask 7 needs all three bits: "5" gives 5 & 7 = 5 and is false, while " 7 " is trimmed
        // and is true.
        return hasRights(rights, 7);
    }

    public static boolean isPowerUser(String rights) {
        // Needs bits 1 and 2, so "3" or "7" pass and "2" does not.
        return hasRights(rights, 3);
    }

    private static boolean hasRights(String rights, int required) {
        // null or non-numeric text throws here and gives false.
        try {
            return (Integer.parseInt(rights.trim()) & required) == required;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void setServiceRstFlag(HttpServletRequest request, String value) {
        // getSession() creates a session when none exists.
        request.getSession().setAttribute("ServiceRstFlag", value);
    }

    public void setCloseBrowserFlag(HttpServletRequest request, String value) {
        request.getSession().setAttribute("CloseBrowserFlag", value);
    }
}
