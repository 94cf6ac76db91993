// Stands in for android.net.http.AndroidHttpClient, Android's legacy HTTP client, which
// android-all 35 no longer holds: each request is handed on to Apache HttpClient 4.5. TLS goes
// through the JDK's sockets and host name check, because android-all's older copies of some
// org.apache.http.conn classes stand before HttpClient's on the class path.
package android.net.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient {

    private static final int SOCKET_OPERATION_TIMEOUT = 60 * 1000;

    private final CloseableHttpClient delegate;

    private AndroidHttpClient(CloseableHttpClient delegate) {
        this.delegate = delegate;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(SOCKET_OPERATION_TIMEOUT)
                .setSocketTimeout(SOCKET_OPERATION_TIMEOUT).build();
        // Unlike Android's AndroidHttpClient, which follows no redirects and leaves gzip bodies as
        // they are, this builder's defaults follow redirects and decompress gzip.
        return new AndroidHttpClient(HttpClientBuilder.create().setUserAgent(userAgent)
                .setDefaultRequestConfig(config).setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(SOCKET_OPERATION_TIMEOUT).build())
                .setSSLSocketFactory(new TlsSocketFactory()).build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return delegate.execute(request);
    }

    public void close() {
        try {
            delegate.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }

    /** TLS over the JDK's default socket factory, with the default host name verifier. */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            try {
                if (localAddress != null) {
                    sock.bind(localAddress);
                }
                sock.connect(remoteAddress, connectTimeout);
                return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
            } catch (SocketTimeoutException e) {
                // told as a plain I/O timeout: HttpClient's ConnectTimeoutException is shadowed by
                // android-all's older copy, which lacks the constructor HttpClient calls
                sock.close();
                InterruptedIOException timeout = new InterruptedIOException("connect to " + host + " timed out");
                timeout.initCause(e);
                throw timeout;
            }
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            ssl.startHandshake();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
                ssl.close();
                throw new SSLPeerUnverifiedException("host name " + target + " does not match its certificate");
            }
            return ssl;
        }
    }
}
