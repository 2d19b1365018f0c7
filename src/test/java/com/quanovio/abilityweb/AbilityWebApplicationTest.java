/*
 * End-to-end tests that boot the whole node on a random port. Its peers are two processes started
 * from stubs/, an admin console on 18098 and an echo provider on 18099 with HTTPS on 18092, plus
 * locally running Redis and RabbitMQ. Tests send calls through WebTestClient and check the
 * answers, the stub log files, the cache, the database and the in-memory ability map. Checks on
 * what a stub received poll its log for up to ten seconds. All tests share one Spring context and
 * the same stubs, so tests that change deployments, sign-in status or rate windows restore them in
 * finally blocks or by sleeping.
 */
package com.quanovio.abilityweb;

import com.quanovio.abilitycommon.api.AppApi;
import com.quanovio.abilitycommon.api.PluginApi;
import com.quanovio.abilitycommon.api.RegionApi;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.MD5Util;
import com.quanovio.abilityweb.config.cluster.WebClusterConfig;
import com.quanovio.abilityweb.config.esbability.EsbAbilityMap;
import com.quanovio.abilityweb.config.pubsub.ChannelNaming;
import com.quanovio.plugin.cache.CacheClient;
import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.MediaType;
import org.springframework.http.client.MultipartBodyBuilder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.reactive.server.WebTestClient;
import org.springframework.web.reactive.function.BodyInserters;

import javax.annotation.Resource;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.*;

