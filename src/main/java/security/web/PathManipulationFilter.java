/*
 * Rejects requests whose parameters look like path manipulation, using two passes over the
 * parameter names. The first pass looks for any parameter whose value is the send-email plugin
 * class name and, when it finds one, validates the ufile parameter as an email URI. Only file
 * handler URIs reach the second pass, which checks every parameter except vid against the request
 * URI. A failure logs a security violation, invalidates any session and returns 400; otherwise the
 * request goes down the chain.
 */
package security.web;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PathManipulationFilter  implements Filter {
	public void init(FilterConfig config) throws ServletException {
	}
	public void destroy() {
	}
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException{
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		Enumeration<String> e = httpRequest.getParameterNames();
		String paramValue = null;
		String paramName = null;
		boolean validPath = true;
		String requestURI = httpRequest.getRequestURI();
		
		OMALogging.getInstance().write(
				9,
				"PathManipulationFiler:doFilter - start.");
		while (e.hasMoreElements()) {
			paramName  = e.nextElement();
			paramValue = request.getParameter(paramName);
			// The match is on the value alone, so the class name triggers the ufile check under
			// any parameter name; the first failed check breaks out of the loop.
			if (paramValue.equals("com.selnenia.oma.webplugins.ShowSendEmailWebPlugin")) {
				if (httpRequest.getParameter("ufile")!=null) {
					if (!SecurityTypeDefs.isValidEmailURI("ufile",httpRequest.getParameter("ufile"))) {
							validPath = false;
							break;
						}
					}
			}	
		}
		
		if(validPath){
			if(!SecurityTypeDefs.isFileHandlerRequest(requestURI)){
				chain.doFilter(request,response);
				return;
			}
		
			// the first pass exhausted the enumeration
			e = httpRequest.getParameterNames();
			while (e.hasMoreElements()) {
				paramName  = e.nextElement();
				paramValue = request.getParameter(paramName);
				
				// the view id parameter is not validated
				if (paramName.equals("vid"))
					continue;
	
				// The loop keeps going after a failure, so every parameter is still checked, but a
				// single invalid value is enough to reject the request.
				if(!SecurityTypeDefs.isValidURI(requestURI,paramName, paramValue)){
					validPath = false;
				}
			}
		}
		
		if(!validPath){
			try {
				OMALogging.getInstance().write(
						9,
						"PathManipulationFiler:doFilter - Found Malicious Path Manipulation or traversal in the request parameter");
				HttpServletResponse httpResponse = (HttpServletResponse) response;
				OMALogging.getInstance().write(
						1,
						"PathManipulationFilter.doFilter: Found Malicious Path Manipulation or traversal in the request parameter - ");
				if (httpRequest.getSession(false) != null) {
					OMACSUtil.getInstance().logSecurityViolation(httpRequest);
					httpRequest.getSession().invalidate();
				} 
				httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "Path Manipulation attack is found. Invalidating the session!.");				
			} catch (Exception exe) {
				// Errors while rejecting are only printed, so the chain is not called and the
				// client gets whatever was written before the error.
				exe.printStackTrace();
			}
		} else {
			chain.doFilter(request, response);
		}	
	
		
		// Not reached for requests that are not for a file handler, since those return right after
		// the chain.
		OMALogging.getInstance().write(
				9,
				"PathManipulationFiler:doFilter - end.");
	}


}
