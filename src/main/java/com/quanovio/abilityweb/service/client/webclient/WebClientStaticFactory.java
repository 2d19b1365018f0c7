/*
 * Builds Reactor Netty backed WebClient instances with different TLS setups: plain, trust-all, a
 * PKCS12 client certificate, a JKS trust store, or both. Every builder goes through getTcpClient,
 * which creates a connection pool named ability-web and sets connect, read and write timeouts from
 * the overtime argument in seconds. The builders then add the SslContext on top. Builders that
 * take a timeout also raise the in-memory limit for decoded bodies to 100 MB, while the
 * no-argument variant keeps the default limit. Each builder closes its store streams only after
 * the SslContext is built, so if an exception escapes, the caller still owns them.
 */
package com.quanovio.abilityweb.service.client.webclient;

import io.netty.channel.ChannelOption;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.web.reactive.function.client.ExchangeStrategies;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.netty.http.client.HttpClient;
import reactor.netty.resources.ConnectionProvider;

/**
 * 描述：启动WebClient工厂类
 *
 */
public abstract class WebClientStaticFactory {
    /**
     * 功能描述: 调用服务类
     * 参数： []
     * 调用服务默认超时时间为5秒
     **/
    public static WebClient getWebClient() {
        // Read and write time out after 5 s, but the connect timeout is still 60 s because
        // getTcpClient uses the larger of overtime*1000 and 60000 ms.
        return WebClient.builder().clientConnector(new ReactorClientHttpConnector(getTcpClient(5))).build();
    }

    /**
     * 和上面那个方法的唯一区别就是这个方法收入了一个能够自定义超时时间的参数
     *
     * @param overtime 超时时间（秒级）
     */
    public static WebClient getWebClient(Integer overtime) {
        // overtime must be non-null because getTcpClient unboxes it. With 10 the connect timeout
        // is max(10000, 60000) = 60 s, and reads and writes time out after 10 s; with 90 all three
        // are 90 s. The limit 1024*1024*100 = 104,857,600 bytes makes decoding of larger bodies
        // fail.
        return WebClient.builder().clientConnector(new ReactorClientHttpConnector(getTcpClient(overtime))).exchangeStrategies(ExchangeStrategies.builder().codecs(configurer ->          // ——百M左右
                configurer.defaultCodecs().maxInMemorySize(1024 * 1024 * 100)).build()).build();
    }



	/**
	 * https信任所有
	 * @param overtime 超时时间（秒级）
	 */
	public static WebClient getWebClientAndTrustAll(Integer overtime) throws Exception{
   		// InsecureTrustManagerFactory accepts every server certificate without verification, so
   		// the server's identity is not checked.
   		SslContext sslContext = SslContextBuilder.forClient().trustManager(InsecureTrustManagerFactory.INSTANCE).build();
		// Sets the same 100 MB codec limit through WebClient.Builder.codecs rather than
		// exchangeStrategies.
		return WebClient.builder().clientConnector(new ReactorClientHttpConnector(getTcpClient(overtime).secure(t -> t.sslContext(sslContext)))).codecs(configurer -> configurer.defaultCodecs().maxInMemorySize(1024 * 1024 * 100)).build();

	}

	/**
	 * 双向认证
	 * @param keyStoreInputStream 客户端私钥
	 * @param keyStorePass 客户端私钥密码
	 * @param overtime 超时时间（秒级）
	 */
	public static WebClient getWebClientWithCertificateBySecurity(InputStream keyStoreInputStream, String keyStorePass,Integer overtime)throws Exception {
		// The client key store must be PKCS12, and one password opens both the store and its
		// private key, which is why keyStorePass is used twice.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(keyStoreInputStream, keyStorePass.toCharArray());//私钥文件输入流,私钥密码
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, keyStorePass.toCharArray());//私钥密码
		// Only a key manager is set, so the server certificate is checked against the JVM's
		// default trust store.
		SslContext sslContext = SslContextBuilder.forClient().keyManager(kmf).build();
		keyStoreInputStream.close();

