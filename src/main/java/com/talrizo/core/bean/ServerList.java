/*
 * Groups the server configs with the name of the default one; defaultServer is only stored here
 * and is never looked up in servers.
 */
package com.talrizo.core.bean;

import java.util.List;

public class ServerList extends BaseBean {

    private String defaultServer;

    private List<ServerConfig> servers;

    public String getDefaultServer() {
        return defaultServer;
    }

    public void setDefaultServer(String defaultServer) {
        this.defaultServer = defaultServer;
    }

    public List<ServerConfig> getServers() {
        return servers;
    }

    public void setServers(List<ServerConfig> servers) {
        this.servers = servers;
    }
}
