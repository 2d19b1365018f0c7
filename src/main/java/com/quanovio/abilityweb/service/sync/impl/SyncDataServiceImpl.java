/*
 * Pulls configuration rows from an admin console over HTTP and writes them into local tables, and
 * separately sets the attend status on local rows and in the in-memory ability map. syncAll and
 * syncIncrement post each request object to the console, as full (type 0) or incremental (type 1),
 * and pass each non-blank response body to syncData2H2. syncData2H2 reads a code and a data map of
 * table name to row list. A full sync truncates each named table before inserting into it. An
 * incremental sync first removes every listed ability with its dependent rows, then replaces some
 * tables' rows by id and only inserts into others. deleteAttachTable performs the ability-keyed
 * deletes and deleteH2ByTableName the truncation, and both are shared across these paths.
 */
package com.quanovio.abilityweb.service.sync.impl;

import com.google.common.collect.Lists;
import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilitycommon.enums.FisrtLevelEnum;
import com.quanovio.abilitycommon.enums.SecondLevelEnum;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.mapper.TableMapper;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.JacksonUtil;
import com.quanovio.abilitycommon.util.ValidBatchUtils;
import com.quanovio.abilityweb.config.esbability.EsbAbilityMap;
import com.quanovio.abilityweb.mapper.AbilityExtColumnMapper;
import com.quanovio.abilityweb.mapper.AbilityExtCustomMapper;
import com.quanovio.abilityweb.mapper.AbilityExtMapper;
import com.quanovio.abilityweb.mapper.AbilityLogicMapper;
import com.quanovio.abilityweb.mapper.AbilityMapper;
import com.quanovio.abilityweb.mapper.AbilityParamMapper;
import com.quanovio.abilityweb.mapper.AbilityPluginMapper;
import com.quanovio.abilityweb.mapper.AbilityProvideDeployMapper;
import com.quanovio.abilityweb.mapper.AbilityProvideDubboCustomInputMapper;
import com.quanovio.abilityweb.mapper.AbilityProvideDubboCustomMapper;
import com.quanovio.abilityweb.mapper.AbilityProvideHsfCustomInputMapper;
import com.quanovio.abilityweb.mapper.AbilityProvideHsfCustomMapper;
import com.quanovio.abilityweb.mapper.AbilityProvideHttpCustomMapper;
import com.quanovio.abilityweb.mapper.AbilityToVegaMapper;
import com.quanovio.abilityweb.mapper.AbilityTransMapper;
import com.quanovio.abilityweb.mapper.AbilityWsExtMapper;
import com.quanovio.abilityweb.mapper.AppExtColumnMapper;
import com.quanovio.abilityweb.mapper.AppMapper;
import com.quanovio.abilityweb.mapper.AppSecretMapper;
import com.quanovio.abilityweb.mapper.AppSubscribeDeployMapper;
import com.quanovio.abilityweb.mapper.DefinedExceptionMapper;
import com.quanovio.abilityweb.mapper.PluginMapper;
import com.quanovio.abilityweb.mapper.RateLimiterAbilityMapper;
import com.quanovio.abilityweb.mapper.RateLimiterSubscribeMapper;
import com.quanovio.abilityweb.mapper.RegionAddrMapper;
import com.quanovio.abilityweb.mapper.RegionCertificateMapper;
import com.quanovio.abilityweb.mapper.RegionMapper;
import com.quanovio.abilityweb.mapper.RspCodeMapper;
import com.quanovio.abilityweb.mapper.SubAbilityMapper;
import com.quanovio.abilityweb.mapper.SystemCodeTypeMapper;
import com.quanovio.abilityweb.mapper.SystemCodeValueMapper;
import com.quanovio.abilityweb.mapper.SystemExtColumnMapper;
import com.quanovio.abilityweb.model.po.AbilityExtColumnPO;
import com.quanovio.abilityweb.model.po.AbilityExtCustomPO;
import com.quanovio.abilityweb.model.po.AbilityExtPO;
import com.quanovio.abilityweb.model.po.AbilityLogicPO;
import com.quanovio.abilityweb.model.po.AbilityPO;
import com.quanovio.abilityweb.model.po.AbilityParamPO;
import com.quanovio.abilityweb.model.po.AbilityPluginPO;
import com.quanovio.abilityweb.model.po.AbilityProvideDeployPO;
import com.quanovio.abilityweb.model.po.AbilityProvideDubboCustomInputPO;
import com.quanovio.abilityweb.model.po.AbilityProvideDubboCustomPO;
import com.quanovio.abilityweb.model.po.AbilityProvideHsfCustomInputPO;
import com.quanovio.abilityweb.model.po.AbilityProvideHsfCustomPO;
import com.quanovio.abilityweb.model.po.AbilityProvideHttpCustomPO;
import com.quanovio.abilityweb.model.po.AbilityToVegaPo;
import com.quanovio.abilityweb.model.po.AbilityTransPO;
import com.quanovio.abilityweb.model.po.AbilityWsExtPO;
import com.quanovio.abilityweb.model.po.AppExtColumnPO;
import com.quanovio.abilityweb.model.po.AppPO;
import com.quanovio.abilityweb.model.po.AppSecretPO;
import com.quanovio.abilityweb.model.po.AppSubscribeDeployPO;
import com.quanovio.abilityweb.model.po.DefinedExceptionPO;
import com.quanovio.abilityweb.model.po.PluginPO;
import com.quanovio.abilityweb.model.po.RateLimiterAbilityPO;
import com.quanovio.abilityweb.model.po.RateLimiterSubscribePO;
import com.quanovio.abilityweb.model.po.RegionAddrPO;
import com.quanovio.abilityweb.model.po.RegionCertificatePO;
import com.quanovio.abilityweb.model.po.RegionPO;
import com.quanovio.abilityweb.model.po.RspCodePO;
import com.quanovio.abilityweb.model.po.SubAbilityPO;
import com.quanovio.abilityweb.model.po.SystemCodeTypePO;
import com.quanovio.abilityweb.model.po.SystemCodeValuePO;
import com.quanovio.abilityweb.model.po.SystemExtColumnPO;
import com.quanovio.abilityweb.service.sync.SyncDataService;
import com.quanovio.plugin.mapper.AbilityPluginExtIpMapper;
import com.quanovio.plugin.mapper.AbilityPluginJwtMapper;
import com.quanovio.plugin.mapper.PluginPriorityMapper;
import com.quanovio.plugin.mapper.PluginRouteColumnMapper;
import com.quanovio.plugin.mapper.PluginRouteExtMapper;
import com.quanovio.plugin.mapper.PluginRouteMapper;
import com.quanovio.plugin.model.po.AbilityPluginExtIpPO;
import com.quanovio.plugin.model.po.AbilityPluginJwtPO;
import com.quanovio.plugin.model.po.PluginPriorityPO;
import com.quanovio.plugin.model.po.PluginRouteColumnPO;
import com.quanovio.plugin.model.po.PluginRouteExtPO;
import com.quanovio.plugin.model.po.PluginRoutePO;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Spring service whose fields are all injected collaborators, so no per-call state is kept in the
 * instance; calls only share the mappers and the static EsbAbilityMap.
 */
