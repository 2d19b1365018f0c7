/*
 * Loads deployed abilities into the in-memory ESB registry (EsbAbilityMap) and removes them again,
 * driven either at startup for every successfully deployed ability or per ability by a sync
 * message. The two public deploy paths pick a builder by input protocol. pubishWsSvc handles
 * protocols containing "ws" and pubishSvc handles the rest. Each builder reads an ability's rows
 * through the mappers, writes its jar files under the service directory, creates a class loader
 * for them, fills in timeouts, transforms, schemas and rate-limit settings, and pushes the result
 * into EsbAbilityMap. deployOneCustomSvcByRedisData wraps a single deploy with an optional data
 * sync beforehand and reports the outcome through sendMessages.
 */
package com.quanovio.abilityweb.component.deploy;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Maps;
import com.quanovio.abilitycommon.config.classload.DynamicJarClassLoader;
import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.constant.LimitConstant;
import com.quanovio.abilitycommon.enums.FisrtLevelEnum;
import com.quanovio.abilitycommon.enums.SecondLevelEnum;
import com.quanovio.abilitycommon.model.bo.AbilityExtColumnBO;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.AppExtColumnBO;
import com.quanovio.abilitycommon.model.bo.RedisSyncDataBo;
import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.model.bo.SyncServiceBO;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.util.BeanMapper;
import com.quanovio.abilitycommon.util.FileUtil;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.JacksonUtil;
import com.quanovio.abilityweb.config.cluster.WebClusterConfig;
import com.quanovio.abilityweb.config.esbability.EsbAbilityMap;
import com.quanovio.abilityweb.mapper.AbilityExtColumnMapper;
import com.quanovio.abilityweb.mapper.AbilityExtCustomMapper;
import com.quanovio.abilityweb.mapper.AbilityExtMapper;
import com.quanovio.abilityweb.mapper.AbilityLogicMapper;
import com.quanovio.abilityweb.mapper.AbilityMapper;
import com.quanovio.abilityweb.mapper.AbilityParamMapper;
import com.quanovio.abilityweb.mapper.AbilityPluginMapper;
import com.quanovio.abilityweb.mapper.AbilityProvideDeployMapper;
import com.quanovio.abilityweb.mapper.AbilityTransMapper;
import com.quanovio.abilityweb.mapper.AppExtColumnMapper;
import com.quanovio.abilityweb.mapper.AppMapper;
import com.quanovio.abilityweb.mapper.AppSubscribeDeployMapper;
import com.quanovio.abilityweb.mapper.RateLimiterAbilityMapper;
import com.quanovio.abilityweb.model.bo.DeployCallBackBO;
import com.quanovio.abilityweb.model.po.AbilityExtColumnPO;
import com.quanovio.abilityweb.model.po.AbilityExtCustomPO;
import com.quanovio.abilityweb.model.po.AbilityExtPO;
import com.quanovio.abilityweb.model.po.AbilityLogicPO;
import com.quanovio.abilityweb.model.po.AbilityPO;
import com.quanovio.abilityweb.model.po.AbilityParamPO;
import com.quanovio.abilityweb.model.po.AbilityProvideDeployPO;
import com.quanovio.abilityweb.model.po.AbilityTransPO;
import com.quanovio.abilityweb.model.po.AppExtColumnPO;
import com.quanovio.abilityweb.model.po.AppPO;
import com.quanovio.abilityweb.model.po.AppSubscribeDeployPO;
import com.quanovio.abilityweb.model.po.RateLimiterAbilityPO;
import com.quanovio.abilityweb.service.limit.global.RedisRateLimiterKey;
import com.quanovio.abilityweb.service.limit.single.EsbAbilityAppLimitMap;
import com.quanovio.abilityweb.service.limit.single.EsbAbilityLimitMap;
import com.quanovio.abilityweb.service.sync.InitDataService;
import com.quanovio.abilityweb.service.sync.PluginSyncDataService;
import com.quanovio.abilityweb.service.sync.SyncDataService;
import com.quanovio.abilityweb.service.transform.FactoryForTransForm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.ReactiveRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.Base64Utils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.xml.sax.SAXException;

/**
 * Spring singleton that holds no per-call state of its own. The shared state it changes lives in
 * the static maps EsbAbilityMap, EsbAbilityLimitMap and EsbAbilityAppLimitMap, in the service
 * directories on disk, and in the Redis rate-limit keys.
 */
@Component
public class SvcDeployHelp {

    private static Logger log                     = LogManager.getLogger(SvcDeployHelp.class);

    @Resource
    private AbilityMapper                abilityMapper;
    @Resource
    private AbilityExtMapper             abilityExtMapper;
    @Resource
    private AbilityProvideDeployMapper   abilityProvideDeployMapper;
    @Resource
    private AbilityLogicMapper           abilityLogicMapper;
    @Resource
    private AbilityParamMapper           abilityParamMapper;
    @Resource
    private AbilityExtCustomMapper       abilityExtCustomMapper;
    @Resource
    private AbilityPluginMapper          abilityPluginMapper;
    @Resource
    private AbilityExtColumnMapper       abilityExtColumnMapper;
    @Resource
    private AppMapper                    appMapper;
    @Resource
    private AppExtColumnMapper           appExtColumnMapper;
    @Resource
    private RateLimiterAbilityMapper     rateLimiterAbilityMapper;
    @Resource
    private AppSubscribeDeployMapper     appSubscribeDeployMapper;
    @Resource
    private AbilityTransMapper abilityTransMapper;
    @Resource
    private SyncDataService              syncDataService;
    @Resource
    private PluginSyncDataService pluginSyncDataService;
    @Resource
    private NodeInfoConfig               nodeInfoConfig;
    @Resource
    private SystemParam                  systemParam;
    /**
     * Returns the transform strategy for a stored transform type. That strategy then fills in the
     * request or response transformation on the EsbAbility being built.
     */
    @Resource
    FactoryForTransForm                  factoryForTransForm;
    @Resource
    private RestTemplate                 restTemplate;
    /**
     * Used only to delete global rate-limiter keys when an ability's global limit is off. The
     * deletes are reactive and run when subscribed.
     */
    @Resource
    private ReactiveRedisTemplate<String, String> reactiveRedisTemplate;
    @Resource
    private InitDataService initDataService;

