/*
 * Loads a full-sync payload in management-console style into an in-memory H2 database through
 * SyncDataService.syncData2H2, then reads every table back through the project's own mapper
 * methods. The Spring context is trimmed to the datasource, SQL init and MyBatis
 * auto-configurations, the scanned mappers and SyncDataServiceImpl, and two collaborators are
 * mocked. The single test syncs twice with different names and calls assertSynced after each pass.
 * The second pass shows that the tables end up holding only the new row. Payload rows share ids
 * (ability 1, app 2, region 3, plugin 4, ability plugin 5), and the queries use these ids as
 * conditions.
 */
package com.quanovio.abilityweb.service.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.function.BiConsumer;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.mybatis.spring.annotation.MapperScan;
import org.mybatis.spring.boot.autoconfigure.MybatisAutoConfiguration;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.sql.init.SqlInitializationAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.context.annotation.Import;
import org.springframework.web.client.RestTemplate;

import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilitycommon.mapper.TableMapper;
import com.quanovio.abilityweb.mapper.*;
import com.quanovio.abilityweb.model.po.*;
import com.quanovio.abilityweb.service.sync.impl.SyncDataServiceImpl;
import com.quanovio.plugin.mapper.PluginRouteColumnMapper;
import com.quanovio.plugin.mapper.PluginRouteExtMapper;
import com.quanovio.plugin.mapper.PluginRouteMapper;
import com.quanovio.plugin.model.po.PluginRouteColumnPO;
import com.quanovio.plugin.model.po.PluginRouteExtPO;
import com.quanovio.plugin.model.po.PluginRoutePO;

/**
 * 全量同步：管理台报文中的每张表经 syncData2H2 写入 H2，再由各任务使用的 mapper 方法读回；再次全量同步是替换而非追加。
 */
@SpringBootTest(classes = SyncData2H2Test.Config.class, properties = {
        "spring.datasource.url=jdbc:h2:mem:syncData2H2Test;MODE=MySQL;DATABASE_TO_LOWER=TRUE;"
                + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1",
        "spring.datasource.driver-class-name=org.h2.Driver",
        "spring.sql.init.mode=always",
        "mybatis.mapper-locations=classpath*:mapper/**/*.xml",
        "mybatis.configuration.map-underscore-to-camel-case=true"})
class SyncData2H2Test {

    // Only these three auto-configurations are imported, not the full Boot set. The DataSource
    // comes from the spring.datasource properties, and spring.sql.init.mode=always runs the SQL
    // init scripts even on H2. MyBatis builds mappers from the XML under mapper/. In the H2 URL,
    // MODE=MySQL accepts MySQL-style SQL, and DB_CLOSE_DELAY=-1 keeps the named in-memory database
    // alive while the pool holds no open connection.
    @ImportAutoConfiguration({DataSourceAutoConfiguration.class, SqlInitializationAutoConfiguration.class,
            MybatisAutoConfiguration.class})
    @MapperScan({"com.quanovio.abilityweb.mapper", "com.quanovio.plugin.mapper", "com.quanovio.abilitycommon.mapper"})
    @Import(SyncDataServiceImpl.class)
    static class Config {
    }

    /** 同步路径用不到的协作者 */
    @MockBean
    private SystemParam systemParam;
    // The mock is registered under the bean name restTemplate, so a lookup or an @Resource
    // injection by that name receives this mock.
    @MockBean(name = "restTemplate")
    private RestTemplate restTemplate;

