/*
 * Handles the submitted web-server preferences form and applies each setting to the stores that
 * hold it. setDataFromForm reads the request parameters and normalises the session timeout. When
 * the port has changed, it test-binds the new port. It then writes ciphers, protocols, the DWS
 * flag, the signing algorithm, timeout, bind address, port and support link through OMADiscovery
 * and ini files, and stores the mail, SMTP, delimiter and DNS fields through the session's
 * OMAUserPreferences. Afterwards it reads the stored values back, compares them with the session's
 * cached OMAServerPreferences to build a command-log entry, and returns the URL of the next page.
 */
package com.selnenia.oma.webplugins;

import com.selnenia.oma.common.Inimodifier;
import com.selnenia.oma.common.OMACSUtil;
import com.selnenia.oma.common.OMADiscovery;
import com.selnenia.oma.common.OMALogging;
import com.selnenia.oma.common.OMAServerPreferences;
import com.selnenia.oma.common.OMAUserPreferences;
import com.selnenia.oma.common.WebServerConfigModifier;
import com.selnenia.oma.servlet.common.OMAWPUtil;

import java.io.IOException;
import java.net.ServerSocket;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import security.X509.common.OSClass;

/**
 * <code>SetSvrPrefWebPlugin</code> is used for handling the 
 * request to set server preferences.
 * 
 *
 */
public class SetSvrPrefWebPlugin extends OMASubmitWebPlugin {

    public SetSvrPrefWebPlugin () {
    }

    /**
     * No XML view is produced here, because this plugin only processes the form submit; the page
     * it returns renders the result.
     */
    @Override
    public String getXMLStringFromWebPlugin(HttpServletRequest request) {
        return null;
    }

    @Override
    public int getRequiredUserRights() {
        return 7;
    }