    /**
     * Supplies the name placed on the reply object built in deployOneCustomSvcByRedisData.
     */
    @Autowired
    WebClusterConfig                     webClusterConfig;

    /**
     * Path appended after the admin path and optional context to form the HTTP deploy-callback
     * URL. For example, admin path A and context C give A + C + "/abilityDeploy/deployCallBack".
     */
    private static final String          CALL_BACK_ADDR           = "/abilityDeploy/deployCallBack";

    /**
     * 将所有部署成功的能力提供的服务加载到esb中
     */
    public void deployAllCustomSvc() {

        // The query object filters only on deploy status, so every provide-deploy record that
        // reached the success status is returned, across all tenants.
        AbilityProvideDeployPO abilityProvideDeploy = new AbilityProvideDeployPO();
        abilityProvideDeploy.setDeployStatus(Constants.deployStatus.DEPLOY_SUCC);
        List<AbilityProvideDeployPO> abilityProvideDeployPOS = abilityProvideDeployMapper.queryByCond(abilityProvideDeploy);

        if (!CollectionUtils.isEmpty(abilityProvideDeployPOS)) {

            // An ability with several successful deploy records contributes its id more than once.
            // How duplicates are handled then depends on queryByAbilityIds.
            List<Long> abilityIds = abilityProvideDeployPOS
                    .stream()
                    .map(provideDeployPO -> provideDeployPO.getAbilityId())
                    .collect(Collectors.toList());

            List<AbilityPO> abilityPOS = abilityMapper.queryByAbilityIds(abilityIds);

            // Each ability is published on its own. An exception from one is logged and the loop
            // goes on, so a broken ability does not stop the others from loading.
            for (AbilityPO po : abilityPOS) {
                try {
                    //WS能力
                    if(po.getInputProtocal().contains("ws")){
                        pubishWsSvc(po);
                    } else {
                        pubishSvc(po);
                    }
                } catch (Exception e) {
                    log.error("服务部署失败", e);
                }
            }
        }

    }

    /**
     * 根据能力id发布服务
     *
     * @param syncServiceBO
     * @return
     * @throws JsonProcessingException
     */
    public RedisSyncDataBo deployOneCustomSvcByRedisData(SyncServiceBO syncServiceBO) throws JsonProcessingException {
        // The ability id, tenant id and trace id come from the sync message. The cluster id and
        // the node address placed in the reply come from this node's own configuration.
        Long abilityId = syncServiceBO.getAbilityId();
        Long hirerId = syncServiceBO.getHirerId();
        Long clusterId = nodeInfoConfig.getClusterId();
        String traceId = syncServiceBO.getTraceId();
        RedisSyncDataBo syncDataBo = new RedisSyncDataBo();
        syncDataBo.setName(webClusterConfig.getName());
        // Every reply from this method carries the code DEPLOY_RETURN, whether the deploy
        // succeeded or failed.
        syncDataBo.setCode("DEPLOY_RETURN");
        syncDataBo.setNodeIp(nodeInfoConfig.getNodeIp());
        syncDataBo.setPort(nodeInfoConfig.getPort());
        syncDataBo.setClusterId(nodeInfoConfig.getClusterId());
        syncDataBo.setClusterEname(nodeInfoConfig.getClusterEname());
        DeployCallBackBO deployCallBackBO = new DeployCallBackBO();
        try {

            // This SyncDataBO describes an incremental plugin-extension sync keyed by the ability
            // id. It is only used when the sync way is api.
            SyncDataBO bo = new SyncDataBO();
            bo.setClusterId(clusterId);
            bo.setHirerId(hirerId);
            // 一级分类:插件
            bo.setFirstLevel(FisrtLevelEnum.PLUGIN.getName());
            // 二级分类:插件扩展
            bo.setSecondLevel(SecondLevelEnum.PLUGIN_PLUGIN_EXT.getName());
            bo.setPrimaryId(abilityId);
            try{
                // A sync way that is empty or equals "api" triggers an incremental sync for this
                // ability and then a full data initialisation, so the database rows read below are
                // current. Any other value, such as "redis" or "mq", skips both steps.
                if (ObjectUtils.isEmpty(systemParam.getSyncWay()) || systemParam.getSyncWay().equals("api")){
                    log.info("SyncWay：api,数据开始同步！");
                    //1、数据增量同步
                    pluginSyncDataService.syncIncrementByAbilityId(bo);
                    //2.全量同步一次
                    initDataService.initData();
                }
            }catch (Exception e){
                // A sync failure is only logged. The deploy still goes ahead with whatever data is
                // already present.
                log.error("发布能力前全量同步失败："+e.getMessage());
            }

            // When the message has no ability id or no hirer id, nothing is deployed. The callback
            // object then keeps unset fields and the reply gets no success flag or message, yet
            // sendMessages is still called.
            if (abilityId != null && hirerId != null) {
                AbilityPO abilityPO = new AbilityPO();
                abilityPO.setHirerId(hirerId);
                abilityPO.setAbilityId(abilityId);
                // The ability is looked up by hirer id and ability id together. A missing row
                // throws below, and the outer catch turns that into a failed deploy with status 2.
                abilityPO = abilityMapper.queryLimitOne(abilityPO);
                if (abilityPO != null) {
                    // The current registry entry is removed under the name and version stored in
                    // the database before the builder runs. Both builders remove it again
                    // themselves.
                    EsbAbilityMap.deleteAbility(abilityPO.getAbilityEname(), abilityPO.getAbilityVersion());
                    //WS能力
                    if(abilityPO.getInputProtocal().contains("ws")){
                        pubishWsSvc(abilityPO);
                    } else {
                        pubishSvc(abilityPO);
                    }
                } else {
                    throw new IllegalStateException("能力不存在：" + abilityId);
                }
                // Status 1 marks success. The trace id lets the receiver match this result to the
                // request that started it.
                deployCallBackBO.setTraceId(traceId);
                deployCallBackBO.setDeployStatus(1);
                deployCallBackBO.setClusterId(clusterId);
                syncDataBo.setSuccess(Boolean.TRUE);
                syncDataBo.setMsg(GsonUtil.toJson(deployCallBackBO));
            }

        } catch (Exception e) {
            // Any failure in lookup or publishing ends up here. The reply becomes a failure
            // carrying status 2, and the exception is not rethrown.
            log.error("部署能力失败", e);
            //（部署状态： 1部署成功  2部署失败）
            deployCallBackBO.setTraceId(traceId);
            deployCallBackBO.setDeployStatus(2);
            deployCallBackBO.setClusterId(clusterId);
            syncDataBo.setSuccess(Boolean.FALSE);
            syncDataBo.setMsg(GsonUtil.toJson(deployCallBackBO));
        }
        // sendMessages runs outside the try block. A failure in the callback post itself is
        // therefore not caught by this method and reaches the caller.
        return sendMessages(syncDataBo, deployCallBackBO);
    }