    // Injected through the interface; the bean behind it is the imported SyncDataServiceImpl.
    @Resource
    private SyncDataService syncDataService;
    // Used only for the per-table row counts in assertSynced.
    @Resource
    private TableMapper tableMapper;
    @Resource
    private AbilityMapper abilityMapper;
    @Resource
    private AbilityToVegaMapper abilityToVegaMapper;
    @Resource
    private AbilityExtColumnMapper abilityExtColumnMapper;
    @Resource
    private AbilityExtMapper abilityExtMapper;
    @Resource
    private AbilityWsExtMapper abilityWsExtMapper;
    @Resource
    private AbilityParamMapper abilityParamMapper;
    @Resource
    private AbilityLogicMapper abilityLogicMapper;
    @Resource
    private AbilityExtCustomMapper abilityExtCustomMapper;
    // Short field names such as dubboMapper and hsfMapper still inject, because @Resource falls
    // back to matching by type when no bean has the field's name.
    @Resource
    private AbilityProvideDubboCustomMapper dubboMapper;
    @Resource
    private AbilityProvideDubboCustomInputMapper dubboInputMapper;
    @Resource
    private AbilityProvideHttpCustomMapper httpCustomMapper;
    @Resource
    private AbilityProvideHsfCustomMapper hsfMapper;
    @Resource
    private AbilityProvideHsfCustomInputMapper hsfInputMapper;
    @Resource
    private RateLimiterAbilityMapper rateLimiterAbilityMapper;
    @Resource
    private AppSubscribeDeployMapper appSubscribeDeployMapper;
    @Resource
    private AbilityProvideDeployMapper abilityProvideDeployMapper;
    @Resource
    private AbilityPluginMapper abilityPluginMapper;
    @Resource
    private RateLimiterSubscribeMapper rateLimiterSubscribeMapper;
    @Resource
    private AppMapper appMapper;
    @Resource
    private AppExtColumnMapper appExtColumnMapper;
    @Resource
    private AppSecretMapper appSecretMapper;
    @Resource
    private RegionMapper regionMapper;
    @Resource
    private RegionAddrMapper regionAddrMapper;
    @Resource
    private RegionCertificateMapper regionCertificateMapper;
    @Resource
    private PluginMapper pluginMapper;
    @Resource
    private RspCodeMapper rspCodeMapper;
    @Resource
    private SystemCodeTypeMapper systemCodeTypeMapper;
    @Resource
    private DefinedExceptionMapper definedExceptionMapper;
    @Resource
    private SystemExtColumnMapper systemExtColumnMapper;
    @Resource
    private AbilityTransMapper abilityTransMapper;
    @Resource
    private PluginRouteMapper pluginRouteMapper;
    @Resource
    private PluginRouteColumnMapper pluginRouteColumnMapper;
    @Resource
    private PluginRouteExtMapper pluginRouteExtMapper;

