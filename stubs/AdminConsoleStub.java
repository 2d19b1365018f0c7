/*
 * 管理台（ability-admin）的替身。真正的管理台拥有全部配置、指挥各 web 节点，这里拿不到，用它代替：
 * - 提供同步接口 POST {context}/sync/syncAllData、{context}/sync/syncIncrementData：
 *   请求体为 SyncDataBO（clusterId、hirerId、traceId、firstLevel、secondLevel、primaryId），
 *   按 firstLevel/secondLevel 从 stubs/admin-data.json 取出该层级的表，回 {"code":"0","data":{"<表名>":[行...]}}；
 *   增量时只回主键为 primaryId 的行（按层级取 abilityId / appId / regionId / regionAddrId 列；system 层级没有主键列，回全部行）。
 * - 提供部署回调 POST {context}/abilityDeploy/deployCallBack：打印回调内容，回 {"code":"0","msg":"success"}。
 * - 在 Redis 中写入管理台主节点：key = admin.masterKey（节点的 ConstantBaseVersion.MASTER_NAME），值 {"name":"<admin.name>"}。
 * - 发布订阅：同时在 Redis 与 MQ 上接收节点发来的消息并打印（API 模式的节点也经 MQ 发心跳与回执），
 *   回复走消息来的那条通道；收到 PUBSUB 时回一条 SYNC_DATA，syncDataMap 为 {"<clusterId>": [每个层级一条上述同步应答 json]}。
 *   Redis：订阅 web2admin_<admin 名>，回复发到 admin2web_<节点名>。
 *   MQ（RabbitMQ）：subject 为持久化 topic 交换机，tag 为路由键；管理台队列名为 <admin 名>，绑定交换机 web2admin、路由键 <admin 名>；
 *   回复发到交换机 admin2web、路由键 <节点名>。通道名与节点一样经过 ChannelNaming 处理（[A-Za-z0-9_-] 以外的字符换成 "_"）。
 * - 命令 send：把一个消息文件（RedisSyncDataBo json：DEPLOY_SERVICE、CHECK_MODIFY、INCREMENT_SYNC_DATA、NOTIFY ...）发给节点后退出。
 *   SYNC_DATA / INCREMENT_SYNC_DATA / DEPLOY_SERVICE 消息没有 syncDataMap 时，用全部数据填上（key 为消息的 clusterId，
 *   DEPLOY_SERVICE 为 syncServiceBO.clusterIds，都没有时为 admin.clusterId）。
 *   节点名含 "*" 时当作 Redis key 通配符，发给所有匹配的节点（节点心跳 key 即节点名，如 "ABILITY_WEB_NODES:HEARTBEAT:*"）。
 *
 * 运行（项目根目录）：
 *   java -cp target/classes:$(cat cp.txt) stubs/AdminConsoleStub.java
 *   java -cp target/classes:$(cat cp.txt) stubs/AdminConsoleStub.java send <节点名> <消息文件.json> [redis|mq]
 * 系统属性（-D）及默认值：admin.port=18088，admin.context=/ability-admin，admin.data=stubs/admin-data.json，
 *   admin.name=ability-admin-stub，admin.masterKey=ABILITY_ADMIN_MASTER，admin.syncWay=redis（send 默认的通道），admin.clusterId=1，
 *   echo.port=18089（填入没有端口的 region_addr 行），echo.httpsPort=18090（填入端口为 "echo.httpsPort" 的行），
 *   channel.admin2web=admin2web，channel.web2admin=web2admin，
 *   redis.host=127.0.0.1，redis.port=6379，rabbitmq.host=127.0.0.1，rabbitmq.port=5672，rabbitmq.username=guest，rabbitmq.password=guest。
 * main() 启动服务后即返回（HTTP 服务线程让 JVM 继续运行），测试中可直接调用 AdminConsoleStub.main(...)。
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DeliverCallback;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;

public class AdminConsoleStub {

    /** 增量同步时各层级按哪一列匹配 primaryId；没有列出的层级回全部行 */
    private static final Map<String, String> ID_COLUMNS = Map.of(
            "ability/abilityBasic", "abilityId",
            "app/app", "appId",
            "app/appRegion", "regionId",
            "app/appRegionAddr", "regionAddrId",
            "plugin/pluginExt", "abilityId");

    private static final String ADMIN_NAME = System.getProperty("admin.name", "ability-admin-stub");
    private static final String ADMIN2WEB = System.getProperty("channel.admin2web", "admin2web");
    private static final String WEB2ADMIN = System.getProperty("channel.web2admin", "web2admin");

    /** 层级（firstLevel/secondLevel）-> {表名: [行]} */
    private static JsonObject data;
    private static JedisPool jedisPool;
    private static Connection mqConnection;

    public static void main(String[] args) throws Exception {
        data = loadData();
        jedisPool = new JedisPool(new JedisPoolConfig(), System.getProperty("redis.host", "127.0.0.1"),
                Integer.parseInt(System.getProperty("redis.port", "6379")));
        if (args.length > 0 && "send".equals(args[0])) {
            if (args.length < 3) {
                throw new IllegalArgumentException("用法：send <节点名> <消息文件.json> [redis|mq]");
            }
            send(args[1], args[2], args.length > 3 ? args[3] : System.getProperty("admin.syncWay", "redis"));
            return;
        }
        start();
    }

    private static void start() throws Exception {
        String context = System.getProperty("admin.context", "/ability-admin");
        int port = Integer.parseInt(System.getProperty("admin.port", "18088"));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(context + "/sync/syncAllData", exchange -> sync(exchange, false));
        server.createContext(context + "/sync/syncIncrementData", exchange -> sync(exchange, true));
        server.createContext(context + "/abilityDeploy/deployCallBack", AdminConsoleStub::deployCallBack);
        server.start();
        log("管理台替身已启动：http://127.0.0.1:" + port + context);

        // 主节点信息，节点据此找到发布通道
        String masterKey = System.getProperty("admin.masterKey", "ABILITY_ADMIN_MASTER");
        JsonObject master = new JsonObject();
        master.addProperty("name", ADMIN_NAME);
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.set(masterKey, master.toString());
        }
        log("Redis 主节点 " + masterKey + " = " + master);

        listenRedis();
        listenMq();
    }

    private static void sync(HttpExchange exchange, boolean increment) throws IOException {
        String body = readBody(exchange);
        log((increment ? "增量" : "全量") + "同步请求：" + body);
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String level = text(request, "firstLevel") + "/" + text(request, "secondLevel");
        Long primaryId = increment && request.has("primaryId") && !request.get("primaryId").isJsonNull()
                ? request.get("primaryId").getAsLong() : null;
        reply(exchange, syncAnswer(level, primaryId).toString());
    }

    /**
     * 某层级的同步应答；primaryId 不为空时只取该主键的行
     */
    private static JsonObject syncAnswer(String level, Long primaryId) {
        JsonObject tables = new JsonObject();
        JsonObject levelData = data.has(level) ? data.getAsJsonObject(level) : new JsonObject();
        String idColumn = ID_COLUMNS.get(level);
        for (Map.Entry<String, JsonElement> table : levelData.entrySet()) {
            JsonArray rows = new JsonArray();
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                JsonElement id = idColumn == null ? null : row.getAsJsonObject().get(idColumn);
                if (primaryId == null || idColumn == null || (id != null && id.getAsLong() == primaryId)) {
                    rows.add(row);
                }
            }
            tables.add(table.getKey(), rows);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.add("data", tables);
        return answer;
    }

    private static void deployCallBack(HttpExchange exchange) throws IOException {
        log("部署回调：" + readBody(exchange));
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("msg", "success");
        reply(exchange, answer.toString());
    }

    // ---------------------------------------------------------------- 发布订阅

    private static void listenRedis() {
        String channel = ChannelNaming.get(WEB2ADMIN + "_" + ADMIN_NAME);
        Thread thread = new Thread(() -> {
            try (Jedis jedis = jedisPool.getResource()) {
                jedis.subscribe(new JedisPubSub() {
                    @Override
                    public void onMessage(String ch, String message) {
                        onNodeMessage(message, "redis");
                    }
                }, channel);
            } catch (Exception e) {
                log("Redis 订阅中断：" + e.getMessage());
            }
        }, "admin-stub-redis");
        thread.setDaemon(true);
        thread.start();
        log("Redis 订阅通道：" + channel);
    }

    private static void listenMq() throws Exception {
        String exchangeName = ChannelNaming.get(WEB2ADMIN);
        String queue = ChannelNaming.get(ADMIN_NAME);
        Channel channel = mq().createChannel();
        channel.exchangeDeclare(exchangeName, BuiltinExchangeType.TOPIC, true);
        channel.queueDeclare(queue, true, false, true, null);
        channel.queueBind(queue, exchangeName, queue);
        DeliverCallback callback = (tag, delivery) ->
                onNodeMessage(new String(delivery.getBody(), StandardCharsets.UTF_8), "mq");
        channel.basicConsume(queue, true, callback, tag -> { });
        log("MQ 订阅：exchange=" + exchangeName + " queue=" + queue + " routingKey=" + queue);
    }

    /**
     * 节点发来的消息：打印；PUBSUB 时回一条带全部数据的 SYNC_DATA
     */
    private static void onNodeMessage(String message, String way) {
        log("收到节点消息（" + way + "）：" + abbreviate(message));
        try {
            JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
            if (!"PUBSUB".equals(text(msg, "code"))) {
                return;
            }
            JsonObject syncData = new JsonObject();
            syncData.addProperty("code", "SYNC_DATA");
            syncData.addProperty("name", ADMIN_NAME);
            if (msg.has("clusterId")) {
                syncData.add("clusterId", msg.get("clusterId"));
            }
            JsonObject syncDataMap = new JsonObject();
            syncDataMap.add(text(msg, "clusterId"), allData());
            syncData.add("syncDataMap", syncDataMap);
            publish(text(msg, "name"), syncData.toString(), way);
        } catch (Exception e) {
            log("处理节点消息失败：" + e);
        }
    }

    /**
     * 每个层级一条全量同步应答（json 字符串）
     */
    private static JsonArray allData() {
        JsonArray list = new JsonArray();
        for (String level : data.keySet()) {
            list.add(syncAnswer(level, null).toString());
        }
        return list;
    }

    /**
     * 发给一个节点：Redis 通道 admin2web_<节点名>，或 MQ 交换机 admin2web、路由键 <节点名>
     */
    private static void publish(String nodeName, String message, String way) throws Exception {
        if ("mq".equals(way)) {
            String exchangeName = ChannelNaming.get(ADMIN2WEB);
            try (Channel channel = mq().createChannel()) {
                channel.exchangeDeclare(exchangeName, BuiltinExchangeType.TOPIC, true);
                channel.confirmSelect();
                AMQP.BasicProperties properties = new AMQP.BasicProperties.Builder()
                        .contentType("text/plain").contentEncoding("UTF-8").build();
                channel.basicPublish(exchangeName, ChannelNaming.get(nodeName), properties,
                        message.getBytes(StandardCharsets.UTF_8));
                channel.waitForConfirmsOrDie(10_000);
            }
            log("已发送（mq " + exchangeName + " / " + ChannelNaming.get(nodeName) + "）：" + abbreviate(message));
        } else {
            String channel = ChannelNaming.get(ADMIN2WEB) + "_" + ChannelNaming.get(nodeName);
            long receivers;
            try (Jedis jedis = jedisPool.getResource()) {
                receivers = jedis.publish(channel, message);
            }
            log("已发送（redis " + channel + "，订阅者 " + receivers + "）：" + abbreviate(message));
        }
    }

    private static void send(String nodeName, String file, String way) throws Exception {
        JsonObject msg = JsonParser.parseString(Files.readString(Paths.get(file))).getAsJsonObject();
        String code = text(msg, "code");
        if (!msg.has("syncDataMap")
                && ("SYNC_DATA".equals(code) || "INCREMENT_SYNC_DATA".equals(code) || "DEPLOY_SERVICE".equals(code))) {
            List<String> clusterIds = new ArrayList<>();
            if (msg.has("syncServiceBO") && msg.getAsJsonObject("syncServiceBO").has("clusterIds")) {
                msg.getAsJsonObject("syncServiceBO").getAsJsonArray("clusterIds")
                        .forEach(id -> clusterIds.add(id.getAsString()));
            } else if (msg.has("clusterId")) {
                clusterIds.add(text(msg, "clusterId"));
            } else {
                clusterIds.add(System.getProperty("admin.clusterId", "1"));
            }
            JsonObject syncDataMap = new JsonObject();
            clusterIds.forEach(id -> syncDataMap.add(id, allData()));
            msg.add("syncDataMap", syncDataMap);
        }
        if (!msg.has("name")) {
            msg.addProperty("name", ADMIN_NAME);
        }
        Set<String> nodes = new TreeSet<>();
        if (nodeName.contains("*")) {
            try (Jedis jedis = jedisPool.getResource()) {
                nodes.addAll(jedis.keys(nodeName));
            }
            log("匹配 " + nodeName + " 的节点：" + nodes);
        } else {
            nodes.add(nodeName);
        }
        for (String node : nodes) {
            publish(node, msg.toString(), way);
        }
        if (mqConnection != null) {
            mqConnection.close();
        }
        jedisPool.close();
    }

    // ---------------------------------------------------------------- 工具

    /**
     * 读取数据文件；没有端口的 region_addr 行填回显服务端口 echo.port，端口为 "echo.httpsPort" 的行填回显服务的 HTTPS 端口
     */
    private static JsonObject loadData() throws IOException {
        String file = System.getProperty("admin.data", "stubs/admin-data.json");
        JsonObject all = JsonParser.parseString(Files.readString(Paths.get(file))).getAsJsonObject();
        JsonObject levels = new JsonObject();
        String echoPort = System.getProperty("echo.port", "18089");
        for (Map.Entry<String, JsonElement> level : all.entrySet()) {
            if (!level.getValue().isJsonObject()) {
                continue; // 说明文字等
            }
            JsonElement addrs = level.getValue().getAsJsonObject().get("region_addr");
            if (addrs != null) {
                for (JsonElement row : addrs.getAsJsonArray()) {
                    if (!row.getAsJsonObject().has("port")) {
                        row.getAsJsonObject().addProperty("port", echoPort);
                    } else if ("echo.httpsPort".equals(row.getAsJsonObject().get("port").getAsString())) {
                        row.getAsJsonObject().addProperty("port", System.getProperty("echo.httpsPort", "18090"));
                    }
                }
            }
            levels.add(level.getKey(), level.getValue());
        }
        return levels;
    }

    private static Connection mq() throws Exception {
        if (mqConnection == null) {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(System.getProperty("rabbitmq.host", "127.0.0.1"));
            factory.setPort(Integer.parseInt(System.getProperty("rabbitmq.port", "5672")));
            factory.setUsername(System.getProperty("rabbitmq.username", "guest"));
            factory.setPassword(System.getProperty("rabbitmq.password", "guest"));
            mqConnection = factory.newConnection("ability-admin-stub");
        }
        return mqConnection;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String abbreviate(String text) {
        return text.length() > 500 ? text.substring(0, 500) + "..." : text;
    }

    private static void log(String msg) {
        System.out.println("[admin-stub] " + msg);
    }

    /**
     * 与节点 com.quanovio.abilityweb.config.pubsub.ChannelNaming 相同的通道名处理
     */
    static final class ChannelNaming {
        static String get(String name) {
            return name == null ? null : name.replaceAll("[^A-Za-z0-9_\\-]", "_");
        }
    }
}
