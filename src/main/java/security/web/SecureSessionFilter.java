/*
 * Ties each session to the id stored in its OMSA_USER_SESSION_ID attribute. Requests without a
 * session pass straight through. For an existing session, a missing attribute is treated as a
 * timeout and a value that differs from the container's session id as hijacking; both invalidate
 * the session and return 400, and the second also logs a security violation. Only a session whose
 * stored id equals its own id is forwarded.
 */
package security.web;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecureSessionFilter implements Filter {
	
	public void init(FilterConfig arg0) throws ServletException {
	}
	
	public void destroy() {
	}
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
	throws IOException, ServletException{
		OMALogging.getInstance().write(
				9,
				"SecureSessionFilter:doFilter - start");
		
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		HttpServletResponse  httpResponse = (HttpServletResponse)response;
		
		String requestURI = httpRequest.getRequestURI();
		
		OMALogging.getInstance().write(9," SecureSessionFilter:doFilter - start: "+requestURI);
		
		OMALogging.getInstance().write(
				9," SecureSessionFilter:doFilter - start:"
			+" version: 2.0");
		
		// getSession(false) never creates a session, so this check and the calls below only look
		// at a session that already exists.
		if(httpRequest.getSession(false) != null) {
				
			String OMSA_USER_session_id =(String)httpRequest.getSession(false).getAttribute("OMSA_USER_SESSION_ID");
			String currentSessionId = httpRequest.getSession(false).getId();
			
			OMALogging.getInstance().write(
				9," SecureSessionFilter:doFilter - OMSA_USER_session_id is "+OMSA_USER_session_id);
				
				// Any session that exists without this attribute ends here, so the attribute must
				// be set before the session's next request passes through this filter.
				if(OMSA_USER_session_id == null){
					OMALogging.getInstance().write(
							9,requestURI+" Current session has timed out, hence invalidating this session");
					httpRequest.getSession(false).invalidate();
					httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "Current session has timed out, hence invalidating this session!.");
				}
				else if(OMSA_USER_session_id.equals(currentSessionId) ) {
					chain.doFilter(request,response);
				}			
				else if(!OMSA_USER_session_id.equals(currentSessionId) ){
					OMALogging.getInstance().write(
							9,requestURI+" SecureSessionFilter: Looks like this is session hijacking attack, Invalidating the session");
					 OMACSUtil.getInstance().logSecurityViolation(httpRequest);
					 httpRequest.getSession(false).invalidate();
					 httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "Looks like this is Session hijacking attack. Invalidating the session!.");
				}
		}
		else
			chain.doFilter(httpRequest,httpResponse);
	}
}
