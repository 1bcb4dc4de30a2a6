/*
 * A single shared HostnameVerifier, obtained through getInstance, whose verify returns true for
 * every host name and session.
 */
package lorriren.presentation.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AnyHostnameVerifier implements HostnameVerifier {
    private static final AnyHostnameVerifier INSTANCE = new AnyHostnameVerifier();

    private AnyHostnameVerifier() {
    }

    public static HostnameVerifier getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean verify(String s, SSLSession sslSession) {
        return true;
    }
}
