/*
 * Builds one process-wide OkHttpClient, cached in a static field. Its TLS uses the platform's
 * default X.509 trust manager, it only speaks HTTP/1.1, and one timeout in seconds applies to
 * connect, write and read. Once built, the cached client is returned as is, so a different timeout
 * passed to a later init call takes effect only after reset clears the cache.
 */
package net.melvelin.coproject.utils.https;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class UnsafeOkHttpClient {
    private static int TIME_OUT_DEFAULT = 45;
    private static OkHttpClient UnsafeOkHttpClient = null;

    public static void reset() {
        if (UnsafeOkHttpClient != null) {
            UnsafeOkHttpClient = null;
        }
    }

    public static OkHttpClient init() {
        return init(TIME_OUT_DEFAULT);
    }

    /**
     * Synchronized so that concurrent first calls build a single client.
     */
    public static synchronized OkHttpClient init(int TimeOut) {
        if (UnsafeOkHttpClient == null) {

            try {
                final X509TrustManager trustManager = defaultTrustManager();

                // Install the platform's default trust manager
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                // No key managers are given, so no client certificate is offered; trust comes from
                // the default manager.
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

                List<Protocol> protocolList = new ArrayList<>(1);
                protocolList.add(Protocol.HTTP_1_1);

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
                builder.connectTimeout(TimeOut, TimeUnit.SECONDS);
                builder.writeTimeout(TimeOut, TimeUnit.SECONDS);
                builder.readTimeout(TimeOut, TimeUnit.SECONDS);
                builder.protocols(protocolList);
                UnsafeOkHttpClient = builder.build();
            } catch (Exception e) {
                // The cache stays null on failure, so a later call tries to build again.
                throw new RuntimeException(e);
            }
        }

        return UnsafeOkHttpClient;
    }

    private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("No X509TrustManager available");
    }

}
