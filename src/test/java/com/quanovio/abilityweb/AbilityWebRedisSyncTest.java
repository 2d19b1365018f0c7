/*
 * Boots the application in Redis sync mode with an unreachable admin HTTP path, and with vega
 * forwarding pointed at the local echo stub on port 18095. Echo and admin console stubs run as
 * separate processes for the whole class. Tests publish sync messages through the application's
 * CacheClient on the channel the shared helper derives from WebClusterConfig. They cover four
 * cases: the startup sync and a call to the ability's own endpoint, forwarding with the configured
 * key, an unreadable increment reported as failed in the admin stub's log, and an increment built
 * from stubs/admin-data.json that changes the mock templates of two abilities.
 */
package com.quanovio.abilityweb;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilityweb.config.cluster.WebClusterConfig;
import com.quanovio.abilityweb.config.pubsub.PubSubMsgHandler;
import com.quanovio.plugin.cache.CacheClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.reactive.server.WebTestClient;

import javax.annotation.Resource;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Redis 同步方式：启动时经 Redis 向管理台替身请求数据（PUBSUB），之后的增量数据（INCREMENT_SYNC_DATA）也经 Redis 带来；管理台 HTTP 地址不可达。
 * 汇聚平台转发开着（ability.to.vega），平台地址指向本机的回显服务：有 ability_to_vega 行的能力转发过去，其他能力调用自己的落地。
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {"system.syncWay=redis",
        "system.adminPath=http://127.0.0.1:1", "spring.datasource.url=jdbc:h2:mem:redisSync;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1",
        "ability.to.vega=true", "ability.to.vega.path=http://127.0.0.1:18095", "ability.to.vega.oapkey=vega-key"})
class AbilityWebRedisSyncTest {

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

    @BeforeAll
    static void startStubs() throws Exception {
        echo = AbilityWebApplicationTest.stub("stubs/EchoProvider.java", 18095, "-Decho.port=18095", "-Decho.httpsPort=18091");
        admin = AbilityWebApplicationTest.stub("stubs/AdminConsoleStub.java", 18094,
                "-Dadmin.port=18094", "-Decho.port=18095", "-Decho.httpsPort=18091");
    }

    @AfterAll
    static void stopStubs() throws InterruptedException {
        AbilityWebApplicationTest.stop(admin, echo);
    }

    // Every call in this class sends and accepts JSON and carries the given appCode header. The
    // caller adds its own expectations to the returned spec.
    private WebTestClient.ResponseSpec post(String path, String appCode, String body) {
        return client.post().uri(path).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                .header("appCode", appCode).bodyValue(body).exchange();
    }

    @Test
    void syncsOverRedisDeploysAndServes() throws Exception {
        assertTrue(PubSubMsgHandler.getFirstFinished());
        // The random value lets receivedBy pick out this exact request among everything the echo
        // stub has recorded.
        String value = UUID.randomUUID().toString();
        String body = post("/json/echoJson/V1.0", "CONSUMER_APP", "{\"name\":\"redis\",\"value\":\"" + value + "\"}")
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
        assertTrue(body.contains("\"name\":\"redis\""), body);
        // echoJson 没有汇聚配置：调用自己的落地
        String received = AbilityWebApplicationTest.receivedBy(18095, value);
        // The request line shows the call went to the ability's own endpoint /echo/json and not to
        // the vega path.
        assertTrue(received.contains("POST /echo/json "), received);
    }

    @Test
    void vegaForwardsAnAbilityWithARowWithItsKey() throws Exception {
        String value = UUID.randomUUID().toString();
        // The echo stub sends the value back, so the response proves the forwarded call was
        // answered.
        post("/json/vegaJson/V1.0", "CONSUMER_APP", "{\"name\":\"a\",\"value\":\"" + value + "\"}")
                .expectStatus().isOk()
                .expectBody().jsonPath("$.value").isEqualTo(value);
        String received = AbilityWebApplicationTest.receivedBy(18095, value);
        // A forwarded call keeps the ability's own path. It carries the Oapkey header with the
        // ability.to.vega.oapkey value vega-key.
        assertTrue(received.contains("POST /json/vegaJson/V1.0 ") && received.contains("Oapkey=[vega-key]"), received);
    }