    /** 管理台全量同步应答：38 张表各一行，name 写入能力名称与响应码描述 */
    private static String payload(String name) {
        // The text block goes through String.formatted, so %1$s is filled twice with the same
        // argument: in ability.abilityName and in rsp_code.rspDesc. Any literal percent sign added
        // to this JSON would have to be written %%. Each key under data is a table name holding a
        // one-row array. For payload("first"), both of those columns read first.
        return """
            {"code":"0","data":{
             "ability":[{"abilityId":1,"hirerId":9,"abilityName":"%1$s","abilityEname":"echo","abilityVersion":"V1",
               "abilityType":0,"inputProtocal":"json","outputProtocal":"json","outputTransProtocal":"POST",
               "outputClient":"HttpClient","appCodeSource":0,"appCodePath":"appCode","attendStatus":1,
               "isMessageCheck":1}],
             "ability_to_vega":[{"abilityToVegaId":1,"abilityId":1,"forwardStatus":0}],
             "ability_ext_column":[{"abilityId":1,"abilityOne":"a1"}],
             "ability_ext":[{"abilityId":1,"reqJarFilename":"req.jar","rspJarFilename":"rsp.jar",
               "reqJarContent":"UEsDBA==","rspJarContent":"UEsDBA==","reqClassName":"demo.Req",
               "rspClassName":"demo.Rsp"}],
             "ability_ws_ext":[{"abilityId":1,"targetSoap":"<soap/>","targetUrl":"/ws","abilityWsdl":"<wsdl/>"}],
             "ability_param":[{"abilityId":1,"reqJsonschema":"{}","rspJsonschema":"{}","reqXsd":"<xs:schema/>",
               "respXsd":"<xs:schema/>"}],
             "ability_logic":[{"abilityId":1,"logicScript":"function f(){}"}],
             "sub_ability":[{"abilityId":7,"parentAbilityId":1}],
             "ability_ext_custom":[{"abilityId":1,"regionId":3,"retryTime":2,"overtime":3000}],
             "ability_provide_dubbo_custom":[{"abilityId":1,"groupName":"g","version":"1.0"}],
             "ability_provide_dubbo_custom_input":[{"abilityId":1,"paramSort":0,"paramName":"p",
               "paramType":"java.lang.String"}],
             "ability_provide_http_custom":[{"abilityId":1,"regionId":3,"eprPath":"/echo","mqId":8}],
             "ability_provide_hsf_custom":[{"abilityId":1,"groupName":"g","version":"1.0"}],
             "ability_provide_hsf_custom_input":[{"abilityId":1,"paramSort":0,"paramName":"p",
               "paramType":"java.lang.String"}],
             "rate_limiter_ability":[{"abilityId":1,"globalLimit":"off","singleLimit":"off","rate":10}],
             "app_subscribe_deploy":[{"abilityId":1,"appId":2}],
             "ability_provide_deploy":[{"abilityId":1,"regionId":3,"appId":2,"deployStatus":3}],
             "ability_plugin":[{"abilityPluginId":5,"abilityId":1,"pluginId":4,"dealJudgeRsp":true}],
             "rate_limiter_subscribe":[{"appId":2,"abilityId":1,"rate":5}],
             "app":[{"appId":2,"hirerId":9,"appName":"demo","appCode":"demoApp","attendStatus":1,"isProvider":1}],
             "app_ext_column":[{"appId":2,"appOne":"x"}],
             "app_secret":[{"appId":2,"clusterId":1,"appCode":"demoApp","appSecret":"s3cret"}],
             "region":[{"regionId":3,"regionName":"r","regionCode":"R1","appId":2,"regionType":0,"attendStatus":1}],
             "region_addr":[{"regionAddrId":6,"regionId":3,"ip":"127.0.0.1","port":"9000","attendStatus":1}],
             "region_certificate":[{"regionCertificateId":1,"regionId":3,"certificate":"Y2VydA==","cerKeypass":"pw"}],
             "plugin":[{"pluginId":4,"hirerId":9,"pluginType":"route","pluginName":"route","regionCode":"R1"}],
             "rsp_code":[{"rspCodeId":1,"rspName":"SUCCESS","rspCode":"0","rspDesc":"%1$s"}],
             "system_code_type":[{"typeId":1,"typeCode":"CONGEST_THRESHOLD","typeName":"拥塞阈值","flag":"Y"}],
             "system_code_value":[{"codeId":1,"typeCode":"CONGEST_THRESHOLD","dicCode":"LOW","dicValue":"60",
               "sort":1,"flag":"Y"}],
             "defined_exception":[{"definedExceptionId":1,"inputProtocal":"json","outputProtocal":"xml",
               "exceptionLogic":"function e(){}"}],
             "system_ext_column":[{"colCode":"appOne","colLabel":"一","colValue":"1"}],
             "ability_trans":[{"abilityId":1,"reqTransType":0,"rspTransType":0}],
             "plugin_route":[{"pluginRouteId":1,"pluginId":4,"routePath":"/echo"}],
             "plugin_route_column":[{"pluginRouteColumnId":1,"abilityPluginId":5,"columnName":"h",
               "columnValue":"v","columnPosition":"header"}],
             "plugin_route_ext":[{"pluginRouteExtId":1,"abilityPluginId":5,"extKey":"k","extValue":"v"}],
             "ability_plugin_ext_ip":[{"abilityPluginExtIpId":1,"pluginId":4,"abilityPluginId":5,"ip":"127.0.0.1",
               "ipType":1}],
             "plugin_priority":[{"pluginPriorityId":1,"abilityPluginId":5,"priority":1}],
             "ability_plugin_jwt":[{"abilityPluginJwtId":1,"abilityPluginId":5,"jwtSecret":"k","jwtExpire":60}]
            }}""".formatted(name);
    }

