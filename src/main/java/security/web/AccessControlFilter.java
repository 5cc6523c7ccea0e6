/*
 * Servlet filter that checks each request before it reaches the rest of the chain. First,
 * validateRangeHeader handles requests whose Range header matches a byte-range pattern, and a
 * response it commits ends processing. For file handler URIs the filter then requires admin or
 * power-user rights read from the session, and it blocks listed resources unless the session
 * attribute manageDWS is true. All session reads go through getSessionAttributeString, which
 * returns an empty string for a missing attribute or any exception; the two role checks also
 * swallow exceptions and report false.
 */
package security.web;

import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AccessControlFilter implements Filter {
	
	public void init(FilterConfig arg0) throws ServletException {
		
	}

	public void destroy() {
		
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
		HttpServletRequest httpRequest = (HttpServletRequest)request;
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		String requestURI = httpRequest.getRequestURI();
		
		/* Validating for 416 errors for range header
		 */
		validateRangeHeader(httpRequest, httpResponse);
		// sendError in validateRangeHeader commits the response, and passing a committed response
		// down the chain would write after it is finished, so the filter stops here.
		if(httpResponse.isCommitted()){
			return;
		}
		
		/* Validating the restricted resource for regular user
		 */
		if(SecurityTypeDefs.isFileHandlerRequest(requestURI)){
			// Either role is enough. A request with neither role gets 403 and never reaches the
			// remote-connection check or the chain.
			if(!isAdminRole(request) && !isPowerUser(request)){			
				OMALogging.getInstance().write(1,"AccessControlFilter:doFilter: Accessing resource: "+requestURI +" is forbidden.");
				httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN,"Accessing resource:"+requestURI +" is forbidden.");
				return;
			}
			
			/* Validating for the Remote Connection access
			 */
			if(!isRemoteConnectionMode(requestURI, getSessionAttributeString(request, "manageDWS"))){
				OMALogging.getInstance().write(1,"AccessControlFilter:doFilter: Accessing resource: "+requestURI +" is forbidden in remote connection scenario.");
				httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN,"Accessing resource:"+requestURI +" is forbidden in remote connection scenario.");
				return;
			}
		}
		
		// Reached by every request that is not for a file handler, and by file handler requests
		// that passed both checks.
		chain.doFilter(request,response);
		
	}
	
	/* This method is to validate the Range Header. 
	 * A byte range header in the "bytes=n-n,n-n.." format results in a 416 error.
	 */

	private void validateRangeHeader(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
			throws UnsupportedEncodingException, IOException {
		// Builds the path from the web server directory and the request path info. A null path
		// info is appended as the text null.
		String requestedFile  = OMACSUtil.getInstance().getWebServerDirPath()+File.separator+"webapps"
		+File.separator+"omsa"+httpRequest.getPathInfo();
		OMALogging.getInstance().write(9,"AccessControlFilter:validateRangeHeader - requestedFile: "+requestedFile);
		Long rangeMax = null;
		if(requestedFile != null) {
			File file = new File(URLDecoder.decode(requestedFile,"UTF-8"));
			// File.length returns 0 both for an empty file and for a file that does not exist, so
			// the check below cannot tell those cases apart.
			rangeMax = file.length();
			if(rangeMax == 0) {
				OMALogging.getInstance().write(9,"AccessControlFilter:validateRangeHeader-requestedFile not found, new file created");
			}
			OMALogging.getInstance().write(9,"AccessControlFilter:validateRangeHeader-requestedFile length : " + rangeMax);
			String range = httpRequest.getHeader("Range");
			if(range != null && range.matches("^bytes=\\d*-\\d*(,\\d*-\\d*)*$")) {
				OMALogging.getInstance().write(9,"Error!!! range not satisfiable, requestedFile range matches format "+"\"bytes=n-n,n-n,n-n..\"");
				httpResponse.setHeader("Content-Range","bytes */"+rangeMax);
				httpResponse.sendError(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE,"Requested Range is not satisfiable");
				return;
			}
		}

	}
	
	/*
	 * This method returns the flag that indicates the connection mode. 
	 * Remote Connection mode for some resources are not allowed
	 */
	private boolean isRemoteConnectionMode(String requestURI, String isDWS){
		boolean allowed = true;
		boolean isDws = false;
		// Boolean.parseBoolean treats only true, in any letter case, as true, so an empty or any
		// other value leaves isDws false and the URI is checked against the blocked list.
		if(StringUtil.trim(isDWS).length() > 0){
			isDws = Boolean.parseBoolean(isDWS);
		}
		OMALogging.getInstance().write(9,"AccessControlFilter:doFilter - isRemoteConnectionMode: isDWS:"+isDws);
		if(!isDws){
			OMALogging.getInstance().write(9,"AccessControlFilter:isRemoteConnectionMode - Remote Connection mode, checking the URI is part of restricted DWS resource.");
			/*
			 * Resources blocked in remote connection mode
			 */
			String[] restrictedResources = new String[]{ 
					"UploadCertServlet"
					};			
			// Matching is by substring, so any request URI that contains the name anywhere is
			// blocked.
			for(String restrictedResource : restrictedResources){
				if(StringUtil.trim(requestURI).contains(restrictedResource)){
					OMALogging.getInstance().write(9,"AccessControlFilter:isRemoteConnectionMode - Remote Connection mode, blocking the resource:"+requestURI);
					return false;
				}
			}			
		}
		// True means the request may go on; false is returned only for a blocked resource while
		// manageDWS is not true.
		return allowed;
	}
	
	/* Get the attribute from session scope and returns the string value.
	 */
	private String getSessionAttributeString(ServletRequest request, String name){
		String attrValue = "";
		try{
			// getSession(false) returns null when no session exists. The exception that follows is
			// caught, so the method then returns an empty string.
			HttpSession session = ((HttpServletRequest)request).getSession(false);
         if(session.getAttribute(name) != null){
				// Uses the attribute's toString value, so attributes that are not strings are
				// converted as well.
				attrValue = session.getAttribute(name).toString();
			}
		}catch (Exception e) {
		}
		return attrValue;
	}
	
	/* Returns true if the user has admin rights
	 */
	private boolean isAdminRole(ServletRequest request){
		boolean roleStatus = false;
		try{
			String adminRights = getSessionAttributeString(request, "UserTrueRights");
			OMALogging.getInstance().write(9,"AccessControlFilter:isAdminRole - AdminRights: "+adminRights);
			// Admin rights come from the UserTrueRights attribute, while isPowerUser reads the
			// separate UserRights attribute.
			roleStatus = OMAWPUtil.isTrueAdmin(adminRights);
		}catch (Exception e) {			
		}
		OMALogging.getInstance().write(9,"AccessControlFilter:isAdminRole - "+roleStatus);
		return roleStatus;
	}
	
	/* Returns true if the user has power user rights
	 */
	private boolean isPowerUser(ServletRequest request){
		boolean roleStatus = false;
		try{
			String powerUserRights = getSessionAttributeString(request, "UserRights");
			OMALogging.getInstance().write(9,"AccessControlFilter:isPowerUser - PowerUserRights: "+powerUserRights);
			roleStatus = OMAWPUtil.isPowerUser(powerUserRights);
		}catch (Exception e) {			
		}
		OMALogging.getInstance().write(9,"AccessControlFilter:isPowerUser - "+roleStatus);
		return roleStatus;
	}
}
