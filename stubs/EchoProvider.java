/*
 * 回显服务：能力落地地址（admin-data.json 中 region_addr 指向它）的替身。
 * 一个小 HTTP 服务，任何路径、任何方法都原样返回收到的请求体，响应的 Content-Type 与请求相同，状态码 200。
 *
 * 运行：java stubs/EchoProvider.java            （端口取系统属性 echo.port，默认 18089）
 *       java -Decho.port=18089 stubs/EchoProvider.java
 * main() 启动服务后即返回，服务线程让 JVM 继续运行；测试中可直接调用 EchoProvider.main(...)。
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class EchoProvider {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("echo.port", "18089"));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", EchoProvider::echo);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        log("回显服务已启动，端口 " + port);
    }

    private static void echo(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " [" + contentType + "] "
                + abbreviate(new String(body, StandardCharsets.UTF_8)));
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String abbreviate(String text) {
        return text.length() > 300 ? text.substring(0, 300) + "..." : text;
    }

    private static void log(String msg) {
        System.out.println("[echo-provider] " + msg);
    }
}
