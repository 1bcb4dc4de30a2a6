/*
 * Configures and builds the OkHttpClient. Callers set the public fields or call withCache, then
 * call build. build can restrict TLS trust to one embedded certificate, adds HeaderInterceptor
 * ahead of the caller's interceptors, sets fixed timeouts and returns the client. All settings go
 * into the one clientBuilder, so each instance should be built only once.
 */
package lorriren.presentation.network;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import okio.Buffer;

import solid.util.LogUtils;

public final class OkHttpClientBuilder {
    /**
     * When true, build replaces the default TLS trust with the embedded certificate.
     */
    public boolean pinCertificate = true;
    /**
     * Application interceptors, added in list order after HeaderInterceptor.
     */
    public List<Interceptor> interceptors = com.ss.android.common.util.CommonHelpers.newArrayList(new Interceptor[0]);
    public OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    private List<Interceptor> networkInterceptors = com.ss.android.common.util.CommonHelpers.newArrayList(new Interceptor[0]);

    public final OkHttpClientBuilder withCache(File cacheDirectory) {
        try {
            // The cache size is 10 * 1024 * 1024 = 10,485,760 bytes. Any failure is logged and the
            // client is then built without a cache.
            okhttp3.Cache cache = new okhttp3.Cache(cacheDirectory, 10L * 1024 * 1024);
            this.clientBuilder.cache(cache);
        } catch (Throwable e) {
            LogUtils.logError("EPOkHttpClientBuilder", "create ok http cache fail: ".concat(String.valueOf(e.toString())));
        }

        return this;
    }

