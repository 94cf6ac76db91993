/*
 * Opens the connections that the Volley stack uses, with a 5000 ms connect timeout on both
 * branches. HTTPS URLs are opened directly, get redirect following turned off, and get the socket
 * factory of a fresh TLS context. Any other protocol goes through the parent HurlStack.
 */
package com.pridelix.appspeed.session;

import com.android.volley.toolbox.HurlStack;
import com.pridelix.appspeed.c.LogUtil2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpsHurlStack extends HurlStack {
  @Override protected HttpURLConnection createConnection(URL url) throws IOException {
    HttpURLConnection connection;
    if ("https".equals(url.getProtocol())) {
      HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
      connection = httpsURLConnection;
      // Only HTTPS connections have redirects disabled here; the other branch keeps whatever
      // setting super.createConnection returns.
      httpsURLConnection.setInstanceFollowRedirects(false);
      httpsURLConnection.setConnectTimeout(5000);
      try {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // null trust managers: the platform's default certificate validation applies
        sslContext.init(null, null, new SecureRandom());
        httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
      } catch (Exception e) {
        LogUtil2.error("HttpsStack", e.getMessage());
      }
    } else {
      connection = super.createConnection(url);
      connection.setConnectTimeout(5000);
    }
    return connection;
  }
}