    /**
     * 发送消息
     * @param redisSyncDataBo
     * @param deployCallBackBO
     * @return
     */
    private RedisSyncDataBo sendMessages(RedisSyncDataBo redisSyncDataBo, DeployCallBackBO deployCallBackBO) {
        // Only a JSON serialisation failure is caught here. Errors raised by the HTTP post
        // propagate to the caller.
        try {
            // 发送消息
            if ("redis".equals(systemParam.getSyncWay()) || "mq".equals(systemParam.getSyncWay())) {
                // redis或者MQ情况直接返回
                return redisSyncDataBo;
            }
            // The URL is the admin path, then the context if one is set, then CALL_BACK_ADDR. No
            // separator is added between the parts, so each configured value must already carry
            // its own slashes.
            String adminPath = systemParam.getAdminPath();
            StringBuilder sb = new StringBuilder(adminPath);
            if (!StringUtils.isEmpty(systemParam.getContext())) {
                sb.append(systemParam.getContext());
            }
            sb.append(CALL_BACK_ADDR);
            HttpHeaders headers = new HttpHeaders();
            MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
            headers.setContentType(type);
            headers.add("Accept", MediaType.APPLICATION_JSON.toString());
            // The body is the deploy callback object serialised by Jackson. The response body is
            // read and then dropped.
            restTemplate.postForEntity(sb.toString(), new HttpEntity(JacksonUtil.toJson(deployCallBackBO), headers), String.class).getBody();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // Reached after the HTTP callback was sent or after serialisation failed. The null return
        // tells the caller that nothing is left for it to send.
        return null;
    }

    /**
     * 根据能力id停止服务
     *
     * @param syncServiceBo
     * @return
     */
    public boolean deleteOneCustomSvcByRedisData(SyncServiceBO syncServiceBo) {
        // Both the English name and the version in the message must be non-empty, or nothing is
        // removed and false is returned.
        if (!StringUtils.isEmpty(syncServiceBo.getAbilityEname()) && !StringUtils.isEmpty(syncServiceBo.getAbilityVersion())) {
            AbilityPO abilityPO = new AbilityPO();
            abilityPO.setHirerId(syncServiceBo.getHirerId());
            abilityPO.setAbilityId(syncServiceBo.getAbilityId());
            // If the database still holds the ability, its entry is removed under the stored name
            // and version. The entry under the name and version carried in the message is removed
            // as well, so both pairs are cleared even when they differ.
            abilityPO = abilityMapper.queryLimitOne(abilityPO);
            if (abilityPO != null) {
                EsbAbilityMap.deleteAbility(abilityPO.getAbilityEname(), abilityPO.getAbilityVersion());
            }
            EsbAbilityMap.deleteAbility(syncServiceBo.getAbilityEname(), syncServiceBo.getAbilityVersion());
            // The ability's single-node rate entry and every per-app limit entry for the ability
            // id are cleared as well. Redis global-limit keys are left untouched here.
            EsbAbilityLimitMap.removeAbilityRate(syncServiceBo.getAbilityId());
            EsbAbilityAppLimitMap.removeLimitByAbilityId(syncServiceBo.getAbilityId());
            log.info("删除服务:{}_{}", syncServiceBo.getAbilityEname(), syncServiceBo.getAbilityVersion());
            return true;
        }
        return false;
    }

    /**
     * 加载已经部署的服务
     */
    private void pubishSvc(AbilityPO abilityPO) throws Exception {

        // The service name joins the English name and the version with an underscore, so
        // "queryUser" version "1.0" gives "queryUser_1.0". The jar directory is SYSTEM_PATH, SEPA,
        // "svcservice", SEPA, then that name.
        String serviceName = abilityPO.getAbilityEname().concat("_").concat(abilityPO.getAbilityVersion());
        String svcPath = Constants.SYSTEM_PATH.concat(Constants.SEPA)
                .concat("svcservice")
                .concat(Constants.SEPA)
                .concat(serviceName);
        File file = new File(svcPath);
        // The existing registry entry is dropped first. If a step below throws, the ability is
        // therefore left out of the registry rather than keeping its old definition.
        EsbAbilityMap.deleteAbility(abilityPO.getAbilityEname(),abilityPO.getAbilityVersion());
        EsbAbility esbAbility = new EsbAbility();
        //获取超时时间和重试次数
        AbilityExtCustomPO abilityExtCustomPO = new AbilityExtCustomPO();
        abilityExtCustomPO.setAbilityId(abilityPO.getAbilityId());
        // Per-region settings are required. With no rows the method throws before any file or
        // registry change beyond the removal above.
        List<AbilityExtCustomPO> abilityExtCustomPOList = abilityExtCustomMapper.queryByCond(abilityExtCustomPO);
        if(CollectionUtils.isEmpty(abilityExtCustomPOList)){
            log.info("服务{}部署异常[{}]，异常信息{}", abilityPO.getAbilityName(), serviceName,"服务获取超时时间和重试次数异常！");
            throw new IllegalStateException("服务获取超时时间和重试次数异常！");
        }
        // Both maps are keyed by region id. If two rows share a region id, the later row in the
        // list overwrites the earlier one.
        Map<Long,Integer> retryTimeMap = Maps.newHashMap();
        Map<Long,Integer> overTimeMap = Maps.newHashMap();
        abilityExtCustomPOList.forEach(po->{
            retryTimeMap.put(po.getRegionId(),po.getRetryTime());
            overTimeMap.put(po.getRegionId(),po.getOvertime());
        });
        esbAbility.setRetryTime(retryTimeMap);
        esbAbility.setOvertime(overTimeMap);

        //获取并创建class请求jar
        AbilityExtPO abilityExt = new AbilityExtPO();
        abilityExt.setAbilityId(abilityPO.getAbilityId());
        // An ability-ext row must exist. Its jar file names, Base64 jar contents and class names
        // are all read from it without a null check.
        AbilityExtPO abilityExtPO = abilityExtMapper.queryLimitOne(abilityExt);
        String reqJarPath = svcPath.concat(Constants.SEPA).concat(abilityExtPO.getReqJarFilename());
        String rspJarPath = svcPath.concat(Constants.SEPA).concat(abilityExtPO.getRspJarFilename());
        //关闭已经加载了的class
        EsbAbility deployedAbility = EsbAbilityMap.getAbility(abilityPO.getAbilityEname(), abilityPO.getAbilityVersion());
        if (deployedAbility != null) {
            deployedAbility.getClzLoader().close();
        }

        // The whole service directory is removed and rebuilt. The jars on disk then always match
        // the Base64 content stored in the database rather than an earlier deploy.
        if (file.exists()) {
            FileUtil.removeDir(file);
        }
        // Both jars are decoded from the Base64 strings in the ext row and saved under svcPath
        // with their stored file names. The returned File objects feed the class loader below.
        byte[] jarContent = Base64Utils.decodeFromString(abilityExtPO.getReqJarContent());
        File reqJar = FileUtil.saveFile(jarContent, svcPath, abilityExtPO.getReqJarFilename());

        byte[] jarContentrsp = Base64Utils.decodeFromString(abilityExtPO.getRspJarContent());
        File rspJar = FileUtil.saveFile(jarContentrsp, svcPath, abilityExtPO.getRspJarFilename());

        log.info("服务{}部署开始[{}]", abilityPO.getAbilityName(), serviceName);

        //加入到系统内存
        esbAbility.setAbilityEname(abilityPO.getAbilityEname());
        esbAbility.setAbilityId(abilityPO.getAbilityId());
        esbAbility.setAbilityName(abilityPO.getAbilityName());
        esbAbility.setAbilityType(abilityPO.getAbilityType());
        esbAbility.setAbilityVersion(abilityPO.getAbilityVersion());
        esbAbility.setInputProtocal(abilityPO.getInputProtocal());
        esbAbility.setOutputProtocal(abilityPO.getOutputProtocal());
        esbAbility.setOutputTransProtocal(abilityPO.getOutputTransProtocal());
        esbAbility.setOutputClient(abilityPO.getOutputClient());
        esbAbility.setAppCodeSource(abilityPO.getAppCodeSource());
        esbAbility.setAppCodePath(abilityPO.getAppCodePath());
        esbAbility.setAttendStatus(abilityPO.getAttendStatus());
        esbAbility.setIsMessageCheck(abilityPO.getIsMessageCheck());
        // The plugins bound to the ability are attached as a list. Their order is whatever the
        // mapper query returns.
        List<AbilityPluginBO> abilityPluginBOList = abilityPluginMapper.qryAbilityBindPlugins(abilityPO.getAbilityId());
        esbAbility.setAbilityPluginBOList(abilityPluginBOList);

        //能力扩展字段
        AbilityExtColumnPO abilityExtColumnPO = abilityExtColumnMapper.queryLimitOneByAbilityId(abilityPO.getAbilityId());
        // If no ext-column row exists, the result of BeanMapper.map on null is what gets stored,
        // so it depends on that utility.
        AbilityExtColumnBO abilityExtColumnBO = BeanMapper.map(abilityExtColumnPO, AbilityExtColumnBO.class);
        esbAbility.setAbilityExtColumn(abilityExtColumnBO);

        //服务提供方信息
        AbilityProvideDeployPO abilityProvideDeployPO = new AbilityProvideDeployPO();
        abilityProvideDeployPO.setAbilityId(abilityPO.getAbilityId());
        // The provider app is found through the first provide-deploy row for the ability. That row
        // and its app must exist, because their ids are read directly.
        abilityProvideDeployPO = abilityProvideDeployMapper.queryLimitOne(abilityProvideDeployPO);
        AppPO appPO = appMapper.queryByAppId(abilityProvideDeployPO.getAppId());
        AppBO appBO = BeanMapper.map(appPO, AppBO.class);
        esbAbility.setProviderApp(appBO);
        //服务提供方扩展信息
        AppExtColumnPO appExtColumnPO = appExtColumnMapper.queryLimitOneByAppId(appPO.getAppId());
        AppExtColumnBO appExtColumnBO = BeanMapper.map(appExtColumnPO, AppExtColumnBO.class);
        esbAbility.setProviderAppColumn(appExtColumnBO);


        AbilityLogicPO po = new AbilityLogicPO();
        po.setAbilityId(abilityPO.getAbilityId());
        // The logic script is optional. With no logic row, the EsbAbility keeps whatever default
        // script value it has.
        po = abilityLogicMapper.queryLimitOne(po);
        if(!Objects.isNull(po)){
            esbAbility.setLogicScript(po.getLogicScript());
        }


        AbilityTransPO transPO = new AbilityTransPO();
        transPO.setAbilityId(abilityPO.getAbilityId());
        // When a transform row exists, separate strategies are chosen for the request and response
        // transform types, and each configures its half of the EsbAbility. Without a row, both
        // types are set to 0.
        transPO = abilityTransMapper.queryLimitOne(transPO);
        if (transPO != null) {
            factoryForTransForm.getStrategy(transPO.getReqTransType()).deployEsbServiceReq(esbAbility, transPO);
            factoryForTransForm.getStrategy(transPO.getRspTransType()).deployEsbServiceRsp(esbAbility, transPO);
        } else {
            esbAbility.setReqTransType(0);//不存在数据则默认不转换
            esbAbility.setRspTransType(0);
        }

        esbAbility.setInputClassName(abilityExtPO.getReqClassName());
        esbAbility.setOutputClassName(abilityExtPO.getRspClassName());
        // The new loader sees the request jar and the response jar, with the system class loader
        // as parent. Classes from this ability are resolved in isolation from other abilities'
        // loaders.
        DynamicJarClassLoader dynamicJarClassLoader
                = new DynamicJarClassLoader(new URL[]{reqJar.toURI().toURL(), rspJar.toURI().toURL()}, ClassLoader.getSystemClassLoader());
        esbAbility.setClzLoader(dynamicJarClassLoader);

        log.info("加载服务请求jar路径{}", reqJarPath);
        log.info("加载服务返回jar路径{}", rspJarPath);
        // Both class names from the ext row must be present in the saved jars, or loadClass throws
        // and the ability is not pushed. The loaded classes are then used to build the JAXB
        // contexts for request and response marshalling.
        Class<?> reqClass = dynamicJarClassLoader.loadClass(abilityExtPO.getReqClassName());
        Class<?> rspClass = dynamicJarClassLoader.loadClass(abilityExtPO.getRspClassName());
        JAXBContext contextReq = JAXBContext.newInstance(reqClass);
        JAXBContext contextRsp = JAXBContext.newInstance(rspClass);
        esbAbility.setContextReq(contextReq);
        esbAbility.setContextRsp(contextRsp);

        AbilityParamPO abilityParamPO = new AbilityParamPO();
        abilityParamPO.setAbilityId(abilityPO.getAbilityId());
        // A parameter row must exist. It supplies the JSON schemas stored as text and the request
        // and response XSDs, which are compiled into Schema objects below.
        abilityParamPO = abilityParamMapper.queryLimitOne(abilityParamPO);
        esbAbility.setJsonInputSchema(abilityParamPO.getReqJsonschema());
        esbAbility.setJsonOutputSchema(abilityParamPO.getRspJsonschema());

        // A malformed XSD throws SAXException here and aborts the deploy after files and loaders
        // have already been created.
        esbAbility.setXsdInputSchema(readXMLSchema(abilityParamPO.getReqXsd()));
        esbAbility.setXsdOutputSchema(readXMLSchema(abilityParamPO.getRespXsd()));

        //查询能力限流信息
        RateLimiterAbilityPO rateLimiterAbilityPO = new RateLimiterAbilityPO();
        rateLimiterAbilityPO.setAbilityId(abilityPO.getAbilityId());
        // With no limiter row, no limit settings are copied and no limit maps are touched for this
        // ability.
        rateLimiterAbilityPO = rateLimiterAbilityMapper.queryLimitOne(rateLimiterAbilityPO);
        if (rateLimiterAbilityPO != null) {
            // The subscription list is kept in a variable across both branches below. When the
            // single limit is on, one query serves the per-app limits and, if the global limit is
            // off, the Redis key cleanup as well.
            List<AppSubscribeDeployPO> appSubscribeDeployPOS = null;
            // The on-flag is compared without regard to case. When it matches, the single-node
            // rate, count and daily-count limits are copied and the ability is registered for
            // single-node limiting.
            if (LimitConstant.SINGLE_LIMIT_ON.equalsIgnoreCase(rateLimiterAbilityPO.getSingleLimit())) {
                esbAbility.setSingleLimit(rateLimiterAbilityPO.getSingleLimit());
                esbAbility.setSingleMaxRate(rateLimiterAbilityPO.getSingleMaxRate());
                esbAbility.setSingleMaxCount(rateLimiterAbilityPO.getSingleMaxCount());
                esbAbility.setSingleDailyMaxCount(rateLimiterAbilityPO.getSingleDailyMaxCount());
                //存储能力单并限流
                EsbAbilityLimitMap.putAbilityRate(abilityPO.getAbilityId());

                AppSubscribeDeployPO appSubscribeDeployPO = new AppSubscribeDeployPO();
                appSubscribeDeployPO.setAbilityId(abilityPO.getAbilityId());
                appSubscribeDeployPOS = appSubscribeDeployMapper.queryByCond(appSubscribeDeployPO);
                if (appSubscribeDeployPOS != null) {
                    appSubscribeDeployPOS.stream().forEach((subscribeDeployPO) -> {
                        // Per-app limit keys join ability id and app id with an underscore, so
                        // ability 12 subscribed by app 34 gives "12_34".
                        String key = subscribeDeployPO.getAbilityId() + "_" + subscribeDeployPO.getAppId();
                        EsbAbilityAppLimitMap.putLimit(key);
                    });
                }
            } else {
                // When the single limit is off, the ability's rate entry and all its per-app limit
                // entries are removed, so limits from an earlier deploy do not stay active.
                EsbAbilityLimitMap.removeAbilityRate(abilityPO.getAbilityId());
                EsbAbilityAppLimitMap.removeLimitByAbilityId(abilityPO.getAbilityId());
            }

            if (LimitConstant.GLOBAL_LIMIT_ON.equalsIgnoreCase(rateLimiterAbilityPO.getGlobalLimit())) {
                esbAbility.setGlobalLimit(rateLimiterAbilityPO.getGlobalLimit());
            } else {
                //未开启全局限流，则清除redis中相关的key
                if (appSubscribeDeployPOS == null) {
                    AppSubscribeDeployPO appSubscribeDeployPO = new AppSubscribeDeployPO();
                    appSubscribeDeployPO.setAbilityId(abilityPO.getAbilityId());
                    appSubscribeDeployPOS = appSubscribeDeployMapper.queryByCond(appSubscribeDeployPO);
                }
                if (appSubscribeDeployPOS != null) {
                    appSubscribeDeployPOS.stream().forEach((subscribeDeployPO) -> {
                        // Each subscribed app yields the Redis keys for this node configuration,
                        // ability and app. Each delete runs asynchronously on subscribe, so
                        // publishing does not wait for the keys to disappear.
                        List<String> keys = RedisRateLimiterKey.getKeys(nodeInfoConfig, esbAbility.getAbilityId(), subscribeDeployPO.getAppId());
                        for (String key : keys) {
                            reactiveRedisTemplate.opsForValue().delete(key).subscribe((result) -> {
                                log.info("删除key: " + key);
                            });
                        }
                    });
                }
            }
        }

        // The fully built ability becomes visible in the registry only at this point, after every
        // step above has succeeded.
        EsbAbilityMap.pushAbility(esbAbility);
        log.info("服务{}部署结束[{}]", abilityPO.getAbilityName(), serviceName);
    }

    /**
     * 加载已经部署的WS服务
     */
    private void pubishWsSvc(AbilityPO abilityPO) throws Exception {

        // Builds the same service name and directory as pubishSvc, as described there, for
        // protocols containing "ws".
        String serviceName = abilityPO.getAbilityEname().concat("_").concat(abilityPO.getAbilityVersion());
        String svcPath = Constants.SYSTEM_PATH.concat(Constants.SEPA)
                .concat("svcservice")
                .concat(Constants.SEPA)
                .concat(serviceName);
        File file = new File(svcPath);
        EsbAbilityMap.deleteAbility(abilityPO.getAbilityEname(),abilityPO.getAbilityVersion());
        EsbAbility esbAbility = new EsbAbility();
        //获取超时时间和重试次数
        AbilityExtCustomPO abilityExtCustomPO = new AbilityExtCustomPO();
        abilityExtCustomPO.setAbilityId(abilityPO.getAbilityId());
        List<AbilityExtCustomPO> abilityExtCustomPOList = abilityExtCustomMapper.queryByCond(abilityExtCustomPO);
        if(CollectionUtils.isEmpty(abilityExtCustomPOList)){
            log.info("服务{}部署异常[{}]，异常信息{}", abilityPO.getAbilityName(), serviceName,"服务获取超时时间和重试次数异常！");
            throw new IllegalStateException("服务获取超时时间和重试次数异常！");
        }
        Map<Long,Integer> retryTimeMap = Maps.newHashMap();
        Map<Long,Integer> overTimeMap = Maps.newHashMap();
        abilityExtCustomPOList.forEach(po->{
            retryTimeMap.put(po.getRegionId(),po.getRetryTime());
            overTimeMap.put(po.getRegionId(),po.getOvertime());
        });
        esbAbility.setRetryTime(retryTimeMap);
        esbAbility.setOvertime(overTimeMap);

        //获取并创建class请求jar
        AbilityExtPO abilityExt = new AbilityExtPO();
        abilityExt.setAbilityId(abilityPO.getAbilityId());
        // Only the request jar named in the ext row is written and loaded for WS abilities. No
        // response jar is read.
        AbilityExtPO abilityExtPO = abilityExtMapper.queryLimitOne(abilityExt);
        String reqJarPath = svcPath.concat(Constants.SEPA).concat(abilityExtPO.getReqJarFilename());
        //关闭已经加载了的class
        EsbAbility deployedAbility = EsbAbilityMap.getAbility(abilityPO.getAbilityEname(), abilityPO.getAbilityVersion());
        // As in pubishSvc, a loader still registered for this name and version is closed before
        // the directory is removed.
        if (deployedAbility != null) {
            deployedAbility.getClzLoader().close();
        }

        if (file.exists()) {
            FileUtil.removeDir(file);
        }
        byte[] jarContent = Base64Utils.decodeFromString(abilityExtPO.getReqJarContent());
        File reqJar = FileUtil.saveFile(jarContent, svcPath, abilityExtPO.getReqJarFilename());

        log.info("服务{}部署开始[{}]", abilityPO.getAbilityName(), serviceName);

        //加入到系统内存
        esbAbility.setAbilityEname(abilityPO.getAbilityEname());
        esbAbility.setAbilityId(abilityPO.getAbilityId());
        esbAbility.setAbilityName(abilityPO.getAbilityName());
        esbAbility.setAbilityType(abilityPO.getAbilityType());
        esbAbility.setAbilityVersion(abilityPO.getAbilityVersion());
        esbAbility.setInputProtocal(abilityPO.getInputProtocal());
        esbAbility.setOutputProtocal(abilityPO.getOutputProtocal());
        esbAbility.setOutputTransProtocal(abilityPO.getOutputTransProtocal());
        esbAbility.setOutputClient(abilityPO.getOutputClient());
        esbAbility.setAppCodeSource(abilityPO.getAppCodeSource());
        esbAbility.setAppCodePath(abilityPO.getAppCodePath());
        esbAbility.setAttendStatus(abilityPO.getAttendStatus());
        esbAbility.setIsMessageCheck(abilityPO.getIsMessageCheck());
        List<AbilityPluginBO> abilityPluginBOList = abilityPluginMapper.qryAbilityBindPlugins(abilityPO.getAbilityId());
        esbAbility.setAbilityPluginBOList(abilityPluginBOList);

        //脚本逻辑信息
        AbilityLogicPO po = new AbilityLogicPO();
        po.setAbilityId(abilityPO.getAbilityId());
        po = abilityLogicMapper.queryLimitOne(po);
        if(!Objects.isNull(po)){
            esbAbility.setLogicScript(po.getLogicScript());
        }


        AbilityTransPO transPO = new AbilityTransPO();
        transPO.setAbilityId(abilityPO.getAbilityId());
        transPO = abilityTransMapper.queryLimitOne(transPO);
        if (transPO != null) {
            factoryForTransForm.getStrategy(transPO.getReqTransType()).deployEsbServiceReq(esbAbility, transPO);
            factoryForTransForm.getStrategy(transPO.getRspTransType()).deployEsbServiceRsp(esbAbility, transPO);
        } else {
            esbAbility.setReqTransType(0);//不存在数据则默认不转换
            esbAbility.setRspTransType(0);
        }

        esbAbility.setInputClassName(abilityExtPO.getReqClassName());
        esbAbility.setOutputClassName(abilityExtPO.getRspClassName());
        // The loader holds only the request jar, with the system class loader as parent. Unlike
        // pubishSvc, no classes are loaded here and no JAXB contexts or XSD/JSON schemas are set.
        DynamicJarClassLoader dynamicJarClassLoader
                = new DynamicJarClassLoader(new URL[]{reqJar.toURI().toURL()}, ClassLoader.getSystemClassLoader());
        esbAbility.setClzLoader(dynamicJarClassLoader);

        log.info("加载服务jar路径{}", reqJarPath);

        //能力扩展字段
        AbilityExtColumnPO abilityExtColumnPO = abilityExtColumnMapper.queryLimitOneByAbilityId(abilityPO.getAbilityId());
        AbilityExtColumnBO abilityExtColumnBO = BeanMapper.map(abilityExtColumnPO, AbilityExtColumnBO.class);
        esbAbility.setAbilityExtColumn(abilityExtColumnBO);

        //服务提供方信息
        AbilityProvideDeployPO abilityProvideDeployPO = new AbilityProvideDeployPO();
        abilityProvideDeployPO.setAbilityId(abilityPO.getAbilityId());
        abilityProvideDeployPO = abilityProvideDeployMapper.queryLimitOne(abilityProvideDeployPO);
        AppPO appPO = appMapper.queryByAppId(abilityProvideDeployPO.getAppId());
        AppBO appBO = BeanMapper.map(appPO, AppBO.class);
        esbAbility.setProviderApp(appBO);
        //服务提供方扩展信息
        AppExtColumnPO appExtColumnPO = appExtColumnMapper.queryLimitOneByAppId(appPO.getAppId());
        AppExtColumnBO appExtColumnBO = BeanMapper.map(appExtColumnPO, AppExtColumnBO.class);
        esbAbility.setProviderAppColumn(appExtColumnBO);

        //查询能力限流信息
        RateLimiterAbilityPO rateLimiterAbilityPO = new RateLimiterAbilityPO();
        rateLimiterAbilityPO.setAbilityId(abilityPO.getAbilityId());
        rateLimiterAbilityPO = rateLimiterAbilityMapper.queryLimitOne(rateLimiterAbilityPO);
        // Single-limit handling matches pubishSvc. When the global limit is off, though, this path
        // does not delete any Redis limiter keys.
        if (rateLimiterAbilityPO != null) {
            if (LimitConstant.SINGLE_LIMIT_ON.equalsIgnoreCase(rateLimiterAbilityPO.getSingleLimit())) {
                esbAbility.setSingleLimit(rateLimiterAbilityPO.getSingleLimit());
                esbAbility.setSingleMaxRate(rateLimiterAbilityPO.getSingleMaxRate());
                esbAbility.setSingleMaxCount(rateLimiterAbilityPO.getSingleMaxCount());
                esbAbility.setSingleDailyMaxCount(rateLimiterAbilityPO.getSingleDailyMaxCount());
                //存储能力单并限流
                EsbAbilityLimitMap.putAbilityRate(abilityPO.getAbilityId());

                AppSubscribeDeployPO appSubscribeDeployPO = new AppSubscribeDeployPO();
                appSubscribeDeployPO.setAbilityId(abilityPO.getAbilityId());
                List<AppSubscribeDeployPO> appSubscribeDeployPOS = appSubscribeDeployMapper.queryByCond(appSubscribeDeployPO);
                if (appSubscribeDeployPOS != null) {
                    appSubscribeDeployPOS.stream().forEach((subscribeDeployPO) -> {
                        String key = subscribeDeployPO.getAbilityId() + "_" + subscribeDeployPO.getAppId();
                        EsbAbilityAppLimitMap.putLimit(key);
                    });
                }
            } else {
                EsbAbilityLimitMap.removeAbilityRate(abilityPO.getAbilityId());
                EsbAbilityAppLimitMap.removeLimitByAbilityId(abilityPO.getAbilityId());
            }
            if (LimitConstant.GLOBAL_LIMIT_ON.equalsIgnoreCase(rateLimiterAbilityPO.getGlobalLimit())) {
                esbAbility.setGlobalLimit(rateLimiterAbilityPO.getGlobalLimit());
            }
        }

        EsbAbilityMap.pushAbility(esbAbility);
        log.info("服务{}部署结束[{}]", abilityPO.getAbilityName(), serviceName);
    }

    /**
     * Parses the XSD text into a Schema and only then writes the same text as UTF-8 to filePath.
     * An invalid schema therefore throws before the file is written, and an existing file is
     * replaced when parsing succeeds.
     */
    public static Schema readAndWriteXMLSchema(String xsdSchema, String filePath) throws SAXException, IOException {
        // 创建schema工厂实例
        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        // 禁止访问外部DTD和Schema
        factory.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
        factory.setProperty("http://javax.xml.XMLConstants/property/accessExternalSchema", "");

        // 读取schema内容
        InputStream[] inputStreams = new InputStream[] {
                new ByteArrayInputStream(xsdSchema.getBytes(StandardCharsets.UTF_8))
        };

        // The input array holds a single stream, so this loop produces exactly one StreamSource.
        // The schema is built from that one document.
        Source[] sources = new Source[inputStreams.length];
        for (int i = 0; i < inputStreams.length; i++) {
            sources[i] = new StreamSource(inputStreams[i]);
        }

        // 创建schema对象
        Schema schema = factory.newSchema(sources);

        // 将schema内容写入新文件
        Files.write(Paths.get(filePath), xsdSchema.getBytes(StandardCharsets.UTF_8));

        // The schema returned is the one compiled from the string, not one reread from the written
        // file.
        return schema;
    }

    /**
     * 将xsd字符串解析为Schema
     * @param xsdSchema
     * @return
     * @throws SAXException
     */
    public static Schema readXMLSchema(String xsdSchema) throws SAXException {
        // 创建schema工厂实例
        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        // 禁止访问外部DTD和Schema
        factory.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
        // Same parsing as readAndWriteXMLSchema without writing a file. A null argument fails on
        // getBytes, and invalid XSD text throws SAXException to the caller.
        factory.setProperty("http://javax.xml.XMLConstants/property/accessExternalSchema", "");

        // 读取schema内容
        InputStream[] inputStreams = new InputStream[] {
                new ByteArrayInputStream(xsdSchema.getBytes(StandardCharsets.UTF_8))
        };

        // A single source wraps the UTF-8 bytes of the string. Any imports or includes in the text
        // are subject to the factory's external-access settings.
        Source[] sources = new Source[inputStreams.length];
        for (int i = 0; i < inputStreams.length; i++) {
            sources[i] = new StreamSource(inputStreams[i]);
        }

        // 创建schema对象
        return factory.newSchema(sources);
    }

}