    @Test
    void incrementThatCannotBeReadIsReportedAsFailed() throws Exception {
        // Hyphens are stripped and a random suffix is added, so the log line can be matched to
        // this message alone.
        String item = "unreadable_" + UUID.randomUUID().toString().replace("-", "");
        // The syncDataMap entry under key "1" is a plain string, not the code/data answer that the
        // increment test sends. The node therefore cannot read it.
        cacheClient.publish(AbilityWebApplicationTest.adminChannel(webClusterConfig),
                GsonUtil.toJson(Map.of("code", "INCREMENT_SYNC_DATA", "syncDataMap", Map.of("1", List.of(item)))));
        // Waits for the admin stub's log to show a PROCESSED line naming this item, meaning the
        // node's report on it reached the stub.
        String processed = AbilityWebApplicationTest.loggedLine(AbilityWebApplicationTest.stubLog("stubs/AdminConsoleStub.java", 18094),
                line -> line.contains("PROCESSED") && line.contains(item));
        // The Chinese text means "incremental data sync failed".
        assertTrue(processed.contains("增量数据同步失败"), processed);
    }

    @Test
    void incrementGivesTwoAbilitiesTheirNewConfiguration() throws Exception {
        // 管理台数据中 xmlJson、bodyJson 的全部行，mock 模版换成新的
        Map<Long, String> templates = Map.of(4006L, UUID.randomUUID().toString(), 4007L, UUID.randomUUID().toString());
        // Rebuilds every table under "ability/abilityBasic" from the stub data, keeping only the
        // rows of abilities 4006 and 4007. A table with no such rows is still sent, as an empty
        // array.
        JsonObject tables = new JsonObject();
        for (Map.Entry<String, JsonElement> table : JsonParser.parseString(Files.readString(Path.of("stubs/admin-data.json")))
                .getAsJsonObject().getAsJsonObject("ability/abilityBasic").entrySet()) {
            JsonArray rows = new JsonArray();
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                String template = templates.get(row.getAsJsonObject().get("abilityId").getAsLong());
                if (template != null) {
                    // Only ability_param rows carry the mock response template. Each one becomes
                    // {"value":"<uuid>"} with that ability's fresh UUID.
                    if (table.getKey().equals("ability_param")) {
                        row.getAsJsonObject().addProperty("rspJsonTemplate", "{\"value\":\"" + template + "\"}");
                    }
                    rows.add(row);
                }
            }
            tables.add(table.getKey(), rows);
        }
        // Wraps the tables as an answer with code "0". The answer is then sent as the single
        // string in syncDataMap under key "1".
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.add("data", tables);
        // The snapshot of deployed abilities taken before publishing lets awaitRedeployed wait
        // until the deployment actually changes.
        Map<String, EsbAbility> before = AbilityWebApplicationTest.deployed();
        cacheClient.publish(AbilityWebApplicationTest.adminChannel(webClusterConfig),
                GsonUtil.toJson(Map.of("code", "INCREMENT_SYNC_DATA", "syncDataMap", Map.of("1", List.of(answer.toString())))));
        AbilityWebApplicationTest.awaitRedeployed(before);
        // Checks the H2 tables through JdbcTemplate for abilities 4006 and 4007 after the
        // increment.
        AbilityWebApplicationTest.assertOneRowPerTable(jdbcTemplate, 4006, 4007);
        // The random name keeps the request from matching the template by chance, so only the new
        // template can produce this value.
        post("/mock/json/xmlJson/V1.0", "CONSUMER_APP", "{\"name\":\"" + UUID.randomUUID() + "\"}")
                .expectBody().jsonPath("$.value").isEqualTo(templates.get(4006L));
        // This call sends an empty appCode header and puts CONSUMER_APP in the body's name field
        // instead.
        post("/mock/json/bodyJson/V1.0", "", "{\"name\":\"CONSUMER_APP\",\"value\":\"" + UUID.randomUUID() + "\"}")
                .expectBody().jsonPath("$.value").isEqualTo(templates.get(4007L));
    }
}