    @Override
    public String setDataFromForm(HttpServletRequest request) {

        // Default destination after a successful save is the server-preferences page; a port
        // failure and the support-flag branches at the end replace it.
        String targetURL = "./DataArea?plugin=com.selnenia.oma.webplugins.SvrPrefWebPlugin";

        HttpSession session;
        // An empty string means no specific interface; it is also how "All" from the form is
        // stored, and the desktop launcher turns it into localhost.
        String ipAddress = "";	// by default bind to all locations
        String myPort;
        String myMailto;
        String mySMTP;
        String myOldDelimiter;
        String myNewDelimiter;
        String myDNS;
        String logoutBtnStr;
        String supportLink;
        // Set to 1 whenever a value read back after saving differs from the submitted one (or a
        // signing-algorithm set returns false), and passed to the command log.
        int restartrequired = 0;
        int logSigning = 0;
        String logSigningParam = "";
        String sessionVal = request.getParameter("sessionvalue");
        // Timeout defaults: "-1" is kept when sessionvalue is not "enable", and out-of-range or
        // unparseable timers fall back to "30".
        int sessTimeout = -1;
        String stimeout = "-1";
        int oldServPort;
        final int MAXTIMEOUT = 30;
        final int MINTIMEOUT = -1;
        final String defaultTimeout = "30";
        OMADiscovery omaDiscovery;

        OMAUserPreferences myUserPrefs; 					// Session Prefs

        session = request.getSession(false);

        OMACSUtil omacsUtil = new OMACSUtil();
        OMAWPUtil wpUtil = new OMAWPUtil();
        omaDiscovery = new OMADiscovery();

        String restart = request.getParameter("restart");
        String clbrowser = request.getParameter("clbrowser");
        String sState;

        // Names of the hidden request parameters that tell whether the cipher list or the DWS
        // option was edited; their values are read into the str_ variables below.
        String ciphersChange = "isCiphersChanged" ;
        String str_ciphersChange = "false";
        String enablDwsChange="isEnableDWSChanged";
        String str_enableDwsChange="false";
        	
        // Set only when isJREChanged is "true"; it marks the submit as a change, but command-log
        // writing is still gated on the raw parameter later.
        boolean isJREChanged = false;

        // Records a write of the webserver-preferences feature through the GUI by sending a
        // command to the hipda service before any setting is touched.
        sendCmdToDA("hipda",new String[]{"omacmd=featuretrackinstance", "interface=GUI",
        														"featurename=WebserverPreferences","operation=write"});

        // Current program, used for the product name and the reload page
        String currentProgram = (String)session.getAttribute("CurrentProgram");
        // Defaulting to an empty string lets the later toLowerCase calls and page-choice
        // comparisons run when the attribute is absent.
        if (currentProgram == null)
            currentProgram = "";

        // See if a support request
        if ((sState = request.getParameter("supportflag")) == null)
            sState = "false";

        // Get the state of the logout Button
        if ((logoutBtnStr = request.getParameter("logoutBtn")) == null)
            logoutBtnStr = "true";

        // Stores the logout button state in the session so later pages see it; an absent parameter
        // is stored as "true".
        session.setAttribute("logoutBtn", logoutBtnStr);

        // READ IN THE CURRENT PARAMETERS

        // Get the session attributes
        if (sessionVal.compareTo("enable") == 0) {

        	// Worked cases: timer "10" parses to 10, passes the range check, and stimeout stays
        	// "10". Timer "45" parses to 45, which exceeds MAXTIMEOUT, so stimeout becomes "30".
        	// Timer "abc" throws, and stimeout becomes "30".
        	stimeout = request.getParameter("timer");
        	try {
        		sessTimeout = new Integer(stimeout);
        	} catch (NumberFormatException e) {
        		stimeout = defaultTimeout;
        	}
        	// Check the timer is within range
        	if (sessTimeout > MAXTIMEOUT || sessTimeout < MINTIMEOUT) {
            		// invalid timer, set it to default
            		stimeout = defaultTimeout;
        			}
        }

        // retrieve the https Port
        myPort = request.getParameter("httpsport");

        // retrieve the IP Addresses
        String ipaddr = request.getParameter("ipaddr");

        // bind to all or a specific interface
        if (ipaddr.compareTo("specific") == 0) {	// use specific interface

                // IP Address will be 1 IP Addresses
        		ipAddress = request.getParameter("IPAddress");

        		// if Address is "All" then there is no addrss to bind to
        		if(ipAddress.compareTo("All") == 0)
        			ipAddress ="";
        }

        // Get Email Address
        if ((myMailto = request.getParameter("mailto")) == null)
        	myMailto = "";

        // Get SMTP Server information
        mySMTP = request.getParameter("smtp");

        // Get delimiter information
        myOldDelimiter = request.getParameter("oldcustomdelimiter");
        // Both delimiters are kept: the new one is saved, and the old one supplies the oldval of
        // the delimiter command-log entry.
        myNewDelimiter = request.getParameter("newcustomdelimiter");

        // Get DNS information
        myDNS = request.getParameter("dns");

        // Get Support Link information
        supportLink = request.getParameter("supportLink");

        // Check port validity(can be bound to)-only if it has changed
        oldServPort = request.getServerPort();
        // The test bind runs only when the submitted port differs from the port this request
        // arrived on, because the current port is already held by the running server and would
        // fail to bind.
        if (oldServPort != Integer.parseInt(myPort))
        {
        	// Check the new port is not already in use
        	ServerSocket server = null ;
        	try
        	{
        		// Opening a ServerSocket proves the port can be bound now; any exception sends the
        		// user to the failure page with mode=port and the rejected port as msg, and
        		// nothing has been saved yet at this point.
        		server = new ServerSocket(Integer.parseInt(myPort));
        	}
        	catch (IOException e)
        	{
        		targetURL = "./DataArea?plugin=com.selnenia.oma.webplugins.FailureWebPlugin&mode=port&msg="+myPort;
        		return targetURL;
        	}
        	catch(SecurityException e)
        	{
        		targetURL = "./DataArea?plugin=com.selnenia.oma.webplugins.FailureWebPlugin&mode=port&msg="+myPort;
        		return targetURL;
        	}
        	catch( Exception e)
        	{
        	    OMALogging.getInstance().write(1, e.toString());
        		targetURL = "./DataArea?plugin=com.selnenia.oma.webplugins.FailureWebPlugin&mode=port&msg="+myPort;
        		return targetURL;
        	}
        	finally
        	{
        	    // The test socket is always closed, so the port is free again when the server
        	    // later rebinds to it.
        	    if(server!=null)
        	    {
        	        try
        	        {
        	            server.close();
        	        }
        	        catch (Exception e)
        	        {
        	            // ignore close failure
        	        }
        	    }
        	}
        }

        // Set the ciphers if they were changed
        String enablecipher = request.getParameter("ciphers");
        // The cipher list is written only when the isCiphersChanged flag is present and equals
        // "true" ignoring case; otherwise the stored ciphers are left alone.
        if ((str_ciphersChange = request.getParameter(ciphersChange)) != null)
        {
        	if(str_ciphersChange.equalsIgnoreCase("true"))
        	{
                omaDiscovery.setCiphers(enablecipher);
        		OMALogging.getInstance().write (9, "set ciphers value to "+enablecipher);
        	}
        }
        // To check the option for setting enabledprotocols
    	String enableprotocol = request.getParameter("sslEnabledProtocols");
    	String strIsProtocolChanged = request.getParameter("isProtocolChanged");
        // The SSL protocol list is written only when the form flags it as changed and a protocol
        // value was actually sent.
        if (strIsProtocolChanged.equalsIgnoreCase("true") && enableprotocol != null){
				omaDiscovery.setSSLEnabledProtocols(enableprotocol);
				OMALogging.getInstance().write (9, "set SSLEnabledProtocols value to "+enableprotocol);
        }
        // retrieve & Save enable DWS option
        String isDwsEnable = request.getParameter("enableDWS");
        str_enableDwsChange = request.getParameter(enablDwsChange);
        OMALogging.getInstance().write (9, "set isEnableDWSChanged dws value to "+str_enableDwsChange);
        // Only an explicit "true" change flag updates enableDWS; the value is written into the
        // webserver section of the ini file at OMACSUtil.omprv, and flush persists it.
        if( str_enableDwsChange != null && str_enableDwsChange.equalsIgnoreCase("true"))
        {
        	OMALogging.getInstance().write (9, "enableDWS preference is changed to == "+isDwsEnable);

    		OMACSUtil.getInstance();
    		Inimodifier ini = new Inimodifier(OMACSUtil.omprv);
    		ini.modifycontent("webserver", "enableDWS", isDwsEnable);
    		ini.flush();
        }

        String keysignalgo = request.getParameter("setSignAlgo");
        if( keysignalgo!= null )
        {
        	// The current algorithm comes back as an XML fragment, so it is wrapped in an oma root
        	// element for getAstrFromXML to pull out the keysignalgorithm value.
        	String signingALGO = omacsUtil.getSigningAlgorithm(false);
        	String xmlStr = "<oma>"+ signingALGO +"</oma>";
    		String keysigningAlgo = OMACSUtil.getInstance().getAstrFromXML(xmlStr, "keysignalgorithm");
        	// Nothing is set or logged when the requested algorithm equals the current one
        	// ignoring case.
        	if(!keysignalgo.equalsIgnoreCase(keysigningAlgo))
        	{
        		// Both outcomes are logged with old and new values; a false return from
        		// setSigningAlgorithm also sets restartrequired to 1, while success resets it to
        		// 0.
        		if(false == omacsUtil.setSigningAlgorithm(keysignalgo) )
        		{
        			logSigningParam = "<Parameter name=\"SigningAlgorithm\" oldval=\"" + keysigningAlgo + "\" newval=\"" + keysignalgo + "\"/>";

        			OMALogging.getInstance().write(9, "SetSvrPrefWebPlugin: Setting signing algo failed");
        			restartrequired = 1;
        			logSigning = 1;
        		}
        		else
        		{
        			logSigning = 1;
        			logSigningParam = "<Parameter name=\"SigningAlgorithm\" oldval=\"" + keysigningAlgo + "\" newval=\"" + keysignalgo + "\"/>";
        			restartrequired = 0;
        		}

        	}
        }
        // Prepare the oma discovery file modifications
        // Modify the oma discovery file
        omaDiscovery.setSessionTimeout( stimeout );
        // These discovery writes run before the read-back below, so the getters on omaDiscovery
        // later return what was actually stored.
        omaDiscovery.setServerIPAddr( ipAddress);
        omaDiscovery.setServerPort( myPort );
        omaDiscovery.setSupportLink( "", supportLink );

        OSClass osclass = new OSClass();
        // The desktop launcher entry is rewritten only when getSystemType returns 4, so that its
        // Exec command opens the new address and port.
        if(osclass.getSystemType() == 4)
        {
		//Modify the Launch URL  - Start
		Inimodifier ini = new Inimodifier("/opt/dell/srvadmin/share/applications/srvadmin.desktop");
		String siPAddr = ipAddress;
		if (siPAddr.contains(":"))
		{
			siPAddr = "[" + siPAddr + "]";
		}
		else if(siPAddr.compareTo("") == 0)
		{
			siPAddr = "localhost";
		}

		String exeVal = "xdg-open https://"+siPAddr+":"+myPort;
	    	ini.modifycontent("Desktop Entry", "Exec", exeVal);
	    	ini.flush();
		//Modify the Launch URL  - End
            }

        // Prepare the user prefs
        myUserPrefs = (OMAUserPreferences)session.getAttribute("Preferences");
        // The previous to-address is captured before setToAddress overwrites it, so a change can
        // be logged with its old value.
        String oldToaddress = myUserPrefs.getToAddress();

        // Prepare the user prefs modifications
        // Modify the user prefs
        if ( myUserPrefs != null )
            myUserPrefs.setSMTPHost(mySMTP);

        if ( myUserPrefs != null )
            myUserPrefs.setDelimiter(myNewDelimiter);

        if ( myUserPrefs != null )
            myUserPrefs.setDNSSuffix(myDNS);

        if ( myUserPrefs != null )
            myUserPrefs.setToAddress(myMailto);

        // Server preferences and user preferences are stored separately, after all four setters
        // have run.
        myUserPrefs.storeServerPreferences();
        myUserPrefs.storePreferences();

        String modifiedToaddress = myMailto;
        String latestToaddress = myUserPrefs.getToAddress();

        int toAddressChanged = 0;
        String logToAddress = null;
        // A change is detected by comparing the old to-address with the submitted one, while the
        // logged newval is the value read back from the preferences object.
        if(oldToaddress.compareTo(modifiedToaddress) !=0)
        {
        	toAddressChanged = 1;
        	logToAddress = "<Parameter name=\"toaddress\" oldval=\"" + oldToaddress + "\" newval=\"" + latestToaddress + "\"/>";
        }

        // The command-log size is sent to the csda service only when the session allows DWS
        // management and the form supplied a cmdlog value.
        String manageDws = (String)session.getAttribute("manageDWS");
        if(manageDws !=null && manageDws.equalsIgnoreCase("true")){
        	String logSize = request.getParameter("cmdlog");
        	if(logSize !=null){
    			String response = sendCmdToDA("csda",new String[] {"omacmd=setcmdlogmaxsize", "logsize=" + logSize });
    			OMALogging.getInstance().write(9, "SetSvrPrefWebplugin: Set Cmd Log size:" + response);
    		}
        }
    	// The webserver configuration is saved after the discovery and preference writes above, so
    	// it applies the values they stored.
    	omacsUtil.setOEMInfo();

        // Apply the Changes to the webserver parameters
        WebServerConfigModifier.getInstance().saveParameters();

        String jreChanged = request.getParameter("isJREChanged");
        if( jreChanged.equals("true"))
        {
            isJREChanged = true;
        	String setting = request.getParameter("jre");

        	// A "specific" JRE choice is replaced by the entry picked in JREList before the setjre
        	// command is sent to csda.
        	if(setting.equals("specific")) {
           setting = request.getParameter("JREList");
           }

        	String response = sendCmdToDA("csda",new String[] {"omacmd=setjre", "setting=" + setting });
        	OMALogging.getInstance().write(9, "SetSvrPrefWebplugin: Set JRE:" + response);
        }

        // Any restart value other than "false" sets the service-restart flag through OMAWPUtil.
        if(restart.compareTo("false") != 0){
        	wpUtil.setServiceRstFlag(request, "true");
        }

        // The close-browser flag is "false" only for an exact "false"; every other value sets it
        // to "true".
        if(clbrowser.compareTo("false") == 0)
        	wpUtil.setCloseBrowserFlag(request, "false");
        else
        	wpUtil.setCloseBrowserFlag(request, "true");


        String userinfo="";
        try
        {
                if(session != null)
        	        userinfo = (String)session.getAttribute("UserInfo");
        }
        catch( Exception e)
        {
        }
        // A fresh preferences object built for the logged-in user reads back what was stored, so
        // SMTP and DNS can be compared with the submitted values.
        OMAUserPreferences currUserPrefs = new OMAUserPreferences(userinfo);

        // Prepare the logging
        String oldSessionTimeout = stimeout;
        // In this block the "old" variables hold the submitted values and the "new" variables hold
        // the values read back from storage; the value from before the submit comes from the
        // cached OMAServPrefs.
        String newSessionTimeout = omaDiscovery.getSessionTimeout();

        String oldIpAddrToBind = ipAddress;
        String newIpAddrToBind = omaDiscovery.getServerIPAddr();

        String oldHttpsPort = myPort;
        String newHttpsPort = omaDiscovery.getServerPort();

        String oldSuppLink = supportLink;
        String newSuppLink = omaDiscovery.getSupportLink("");

        String oldSMTPServer = mySMTP;
        String newSMTPServer = currUserPrefs.getSMTPHost();

        String oldDNSSuffix = myDNS;
        String newDNSSuffix = currUserPrefs.getDNSSuffix();

        boolean anyChanges = false;
        boolean timeoutChanged = false;
        boolean ipAddrToBindChanged = false;
        boolean httpsPortChanged = false;
        boolean suppLinkChanged = false;
        boolean smtpServerChanged = false;
        boolean delimiterChanged = false;
        boolean dnsSuffixChanged = false;

        String logTimeoutChanged = "";
        String logIpAddrToBindChanged = "";
        String logHttpsPortChanged = "";
        String logSuppLinkChanged = "";
        String logSMTPServerChanged = "";
        String logDelimiterChanged = "";
        String logDNSSuffixChanged = "";

        // Change logging runs only when the session holds the cached server preferences; without
        // them nothing is written to the command log.
        OMAServerPreferences omaServerPreferences = (OMAServerPreferences)session.getAttribute("OMAServPrefs");

        if(omaServerPreferences != null)
        {
        	// Add logging for the changes to parameters
        	try
        	{
        		// Example: cached timeout 30 and submitted "10" marks the timeout as changed with
        		// oldval 30; a restart is flagged only if the read-back value is not "10".
        		int oldTimeout = Integer.parseInt(oldSessionTimeout);
        		if(omaServerPreferences.getSessionTimeOut() != oldTimeout)
        		{
        			timeoutChanged = true;
        			logTimeoutChanged = "<Parameter name=\"SessionTimeout\" oldval=\"" + omaServerPreferences.getSessionTimeOut() + "\" newval=\"" + newSessionTimeout + "\"/>";
        			if(stimeout.compareTo(newSessionTimeout) != 0 )
        			{
        				restartrequired = 1;
        			}
        		}
        	}
        	catch (NumberFormatException e) {
        		// A timeout that is not an integer skips only the timeout entry; the other
        		// comparisons still run.
        		OMALogging.getInstance().write(7, "Number Format Exception, could not write to Command Log: Session Timout = " + stimeout);
        	}

        	try
        	{
        		int oldHttpsPt = Integer.parseInt(oldHttpsPort);
        		if(omaServerPreferences.getHttpsPort() != oldHttpsPt)
        		{
        			httpsPortChanged = true;
        			logHttpsPortChanged = "<Parameter name=\"HttpsPort\" oldval=\"" + omaServerPreferences.getHttpsPort() + "\" newval=\"" + newHttpsPort + "\"/>";
        			if(myPort.compareTo(newHttpsPort) != 0 )
        			{
        				restartrequired = 1;
        			}
        		}
        	}
        	catch (NumberFormatException e) {
        		OMALogging.getInstance().write(7, "Number Format Exception, could not write to Command Log: Https Port = " + myPort);
        	}

        	// An empty submitted address means all interfaces, which the cached preferences hold
        	// as "All", so it counts as a change only when the cached value is something else.
        	if(oldIpAddrToBind.compareTo("") == 0)
        	{
        		if(omaServerPreferences.getIpAddressToBindTo().compareTo("All") != 0)
        		{
        			ipAddrToBindChanged = true;
        			logIpAddrToBindChanged = "<Parameter name=\"IpAddrBind\" oldval=\"" + omaServerPreferences.getIpAddressToBindTo() + "\" newval=\"" + newIpAddrToBind + "\"/>";
        			if(ipAddress.compareTo(newIpAddrToBind) != 0 )
        			{
        				restartrequired = 1;
        			}
        		}
        	}
        	else{
        		if(omaServerPreferences.getIpAddressToBindTo().compareTo(oldIpAddrToBind) != 0)
        		{
        			ipAddrToBindChanged = true;
        			logIpAddrToBindChanged = "<Parameter name=\"IpAddrBind\" oldval=\"" + omaServerPreferences.getIpAddressToBindTo() + "\" newval=\"" + newIpAddrToBind + "\"/>";
        			if(ipAddress.compareTo(newIpAddrToBind) != 0 )
        			{
        				restartrequired = 1;
        			}
        		}
        	}
        	// The SMTP, delimiter, DNS and support-link checks all follow the same rule: they
        	// compare the cached value with the submitted one, and flag a restart when the
        	// read-back value differs from what was submitted.
        	if(omaServerPreferences.getSmtpServerName().compareTo(oldSMTPServer) != 0)
        	{
        		smtpServerChanged = true;
        		logSMTPServerChanged = "<Parameter name=\"SMTPServerName\" oldval=\"" + omaServerPreferences.getSmtpServerName() + "\" newval=\"" + newSMTPServer + "\"/>";
        		if(mySMTP.compareTo(newSMTPServer) != 0 )
        		{
        			restartrequired = 1;
        		}
        	}

        	if(omaServerPreferences.getDelimiter().compareTo(myNewDelimiter) != 0)
        	{
        		delimiterChanged = true;
        		logDelimiterChanged = "<Parameter name=\"CustomDelimiter\" oldval=\"" + myOldDelimiter + "\" newval=\"" + myNewDelimiter + "\"/>";
        		if(myNewDelimiter.compareTo(myOldDelimiter) != 0 )
        		{
        		}
        	}

        	if(omaServerPreferences.getDnsSuffix().compareTo(oldDNSSuffix) != 0)
        	{
        		dnsSuffixChanged = true;
        		logDNSSuffixChanged = "<Parameter name=\"DNSSuffix\" oldval=\"" + omaServerPreferences.getDnsSuffix() + "\" newval=\"" + newDNSSuffix + "\"/>";
        		if(myDNS.compareTo(newDNSSuffix) != 0 )
        		{
        			restartrequired = 1;
        		}
        	}

        	if(omaServerPreferences.getSupportLink().compareTo(oldSuppLink) != 0)
        	{
        		suppLinkChanged = true;
        		logSuppLinkChanged = "<Parameter name=\"SupportLink\" oldval=\"" + omaServerPreferences.getSupportLink() + "\" newval=\"" + newSuppLink + "\"/>";
        		if(supportLink.compareTo(newSuppLink) != 0 )
        		{
        			restartrequired = 1;
        		}
        	}

        	// Log the command to the Command Log
        	String commandParams = "";
            // The log entry always starts with the product name for the current program, and each
            // changed parameter is then appended in a fixed order.
            commandParams += "<Parameter name=\"ProductName\" value=\"" + omacsUtil.getProductName(currentProgram.toLowerCase()) + "\"/>"; 

        	if( timeoutChanged)
        	{
        		commandParams += logTimeoutChanged;
        		anyChanges = true;
        	}
        	if(httpsPortChanged )
        	{
        		commandParams += logHttpsPortChanged;
        		anyChanges = true;
        	}
        	if(ipAddrToBindChanged)
        	{
        		commandParams += logIpAddrToBindChanged;
        		anyChanges = true;
        	}
        	if(smtpServerChanged)
        	{
        		commandParams += logSMTPServerChanged;
        		anyChanges = true;
        	}
        	if(delimiterChanged)
        	{
        		commandParams += logDelimiterChanged;
        		anyChanges= true;
        	}
        	if(dnsSuffixChanged)
        	{
        		commandParams += logDNSSuffixChanged;
        		anyChanges= true;
        	}
        	if(suppLinkChanged)
        	{
        		commandParams += logSuppLinkChanged;
        		anyChanges= true;
        	}
        	if(logSigning == 1)
        	{
        		commandParams += logSigningParam;
        		anyChanges= true;
        	}
        	if(toAddressChanged == 1){
        		commandParams += logToAddress;
        		anyChanges = true;
        		if(latestToaddress.compareTo(modifiedToaddress) != 0){
        			restartrequired = 1;
        		}
        	}
        	// Cipher, protocol, DWS and JRE changes add no Parameter element; they only make the
        	// entry worth writing.
        	if(str_ciphersChange != null && str_ciphersChange.equals("true")){
        		anyChanges = true;
        	}
        	if(strIsProtocolChanged.equals("true")){
        		anyChanges = true;
        	}
        	if(str_enableDwsChange != null && str_enableDwsChange.equals("true")){
        		anyChanges = true;
        	}
        	if(isJREChanged){
        		anyChanges = true;
        	}
        	/* Write to Command Log */
        	// Log only when the JRE setting was not changed
        	if((jreChanged.equals("false")) && anyChanges)
        		omacsUtil.appendToCmdLog(5910, userinfo, "OMASERVER", commandParams, restartrequired);
        	
        }

        // With no restart requested and supportflag "true", the page to reload depends on whether
        // the current program, ignoring case, is "pref"; in every other case the default target
        // set at the start is returned.
        if(restart.compareTo("false") == 0)
        {
                if(sState.compareTo("true") == 0 && currentProgram.toLowerCase().compareTo("pref") == 0)
                        targetURL = "/oma/reloadpref.html";
                else if(sState.compareTo("true") == 0 && currentProgram.toLowerCase().compareTo("pref") != 0)
                        targetURL = "/oma/reloadcur.html";
        }
        return targetURL;
    }
}