    // Both calls pass the same second argument, 0. After the second call, every table must still
    // count exactly 1 row, and both name-bearing columns must read second. A sync that appended
    // would give counts of 2; one that skipped existing rows would still show first.
    @Test
    void fullSyncFillsEveryTableAndSecondFullSyncReplaces() throws Exception {
        syncDataService.syncData2H2(payload("first"), 0);
        assertSynced("first");
        syncDataService.syncData2H2(payload("second"), 0);
        assertSynced("second");
    }

    // Counts every table first, then reads selected columns back one table group at a time. name
    // is the value expected in ability.abilityName and rsp_code.rspDesc.
    private void assertSynced(String name) {
        // These 38 names match the payload keys one for one. A table added to the payload but not
        // listed here is never counted.
        for (String table : List.of("ability", "ability_to_vega", "ability_ext_column", "ability_ext", "ability_ws_ext",
                "ability_param", "ability_logic", "sub_ability", "ability_ext_custom", "ability_provide_dubbo_custom",
                "ability_provide_dubbo_custom_input", "ability_provide_http_custom", "ability_provide_hsf_custom",
                "ability_provide_hsf_custom_input", "rate_limiter_ability", "app_subscribe_deploy",
                "ability_provide_deploy", "ability_plugin", "rate_limiter_subscribe", "app", "app_ext_column",
                "app_secret", "region", "region_addr", "region_certificate", "plugin", "rsp_code", "system_code_type",
                "system_code_value", "defined_exception", "system_ext_column", "ability_trans", "plugin_route",
                "plugin_route_column", "plugin_route_ext", "ability_plugin_ext_ip", "plugin_priority",
                "ability_plugin_jwt")) {
            // The table name doubles as the failure message, so a mismatch names the table that
            // held 0 or 2 rows.
            assertEquals(1, tableMapper.countTableByName(table), table);
        }
        // 能力及其附表
        AbilityPO ability = ability1(new AbilityPO(), AbilityPO::setAbilityId);
        // Adds hirerId 9 to the abilityId 1 condition built just above; both values match the
        // payload's ability row.
        ability.setHirerId(9L);
        // abilityName is one of the two columns that take the name, so this line tells the first
        // sync from the second.
        assertEquals(name, abilityMapper.queryLimitOne(ability).getAbilityName());
        assertEquals("echo", abilityMapper.queryByAbilityIds(List.of(1L)).get(0).getAbilityEname());
        assertEquals(0, abilityToVegaMapper.queryByAbilityId(1L).getForwardStatus());
        assertEquals("a1", abilityExtColumnMapper.queryLimitOneByAbilityId(1L).getAbilityOne());
        AbilityExtPO ext = abilityExtMapper.queryLimitOne(ability1(new AbilityExtPO(), AbilityExtPO::setAbilityId));
        // The jar content must come back as the exact string sent in the payload.
        assertEquals("UEsDBA==", ext.getReqJarContent());
        AbilityWsExtPO wsExt =
                abilityWsExtMapper.queryLimitOne(ability1(new AbilityWsExtPO(), AbilityWsExtPO::setAbilityId));
        assertEquals("<wsdl/>", wsExt.getAbilityWsdl());
        assertEquals("<xs:schema/>", abilityParamMapper.queryByAbilityId(1L).getRespXsd());
        AbilityLogicPO logic =
                abilityLogicMapper.queryLimitOne(ability1(new AbilityLogicPO(), AbilityLogicPO::setAbilityId));
        assertEquals("function f(){}", logic.getLogicScript());
        List<AbilityExtCustomPO> customs = abilityExtCustomMapper.queryByCond(
                ability1(new AbilityExtCustomPO(), AbilityExtCustomPO::setAbilityId));
        // queryByCond returns a list. With a single ability_ext_custom row, its first element is
        // that row, whose retryTime is 2.
        assertEquals(2, customs.get(0).getRetryTime());
        AbilityTransPO trans =
                abilityTransMapper.queryLimitOne(ability1(new AbilityTransPO(), AbilityTransPO::setAbilityId));
        assertEquals(0, trans.getReqTransType());
        // 提供方调用配置
        assertEquals("g", dubboMapper.queryLimitOne(
                ability1(new AbilityProvideDubboCustomPO(), AbilityProvideDubboCustomPO::setAbilityId)).getGroupName());
        assertEquals("p", dubboInputMapper.queryByCond(ability1(new AbilityProvideDubboCustomInputPO(),
                AbilityProvideDubboCustomInputPO::setAbilityId)).get(0).getParamName());
        assertEquals("1.0", hsfMapper.queryLimitOne(
                ability1(new AbilityProvideHsfCustomPO(), AbilityProvideHsfCustomPO::setAbilityId)).getVersion());
        assertEquals("p", hsfInputMapper.queryByCond(ability1(new AbilityProvideHsfCustomInputPO(),
                AbilityProvideHsfCustomInputPO::setAbilityId)).get(0).getParamName());
        AbilityProvideHttpCustomPO http =
                ability1(new AbilityProvideHttpCustomPO(), AbilityProvideHttpCustomPO::setAbilityId);
        // The HTTP provider lookup needs regionId 3 together with abilityId 1, the pair on the
        // payload row.
        http.setRegionId(3L);
        assertEquals("/echo", httpCustomMapper.queryLimitOne(http).getEprPath());
        AbilityProvideDeployPO deployed = new AbilityProvideDeployPO();
        deployed.setDeployStatus(1);
        assertEquals(3L, abilityProvideDeployMapper.queryByCond(deployed).get(0).getRegionId());
        // dealJudgeRsp true comes from the ability_plugin row. pluginType route appears in the
        // payload only on the plugin row with pluginId 4, so the next assertion needs the
        // bound-plugin query to reach that row as well.
        assertEquals(Boolean.TRUE, abilityPluginMapper.qryAbilityBindPlugins(1L).get(0).getDealJudgeRsp());
        assertEquals("route", abilityPluginMapper.qryAbilityBindPlugins(1L).get(0).getPluginType());
        // 限流与订阅
        RateLimiterAbilityPO limit = rateLimiterAbilityMapper.queryLimitOne(
                ability1(new RateLimiterAbilityPO(), RateLimiterAbilityPO::setAbilityId));
        // The ability-wide rate is 10, distinct from the subscription rate 5 checked next, so a
        // read from the wrong table would fail.
        assertEquals(10, limit.getRate());
        RateLimiterSubscribePO subscribeLimit =
                ability1(new RateLimiterSubscribePO(), RateLimiterSubscribePO::setAbilityId);
        // The subscription limit is keyed by app 2 together with ability 1, as on its payload row.
        subscribeLimit.setAppId(2L);
        assertEquals(5, rateLimiterSubscribeMapper.queryLimitOne(subscribeLimit).getRate());
        AppSubscribeDeployPO subscribe = ability1(new AppSubscribeDeployPO(), AppSubscribeDeployPO::setAbilityId);
        subscribe.setAppId(2L);
        assertEquals(2L, appSubscribeDeployMapper.queryLimitOne(subscribe).getAppId());
        // 应用、域、插件
        AppPO app = new AppPO();
        // The app is found by its code alone; getting appId 2 back confirms the code-to-id link in
        // the payload row.
        app.setAppCode("demoApp");
        assertEquals(2L, appMapper.queryLimitOne(app).getAppId());
        assertEquals("demo", appMapper.queryByAppId(2L).getAppName());
        assertEquals("x", appExtColumnMapper.queryLimitOneByAppId(2L).getAppOne());
        // Both app_secret lookups use the payload row's values: appCode demoApp or appId 2, with 1
        // as the second argument, equal to that row's clusterId.
        assertEquals("s3cret", appSecretMapper.selectByAppCode("demoApp", 1L).getAppSecret());
        assertEquals("demoApp", appSecretMapper.selectByAppIdandClusterId(2L, 1L).getAppCode());
        RegionPO region = new RegionPO();
        // Region code R1 must resolve to regionId 3.
        region.setRegionCode("R1");
        assertEquals(3L, regionMapper.queryLimitOne(region).getRegionId());
        assertEquals(0, regionMapper.queryByRegionIds(List.of(3L)).get(0).getRegionType());
        RegionAddrPO addr = new RegionAddrPO();
        addr.setRegionId(3L);
        // attendStatus 1 matches the region_addr row; the port comes back as the string 9000.
        addr.setAttendStatus(1);
        assertEquals("9000", regionAddrMapper.queryByCond(addr).get(0).getPort());
        assertEquals("pw", regionCertificateMapper.queryByRegionId(3L).getCerKeypass());
        PluginPO plugin = new PluginPO();
        plugin.setRegionCode("R1");
        // The plugin is found through regionCode R1, the same code the region row carries.
        assertEquals(4L, pluginMapper.queryByCond(plugin).get(0).getPluginId());
        PluginRoutePO route = new PluginRoutePO();
        route.setPluginId(4L);
        assertEquals("/echo", pluginRouteMapper.queryByCond(route).get(0).getRoutePath());
        PluginRouteColumnPO column = new PluginRouteColumnPO();
        // Route columns and route extensions are keyed by abilityPluginId 5, the id of the
        // ability_plugin row, not by pluginId 4.
        column.setAbilityPluginId(5L);
        assertEquals("header", pluginRouteColumnMapper.queryByCond(column).get(0).getColumnPosition());
        PluginRouteExtPO routeExt = new PluginRouteExtPO();
        routeExt.setAbilityPluginId(5L);
        assertEquals("k", pluginRouteExtMapper.queryByCond(routeExt).get(0).getExtKey());
        // 系统表
        assertEquals(name, rspCodeMapper.queryByCond(null).get(0).getRspDesc());
        // Types come back with their values attached. Typecode CONGEST_THRESHOLD links the one
        // type row to the one value row, whose dicValue is 60.
        SystemCodeTypePO type = systemCodeTypeMapper.findAllSystemCodeTypeWithSystemCodeValue().get(0);
        assertEquals("60", type.getSystemCodeValuePOList().get(0).getDicValue());
        DefinedExceptionPO exception = new DefinedExceptionPO();
        // The defined exception is matched on both protocols, json in and xml out, as on the
        // payload row.
        exception.setInputProtocal("json");
        exception.setOutputProtocal("xml");
        assertEquals("function e(){}", definedExceptionMapper.queryLimitOne(exception).getExceptionLogic());
        // An empty condition object is passed; the only row has colCode appOne.
        assertEquals("appOne", systemExtColumnMapper.queryByCond(new SystemExtColumnPO()).get(0).getColCode());
    }

    /** 以能力 1 为条件的查询对象 */
    private static <T> T ability1(T condition, BiConsumer<T, Long> setAbilityId) {
        // Sets abilityId 1 through the given setter and returns the same object, so a condition
        // can be built and passed in one expression. Callers add further fields afterwards where a
        // query needs them.
        setAbilityId.accept(condition, 1L);
        return condition;
    }
}
