package com.talrizo.core.cache.server;

import com.talrizo.core.bean.ServerConfig;
import com.talrizo.core.bean.ServerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigManagerTest {

    @Test
    public void readsTheServerListFromTheAssetAndPicksTheDefault() {
        // start reads the server list from the application's assets. The current server is the
        // entry named as default, and it must define a base and a user service.
        ServerConfigManager.getInstance().start(RuntimeEnvironment.getApplication());

        ServerList list = ServerConfigManager.getInstance().getServerConfig();
        assertFalse(list.getServers().isEmpty());
        ServerConfig current = ServerConfigManager.getInstance().getCurrentServer();
        assertEquals(list.getDefaultServer(), current.getName());
        assertNotNull(current.getBase());
        assertNotNull(current.getServiceUser());
    }
}
