/*
 * Checks POST requests for protected plugins against the per-session token list that
 * CSRFSaltInsert fills on GET. A token found in the list is removed and the request goes on, so
 * each token works only once. A missing or unknown token logs a security violation, invalidates
 * the session and returns 400. Requests without a plugin parameter, other methods and unprotected
 * plugins pass straight through.
 */
package security.web;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CSRFSaltValidation implements Filter{

	public void init(FilterConfig arg0) throws ServletException {
		
}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		
		log("doFilter - starting.., httpMethod:"+httpRequest.getMethod());
		String plugin = request.getParameter("plugin");
		if(plugin == null){
			chain.doFilter(request, response);
			return;
		}
		
		if(CSRFSaltResources.isCSRFPostResource(plugin) && "POST".equals(httpRequest.getMethod())){
			log("doFilter - validating the request");
			// The token arrives as a request parameter whose name is the same constant the insert
			// filter uses as its request attribute name.
			String omsaCSRFToken = httpRequest.getParameter(SecurityTypeDefs.CSRFPreventionSalt);
			log("OMSA CSRF Token present: "+(omsaCSRFToken != null));
			ArrayList<String> salts = (ArrayList<String>)httpRequest.getSession().getAttribute(SecurityTypeDefs.OMSA_CSRF_HOLDER);
			boolean validToken = false;
			// Surrounding whitespace is trimmed from the submitted token before it is looked up.
			if(salts != null && omsaCSRFToken != null && salts.contains(omsaCSRFToken.trim())){
				validToken = true;
			}
			if(validToken){
				// Removing the token before forwarding means a second submission of the same form
				// fails the check.
				salts.remove(omsaCSRFToken);
				chain.doFilter(request, response);				
			}else{
				String msg = "Error!!! Cross-site request forgery detected in the OMSA Web Service";
				log(msg);
				if( httpRequest.getSession(false) != null ){
					OMACSUtil.getInstance().logSecurityViolation(httpRequest);
					httpRequest.getSession().invalidate();
				}
				((HttpServletResponse)response).sendError(HttpServletResponse.SC_BAD_REQUEST, msg);						}
		}else{
			chain.doFilter(request, response);
		}

	}

	public void destroy() {
		
	}
	
	private void log(String msg){
		OMALogging.getInstance().write(
				9,
				"CSRFSaltValidation:"
						+ msg);
	}
}
