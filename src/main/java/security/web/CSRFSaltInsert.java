/*
 * Issues one-time anti-CSRF tokens. For a GET request whose plugin parameter names a protected
 * resource, it creates a random UUID, adds it to a list kept in the session, and exposes it as a
 * request attribute for the page being rendered. CSRFSaltValidation later accepts a POST only if
 * it carries one of these tokens.
 */
package security.web;

import com.selnenia.oma.common.OMALogging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class CSRFSaltInsert implements Filter{

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		
		log("doFilter - starting.., httpMethod:"+httpRequest.getMethod());
		String plugin = request.getParameter("plugin");
		// Requests without a plugin parameter never get a token.
		if(plugin == null){
			chain.doFilter(request, response);
			return;
		}
		
		if(CSRFSaltResources.isCSRFGetResource(plugin) && "GET".equals(httpRequest.getMethod())){
			// getSession() creates a session if none exists, so the list always has a home. Each
			// qualifying GET adds another token, so several pages opened in the same session each
			// hold a token of their own that stays valid.
			ArrayList<String> salts = (ArrayList<String>)httpRequest.getSession().getAttribute(SecurityTypeDefs.OMSA_CSRF_HOLDER);
			if(salts == null){
				log("updating the session..");
				salts = new ArrayList<String>();
				httpRequest.getSession().setAttribute(SecurityTypeDefs.OMSA_CSRF_HOLDER, salts);
			}
			String csrfPreventSalt = UUID.randomUUID().toString();
			salts.add(csrfPreventSalt);			
			httpRequest.setAttribute(SecurityTypeDefs.CSRFPreventionSalt,csrfPreventSalt);
			log(" inserting csrfPreventSalt in HTTP Request");
		}
		
		chain.doFilter(request, response);

	}
	

	public void init(FilterConfig arg0) throws ServletException {
		
	}

	public void destroy() {
	}

	private void log(String msg){
		OMALogging.getInstance().write(
				9,
				"CSRFSaltInsert:"
						+ msg);
	}
}
