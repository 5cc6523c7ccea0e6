/*
 * Screens requests for malicious characters through XSSUtil.isValidRequest before they reach the
 * chain. File handler URIs skip the check entirely. A failing request under /help gets an empty
 * 204 response and keeps its session. Any other failing request logs a security violation, loses
 * its session and gets 400.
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

public class XSSFilter implements Filter {

	public void init(FilterConfig arg0) throws ServletException {
		
	}

	public void destroy() {
		
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
			OMALogging.getInstance().write(9,"XSSFilter:doFilter - start");
			HttpServletRequest httpRequest = (HttpServletRequest)request;
			String requestURI = httpRequest.getRequestURI();
			OMALogging.getInstance().write(9,"XSSFilter:doFilter - URI: "+requestURI);
			// This filter does no character screening for file handler URIs; AccessControlFilter
			// and PathManipulationFilter run their own checks on them.
			if(SecurityTypeDefs.isFileHandlerRequest(requestURI)){
				OMALogging.getInstance().write(7, "XSSFilter:doFilter - The request is for FileHandler; XSS validation is ignored for URI:"+requestURI);
				chain.doFilter(request,response);
				return;
			}
			if (!XSSUtil.isValidRequest(request)) {
				//Display an empty response for Help resource.
				if(requestURI.startsWith("/help")){
					// The prefix test runs on the raw request URI, which includes the context
					// path.
					OMALogging.getInstance().write(9, "Found malicious characters in the Http request, returning empty response..");
					((HttpServletResponse) response).sendError(HttpServletResponse.SC_NO_CONTENT); 
				}else{								
					OMALogging.getInstance().write(9, "Found malicious characters in the Http request, invalidating the session!");
					HttpServletResponse  httpResponse = (HttpServletResponse)response;
					// getSession(false) avoids creating a session just to invalidate it, and the
					// violation is logged only when a session already existed.
					if(httpRequest.getSession(false) != null){		   	
				    	OMACSUtil.getInstance().logSecurityViolation(httpRequest);
				    	httpRequest.getSession().invalidate();
				   	}
				   	httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST,"Invalid Character(s) found in the web service request. Invalidating the session!.");
		    	}
			}
			else {
				chain.doFilter(request, response);
			}
	}
}
