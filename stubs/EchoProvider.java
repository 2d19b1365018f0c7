/*
 * 回显服务：能力落地地址（admin-data.json 中 region_addr 指向它）的替身。
 * 一个小 HTTP 服务，任何路径、任何方法都原样返回收到的请求体，响应的 Content-Type 与请求相同，状态码 200（请求头 Echo-Status 可另给）；
 * 表单（application/x-www-form-urlencoded）请求体按字段回成 json 对象。每个请求打印一行：方法、路径、请求头、请求体。
 * 同时在 echo.httpsPort 上提供 HTTPS（证书 stubs/echo-https.p12，密码 changeit，CN 与 SAN 为 127.0.0.1；
 * admin-data.json 中 HTTPS 分区的信任库含该证书）。
 *
 * 运行：java stubs/EchoProvider.java            （端口取系统属性 echo.port，默认 18089；echo.httpsPort，默认 18090）
 *       java -Decho.port=18089 -Decho.httpsPort=18090 stubs/EchoProvider.java
 * main() 启动服务后即返回，服务线程让 JVM 继续运行；测试中可直接调用 EchoProvider.main(...)。
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class EchoProvider {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("echo.port", "18089"));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", EchoProvider::echo);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();

        int httpsPort = Integer.parseInt(System.getProperty("echo.httpsPort", "18090"));
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/echo-https.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", EchoProvider::echo);
        https.setExecutor(Executors.newFixedThreadPool(2));
        https.start();
        log("回显服务已启动，端口 " + port + "，HTTPS 端口 " + httpsPort);
    }

    private static void echo(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new TreeMap<>(exchange.getRequestHeaders()) + " "
                + abbreviate(new String(body, StandardCharsets.UTF_8)));
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            body = formToJson(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            contentType = "application/json";
        }
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        String status = exchange.getRequestHeaders().getFirst("Echo-Status");
        exchange.sendResponseHeaders(status == null ? 200 : Integer.parseInt(status), body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * 表单 a=1&b=2 转为 json 对象 {"a":"1","b":"2"}
     */
    private static String formToJson(String form) {
        StringBuilder json = new StringBuilder("{");
        for (String field : form.split("&")) {
            String[] pair = field.split("=", 2);
            if (json.length() > 1) {
                json.append(',');
            }
            json.append(quote(URLDecoder.decode(pair[0], StandardCharsets.UTF_8))).append(':')
                    .append(quote(pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : ""));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static String abbreviate(String text) {
        return text.length() > 300 ? text.substring(0, 300) + "..." : text;
    }

    private static void log(String msg) {
        System.out.println("[echo-provider] " + msg);
    }
}
