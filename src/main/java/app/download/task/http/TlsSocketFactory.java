/*
 * SSLSocketFactory that wraps a TLS context, or an SSL context if TLS is unavailable, whose
 * certificates are checked by the platform's default X509 trust manager. Every createSocket
 * overload asks the delegate for a socket and passes it through enableTls12. On API levels 17 to
 * 20, enableTls12 limits the socket to TLSv1.1 and TLSv1.2. If no context can be built, isSupport
 * stays false and delegate stays null, so the cipher and socket methods work only when isSupport
 * is true.
 */
package app.download.task.http;

import android.os.Build;

import app.core.Logger2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** SSLSocketFactory that enables TLS 1.1 and 1.2 on older Android. */
public final class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Set true only after the context has been initialised and delegate has been assigned.
     */
    public boolean isSupport = false;
    public SSLSocketFactory delegate;

    /** Checks certificates with the platform's default trust store. */
    public static final class SystemTrustManager implements X509TrustManager {
        /**
         * Looked up once per instance; it is null when no default trust manager can be obtained.
         */
        private final X509TrustManager platformManager = findPlatformManager();

        private static X509TrustManager findPlatformManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust store.
                factory.init((KeyStore) null);
                // Returns the first X509TrustManager among the factory's managers, or null if
                // there is none.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                Logger2.logErrorText("TrustManagerFactory init failed");
            }
            return null;
        }

        @Override
        public final void checkClientTrusted(X509Certificate certs[], String authType)
                throws CertificateException {
            // Without a platform manager every check throws, instead of accepting certificates
            // unchecked.
            if (platformManager == null) {
                throw new CertificateException("no platform trust manager");
            }
            platformManager.checkClientTrusted(certs, authType);
        }

        @Override
        public final void checkServerTrusted(X509Certificate certs[], String authType)
                throws CertificateException {
            if (platformManager == null) {
                throw new CertificateException("no platform trust manager");
            }
            platformManager.checkServerTrusted(certs, authType);
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            // When no platform manager exists, an empty array is returned, not null.
            return platformManager == null ? new X509Certificate[0] : platformManager.getAcceptedIssuers();
        }
    }

    public TlsSocketFactory() {
        SSLContext sslContext;
        try {
            // SSL is tried only if TLS is unavailable. If both fail, delegate stays null and
            // isSupport false.
            sslContext = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            Logger2.logWarnText("SSLContext get TLS failed, try SSL:" + e);
            sslContext = null;
        }
        if (sslContext == null) {
            try {
                sslContext = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e) {
                Logger2.logWarnText("SSLContext get SSL failed");
            }
        }
        if (sslContext == null) {
            return;
        }
        // Only the SystemTrustManager is supplied. Null key managers and a null SecureRandom let
        // the context use its defaults.
        TrustManager[] trustManagers = new TrustManager[]{new SystemTrustManager()};
        try {
            sslContext.init(null, trustManagers, null);
            this.delegate = sslContext.getSocketFactory();
            isSupport = true;
        } catch (KeyManagementException e) {
            Logger2.logErrorText("SSLContext init failed");
        }
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    /**
     * This overload layers TLS over the existing socket s; autoClose decides whether closing the
     * TLS socket also closes s.
     */
    @Override
    public final Socket createSocket(Socket s, String host, int port, boolean autoClose)
            throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        return enableTls12(socket);
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls12(socket);
    }

    @Override
    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        return enableTls12(socket);
    }

    @Override
    public final Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        return enableTls12(socket);
    }

    @Override
    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        return enableTls12(socket);
    }

    /**
     * Returns the same socket object it was given, changed only on the API levels checked below.
     */
    public static Socket enableTls12(Socket socket) {
        // JELLY_BEAN is API 16 and LOLLIPOP is API 21, so only API 17 to 20 are affected. Those
        // versions support TLS 1.1 and 1.2 but do not enable them by default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && socket != null && (socket instanceof SSLSocket)) {
            try {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
            } catch (IllegalArgumentException e) {
                Logger2.logInfoText("EnableTLSV12SocketFactory set v1.2 protocol failed");
            }
        }
        return socket;
    }
}
