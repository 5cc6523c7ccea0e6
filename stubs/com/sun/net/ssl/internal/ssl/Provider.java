/*
 * Stand-in for JDK 8's com.sun.net.ssl.internal.ssl.Provider, which was only
 * an alias of the built-in SunJSSE provider and is gone from later JDKs.
 * URLInvoker.registerSslProvider loads it by name; since SunJSSE is already
 * installed, adding this provider changes nothing.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

    private static final long serialVersionUID = 1L;

    public Provider() {
        super("SunJSSE", System.getProperty("java.specification.version"), "SunJSSE provider (JDK 8 name)");
    }
}
