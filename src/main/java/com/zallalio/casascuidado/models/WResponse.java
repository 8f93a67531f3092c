/*
 * Carries the web service's answer, either connection data or the app's latest version. With no
 * setters or value-taking constructor, every field stays null unless filled from outside the shown
 * methods.
 */
package com.zallalio.casascuidado.models;

/**
 * Answer of the web service: the connection data (CasasApi.getConnectionData) or the latest
 * version of the app (CasasApi.getLastVersion).
 */
public class WResponse {
    private String server;
    private String port;
    private String user;
    private String password;
    private String version;

    public String getServer() {
        return server;
    }

    public String getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getVersion() {
        return version;
    }
}