@Service
public class SyncDataServiceImpl implements SyncDataService {
    private static Logger logger = LogManager.getLogger(SyncDataServiceImpl.class);

    /**
     * Most mappers declared from here on back one of the table names dispatched in syncData2H2,
     * and the ability-keyed ones are also cleared together by deleteAttachTable.
     */
    @Resource
    private AbilityExtMapper abilityExtMapper;
    @Resource
    private AbilityWsExtMapper abilityWsExtMapper;
    @Resource
    private AbilityParamMapper abilityParamMapper;
    @Resource
    private AbilityLogicMapper abilityLogicMapper;
    @Resource
    private AbilityExtColumnMapper abilityExtColumnMapper;
    @Resource
    private AbilityMapper abilityMapper;
    @Autowired
    private AbilityToVegaMapper abilityToVegaMapper;
    @Resource
    private SubAbilityMapper subAbilityMapper;
    @Resource
    private AbilityProvideDubboCustomInputMapper abilityProvideDubboCustomInputMapper;
    @Resource
    private AbilityProvideDubboCustomMapper abilityProvideDubboCustomMapper;
    @Resource
    private AbilityExtCustomMapper abilityExtCustomMapper;
    @Resource
    private AbilityProvideHttpCustomMapper abilityProvideHttpCustomMapper;
    @Resource
    private AbilityProvideHsfCustomMapper abilityProvideHsfCustomMapper;
    @Resource
    private AbilityProvideHsfCustomInputMapper abilityProvideHsfCustomInputMapper;
    @Resource
    private RateLimiterAbilityMapper rateLimiterAbilityMapper;
    @Resource
    private RateLimiterSubscribeMapper rateLimiterSubscribeMapper;
    @Resource
    private AppSubscribeDeployMapper appSubscribeDeployMapper;
    @Resource
    private AbilityProvideDeployMapper abilityProvideDeployMapper;
    @Resource
    private AbilityPluginMapper abilityPluginMapper;
    @Resource
    AbilityPluginExtIpMapper abilityPluginExtIpMapper;
    @Resource
    PluginPriorityMapper pluginPriorityMapper;
    @Resource
    AbilityPluginJwtMapper abilityPluginJwtMapper;
    @Resource
    private AppMapper appMapper;

    @Resource
    private RegionMapper regionMapper;

    @Resource
    private RegionAddrMapper regionAddrMapper;

    @Resource
    private RegionCertificateMapper regionCertificateMapper;

    @Resource
    private PluginMapper pluginMapper;

    @Resource
    private PluginRouteMapper pluginRouteMapper;

    @Resource
    private PluginRouteColumnMapper pluginRouteColumnMapper;

    @Resource
    private PluginRouteExtMapper pluginRouteExtMapper;

    @Resource
    private RspCodeMapper rspCodeMapper;

    @Resource
    private SystemCodeTypeMapper systemCodeTypeMapper;

    @Resource
    private SystemCodeValueMapper systemCodeValueMapper;

    @Resource
    private DefinedExceptionMapper definedExceptionMapper;

    /**
     * Works on a table given only by its name string; it is used here solely by
     * deleteH2ByTableName to count and then truncate rows.
     */
    @Resource
    private TableMapper tableMapper;

    /**
     * Supplies the console base path and the optional context segment from which sentToAdmin
     * builds each request URL.
     */
    @Resource
    private SystemParam systemParam;

    @Resource
    private AppSecretMapper appSecretMapper;