   		 return WebClient.builder().clientConnector(new ReactorClientHttpConnector(getTcpClient(overtime).secure(t -> t.sslContext(sslContext)))).codecs(configurer -> configurer.defaultCodecs().maxInMemorySize(1024 * 1024 * 100)).build();

	}

	/**
	 * 双向认证，且信任所有
	 * @param keyStoreInputStream 客户端私钥
	 * @param keyStorePass 客户端私钥密码
	 * @param overtime 超时时间（秒级）
	 */
	public static WebClient getWebClientWithCertificateAndTrustAll(InputStream keyStoreInputStream, String keyStorePass,Integer overtime)throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(keyStoreInputStream, keyStorePass.toCharArray());//私钥文件输入流,私钥密码
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, keyStorePass.toCharArray());//私钥密码
		// Presents the client certificate while accepting any server certificate without
		// verification.
		SslContext sslContext = SslContextBuilder.forClient().keyManager(kmf).trustManager(InsecureTrustManagerFactory.INSTANCE).build();
		keyStoreInputStream.close();

		return WebClient.builder().clientConnector(new ReactorClientHttpConnector(getTcpClient(overtime).secure(t -> t.sslContext(sslContext)))).codecs(configurer -> configurer.defaultCodecs().maxInMemorySize(1024 * 1024 * 100)).build();
	}

	/**
	 * SSL验证
	 * @param trustStoreInputStream 客户端信任证书库
	 * @param trustStorePass 客户端信任证书库密码
	 * @param overtime 超时时间（秒级）
	 */
	public static WebClient getWebClientWithTrustStore(InputStream trustStoreInputStream, String trustStorePass,Integer overtime)throws Exception {
		// The trust store must be JKS here, whereas the client key stores in this class are
		// PKCS12.
		KeyStore tks = KeyStore.getInstance("JKS");
		tks.load(trustStoreInputStream, trustStorePass.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
		// The trust factory reads only certificate entries, so it needs no password;
		// trustStorePass is used only when loading the store.
		tmf.init(tks);
		SslContext sslContext = SslContextBuilder.forClient().trustManager(tmf).build();
		trustStoreInputStream.close();

   		 return WebClient.builder().clientConnector(new ReactorClientHttpConnector(getTcpClient(overtime).secure(t -> t.sslContext(sslContext)))).codecs(configurer -> configurer.defaultCodecs().maxInMemorySize(1024 * 1024 * 100)).build();
	}



	/**
	 * 客户端构建WebClient：双向证书验证，数字证书认证
	 * @param keyStoreInputStream 客户端私钥
	 * @param keyStorePass 客户端私钥密码
	 * @param trustStoreInputStream 客户端信任证书库
	 * @param trustStorePass 客户端信任证书库密码
	 * @param overtime 超时时间（秒级）
	 */
	public static WebClient getWebClient(InputStream keyStoreInputStream, String keyStorePass,
										 InputStream trustStoreInputStream, String trustStorePass,Integer overtime)throws Exception {
			// Both stores are loaded before either factory is initialised; if the trust store
			// fails to load, neither input stream is closed.
			KeyStore ks = KeyStore.getInstance("PKCS12");

			ks.load(keyStoreInputStream, keyStorePass.toCharArray());//私钥文件输入流,私钥密码

			KeyStore tks = KeyStore.getInstance("JKS");
			tks.load(trustStoreInputStream, trustStorePass.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");

			kmf.init(ks, keyStorePass.toCharArray());//私钥密码
			tmf.init(tks);
			// Presents the client certificate and verifies the server only against the
			// certificates in tks, not the JVM defaults.
			SslContext sslContext = SslContextBuilder.forClient().keyManager(kmf).trustManager(tmf).build();
			keyStoreInputStream.close();
			trustStoreInputStream.close();

   		 return WebClient.builder().clientConnector(new ReactorClientHttpConnector(getTcpClient(overtime).secure(t -> t.sslContext(sslContext)))).codecs(configurer -> configurer.defaultCodecs().maxInMemorySize(1024 * 1024 * 100)).build();
}



    /**
     * 开启请求
     */
    private static HttpClient getTcpClient(Integer overtime) {
        // 连接超时至少60秒
        return HttpClient.create(
                ConnectionProvider.create("ability-web")
        ).tcpConfiguration(client -> client.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, Math.max(overtime * 1000, 60000)))
                //设置请求读写超时时间
                .tcpConfiguration(client -> client.doOnConnected(conn -> conn
                        .addHandlerLast(new ReadTimeoutHandler(overtime))
                        .addHandlerLast(new WriteTimeoutHandler(overtime))  //写超时
                ));
    }


}