/**
 * 节点整体：以 stubs/ 中的管理台替身与回显服务为对端，Redis/RabbitMQ 为本机真实服务。
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"system.adminPath=http://127.0.0.1:18098", "system.context=/ability-admin"})
class AbilityWebApplicationTest {

    // name_version keys of the abilities expected to be deployed at startup; both the startup
    // check and deployed() iterate this array.
    static final String[] ABILITIES = {"echoJson_1.0", "echoXml_1.0", "echoWs_1.0", "echoFormData_1.0", "comJson_1.0",
            "xmlJson_1.0", "bodyJson_1.0", "limitJson_1.0", "dataJson_1.0", "logicJson_1.0", "scriptJson_1.0", "vegaJson_1.0",
            "kafkaJson_1.0", "token_hpc_1.0", "order_mhpc_1.0", "dubboJson_1.0", "httpsJson_1.0", "getJson_1.0"};

    // Stub processes shared by the whole class: started once before any test and destroyed after
    // all of them.
    private static Process admin;
    private static Process echo;

    @Autowired
    private WebTestClient client;

    @Resource
    private CacheClient cacheClient;

    @Resource
    private WebClusterConfig webClusterConfig;

    @Resource
    private JdbcTemplate jdbcTemplate;

    @Resource
    private AppApi appApi;

    @Resource
    private RegionApi regionApi;

    @Resource
    private PluginApi pluginApi;

    // Static @BeforeAll runs before JUnit creates the test instance, so both stubs are listening
    // before the Spring context loads and contacts the admin path on 18098; the admin stub is also
    // given the echo ports.
    @BeforeAll
    static void startStubs() throws Exception {
        echo = stub("stubs/EchoProvider.java", 18099, "-Decho.port=18099", "-Decho.httpsPort=18092");
        admin = stub("stubs/AdminConsoleStub.java", 18098, "-Dadmin.port=18098", "-Decho.port=18099", "-Decho.httpsPort=18092");
    }

    @AfterAll
    static void stopStubs() throws InterruptedException {
        stop(admin, echo);
    }

    /** 停止替身进程并等它退出（下一个节点上下文的替身用同样的 MQ 队列） */
    static void stop(Process... processes) throws InterruptedException {
        // destroy is followed by waitFor, so the method returns only after each process has
        // exited.
        for (Process process : processes) {
            process.destroy();
            process.waitFor();
        }
    }

    /** 替身的输出：target/<源文件名>-<端口>.log */
    static Path stubLog(String source, int port) {
        // For example, stubs/EchoProvider.java on port 18099 logs to
        // target/EchoProvider-18099.log.
        return Path.of("target", new File(source).getName().replace(".java", "-" + port + ".log"));
    }

    /** 以项目的类路径启动 stubs/ 中的一个替身进程，等它的端口应答 */
    static Process stub(String source, int port, String... properties) throws Exception {
        // Surefire's test class path is preferred over java.class.path, so the stubs run against
        // the same jars as the node.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Passing a .java file to the java launcher runs it in single-file source mode, so the
        // stubs need no separate build step.
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp));
        command.addAll(List.of(properties));
        command.add(source);
        // Stderr is merged into stdout, and both go to the log file that loggedLine reads; a log
        // left by an earlier run is truncated.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(stubLog(source, port).toFile()).start();
        // 300 tries at 100 ms each wait about 30 seconds for a TCP connect; try-with-resources
        // closes the probe socket at once.
        for (int i = 0; i < 300; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return process;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException(source + " did not start");
    }

    /** 等条件成立，最多 10 秒 */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 100 tries at 100 ms each give about 10 seconds; the condition is evaluated once more
        // inside the assertion, so a failure reflects the final state.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** 替身输出中第一行满足 match 的行，最多等 10 秒（输出可能正写到一半，按字节读、宽松解码） */
    static String loggedLine(Path log, Predicate<String> match) throws InterruptedException {
        // A one-element array lets the lambda publish its match, because a captured local must be
        // effectively final.
        String[] line = new String[1];
        await(() -> {
            try {
                // The whole file is reread on every poll; new String with UTF-8 replaces malformed
                // bytes instead of throwing, so a half-written character does not end the wait.
                new String(Files.readAllBytes(log), StandardCharsets.UTF_8).lines().filter(match).findFirst()
                        .ifPresent(l -> line[0] = l);
            } catch (IOException e) {
                // BooleanSupplier cannot throw checked exceptions, so an I/O error is rethrown
                // unchecked and ends the wait immediately.
                throw new UncheckedIOException(e);
            }
            return line[0] != null;
        });
        return line[0];
    }

    /** 回显服务收到的含 text 的那个请求（它的输出行：方法、路径、请求头、请求体） */
    static String receivedBy(int echoPort, String text) throws InterruptedException {
        // Uses the same file-name scheme as stub(), so echoPort must be the port the echo stub was
        // started with.
        return loggedLine(stubLog("stubs/EchoProvider.java", echoPort), line -> line.contains(text));
    }

    /** 已部署的各能力 */
    static Map<String, EsbAbility> deployed() {
        // Snapshot of the current EsbAbility instances, taken so later checks can compare them by
        // identity.
        Map<String, EsbAbility> deployed = new HashMap<>();
        for (String key : ABILITIES) {
            deployed.put(key, EsbAbilityMap.getAbility(key));
        }
        return deployed;
    }

    /** 等每个能力都换成新部署的 */
    static void awaitRedeployed(Map<String, EsbAbility> before) throws InterruptedException {
        // The identity comparison means each key must be present again and be a different object
        // from the snapshot, so it was replaced rather than kept.
        await(() -> before.entrySet().stream().allMatch(e -> EsbAbilityMap.getAbility(e.getKey()) != null
                && EsbAbilityMap.getAbility(e.getKey()) != e.getValue()));
    }

    /** 能力的类加载器已关闭（jar 已释放） */
    static void assertClosed(EsbAbility ability) {
        // Expects the ability's loader to return null for a class from the echo stub's jar once
        // the loader is closed.
        assertNull(ability.getClzLoader().getResource("com/quanovio/stub/echo/EchoRequest.class"), ability.getAbilityEname());
    }

    /** 能力在各表中都只有一行 */
    static void assertOneRowPerTable(JdbcTemplate jdbc, long... abilityIds) {
        // Seven tables are checked per ability ID; a duplicate row left by a sync shows up as a
        // count of 2.
        for (String table : new String[]{"ability", "ability_ext", "ability_param", "ability_ext_custom",
                "ability_provide_http_custom", "ability_provide_deploy", "app_subscribe_deploy"}) {
            for (long abilityId : abilityIds) {
                // The table name comes from the fixed array above, while the ability ID is a bound
                // parameter.
                assertEquals(1, jdbc.queryForObject("select count(*) from " + table + " where ability_id = ?",
                        Integer.class, abilityId), table + " " + abilityId);
            }
        }
    }

    /** 管理台发给该节点的 Redis 通道 */
    static String adminChannel(WebClusterConfig node) {
        // The channel is the ChannelNaming value for admin2web, an underscore, then the value for
        // this node's name.
        return ChannelNaming.get("admin2web") + "_" + ChannelNaming.get(node.getName());
    }

    // Shared call helper that uses one media type for both Content-Type and Accept and sends the
    // CONSUMER_APP caller; tests that need another caller or extra headers build the request
    // themselves.
    private WebTestClient.ResponseSpec post(String path, MediaType type, String body) {
        return client.post().uri(path).contentType(type).accept(type).header("appCode", "CONSUMER_APP")
                .bodyValue(body).exchange();
    }

    // Random values make each body distinct, so a test can find its own line in a stub log and
    // repeated calls are not refused as replays.
    private static String unique() {
        return UUID.randomUUID().toString();
    }

    @Test
    void startsDeploysTheAbilitiesAndBeats() {
        for (String key : ABILITIES) {
            assertNotNull(EsbAbilityMap.getAbility(key), key);
        }
        // The heartbeat shows up as a cache key named after the node, with a positive expiry.
        assertNotNull(cacheClient.get(webClusterConfig.getName()));
        assertTrue(cacheClient.getExpireTimeByKey(webClusterConfig.getName()) > 0);
    }

    @Test
    void adminStandInHearsTheNodesRegistration() throws Exception {
        // API 模式的节点经 MQ 注册（HEARTBEAT）
        loggedLine(stubLog("stubs/AdminConsoleStub.java", 18098),
                line -> line.contains("\"code\":\"HEARTBEAT\"") && line.contains(webClusterConfig.getName()));
    }

    @Test
    void kafkaPushSendsMqIdAndData() {
        String value = unique();
        // The data field must contain the unique value, which shows the request body was pushed
        // along with the mqId.
        post("/json/kafkaJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"a\",\"value\":\"" + value + "\"}")
                .expectStatus().isOk()
                .expectBody().jsonPath("$.mqId").isEqualTo(5001)
                .jsonPath("$.data").value(data -> assertTrue(data.toString().contains(value), data.toString()));
    }

    @Test
    void dubboCallCarriesItsExtHeaders() throws Exception {
        String value = unique();
        post("/json/dubboJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"a\",\"value\":\"" + value + "\"}")
                .expectStatus().isOk()
                .expectBody().jsonPath("$.value").isEqualTo(value);
        // After the HTTP answer, the echo log line holding the value must show a POST to /dubbo/xx
        // with the interface and parameter names in its body.
        String received = receivedBy(18099, value);
        assertTrue(received.contains("POST /dubbo/xx ") && received.contains("\"interfaceName\":\"com.quanovio.stub.echo.EchoService\"")
                && received.contains("\"paramName\":\"request\""), received);
    }

    @Test
    void tokenCachedPerOrgIsSplicedIntoJsonAndFormCalls() {
        // One hsn is used for all four orgs, so their cache keys share the prefix chpc-<hsn>-.
        String hsn = unique();
        // org-4 的有效时长以毫秒给出
        for (String[] org : new String[][]{{"org-1", "http_json", "600"}, {"org-2", "http_json", "600"},
                {"org-3", "http_form", "600"}, {"org-4", "http_json", "600000"}}) {
            post("/json/token_hpc/V1.0", MediaType.APPLICATION_JSON, "{\"hsn\":\"" + hsn + "\",\"orgId\":\"" + org[0]
                    + "\",\"call_protocol\":\"" + org[1] + "\",\"token_position\":\"body\",\"result\":{\"access_token\":\"token-"
                    + org[0] + "\",\"expires_in\":" + org[2] + "}}").expectStatus().isOk();
        }
        // If org-4's 600000 were taken as seconds, the expiry would be 600000; read as
        // milliseconds it is 600 seconds, so the TTL must fall in 1..600.
        long ttl = cacheClient.getExpireTimeByKey("chpc-" + hsn + "-org-4");
        assertTrue(ttl > 0 && ttl <= 600, "ttl " + ttl);
        // org-1 was issued over http_json and org-3 over http_form; each order call must carry
        // that org's own token, not the one cached last.
        for (String org : new String[]{"org-1", "org-3"}) {
            post("/json/order_mhpc/V1.0", MediaType.APPLICATION_JSON, "{\"hsn\":\"" + hsn + "\",\"orgId\":\"" + org
                    + "\",\"name\":\"" + unique() + "\"}")
                    .expectStatus().isOk()
                    .expectBody().jsonPath("$.token").isEqualTo("token-" + org);
        }
    }

    @Test
    void randomBalanceReachesOnlySignedInAddresses() {
        // 回显分区另有一个签退的地址（端口 1）
        for (int i = 0; i < 10; i++) {
            // Runs the plain JSON call ten times; each must succeed, so a call routed to the
            // signed-out address fails the test.
            jsonAbilityReachesTheProvider();
        }
    }

    @Test
    void httpsRegionWithATrustStoreIsReached() {
        String value = unique();
        post("/json/httpsJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"a\",\"value\":\"" + value + "\"}")
                .expectStatus().isOk()
                .expectBody().jsonPath("$.value").isEqualTo(value);
    }

    @Test
    void pluginFacingApisAnswerFromTheStore() {
        // Both present and absent lookups are checked: the unknown app ID, app code and region
        // code must each return null rather than throw.
        assertEquals("consumer-secret", appApi.selectByAppCodeandClusterId("CONSUMER_APP", 1L).getAppSecret());
        assertEquals("CONSUMER_APP", appApi.selectByAppIdandClusterId(1002L, 1L).getAppCode());
        assertNull(appApi.selectByAppIdandClusterId(9999L, 1L));
        assertNull(appApi.selectByAppCodeandClusterId("NOBODY", 1L));
        assertEquals(2002L, regionApi.queryByRegionCode("ECHO_HTTPS_REGION").getRegionId());
        assertNull(regionApi.queryByRegionCode("NO_REGION"));
        // Plugin 4017 counts as deployed in region 2002, whose region code is ECHO_HTTPS_REGION,
        // but not in region 2001.
        assertTrue(pluginApi.checkRegionDeploy(4017L, 2002L));
        assertFalse(pluginApi.checkRegionDeploy(4017L, 2001L));
    }

    @Test
    void incrementSyncOfTwoAbilitiesLeavesOneRowEach() throws Exception {
        // API 模式：节点按层级与主键向管理台取增量数据
        Map<String, EsbAbility> before = deployed();
        // Three IDs at the ability/abilityBasic level: 4006 and 4007 are checked across the seven
        // tables, and 4012 through ability_to_vega.
        List<Map<String, Object>> syncBOs = new ArrayList<>();
        for (long abilityId : new long[]{4006, 4007, 4012}) {
            syncBOs.add(Map.of("firstLevel", "ability", "secondLevel", "abilityBasic", "primaryId", abilityId));
        }
        // Publishes on the admin-to-node channel a message shaped like the admin's: cluster 1,
        // tenant 1, increment flag and a fresh traceId.
        cacheClient.publish(adminChannel(webClusterConfig), GsonUtil.toJson(Map.of("code", "INCREMENT_SYNC_DATA", "dataBO", Map.of(
                "clusterIds", new long[]{1}, "hirerId", 1, "traceId", unique(), "flag", "increment", "syncBOs", syncBOs))));
        // The wait covers every key in ABILITIES, so the test expects the sync to replace all
        // deployed abilities, not just the three IDs sent.
        awaitRedeployed(before);
        assertOneRowPerTable(jdbcTemplate, 4006, 4007);
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from ability_to_vega where ability_id = 4012", Integer.class));
        // Each replaced instance must have released its jar.
        before.values().forEach(AbilityWebApplicationTest::assertClosed);
    }

    @Test
    void platInfo() {
        // Expects code "0" as a string and data.version "1.1".
        client.get().uri("/plat/info").accept(MediaType.APPLICATION_JSON).exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.code").isEqualTo("0").jsonPath("$.data.version").isEqualTo("1.1");
    }

    @Test
    void jsonAbilityReachesTheProvider() {
        String value = unique();
        // The answer must echo the value and also carry reTimeStamp.
        post("/json/echoJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"a\",\"value\":\"" + value + "\"}")
                .expectStatus().isOk()
                .expectBody().jsonPath("$.value").isEqualTo(value).jsonPath("$.reTimeStamp").exists();
    }

    @Test
    void callerWithoutExtColumnsReachesTheProvider() {
        String value = unique();
        // Built by hand because post() always sends CONSUMER_APP as the caller.
        client.post().uri("/json/echoJson/V1.0").contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                .header("appCode", "PLAIN_APP").bodyValue("{\"name\":\"a\",\"value\":\"" + value + "\"}").exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.value").isEqualTo(value);
    }

    @Test
    void getAbilitySendsTheQueryAndReportsAnEmptyOrFailedAnswer() throws Exception {
        // getJson 以 GET 落地，回显服务回空报文
        String value = unique();
        // The provider's empty answer surfaces as E_REQ_VALID_RSP_ERROR; the echo log must show
        // the body fields as a GET query string, with the trailing & requiring more parameters
        // after value.
        post("/json/getJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"a\",\"value\":\"" + value + "\"}")
                .expectBody().jsonPath("$.rspCode").isEqualTo(CodeMsg.E_REQ_VALID_RSP_ERROR.getRspCode());
        assertTrue(receivedBy(18099, value).contains("GET /echo/json?name=a&value=" + value + "&"));
        // 落地回 500、空报文
        client.post().uri("/json/getJson/V1.0").contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                .header("appCode", "CONSUMER_APP").header("ESB-Echo-Status", "500").bodyValue("{\"name\":\"" + unique() + "\"}")
                .exchange()
                .expectBody().jsonPath("$.rspCode").isEqualTo(CodeMsg.E_HP_SVC_ERR.getRspCode());
    }

    @Test
    void replayedBodyIsRefused() {
        // The same body string is sent twice: the first call succeeds and the second is answered
        // with success false.
        String body = "{\"name\":\"a\",\"value\":\"" + unique() + "\"}";
        post("/json/echoJson/V1.0", MediaType.APPLICATION_JSON, body).expectStatus().isOk()
                .expectBody().jsonPath("$.value").exists();
        post("/json/echoJson/V1.0", MediaType.APPLICATION_JSON, body)
                .expectBody().jsonPath("$.success").isEqualTo(false);
    }

    @Test
    void unknownCallerIsRefusedByTheErrorScript() {
        // json 的自定义异常脚本给错误 json 加上调用方 ip
        client.post().uri("/json/echoJson/V1.0").contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                .header("appCode", "NOBODY").bodyValue("{\"name\":\"" + unique() + "\"}").exchange()
                .expectBody().jsonPath("$.success").isEqualTo(false).jsonPath("$.value").doesNotExist()
                .jsonPath("$.callerIp").isEqualTo("127.0.0.1");
    }

    @Test
    void dataAndLogicTransformsChangeRequestAndAnswer() {
        String value = unique();
        // 数据模板：请求 name、value 对调并加 front-，应答 name 加 back-
        post("/json/dataJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"a\",\"value\":\"" + value + "\"}")
                .expectStatus().isOk()
                .expectBody().jsonPath("$.name").isEqualTo("back-front-" + value).jsonPath("$.value").isEqualTo("a");
        // 脚本：请求 name 加 front-，应答 value 加 back-（另一个报文体，防重放）
        value = unique();
        // Worked case: name a goes out as front-a, and the echoed value V comes back as back-V.
        post("/json/logicJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"a\",\"value\":\"" + value + "\"}")
                .expectStatus().isOk()
                .expectBody().jsonPath("$.name").isEqualTo("front-a").jsonPath("$.value").isEqualTo("back-" + value);
    }

    @Test
    void compositeScriptGetsJsHelpersResults() throws Exception {
        // Two UUIDs give 72 bytes, whose Base64 is 96 characters, more than one 76-character MIME
        // line, so the expected base64 contains a line break.
        String value = unique() + unique(); // 72 字节，base64 超过一行
        // Draws values until the hex digest starts with 0, so both the md5 and MD5 results must
        // keep the leading zero to match.
        while (!DigestUtils.md5Hex(value).startsWith("0")) { // MD5 以 0 开头
            value = unique() + unique();
        }
        Map<?, ?> answer = post("/json/scriptJson/V1.0", MediaType.APPLICATION_JSON,
                "{\"name\":\"secret\",\"value\":\"" + value + "\"}")
                .expectStatus().isOk().expectBody(Map.class).returnResult().getResponseBody();
        assertEquals(DigestUtils.md5Hex(value), answer.get("md5"));
        assertEquals(DigestUtils.md5Hex(value), answer.get("MD5"));
        // The MIME encoder breaks lines with CRLF every 76 characters, matching the wrapped form
        // expected from the script.
        assertEquals(Base64.getMimeEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)), answer.get("base64"));
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        // The expected JWT is built by hand: an unpadded base64url header and the value as
        // payload, joined by a dot, then an HMAC-SHA256 signature keyed with the request's name
        // field.
        String content = url.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + url.encodeToString(value.getBytes(StandardCharsets.UTF_8));
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec("secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        assertEquals(content + "." + url.encodeToString(hmac.doFinal(content.getBytes(StandardCharsets.UTF_8))), answer.get("jwt"));
        // 脚本执行 10 次 echo
        assertEquals(value.repeat(10), answer.get("cmd"));
    }

    @Test
    void codeThrownByAScriptReachesTheCaller() {
        // 组合逻辑脚本与前置转换脚本中的 JsHelper.throwExp
        post("/json/scriptJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"fail\",\"value\":\"" + unique() + "\"}")
                .expectBody().jsonPath("$.rspCode").isEqualTo("8801");
        post("/json/logicJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"fail\",\"value\":\"" + unique() + "\"}")
                .expectBody().jsonPath("$.rspCode").isEqualTo("8802");
    }

    @Test
    void compositeLogicCallsTheSubAbility() {
        String value = unique();
        // The composite ability calls its sub-ability, and the echoed value must come back through
        // both layers.
        post("/json/comJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"a\",\"value\":\"" + value + "\"}")
                .expectStatus().isOk()
                .expectBody().jsonPath("$.value").isEqualTo(value);
    }

    @Test
    void globalRateLimitRefusesTheSecondCallInASecond() throws InterruptedException {
        // The first sleep moves into a fresh one-second window so earlier comJson calls do not use
        // up its allowance; the closing sleep leaves a fresh window for later tests.
        Thread.sleep(1100);
        post("/json/comJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"" + unique() + "\"}")
                .expectBody().jsonPath("$.name").exists();
        post("/json/comJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"" + unique() + "\"}")
                .expectBody().jsonPath("$.success").isEqualTo(false)
                .jsonPath("$.rspCode").isEqualTo(CodeMsg.E_ESB_SAF_OVERFLOW_ABILITY_SEND_RATE.getRspCode());
        Thread.sleep(1100);
    }

    @Test
    void mockAnswersEachRoutesOwnTemplate() {
        // Each protocol's mock route answers from its own template: value mock for JSON, an exact
        // XML body for XML, and a SOAP envelope for web service.
        post("/mock/json/echoJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"" + unique() + "\"}")
                .expectStatus().isOk()
                .expectBody().jsonPath("$.value").isEqualTo("mock");
        post("/mock/xml/echoXml/V1.0", MediaType.APPLICATION_XML, "<request><name>" + unique() + "</name></request>")
                .expectStatus().isOk()
                .expectBody(String.class).isEqualTo("<request><name>mock</name><value>mock</value></request>");
        post("/mock/ws/echoWs/V1.0", MediaType.TEXT_XML, soap(unique()))
                .expectStatus().isOk()
                .expectBody(String.class).value(body -> assertTrue(body.startsWith("<soapenv:Envelope"), body));
    }

    @Test
    void osnGetTakesTheQueryParameters() {
        String value = unique();
        // For an OSN GET, the query parameters become the request fields, so value comes back in
        // the JSON answer.
        client.get().uri("/OSN/api/echoJson/V1.0?name=a&value=" + value).header("appCode", "CONSUMER_APP").exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.value").isEqualTo(value);
    }

    @Test
    void xmlCallerOfAJsonAbilityGetsTheAnswerAsXml() {
        // xmlJson 接入 json、xml，落地 json
        String value = unique();
        // An XML caller of a JSON ability gets the JSON answer converted to XML under the root
        // element o.
        post("/xml/xmlJson/V1.0", MediaType.APPLICATION_XML, "<request><name>a</name><value>" + value + "</value></request>")
                .expectStatus().isOk()
                .expectBody().xpath("/o/value").isEqualTo(value);
    }

    @Test
    void errorWithoutDefinedExceptionRowAnswersItsOwnCode() {
        // 没有 xml 接入、json 落地的自定义异常脚本
        client.post().uri("/xml/xmlJson/V1.0").contentType(MediaType.APPLICATION_XML).accept(MediaType.APPLICATION_XML)
                .header("appCode", "NOBODY").bodyValue("<request><name>" + unique() + "</name></request>").exchange()
                .expectStatus().isBadRequest()
                .expectBody().xpath("/resultData/rspCode").isEqualTo(CodeMsg.E_OPARTY_NOT_EXIST.getRspCode());
    }

    @Test
    void xmlAbilityReachesTheProvider() {
        String value = unique();
        String body = post("/xml/echoXml/V1.0", MediaType.APPLICATION_XML,
                "<request><name>a</name><value>" + value + "</value></request>")
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
        assertTrue(body.contains("<value>" + value + "</value>"), body);
    }

    @Test
    void webServiceAbilityReachesTheProviderAndServesWsdl() {
        String value = unique();
        String body = post("/ws/echoWs/V1.0", MediaType.TEXT_XML, soap(value))
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
        assertTrue(body.contains(value), body);
        // A GET with ?wsdl on the same path must return a WSDL document.
        String wsdl = client.get().uri("/ws/echoWs/V1.0?wsdl").accept(MediaType.TEXT_XML).exchange()
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
        assertTrue(wsdl.contains("<definitions"), wsdl);
    }

    // SOAP 1.1 envelope wrapping the same request element as the XML test.
    private static String soap(String value) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<request><name>a</name><value>" + value + "</value></request></soapenv:Body></soapenv:Envelope>";
    }

    // With file null, only the name and value parts are sent.
    private WebTestClient.ResponseSpec formData(String appCode, String value, String file, String filename) {
        MultipartBodyBuilder parts = new MultipartBodyBuilder();
        parts.part("name", "a");
        parts.part("value", value);
        if (file != null) {
            parts.part("file", new ByteArrayResource(file.getBytes(StandardCharsets.UTF_8))).filename(filename);
        }
        // maxInMemorySize(-1) removes the client's buffer limit, so the large echoed answer can be
        // read whole.
        return client.mutate().codecs(codecs -> codecs.defaultCodecs().maxInMemorySize(-1)).build()
                .post().uri("/formData/echoFormData/V1.0").accept(MediaType.MULTIPART_FORM_DATA)
                .header("appCode", appCode).body(BodyInserters.fromMultipartData(parts.build())).exchange();
    }

    @Test
    void formDataAbilityReachesTheProvider() {
        String value = unique();
        String body = formData("CONSUMER_APP", value, null, null)
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
        assertTrue(body.contains(value), body);
    }

    @Test
    void uploadedFilesArriveWholeAndAlone() {
        // 大于 256 KB 的文件分段会被 Spring 落盘
        String large = unique().repeat(10_000);
        String body = formData("CONSUMER_APP", unique(), large, "upload.txt")
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
        assertTrue(body.contains(large), "large file not received whole");
        // 文件名没有扩展名
        String plain = unique();
        body = formData("CONSUMER_APP", unique(), plain, "upload")
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
        assertTrue(body.contains(plain), body);
        String small = unique();
        body = formData("CONSUMER_APP", unique(), small, "upload.txt")
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
        // The small file must appear as its own multipart part: a blank line, its content, then
        // CRLF, with nothing from another part mixed in.
        assertTrue(body.contains("\r\n\r\n" + small + "\r\n"), body);
    }

    @Test
    void formDataErrorIsAnsweredAsJson() {
        // A caller error on a form-data call must come back with a JSON-compatible content type
        // and the unknown-caller code.
        formData("NOBODY", unique(), null, null)
                .expectHeader().contentTypeCompatibleWith(MediaType.APPLICATION_JSON)
                .expectBody().jsonPath("$.rspCode").isEqualTo(CodeMsg.E_OPARTY_NOT_EXIST.getRspCode());
    }

    @Test
    void oauthTokenIsIssuedAndCached() {
        String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // The sign is the lowercase MD5 of username, password, timestamp and password again,
        // concatenated in that order.
        String sign = MD5Util.sign("CONSUMER_APP" + "consumer-secret" + timestamp + "consumer-secret").toLowerCase();
        Map<?, ?> answer = client.post().uri("/oauth/token").header("username", "CONSUMER_APP")
                .header("password", "consumer-secret").header("timestamp", timestamp).header("sign", sign).exchange()
                .expectStatus().isOk().expectBody(Map.class).returnResult().getResponseBody();
        assertEquals(true, answer.get("success"));
        // The issued access_token is a cache key whose value is the caller's app code.
        assertEquals("CONSUMER_APP", cacheClient.get(String.valueOf(answer.get("access_token"))));

        // The same sign with a wrong password must be refused.
        client.post().uri("/oauth/token").header("username", "CONSUMER_APP").header("password", "wrong")
                .header("timestamp", timestamp).header("sign", sign).exchange()
                .expectBody().jsonPath("$.success").isEqualTo(false);
    }

    @Test
    void congestionIsBackWhereItWasAfterEveryCall() {
        // maxCount must be 100, and currentNum must return to its earlier value after a success,
        // after a refused caller, and after a 5xx raised before any answer.
        Map<?, ?> before = congestion();
        assertEquals(100, before.get("maxCount"));
        post("/json/echoJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"" + unique() + "\"}").expectStatus().isOk();
        assertEquals(before.get("currentNum"), congestion().get("currentNum"));
        client.post().uri("/json/echoJson/V1.0").contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                .header("appCode", "NOBODY").bodyValue("{\"name\":\"" + unique() + "\"}").exchange()
                .expectBody().jsonPath("$.success").isEqualTo(false);
        assertEquals(before.get("currentNum"), congestion().get("currentNum"));
        // 没有 Content-Type：应答前就出错
        client.post().uri("/json/echoJson/V1.0").accept(MediaType.APPLICATION_JSON).header("appCode", "CONSUMER_APP").exchange()
                .expectStatus().is5xxServerError();
        assertEquals(before.get("currentNum"), congestion().get("currentNum"));
    }

    @Test
    void bodySubscribedCallerReachesAProviderWithBothKeys() {
        // bodyJson：调用方取自报文体 name（appCodeSource 1），提供方 KEYED_PROVIDER 配有公私钥
        String value = unique();
        // No appCode header is sent, so the caller comes only from the body's name field; NOBODY
        // there gives the unknown-caller code.
        client.post().uri("/json/bodyJson/V1.0").contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                .bodyValue("{\"name\":\"CONSUMER_APP\",\"value\":\"" + value + "\"}").exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.value").isEqualTo(value);
        client.post().uri("/json/bodyJson/V1.0").contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                .bodyValue("{\"name\":\"NOBODY\",\"value\":\"" + value + "\"}").exchange()
                .expectBody().jsonPath("$.rspCode").isEqualTo(CodeMsg.E_OPARTY_NOT_EXIST.getRspCode());
    }

    @Test
    void singleNodeLimitRefusesTheCallPastItsCount() {
        // limitJson：单节点累计次数 1
        post("/json/limitJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"" + unique() + "\"}")
                .expectBody().jsonPath("$.name").exists();
        post("/json/limitJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"" + unique() + "\"}")
                .expectBody().jsonPath("$.rspCode").isEqualTo(CodeMsg.E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_SEND_COUNT.getRspCode());
    }

    private Map<?, ?> congestion() {
        return client.post().uri("/system/congestion").accept(MediaType.APPLICATION_JSON_UTF8).exchange()
                .expectStatus().isOk().expectBody(Map.class).returnResult().getResponseBody();
    }

    @Test
    void adminSignOutOverRedisStopsTheAbility() throws Exception {
        // Publishes status 0 for primary ID 4002 and waits until echoXml_1.0 shows attend status
        // 0; an answer without <name> means the call was refused, not echoed.
        String channel = adminChannel(webClusterConfig);
        try {
            cacheClient.publish(channel, checkModify(0));
            await(() -> EsbAbilityMap.getAbility("echoXml_1.0").getAttendStatus() == 0);
            post("/xml/echoXml/V1.0", MediaType.APPLICATION_XML, "<request><name>" + unique() + "</name></request>")
                    .expectBody(String.class).value(body -> assertFalse(body.contains("<name>"), body));
        } finally {
            // The finally block signs the ability back in and waits for attend status 1, so later
            // tests find echoXml active.
            cacheClient.publish(channel, checkModify(1));
            await(() -> EsbAbilityMap.getAbility("echoXml_1.0").getAttendStatus() == 1);
        }
    }

    @Test
    void adminDeployOverRedisRedeploysThenRemovesTheAbility() throws Exception {
        // The old instance is kept to check that the redeploy replaced it and closed its loader.
        EsbAbility deployed = EsbAbilityMap.getAbility("echoJson_1.0");
        deployService(4001, 1);
        // 重新部署时先移除再放入：等新的那个
        await(() -> EsbAbilityMap.getAbility("echoJson_1.0") != null && EsbAbilityMap.getAbility("echoJson_1.0") != deployed);
        assertClosed(deployed);
        jsonAbilityReachesTheProvider();
        // 本地没有的能力：回调部署失败
        String traceId = deployService(9999, 1);
        assertTrue(loggedLine(stubLog("stubs/AdminConsoleStub.java", 18098), line -> line.contains(traceId))
                .contains("\"deployStatus\":2"));
        try {
            // deployType 0 removes the ability, after which calls get E_REQ_SVC_MARK_ERROR; the
            // finally block deploys it again and waits for it.
            deployService(4001, 0);
            await(() -> EsbAbilityMap.getAbility("echoJson_1.0") == null);
            post("/json/echoJson/V1.0", MediaType.APPLICATION_JSON, "{\"name\":\"" + unique() + "\"}")
                    .expectBody().jsonPath("$.rspCode").isEqualTo(CodeMsg.E_REQ_SVC_MARK_ERROR.getRspCode());
        } finally {
            deployService(4001, 1);
            await(() -> EsbAbilityMap.getAbility("echoJson_1.0") != null);
        }
    }

    private String deployService(long abilityId, int deployType) {
        String traceId = unique();
        // abilityEname and version are always echoJson V1.0 whatever abilityId is, so the 9999
        // message also names echoJson.
        cacheClient.publish(adminChannel(webClusterConfig), GsonUtil.toJson(Map.of("code", "DEPLOY_SERVICE", "syncServiceBO", Map.of(
                "abilityId", abilityId, "hirerId", 1, "abilityEname", "echoJson", "abilityVersion", "V1.0",
                "traceId", traceId, "clusterIds", new long[]{1}, "deployType", deployType))));
        return traceId;
    }

    private static String checkModify(int status) {
        // CHECK_MODIFY message for tenant 1 and primary ID 4002 at the ability/abilityBasic level,
        // carrying the requested status.
        return GsonUtil.toJson(Map.of("code", "CHECK_MODIFY", "modifyStatusBO", Map.of("hirerId", 1,
                "primaryIds", new long[]{4002}, "status", status, "firstLevel", "ability", "secondLevel", "abilityBasic")));
    }
}
