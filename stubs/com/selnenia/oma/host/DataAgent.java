/*
 * Stand-in for the data agents ("hipda", "csda"): native management services
 * of the host that the web plug-ins send commands to. It writes each command
 * to the trace log and answers with a small status XML.
 */
package com.selnenia.oma.host;

import com.selnenia.oma.common.OMALogging;

public class DataAgent {

    public static String sendCmd(String da, String[] args) {
        OMALogging.getInstance().write(9, "DataAgent " + da + ": " + String.join(" ", args));
        return "<OMA><DataAgent>" + da + "</DataAgent><Status>0</Status></OMA>";
    }
}
