/*
 * Adds one abstract method to OMAWebPlugin; DataArea answers a POST with 405 for any plug-in that
 * does not extend this class.
 */
package com.selnenia.oma.webplugins;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>OMASubmitWebPlugin</code> is the base of the plug-ins that take a
 * form: the DataArea servlet runs <code>setDataFromForm</code> on a POST and
 * redirects the browser to the URL it returns.
 */
public abstract class OMASubmitWebPlugin extends OMAWebPlugin {

    public abstract String setDataFromForm(HttpServletRequest request);
}
