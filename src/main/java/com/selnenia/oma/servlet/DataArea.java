/*
 * Serves plug-in requests in three steps. getPlugin loads the class named by the plugin parameter,
 * and answers 404 or 403 itself when the class cannot be used. doGet then wraps the plug-in's XML
 * in a DataArea element, while doPost hands the request to a submit plug-in and redirects to the
 * URL it returns. Rights come from the session's UserRights attribute, which Login sets.
 */
package com.selnenia.oma.servlet;

import com.selnenia.oma.webplugins.OMASubmitWebPlugin;
import com.selnenia.oma.webplugins.OMAWebPlugin;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import security.web.SecurityTypeDefs;

/**
 * <code>DataArea</code> runs the web plug-in named by the plugin parameter:
 * a GET answers its XML, a POST hands the form to it and redirects to the
 * URL it returns. The user must hold every rights bit that the plug-in
 * requires.
 */
public class DataArea extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Only classes directly in the package of the plug-in base class can be named.
     */
    private static final String PLUGIN_PACKAGE = OMAWebPlugin.class.getPackage().getName();

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        OMAWebPlugin plugin = getPlugin(request, response);
        if (plugin == null)
            return;
        String xml = plugin.getXMLStringFromWebPlugin(request);
        // When the request carries a salt attribute, it is sent before the plug-in's XML, so the
        // page can return it with its form.
        Object salt = request.getAttribute(SecurityTypeDefs.CSRFPreventionSalt);
        response.setContentType("text/xml;charset=UTF-8");
        response.getWriter().write("<DataArea>"
            + (salt == null ? "" : "<" + SecurityTypeDefs.CSRFPreventionSalt + ">" + salt + "</" + SecurityTypeDefs.CSRFPreventionSalt + ">")
            + (xml == null ? "" : xml)
            + "</DataArea>");
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        OMAWebPlugin plugin = getPlugin(request, response);
        if (plugin == null)
            return;
        // Plug-ins that only answer GETs get 405 for a POST.
        if (!(plugin instanceof OMASubmitWebPlugin)) {
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return;
        }
        response.sendRedirect(((OMASubmitWebPlugin)plugin).setDataFromForm(request));
    }

    /* The plug-in, or null once the request is answered with 404 or 403. */
    private OMAWebPlugin getPlugin(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String name = request.getParameter("plugin");
        OMAWebPlugin plugin = null;
        // The text before the last dot must equal the package exactly.
        // "com.selnenia.oma.webplugins.FailureWebPlugin" passes, while a class in a sub-package or
        // another package does not.
        if (name != null && name.lastIndexOf('.') > 0 && name.substring(0, name.lastIndexOf('.')).equals(PLUGIN_PACKAGE)) {
            try {
                // Loading without initializing avoids running the static code of a class that
                // turns out not to be a plug-in. An abstract class, or one without an accessible
                // no-argument constructor, throws ReflectiveOperationException and ends as a 404.
                Class<?> pluginClass = Class.forName(name, false, OMAWebPlugin.class.getClassLoader());
                if (OMAWebPlugin.class.isAssignableFrom(pluginClass))
                    plugin = (OMAWebPlugin)pluginClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // not a plug-in
            }
        }
        if (plugin == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such plug-in");
            return null;
        }
        int required = plugin.getRequiredUserRights();
        // Every required bit must be set: rights 3 against required 1 gives 3 & 1 = 1 and passes,
        // while rights 2 gives 0 and is refused; required 0 always passes.
        if ((getUserRights(request.getSession(false)) & required) != required) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Insufficient user rights");
            return null;
        }
        return plugin;
    }

    /* The rights bits of the signed-in user; none without a session. */
    private static int getUserRights(HttpSession session) {
        try {
            // No session, a missing attribute or non-numeric text each throw a RuntimeException
            // here, so all of them count as no rights.
            return Integer.parseInt((String)session.getAttribute("UserRights"));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
