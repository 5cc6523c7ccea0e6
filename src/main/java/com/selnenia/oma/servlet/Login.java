/*
 * Handles only POST. HostAuthenticator.authenticate turns the user and password into a rights
 * number, and any value of 0 or below is logged and answered with 401. On success, any old session
 * is dropped and a new one is filled with the user's name, rights as text and preferences. The
 * browser is then sent to the server preferences page.
 */
package com.selnenia.oma.servlet;

import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.host.HostAuthenticator;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <code>Login</code> signs a user in through the host's sign-in service and
 * starts a new session holding the user's rights.
 */
public class Login extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String user = request.getParameter("user");
        int rights = HostAuthenticator.authenticate(user, request.getParameter("password"));
        if (rights <= 0) {
            OMALogging.getInstance().write(1, "Login: sign-in refused for user " + user + " from " + request.getRemoteAddr());
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Sign-in refused");
            return;
        }
        HttpSession session = request.getSession(false);
        // Invalidating first gives the signed-in user a new session id rather than the one the
        // browser brought.
        if (session != null)
            session.invalidate();
        session = request.getSession(true);
        session.setAttribute("OMSA_USER_SESSION_ID", session.getId());
        session.setAttribute("UserInfo", user);
        // Stored as text because DataArea parses this attribute with Integer.parseInt.
        session.setAttribute("UserRights", String.valueOf(rights));
        session.setAttribute("UserTrueRights", String.valueOf(rights));
        session.setAttribute("Preferences", new OMAUserPreferences(user));
        session.setAttribute("manageDWS", request.getParameter("manageDWS"));
        session.setAttribute("CurrentProgram", request.getParameter("program"));
        // The page requires rights bit 1, so a user with rights 2 signs in but gets 403 there: 2 &
        // 1 = 0.
        response.sendRedirect("./DataArea?plugin=com.selnenia.oma.webplugins.SvrPrefWebPlugin");
    }
}