    public final OkHttpClient build() {
        if (this.pinCertificate) {
            // A security failure while setting this up throws a RuntimeException out of build.
            installPinnedCertificate();
        }

        // Added before the caller's interceptors, so it runs first in the application chain and
        // they see its headers.
        this.clientBuilder.addInterceptor(HeaderInterceptor.getInstance());
        for (Interceptor networkInterceptor : this.networkInterceptors) {
            this.clientBuilder.addNetworkInterceptor(networkInterceptor);
        }

        for (Interceptor interceptor : this.interceptors) {
            this.clientBuilder.addInterceptor(interceptor);
        }

        // Connect, read and write each time out after 10 seconds, replacing any timeouts set on
        // clientBuilder earlier.
        this.clientBuilder.connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS);
        // Each call adds the interceptors again to the same clientBuilder, so building twice would
        // register them twice.
        return this.clientBuilder.build();
    }

    private OkHttpClientBuilder installPinnedCertificate() {
        try {
            String str = "-----BEGIN CERTIFICATE-----\nMIIEMzCCAxugAwIBAgIDB/+XMA0GCSqGSIb3DQEBCwUAMEcxCzAJBgNVBAYTAlVT\nMRYwFAYDVQQKEw1HZW9UcnVzdCBJbmMuMSAwHgYDVQQDExdSYXBpZFNTTCBTSEEy\nNTYgQ0EgLSBHMzAeFw0xNTExMDEwNTI3MDhaFw0xNzExMDIxMTEwMDVaMBkxFzAV\nBgNVBAMMDiouZXZlcnBob3RvLmNuMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIB\nCgKCAQEAwGN8bgoFVESSOMBClpboWLwUn4K8XVwZFTYtCiNxHhG7M/LLuSyvD34n\nJgPblg493MsGFUD/oRGSS88lelb1pYLUMjIaKV2DdMq5lrAOCQt2K3t9H6cwESpf\nrFb4GW5Kt1qISetR1BdPTnl2LNKGsIBQ/rQ/BMHoDFqzLLDU/e5GNjtYR/Jt4tJL\n7HWgNf7xl/PzrTwpGUjUPK6etULIvRinS526qnPzWwLwH67D/Q4b8lw2BR8I47L7\nB5vvkNkHMlwp8UPQBw5wKuVkN53mgYIqstktBwWRQC8jlc+h89bSJHeBcaS1rEMZ\nAvZ6UizfbZac2RvcUYQdcrVRiExqCQIDAQABo4IBVDCCAVAwHwYDVR0jBBgwFoAU\nw5zz/NNGCDS7zkZ/oHxb8+IIy1kwVwYIKwYBBQUHAQEESzBJMB8GCCsGAQUFBzAB\nhhNodHRwOi8vZ3Yuc3ltY2QuY29tMCYGCCsGAQUFBzAChhpodHRwOi8vZ3Yuc3lt\nY2IuY29tL2d2LmNydDAOBgNVHQ8BAf8EBAMCBaAwHQYDVR0lBBYwFAYIKwYBBQUH\nAwEGCCsGAQUFBwMCMCcGA1UdEQQgMB6CDiouZXZlcnBob3RvLmNuggxldmVycGhv\ndG8uY24wKwYDVR0fBCQwIjAgoB6gHIYaaHR0cDovL2d2LnN5bWNiLmNvbS9ndi5j\ncmwwDAYDVR0TAQH/BAIwADBBBgNVHSAEOjA4MDYGBmeBDAECATAsMCoGCCsGAQUF\nBwIBFh5odHRwczovL3d3dy5yYXBpZHNzbC5jb20vbGVnYWwwDQYJKoZIhvcNAQEL\nBQADggEBAAnkU6q5flRFYNyGZM08cm69ypVoDaooXJZ/khNSSA3OxAuy4sN47VMJ\nW5AI/4zI/gJ+mhlt/cnnWUPRLUVswsXdjhbMMtIlPi9P3ClWqjPxpmr576rKOg2K\na32+VznVcBONPZfQRUe0wqo6IezMRLUupIq3tAXuFNS+t2YBeiQC4DGjaiZ9WKTf\njPnMg9uup8toCEjMKqg3sRe/zXPf5qou+bK4UJsh7PzndBgJc5bazhKcrpz6PMUd\nzYRVhoUgiCdk9+zMZU2kt0yuJN2I1uzmYdCZamkjdohGoSTcdC+wf/HPUkufVcip\nwHdHQYarcNamTvA61ZuYePgf2hxVSfQ=\n-----END CERTIFICATE-----";
            // The PEM text reaches the certificate factory as a stream read from an okio Buffer.
            InputStream in = new Buffer().writeUtf8(str).inputStream();

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Parses every certificate in the stream. An empty result means the text held none and
            // is rejected below.
            Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(in);
            if (certificates.isEmpty()) {
                throw new IllegalArgumentException("expected non-empty set of trusted certificates");
            } else {
                char[] password = "password".toCharArray();
                // An empty in-memory store. The password is only passed to the KeyStore and
                // KeyManagerFactory calls.
                KeyStore keyStore = createKeyStore(password);
                int index = 0;

                for (Iterator<? extends Certificate> iterator = certificates.iterator(); iterator.hasNext(); ++index) {
                    Certificate certificate = iterator.next();
                    // Each alias is the entry's index, so the certificates are stored as "0", "1"
                    // and so on.
                    keyStore.setCertificateEntry(Integer.toString(index), certificate);
                }

                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagerFactory.init(keyStore, password);
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Trust managers built from this store accept only chains that lead to the stored
                // certificates, not the platform's default authorities.
                trustManagerFactory.init(keyStore);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // Exactly one X509TrustManager is required because OkHttp takes a single trust
                // manager together with the socket factory. Any other result throws an
                // IllegalStateException.
                if (trustManagers.length == 1 && trustManagers[0] instanceof X509TrustManager) {
                    X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    // Passes no key managers and the default source of randomness; only the trust
                    // side is customised.
                    sslContext.init(null, new TrustManager[]{trustManager}, null);
                    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                    this.clientBuilder.sslSocketFactory(sslSocketFactory, trustManager);
                } else {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
            }
        } catch (GeneralSecurityException ex) {
            // Checked security errors become unchecked, so build fails instead of returning a
            // client with default trust.
            throw new RuntimeException(ex);
        }

        return this;
    }

    /**
     * Loading with a null stream creates an empty store of the platform's default type. An
     * IOException is not expected in that case and is turned into an AssertionError.
     */
    private static KeyStore createKeyStore(char[] password) throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, password);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