    @Resource
    private SystemExtColumnMapper systemExtColumnMapper;

    @Resource
    private AppExtColumnMapper appExtColumnMapper;

    @Resource
    private AbilityTransMapper abilityTransMapper;

    /**
     * The bean named restTemplate is the only outbound HTTP client here; sentToAdmin posts through
     * it and reads the response body back as a String.
     */
    @Autowired
    @Qualifier("restTemplate")
    private RestTemplate restTemplate;

    /**
     * 向管理台发送同步请求，返回响应报文
     */
    private String sentToAdmin(final SyncDataBO syncDataBO, final int type) throws Exception {
        // The whole request object is serialized as the JSON body, so every field the caller set
        // on SyncDataBO is sent to the console.
        String json = JacksonUtil.toJson(syncDataBO);
        String adminPath = systemParam.getAdminPath();
        String context = systemParam.getContext();
        // The URL is built as base path, then context, then endpoint. For example, base "A" with
        // context "/ctx" and type 0 gives "A/ctx/sync/syncAllData". An empty or null context adds
        // nothing, giving "A/sync/syncAllData".
        StringBuilder sb = new StringBuilder(adminPath);
        if (StringUtils.isNotEmpty(context)) {
            sb.append(context);
        }
        // Only 0 selects the full endpoint. Any other value, not just 1, goes to the incremental
        // endpoint.
        if (type == 0) {//0表示全量，1表示增量
            sb.append("/sync/syncAllData");
        } else {
            sb.append("/sync/syncIncrementData");
        }
        HttpHeaders headers = new HttpHeaders();
        // Declares the body as UTF-8 JSON and asks for JSON back; the body itself is the string
        // already serialized above.
        MediaType mediaType = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType(mediaType);
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        // Only the body is returned, and status and headers are dropped. A null or empty body is
        // passed back as is, and both callers treat it like blank.
        return restTemplate
                .postForEntity(sb.toString(), new HttpEntity<>(json, headers), String.class)
                .getBody();
    }

    @Override
    public void syncAll(final List<SyncDataBO> list) throws Exception {
        // Requests run strictly one after another, and each response is written locally before the
        // next request is sent. If a later request fails, the writes already made for earlier ones
        // are not undone by this method.
        try {
            for (SyncDataBO syncDataBO : list) {
                String rspJson = this.sentToAdmin(syncDataBO, 0);
                // A null or blank body skips local writing for that request only, and the loop
                // continues with the next item.
                if (StringUtils.isNotBlank(rspJson)) {
                    // Each full response truncates every table it names before inserting. So when
                    // two requests in the list return the same table, the later response's rows
                    // replace the earlier response's rows.
                    this.syncData2H2(rspJson, 0);
                }
            }
        } catch (Exception e) {
            // Logs the failure with its stack trace, then rethrows the same exception so the
            // caller sees the original cause.
            logger.error("全量同步失败：", e);
            throw e;
        }
    }

    @Override
    public void syncIncrement(final List<SyncDataBO> list) throws Exception {
        try {
            // Only the first request object's ability is cleared up front. An empty list makes
            // get(0) throw, and that is logged and rethrown below. For every response, syncData2H2
            // itself also clears each ability it lists.
            this.deleteAttachTable(list.get(0));
            for (SyncDataBO syncDataBO : list) {
                // Type 1 routes the request to the incremental endpoint.
                String rspJson = this.sentToAdmin(syncDataBO, 1);
                if (StringUtils.isNotBlank(rspJson)) {
                    // Applied in incremental mode, so tables are not truncated. Rows are replaced
                    // per ability or per id, or simply inserted, depending on the table.
                    this.syncData2H2(rspJson, 1);
                }
            }
        } catch (Exception e) {
            // Logs with stack trace and rethrows unchanged, as syncAll does.
            logger.error("增量同步失败：", e);
            throw e;
        }
    }

