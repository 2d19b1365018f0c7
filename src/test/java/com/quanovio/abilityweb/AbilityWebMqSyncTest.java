/*
 * Boots the application in MQ sync mode with the admin HTTP path pointed at an unreachable port,
 * so ability data can only reach the node through the message channel from the admin console stub.
 * An echo provider and an admin console stub run as separate processes for the whole class. The
 * single test checks that the first sync has finished, that ability 4001 has landed in H2, and
 * that a JSON call to it is answered by the echo provider.
 */
package com.quanovio.abilityweb;

import com.quanovio.abilityweb.config.pubsub.PubSubMsgHandler;
import com.quanovio.abilityweb.mapper.AbilityMapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

import javax.annotation.Resource;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * MQ 同步方式：节点经 MQ 代理向管理台替身请求数据（PUBSUB），收到 SYNC_DATA 后写入 H2 并部署能力；管理台 HTTP 地址不可达。
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {"system.syncWay=mq",
        "system.adminPath=http://127.0.0.1:1", "spring.datasource.url=jdbc:h2:mem:mqSync;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1"})
class AbilityWebMqSyncTest {

    private static Process admin;
    private static Process echo;

    @Autowired
    private WebTestClient client;

    @Resource
    private AbilityMapper abilityMapper;

    @BeforeAll
    static void startStubs() throws Exception {
        // Port 18097 is repeated in the -Decho.port property. These ports differ from the ones the
        // Redis sync test uses, so the two classes' stubs do not collide.
        echo = AbilityWebApplicationTest.stub("stubs/EchoProvider.java", 18097, "-Decho.port=18097", "-Decho.httpsPort=18093");
        // The admin stub gets the echo provider's ports as well, so the ability data it hands out
        // can point at the running echo process.
        admin = AbilityWebApplicationTest.stub("stubs/AdminConsoleStub.java", 18096,
                "-Dadmin.port=18096", "-Decho.port=18097", "-Decho.httpsPort=18093");
    }

    @AfterAll
    static void stopStubs() throws InterruptedException {
        // Stops both stub processes once all tests in the class are done.
        AbilityWebApplicationTest.stop(admin, echo);
    }

    @Test
    void syncsOverMqDeploysAndServes() {
        // The calls below depend on the startup PUBSUB sync having completed and deployed the
        // abilities.
        assertTrue(PubSubMsgHandler.getFirstFinished());
        assertNotNull(abilityMapper.queryByAbilityId(4001L));
        // The nanoTime value makes each request body distinct. The appCode header names the
        // calling app.
        String body = client.post().uri("/json/echoJson/V1.0").contentType(MediaType.APPLICATION_JSON)
                .accept(MediaType.APPLICATION_JSON).header("appCode", "CONSUMER_APP")
                .bodyValue("{\"name\":\"mq\",\"value\":\"" + System.nanoTime() + "\"}").exchange()
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
        // The response body is passed as the failure message, so a wrong answer is shown in full.
        assertTrue(body.contains("\"name\":\"mq\""), body);
    }
}
