/*
 * Chooses the backend server set for the app from the bundled asset server.xml. onInit parses the
 * file with SAX into a ServerList, picks the server named as default (or the first one), and then
 * lets a name saved in the "app" shared preferences override that choice. setCurrentServer
 * switches at runtime and writes the name back to the same preference key, so the next onInit
 * restores it. isInitialized reports success only once a current server has been chosen.
 */
package com.talrizo.core.cache.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talrizo.core.bean.ServerConfig;
import com.talrizo.core.bean.ServerList;
import com.talrizo.core.cache.StartupComponent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ServerConfigManager extends StartupComponent {

    private static final ServerConfigManager instance = new ServerConfigManager();

    public static ServerConfigManager getInstance() {
        return instance;
    }

    private ServerList serverConfig;

    private ServerConfig currentServer;

    @Override
    protected boolean isInitialized() {
        // If server.xml is missing or lists no servers, currentServer stays null and the component
        // reports itself as not initialized.
        return currentServer != null;
    }

    @Override
    protected void onInit(Context context) {
        try {
            // readServerConfig never returns null, so the calls below work on an empty list after
            // a parse failure.
            serverConfig = readServerConfig(context);

            currentServer = findServer(serverConfig.getDefaultServer(), serverConfig.getServers());

            // A saved name wins over the XML default; if no server carries the saved name, the
            // default stays. Example: default "prod", saved "test" present in the list, so "test"
            // is current.
            String savedName = context.getApplicationContext().getSharedPreferences("app", Context.MODE_PRIVATE)
                    .getString("currentServerName", null);
            for (ServerConfig sc : serverConfig.getServers()) {
                if (savedName != null && savedName.equals(sc.getName())) {
                    currentServer = sc;
                    break;
                }
            }

        } catch (Exception ex) {

        }
    }

    public ServerList getServerConfig() {
        return serverConfig;
    }


    /**
     * Looks up by exact name and falls back to the first entry when the name is null or unmatched;
     * the result is null when the list is null or empty.
     */
    private ServerConfig findServer(String serverName, List<ServerConfig> serverList){
        ServerConfig server = null;
        if(serverName != null && serverList != null){
            for(ServerConfig sc : serverList){
                if(serverName.equals(sc.getName())){
                    server = sc;
                    break;
                }
            }
        }
        if(server == null && serverList!=null && serverList.size() > 0){
            server = serverList.get(0);
        }
        return server;
    }

    public ServerConfig getCurrentServer(){
        return currentServer;
    }

    /**
     * A null argument is ignored; commit writes the preference synchronously before returning.
     */
    public  void setCurrentServer(Context context, ServerConfig serverConfig){
        if(serverConfig!=null){
            this.currentServer = serverConfig;

            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("app", Context.MODE_PRIVATE);
            Editor edit = sp.edit().putString("currentServerName", serverConfig.getName());
            edit.commit();
        }
    }

    /**
     * Servers are added as their elements are parsed, so a parse error midway returns the servers
     * read up to that point; any exception is swallowed.
     */
    private ServerList readServerConfig(Context context) {
        final ServerList serverList = new ServerList();
        serverList.setServers(new ArrayList<ServerConfig>());

        InputStream is = null;
        try{
            is=context.getAssets().open("server.xml");

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Refuse external entities where the parser supports these features
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception fe) {}
            xr.setContentHandler(new DefaultHandler(){
                @Override
                public void startElement(String namespaceURI, String localName,
                                         String qName, Attributes atts) throws SAXException {

                    // Matches on qName; an attribute absent from the element leaves the matching
                    // field null.
                    if("server_list".equals(qName)){
                        serverList.setDefaultServer(atts.getValue("default"));
                    }else if("server".equals(qName)){
                        ServerConfig sc = new ServerConfig();
                        sc.setName(atts.getValue("name"));
                        sc.setServiceInfo(atts.getValue("serviceInfo"));
                        sc.setServiceVideo(atts.getValue("serviceVideo"));
                        sc.setServiceUser(atts.getValue("serviceUser"));
                        sc.setServiceSns(atts.getValue("serviceSns"));
                        sc.setServiceEc(atts.getValue("serviceEc"));
                        sc.setServicePoint(atts.getValue("servicePoint"));
                        sc.setServiceAdv(atts.getValue("serviceAdv"));
                        sc.setServiceMall(atts.getValue("serviceMall"));
                        sc.setServiceAuth(atts.getValue("serviceAuth"));
                        sc.setBase(atts.getValue("base"));
                        sc.setImageHost(atts.getValue("imageHost"));
                        serverList.getServers().add(sc);
                    }
                }

            });

            xr.parse(new InputSource(is));

        }catch (Exception e){
        }finally {
            // The asset stream is closed whether parsing succeeded or not.
            if(is!=null){
                try{
                    is.close();
                }catch (Exception ce){}
            }

        }

        return serverList;
    }

}