    @Override
    public void modifyStatus(final List<SyncDataBO> list, final int status) throws Exception {
        // Dumps the whole request list and the target status at debug level before any validation.
        logger.debug("SyncDataServiceImpl.modifyStatus:{},{}", GsonUtil.toJson(list), status);
        // Every item is checked for the four named fields before any update runs. Whatever
        // ValidBatchUtils does on a missing field therefore happens before the first database
        // write.
        list.forEach(bo -> ValidBatchUtils.isNotEmpty(bo,
                new String[]{"hirerId", "firstLevel", "secondLevel", "primaryId"}));

        if (Objects.isNull(status)) {
            throw new AbilityException(CodeMsg.ARG_ERROR.getRspDesc());
        }
        try {
            // Items are handled in list order. An exception from one item stops the remaining
            // items, and the updates already made for earlier items stay.
            list.forEach(syncDataBO -> {
                {
                    String firstLevel = syncDataBO.getFirstLevel();
                    String secondLevel = syncDataBO.getSecondLevel();
                    // First and second levels are compared case-sensitively here, unlike
                    // deleteAttachTable, which ignores case. Only the basic second level of an
                    // ability is handled.
                    if (FisrtLevelEnum.ABILITY.getName().equals(firstLevel) && SecondLevelEnum.ABILITY_BASIC.getName()
                            .equals(secondLevel)) {
                        AbilityPO abilityPO = new AbilityPO();
                        abilityPO.setAbilityId(syncDataBO.getPrimaryId());
                        abilityPO.setAttendStatus(status);
                        // The database row is updated before it is read back. So the status
                        // persists even when the ability is absent from EsbAbilityMap or was never
                        // published.
                        abilityMapper.updateAbilityByAbilityId(abilityPO);
                        // The row is reloaded to get the abilityEname and abilityVersion that key
                        // EsbAbilityMap. The request object carries only the id.
                        AbilityPO localAbilityPO = abilityMapper.queryByAbilityId(syncDataBO.getPrimaryId());
                        if (localAbilityPO == null) {
                            logger.info("能力：{}，本地不存在！", syncDataBO.getPrimaryId());
                            // This return leaves only the current lambda call; forEach continues
                            // with the next item.
                            return;
                        }
                        // Looks up the published entry by abilityEname and abilityVersion. When
                        // nothing is found, the status change stays in the database only and is
                        // merely logged.
                        EsbAbility ability = EsbAbilityMap
                                .getAbility(localAbilityPO.getAbilityEname(), localAbilityPO.getAbilityVersion());
                        if (!ObjectUtils.isEmpty(ability)) {
                            // The status is set on the map entry and then pushed back, so later
                            // EsbAbilityMap lookups see the new attend status.
                            ability.setAttendStatus(status);
                            // 修改map
                            EsbAbilityMap.pushAbility(ability);
                        } else {
                            logger.info("能力：{}，未发布！-->{}", localAbilityPO.getAbilityName(), localAbilityPO.getAbilityEname());
                        }
                    } else if (FisrtLevelEnum.APP.getName().equals(firstLevel)) {
                        if (SecondLevelEnum.APP.getName().equals(secondLevel)) {
                            AppPO appPO = new AppPO();
                            appPO.setAppId(syncDataBO.getPrimaryId());
                            appPO.setAttendStatus(status);
                            appMapper.updateAppByAppId(appPO);
                        } else if (SecondLevelEnum.APP_REGION.getName().equals(secondLevel)) {
                            RegionPO regionPO = new RegionPO();
                            regionPO.setRegionId(syncDataBO.getPrimaryId());
                            regionPO.setAttendStatus(status);
                            regionMapper.updateRegionByRegionId(regionPO);
                        } else if (SecondLevelEnum.APP_REGION_ADDR.getName().equals(secondLevel)) {
                            RegionAddrPO regionAddrPO = new RegionAddrPO();
                            regionAddrPO.setRegionAddrId(syncDataBO.getPrimaryId());
                            regionAddrPO.setAttendStatus(status);
                            regionAddrMapper.updateRegionAddrByRegionAddrId(regionAddrPO);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only the exception message is logged here, without the stack trace, before it is
            // rethrown.
            logger.error("状态修改失败,{}", e.getMessage());
            throw e;
        }
    }

    /**
     * Removes one ability and its dependent rows by wrapping primaryId in a single-element id
     * list. It runs once for the first request of syncIncrement, and once for each ability row in
     * an incremental response.
     */
    private void deleteAttachTable(final SyncDataBO syncDataBO) {
        // 删除能力表以及能力对应的附表
        Long primaryId = syncDataBO.getPrimaryId();
        // The mappers take id lists, so even a single id is passed as a one-element list.
        List<Long> ids = Lists.newArrayList();
        ids.add(primaryId);
        String firstLevel = syncDataBO.getFirstLevel();
        // Case-insensitive match on the first level. Every other first level, app and plugin
        // included, deletes nothing here.
        if (FisrtLevelEnum.ABILITY.getName().equalsIgnoreCase(firstLevel)) {
            abilityMapper.deleteAbilityByIds(ids);
            abilityExtColumnMapper.deleteEntityByAbilityIds(ids);
            abilityExtMapper.deleteEntityByAbilityIds(ids);
            abilityWsExtMapper.deleteEntityByAbilityIds(ids);
            abilityParamMapper.deleteEntityByAbilityIds(ids);
            abilityLogicMapper.deleteEntityByAbilityIds(ids);
            // Sub-ability rows are matched on their parent ability id. Children of this ability
            // are cleared, while rows where it is itself the child are left in place.
            subAbilityMapper.deleteEntityByParentAbilityIds(ids);

            // These provider, deploy, plugin, translation, rate-limit and Vega tables are the same
            // ones filled by the matching cases in syncData2H2. So re-inserting an ability
            // incrementally replaces its rows in them instead of adding to the old ones.
            abilityExtCustomMapper.deleteEntityByAbilityIds(ids);
            abilityProvideDubboCustomMapper.deleteEntityByAbilityIds(ids);
            abilityProvideDubboCustomInputMapper.deleteEntityByAbilityIds(ids);
            abilityProvideHttpCustomMapper.deleteEntityByAbilityIds(ids);
            abilityProvideHsfCustomMapper.deleteEntityByAbilityIds(ids);
            abilityProvideHsfCustomInputMapper.deleteEntityByAbilityIds(ids);
            appSubscribeDeployMapper.deleteEntityByAbilityIds(ids);
            abilityProvideDeployMapper.deleteEntityByAbilityIds(ids);
            abilityPluginMapper.deleteEntityByAbilityIds(ids);
            abilityTransMapper.deleteEntityByAbilityIds(ids);
            rateLimiterAbilityMapper.deleteEntityByAbilityIds(ids);
            rateLimiterSubscribeMapper.deleteEntityByAbilityIds(ids);
            abilityToVegaMapper.deleteEntityByAbilityIds(ids);

        } else if (FisrtLevelEnum.APP.getName().equalsIgnoreCase(firstLevel)) {
        } else if (FisrtLevelEnum.PLUGIN.getName().equalsIgnoreCase(firstLevel)) {
            // 暂未使用
        }
    }

    /**
     * Applies one console response. If code is not the string "0", it only warns and returns.
     * Otherwise, data maps each table name to a list of row maps, and type picks full (0) or
     * incremental (1) handling.
     */
    @Override
    public void syncData2H2(final String jsonStr, final int type) throws IOException {
        Map rspMap = JacksonUtil.toMap(jsonStr);
        // A missing code, or any code other than "0", skips the entire response. Nothing is
        // deleted or inserted in that case.
        String code = (String) rspMap.get("code");
        if (!"0".equals(code)) {
            logger.warn("全量同步门户数据失败");
            return;
        }
        // Unchecked cast. Each value is expected to be a JSON array of objects, one object per
        // row.
        Map<String, List<Map>> dataMap = (Map<String, List<Map>>) rspMap.get("data");
        // The incremental pre-pass runs before any table is written. So all deletes for listed
        // abilities happen before any insert, whatever order the table entries come in.
        if (type == 1) {
            // 增量：先删除所带能力的旧数据（能力表及其附表），再插入
            for (Map ability : dataMap.getOrDefault("ability", Collections.emptyList())) {
                SyncDataBO syncDataBO = new SyncDataBO();
                syncDataBO.setFirstLevel(FisrtLevelEnum.ABILITY.getName());
                // abilityId is read through Number because the JSON parser may produce Integer or
                // Long depending on magnitude. For example, 42 parsed as Integer becomes 42L here.
                syncDataBO.setPrimaryId(((Number) ability.get("abilityId")).longValue());
                this.deleteAttachTable(syncDataBO);
            }
        }
        // Each entry is dispatched by exact table name. Names not listed in the switch fall to
        // default and are skipped.
        for (Map.Entry<String, List<Map>> entry : dataMap.entrySet()) {
            String tableName = entry.getKey();
            List<Map> tableRows = entry.getValue();
            // The row count is taken once and used for both the emptiness check and the log
            // message.
            int size = tableRows.size();
            // Rows are re-serialized to JSON so that GsonUtil.fromList can rebind them to the
            // typed PO class for their table.
            String tableValues = JacksonUtil.toJson(tableRows);
            switch (tableName) {
                case "ability":
                    // In a full sync the table is truncated before the emptiness check. So a table
                    // sent with an empty list ends up empty locally: for example, "ability": []
                    // with type 0 clears ability and inserts nothing.
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    // In incremental mode an empty list leaves this table untouched.
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    // The success message is logged before the insert, so it appears even if the
                    // insert then throws.
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityPO> abilityList =
                            GsonUtil.fromList(tableValues, AbilityPO[].class);
                    // In incremental mode these abilities were already removed by the pre-pass, so
                    // this inserts their fresh copies rather than duplicates.
                    abilityMapper.insertRecords(abilityList);
                    break;
                // Incrementally, old rows for listed abilities were removed by deleteAttachTable.
                // Rows here for abilities missing from the "ability" list are inserted with no
                // delete.
                case "ability_to_vega":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityToVegaPo> abilityToVegaPoList =
                            GsonUtil.fromList(tableValues, AbilityToVegaPo[].class);
                    // This table uses batchInsert, while the other tables here use insertRecords.
                    abilityToVegaMapper.batchInsert(abilityToVegaPoList);
                    break;
                // Extension columns are keyed by ability id, so in incremental mode the pre-pass
                // cleared them for every listed ability.
                case "ability_ext_column":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityExtColumnPO> abilityExtColumnPOList =
                            GsonUtil.fromList(tableValues, AbilityExtColumnPO[].class);
                    abilityExtColumnMapper.insertRecords(abilityExtColumnPOList);
                    break;
                // Same full-truncate and incremental pre-pass behaviour as the other ability-keyed
                // tables.
                case "ability_ext":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityExtPO> abilityExtPOList =
                            GsonUtil.fromList(tableValues, AbilityExtPO[].class);
                    abilityExtMapper.insertRecords(abilityExtPOList);
                    break;
                // Also cleared by ability id in the incremental pre-pass.
                case "ability_ws_ext":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityWsExtPO> abilityWsExtPOList =
                            GsonUtil.fromList(tableValues, AbilityWsExtPO[].class);
                    abilityWsExtMapper.insertRecords(abilityWsExtPOList);
                    break;
                // Ability parameters are cleared by ability id in the incremental pre-pass before
                // these rows are inserted.
                case "ability_param":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityParamPO> abilityParamPOList =
                            GsonUtil.fromList(tableValues, AbilityParamPO[].class);
                    abilityParamMapper.insertRecords(abilityParamPOList);
                    break;
                // Logic rows follow the ability-keyed pattern: truncate on full sync, pre-pass
                // delete on incremental.
                case "ability_logic":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityLogicPO> abilityLogicPOList =
                            GsonUtil.fromList(tableValues, AbilityLogicPO[].class);
                    abilityLogicMapper.insertRecords(abilityLogicPOList);
                    break;
                // Incrementally, the pre-pass cleared rows whose parent is a listed ability, so
                // these child links are rebuilt from the response.
                case "sub_ability":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<SubAbilityPO> subAbilityPOList =
                            GsonUtil.fromList(tableValues, SubAbilityPO[].class);
                    subAbilityMapper.insertRecords(subAbilityPOList);
                    break;
                // Custom extension rows are cleared by ability id in deleteAttachTable before
                // incremental insert.
                case "ability_ext_custom":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityExtCustomPO> abilityExtCustomPOList =
                            GsonUtil.fromList(tableValues, AbilityExtCustomPO[].class);
                    abilityExtCustomMapper.insertRecords(abilityExtCustomPOList);
                    break;
                // Dubbo provider settings are ability-keyed; the pre-pass removes the old ones for
                // listed abilities.
                case "ability_provide_dubbo_custom":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityProvideDubboCustomPO> abilityProvideDubboCustomPOList =
                            GsonUtil.fromList(tableValues, AbilityProvideDubboCustomPO[].class);
                    abilityProvideDubboCustomMapper.insertRecords(abilityProvideDubboCustomPOList);
                    break;
                // Dubbo input rows are also ability-keyed and cleared in the pre-pass.
                case "ability_provide_dubbo_custom_input":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityProvideDubboCustomInputPO> abilityProvideDubboCustomInputPOList =
                            GsonUtil.fromList(tableValues, AbilityProvideDubboCustomInputPO[].class);
                    abilityProvideDubboCustomInputMapper.insertRecords(abilityProvideDubboCustomInputPOList);
                    break;
                // HTTP provider settings are ability-keyed and cleared in the pre-pass.
                case "ability_provide_http_custom":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityProvideHttpCustomPO> abilityProvideHttpCustomPOList =
                            GsonUtil.fromList(tableValues, AbilityProvideHttpCustomPO[].class);
                    abilityProvideHttpCustomMapper.insertRecords(abilityProvideHttpCustomPOList);
                    break;
                // HSF provider settings are ability-keyed and cleared in the pre-pass.
                case "ability_provide_hsf_custom":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityProvideHsfCustomPO> abilityProvideHsfCustomPOList =
                            GsonUtil.fromList(tableValues, AbilityProvideHsfCustomPO[].class);
                    abilityProvideHsfCustomMapper.insertRecords(abilityProvideHsfCustomPOList);
                    break;
                // HSF input rows are ability-keyed and cleared in the pre-pass.
                case "ability_provide_hsf_custom_input":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityProvideHsfCustomInputPO> abilityProvideHsfCustomInputPOList =
                            GsonUtil.fromList(tableValues, AbilityProvideHsfCustomInputPO[].class);
                    abilityProvideHsfCustomInputMapper.insertRecords(abilityProvideHsfCustomInputPOList);
                    break;
                // Ability rate-limit rows are cleared by ability id in the pre-pass before
                // incremental insert.
                case "rate_limiter_ability":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<RateLimiterAbilityPO> rateLimiterAbilityPOList =
                            GsonUtil.fromList(tableValues, RateLimiterAbilityPO[].class);
                    rateLimiterAbilityMapper.insertRecords(rateLimiterAbilityPOList);
                    break;
                // Subscription deploy rows are cleared by ability id in deleteAttachTable before
                // incremental insert.
                case "app_subscribe_deploy":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AppSubscribeDeployPO> appSubscribeDeployPOList =
                            GsonUtil.fromList(tableValues, AppSubscribeDeployPO[].class);
                    appSubscribeDeployMapper.insertRecords(appSubscribeDeployPOList);
                    break;
                // Provider deploy rows are cleared by ability id in the pre-pass, and their status
                // is adjusted below before insert.
                case "ability_provide_deploy":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityProvideDeployPO> abilityProvideDeployPOList =
                            GsonUtil.fromList(tableValues, AbilityProvideDeployPO[].class);
                    // peek changes each PO in place, and collect gathers the same objects into a
                    // new list. A deploy status of 3 is stored as DEPLOY_SUCC, while a null status
                    // or any other value is inserted unchanged. For example, statuses [3, 1, null]
                    // become [DEPLOY_SUCC, 1, null].
                    abilityProvideDeployPOList = abilityProvideDeployPOList.stream().peek(po -> {
                        if (Objects.nonNull(po.getDeployStatus()) && po.getDeployStatus() == 3) {
                            po.setDeployStatus(Constants.deployStatus.DEPLOY_SUCC);
                        }
                    }).collect(Collectors.toList());
                    abilityProvideDeployMapper.insertRecords(abilityProvideDeployPOList);
                    break;
                // Ability plugin bindings are ability-keyed and cleared in the pre-pass.
                case "ability_plugin":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityPluginPO> abilityPluginPOList =
                            GsonUtil.fromList(tableValues, AbilityPluginPO[].class);
                    abilityPluginMapper.insertRecords(abilityPluginPOList);
                    break;
                // Subscription rate-limit rows are cleared by ability id in the pre-pass.
                case "rate_limiter_subscribe":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<RateLimiterSubscribePO> rateLimiterSubscribePOList =
                            GsonUtil.fromList(tableValues, RateLimiterSubscribePO[].class);
                    rateLimiterSubscribeMapper.insertRecords(rateLimiterSubscribePOList);
                    break;
                // App rows are not touched by deleteAttachTable, so incremental replacement is
                // done by id below.
                case "app":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AppPO> appPOList = GsonUtil.fromList(tableValues, AppPO[].class);
                    // Incrementally, existing rows with the same app ids are deleted first, so
                    // this insert replaces them. For example, rows for apps 5 and 7 delete ids [5,
                    // 7], then insert both. A full sync has already truncated the table.
                    if (type == 1) {
                        List<Long> ids = appPOList.stream().map(p -> p.getAppId()).collect(Collectors.toList());
                        appMapper.deleteAppByIds(ids);
                    }
                    appMapper.insertRecords(appPOList);
                    break;
                // In incremental mode app extension columns are only inserted, with no delete
                // before them.
                case "app_ext_column":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AppExtColumnPO> appExtColumnPOList = GsonUtil.fromList(tableValues, AppExtColumnPO[].class);
                    appExtColumnMapper.insertRecords(appExtColumnPOList);
                    break;
                // Secrets are replaced incrementally, but the keys used for the delete come from
                // the rows' app ids.
                case "app_secret":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AppSecretPO> appSecretPOList = GsonUtil.fromList(tableValues, AppSecretPO[].class);
                    if (type == 1) {
                        // The ids passed to deleteAppSecretByIds are the rows' appId values, not a
                        // secret's own id.
                        List<Long> ids = appSecretPOList.stream().map(p -> p.getAppId()).collect(Collectors.toList());
                        appSecretMapper.deleteAppSecretByIds(ids);
                    }
                    appSecretMapper.insertRecords(appSecretPOList);
                    break;
                // Regions are replaced incrementally by regionId, with a delete before the insert.
                case "region":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<RegionPO> regionPOList = GsonUtil.fromList(tableValues, RegionPO[].class);
                    if (type == 1) {
                        // Example: rows for regions 3 and 4 delete ids [3, 4] before both are
                        // inserted again.
                        List<Long> ids = regionPOList.stream().map(p -> p.getRegionId()).collect(Collectors.toList());
                        regionMapper.deleteRegionByIds(ids);
                    }
                    regionMapper.insertRecords(regionPOList);
                    break;
                // Region addresses are replaced incrementally by regionAddrId.
                case "region_addr":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<RegionAddrPO> regionAddrPOList = GsonUtil.fromList(tableValues, RegionAddrPO[].class);
                    if (type == 1) {
                        List<Long> ids =
                                regionAddrPOList.stream().map(p -> p.getRegionAddrId()).collect(Collectors.toList());
                        regionAddrMapper.deleteRegionAddrByIds(ids);
                    }
                    regionAddrMapper.insertRecords(regionAddrPOList);
                    break;
                // Region certificates are replaced incrementally by regionCertificateId.
                case "region_certificate":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<RegionCertificatePO> regionCertificatePOList =
                            GsonUtil.fromList(tableValues, RegionCertificatePO[].class);
                    if (type == 1) {
                        List<Long> ids = regionCertificatePOList.stream().map(p -> p.getRegionCertificateId())
                                .collect(Collectors.toList());
                        regionCertificateMapper.deleteRegionCertificateByIds(ids);
                    }
                    regionCertificateMapper.insertRecords(regionCertificatePOList);
                    break;
                // Plugins are replaced incrementally by pluginId.
                case "plugin":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<PluginPO> pluginPOList = GsonUtil.fromList(tableValues, PluginPO[].class);
                    if (type == 1) {
                        List<Long> ids = pluginPOList.stream().map(p -> p.getPluginId()).collect(Collectors.toList());
                        pluginMapper.deletePluginByIds(ids);
                    }
                    pluginMapper.insertRecords(pluginPOList);
                    break;

                // Response codes are truncated on full sync. In incremental mode they are only
                // inserted, with no delete before them.
                case "rsp_code":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<RspCodePO> rspCodeList = GsonUtil.fromList(tableValues, RspCodePO[].class);
                    rspCodeMapper.insertRecords(rspCodeList);
                    break;
                // Code types are truncated on full sync and only inserted in incremental mode.
                case "system_code_type":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<SystemCodeTypePO> systemCodeTypePOList =
                            GsonUtil.fromList(tableValues, SystemCodeTypePO[].class);
                    systemCodeTypeMapper.insertRecords(systemCodeTypePOList);
                    break;
                // Code values are truncated on full sync and only inserted in incremental mode.
                case "system_code_value":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<SystemCodeValuePO> systemCodeValuePOList =
                            GsonUtil.fromList(tableValues, SystemCodeValuePO[].class);
                    systemCodeValueMapper.insertRecords(systemCodeValuePOList);
                    break;
                // Defined exceptions are truncated on full sync and only inserted in incremental
                // mode.
                case "defined_exception":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<DefinedExceptionPO> definedExceptionPOList =
                            GsonUtil.fromList(tableValues, DefinedExceptionPO[].class);
                    definedExceptionMapper.insertRecords(definedExceptionPOList);
                    break;
                // System extension columns are truncated on full sync and only inserted in
                // incremental mode.
                case "system_ext_column":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<SystemExtColumnPO> systemExtColumnPOList =
                            GsonUtil.fromList(tableValues, SystemExtColumnPO[].class);
                    systemExtColumnMapper.insertRecords(systemExtColumnPOList);
                    break;
                // Translation rows are ability-keyed, so deleteAttachTable clears them before
                // incremental insert.
                case "ability_trans":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (CollectionUtils.isEmpty(tableRows) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityTransPO> abilityTransPOList =
                            GsonUtil.fromList(tableValues, AbilityTransPO[].class);
                    abilityTransMapper.insertRecords(abilityTransPOList);
                    break;
                // For this and the following plugin tables, emptiness is decided by the size == 0
                // test.
                case "plugin_route":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (Objects.isNull(tableValues) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<PluginRoutePO> pluginRoutePOList =
                            GsonUtil.fromList(tableValues, PluginRoutePO[].class);
                    if (type == 1) {
                        // Route rows are deleted incrementally by pluginId, so every route of each
                        // plugin present in the response is targeted before the insert.
                        List<Long> ids =
                                pluginRoutePOList.stream().map(p -> p.getPluginId()).collect(Collectors.toList());
                        pluginRouteMapper.deleteEntityByPluginIds(ids);
                    }
                    pluginRouteMapper.insertRecords(pluginRoutePOList);
                    break;
                // Route columns are replaced incrementally by abilityPluginId.
                case "plugin_route_column":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (Objects.isNull(tableValues) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<PluginRouteColumnPO> pluginRouteColumnPOList =
                            GsonUtil.fromList(tableValues, PluginRouteColumnPO[].class);
                    if (type == 1) {
                        List<Long> ids = pluginRouteColumnPOList.stream().map(p -> p.getAbilityPluginId())
                                .collect(Collectors.toList());
                        pluginRouteColumnMapper.deleteEntityByAbilityPluginIds(ids);
                    }
                    pluginRouteColumnMapper.insertRecords(pluginRouteColumnPOList);
                    break;
                // Route extensions are replaced incrementally by abilityPluginId.
                case "plugin_route_ext":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (Objects.isNull(tableValues) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<PluginRouteExtPO> pluginRouteExtPOList =
                            GsonUtil.fromList(tableValues, PluginRouteExtPO[].class);
                    if (type == 1) {
                        List<Long> ids = pluginRouteExtPOList.stream().map(p -> p.getAbilityPluginId())
                                .collect(Collectors.toList());
                        pluginRouteExtMapper.deleteEntityByAbilityPluginIds(ids);
                    }
                    pluginRouteExtMapper.insertRecords(pluginRouteExtPOList);
                    break;
                // IP extension rows are replaced incrementally by pluginId, unlike their
                // neighbours, which use abilityPluginId.
                case "ability_plugin_ext_ip":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (Objects.isNull(tableValues) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityPluginExtIpPO> abilityPluginExtIpPOList =
                            GsonUtil.fromList(tableValues, AbilityPluginExtIpPO[].class);
                    if (type == 1) {
                        List<Long> ids = abilityPluginExtIpPOList.stream().map(p -> p.getPluginId())
                                .collect(Collectors.toList());
                        abilityPluginExtIpMapper.deleteEntityByPluginIds(ids);
                    }
                    abilityPluginExtIpMapper.insertRecords(abilityPluginExtIpPOList);
                    break;
                // Plugin priorities are replaced incrementally by abilityPluginId.
                case "plugin_priority":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (Objects.isNull(tableValues) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<PluginPriorityPO> pluginPriorityPOList =
                            GsonUtil.fromList(tableValues, PluginPriorityPO[].class);
                    if (type == 1) {
                        List<Long> ids =
                                pluginPriorityPOList.stream().map(p -> p.getAbilityPluginId())
                                        .collect(Collectors.toList());
                        pluginPriorityMapper.deleteEntityByAbilityPluginIds(ids);
                    }
                    pluginPriorityMapper.insertRecords(pluginPriorityPOList);
                    break;
                // JWT plugin rows are replaced incrementally by abilityPluginId.
                case "ability_plugin_jwt":
                    if (type == 0) {
                        this.deleteH2ByTableName(tableName);
                    }
                    if (Objects.isNull(tableValues) || size == 0) {
                        break;
                    }
                    logger.info("同步{}表成功，共同步{}条数据", tableName, size);
                    List<AbilityPluginJwtPO> abilityPluginJwtPOList =
                            GsonUtil.fromList(tableValues, AbilityPluginJwtPO[].class);
                    if (type == 1) {
                        List<Long> ids = abilityPluginJwtPOList.stream().map(p -> p.getAbilityPluginId())
                                .collect(Collectors.toList());
                        abilityPluginJwtMapper.deleteEntityByAbilityPluginIds(ids);
                    }
                    abilityPluginJwtMapper.insertRecords(abilityPluginJwtPOList);
                    break;
                // Unknown table names are logged and skipped, and the loop continues with the next
                // entry.
                default:
                    logger.info("全量同步数据，表名{}不存在", tableName);
                    break;
            }
        }
    }

    /**
     * 清空表
     */
    private void deleteH2ByTableName(final String tableName) {
        // The count is used only for the log line. Since this is called only from the switch
        // cases, tableName is always one of the literal case names.
        int count = tableMapper.countTableByName(tableName);
        if (count > 0) {
            logger.info("清除{}表成功，共删除{}条数据", tableName, count);
        }
        // Truncation runs whatever the count, including on an already empty table.
        tableMapper.trucateTableByName(tableName);
    }
}
