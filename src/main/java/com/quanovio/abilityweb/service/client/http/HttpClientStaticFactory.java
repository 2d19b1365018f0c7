/*
 * Builds Apache CloseableHttpClient instances for plain HTTP and for several TLS setups:
 * trust-all, a custom trust store, a client certificate, or both. Each public method loads the key
 * and trust material it needs from the given streams and passes it to build. build creates a TLS
 * SSLContext and wraps it in a socket factory with the chosen hostname verifier. Nothing is
 * cached: every call reads its streams again and returns a new client, and the streams are not
 * closed here.
 */
package com.quanovio.abilityweb.service.client.http;

import io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * 描述：HttpClient工厂类（与 WebClientStaticFactory 对应）。每次返回新的client，调用方用完即关闭；超时由调用方按请求设置。
 */
public abstract class HttpClientStaticFactory {

    /**
     * http，或使用默认信任库的https
     */
    public static CloseableHttpClient getHttpClient() {
        // There is no custom SSL context here, so HTTPS uses the JDK default trust store and the
        // default hostname check.
        return HttpClients.createDefault();
    }

    /**
     * https单向认证，信任所有证书
     */
    public static CloseableHttpClient getHttpClientAndTrustAll() throws Exception {
        // Null key managers mean no client certificate is offered; InsecureTrustManagerFactory
        // accepts every server certificate, and NoopHostnameVerifier accepts any host name.
        return build(null, InsecureTrustManagerFactory.INSTANCE.getTrustManagers(), NoopHostnameVerifier.INSTANCE);
    }

    /**
     * 双向认证，且信任所有
     * @param keyStoreInputStream 客户端私钥（PKCS12）
     * @param keyStorePass 客户端私钥密码
     */
    public static CloseableHttpClient getHttpClientWithCertificateAndTrustAll(InputStream keyStoreInputStream, String keyStorePass) throws Exception {
        // Presents the PKCS12 client key while still accepting any server certificate and any host
        // name.
        return build(keyManagers(keyStoreInputStream, keyStorePass), InsecureTrustManagerFactory.INSTANCE.getTrustManagers(), NoopHostnameVerifier.INSTANCE);
    }

    /**
     * SSL验证
     * @param trustStoreInputStream 客户端信任证书库（JKS）
     * @param trustStorePass 客户端信任证书库密码
     */
    public static CloseableHttpClient getHttpClientWithTrustStore(InputStream trustStoreInputStream, String trustStorePass) throws Exception {
        // Server certificates are checked against the given JKS store and host names against the
        // default verifier; no client key is sent.
        return build(null, trustManagers(trustStoreInputStream, trustStorePass), SSLConnectionSocketFactory.getDefaultHostnameVerifier());
    }

    /**
     * 双向认证，使用默认信任库
     * @param keyStoreInputStream 客户端私钥（PKCS12）
     * @param keyStorePass 客户端私钥密码
     */
    public static CloseableHttpClient getHttpClientWithCertificateBySecurity(InputStream keyStoreInputStream, String keyStorePass) throws Exception {
        // Null trust managers leave server checking to the JDK default trust store while the
        // client key is presented.
        return build(keyManagers(keyStoreInputStream, keyStorePass), null, SSLConnectionSocketFactory.getDefaultHostnameVerifier());
    }

    /**
     * 双向证书验证，数字证书认证
     * @param keyStoreInputStream 客户端私钥（PKCS12）
     * @param keyStorePass 客户端私钥密码
     * @param trustStoreInputStream 客户端信任证书库（JKS）
     * @param trustStorePass 客户端信任证书库密码
     */
    public static CloseableHttpClient getHttpClient(InputStream keyStoreInputStream, String keyStorePass,
                                                    InputStream trustStoreInputStream, String trustStorePass) throws Exception {
        // Both sides use the supplied material; both streams are read in full before the context
        // is built.
        return build(keyManagers(keyStoreInputStream, keyStorePass), trustManagers(trustStoreInputStream, trustStorePass),
                SSLConnectionSocketFactory.getDefaultHostnameVerifier());
    }

    private static KeyManager[] keyManagers(InputStream keyStoreInputStream, String keyStorePass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The same password opens the store and, at kmf.init, the private key, so a key protected
        // by a different password fails there.
        ks.load(keyStoreInputStream, keyStorePass.toCharArray());
        // SunX509 is the JDK's own algorithm name; a JVM without it throws
        // NoSuchAlgorithmException.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, keyStorePass.toCharArray());
        return kmf.getKeyManagers();
    }

    private static TrustManager[] trustManagers(InputStream trustStoreInputStream, String trustStorePass) throws Exception {
        KeyStore tks = KeyStore.getInstance("JKS");
        tks.load(trustStoreInputStream, trustStorePass.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
        // Only trusted certificates are needed, so the password is used only to load the store,
        // and tmf.init takes none.
        tmf.init(tks);
        return tmf.getTrustManagers();
    }

    /**
     * keyManagers/trustManagers 为null时使用JDK默认
     */
    private static CloseableHttpClient build(KeyManager[] keyManagers, TrustManager[] trustManagers,
                                             HostnameVerifier hostnameVerifier) throws Exception {
        // The "TLS" context leaves the choice of protocol version to the JVM's enabled defaults.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null SecureRandom makes the JDK use its default randomness source.
        sslContext.init(keyManagers, trustManagers, null);
        // Only the socket factory is customised; timeouts and pooling stay at HttpClient's
        // defaults.
        return HttpClients.custom()
                .setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext, hostnameVerifier))
                .build();
    }
}
