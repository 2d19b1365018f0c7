/*
 * Handles each message that reaches this node over publish/subscribe: the JSON text is parsed into
 * a RedisSyncDataBo, dispatched on its code to full or incremental data sync, single-ability
 * deploy or undeploy, or ability status change, and a result message is published back. Data sync
 * follows the configured sync way: unset or "api" reads the node data carried in the message,
 * while "redis" or "mq" reads serialized entries keyed by this node's cluster id. Both full and
 * incremental sync end by redeploying all custom services. The handlers act only when the
 * message's hirer id matches this node's, and deploy also checks the target clusters. A static
 * flag records whether a full sync has succeeded on this node.
 */
package com.quanovio.abilityweb.config.pubsub;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.config.system.SystemParam;
import com.quanovio.abilitycommon.config.systemcode.SystemCodeMap;
import com.quanovio.abilitycommon.config.systemcol.SystemColMap;
import com.quanovio.abilitycommon.enums.FisrtLevelEnum;
import com.quanovio.abilitycommon.model.bo.ModifyStatusBO;
import com.quanovio.abilitycommon.model.bo.NodeBO;
import com.quanovio.abilitycommon.model.bo.NodeDataBO;
import com.quanovio.abilitycommon.model.bo.RedisSyncDataBo;
import com.quanovio.abilitycommon.model.bo.SyncDataBO;
import com.quanovio.abilitycommon.model.bo.SyncServiceBO;
import com.quanovio.abilitycommon.model.bo.SystemExtColumnBO;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.SystemCodeType;
import com.quanovio.abilitycommon.model.bo.system.SystemCodeValue;
import com.quanovio.abilitycommon.util.BeanMapper;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilityweb.component.deploy.SvcDeployHelp;
import com.quanovio.abilityweb.config.cluster.WebClusterConfig;
import com.quanovio.abilityweb.config.esbability.EsbAbilityMap;
import com.quanovio.abilityweb.config.pubsub.loader.PubSubRes;
import com.quanovio.abilityweb.mapper.AbilityMapper;
import com.quanovio.abilityweb.mapper.SystemCodeTypeMapper;
import com.quanovio.abilityweb.mapper.SystemExtColumnMapper;
import com.quanovio.abilityweb.model.po.AbilityPO;
import com.quanovio.abilityweb.model.po.SystemCodeTypePO;
import com.quanovio.abilityweb.model.po.SystemCodeValuePO;
import com.quanovio.abilityweb.model.po.SystemExtColumnPO;
import com.quanovio.abilityweb.service.sync.PluginSyncDataService;
import com.quanovio.abilityweb.service.sync.SyncDataService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Service
public class PubSubMsgHandler {

    private static final Logger log = LoggerFactory.getLogger(PubSubMsgHandler.class);

    @Resource
    private SystemCodeTypeMapper systemCodeTypeMapper;

    @Resource
    private SystemExtColumnMapper systemExtColumnMapper;

    @Resource
    private AbilityMapper abilityMapper;

    @Resource
    private PluginSyncDataService pluginSyncDataService;

    /**
     * Identity of this node; its hirer id and cluster id filter incoming messages, and its ip,
     * port and cluster id are copied into every reply.
     */
    @Resource
    NodeInfoConfig nodeInfo;

    @Resource
    SvcDeployHelp svcDeployHelp;

    @Resource
    SyncDataService syncDataService;

    @Resource
    SystemParam systemParam;

    /**
     * Holds the client through which replies and deploy results are published.
     */
    @Resource
    PubSubRes pubSubRes;

    /**
     * Supplies the cluster name written into each reply.
     */
    @Autowired
    WebClusterConfig webClusterConfig;

    /**
     * Static, so it is shared by every instance of this class; it is set to true by the first
     * successful SYNC_DATA message and is never reset to false by this class.
     */
    private static boolean firstFinished = false;

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public static void setFirstFinished(Boolean flag){
        firstFinished = flag;
    }

    public static Boolean getFirstFinished(){
        return firstFinished;
    }


    /**
     * Entry point for one raw message; every failure inside a handler is caught here and turned
     * into a failed reply rather than thrown. Example: a CHECK_MODIFY message whose handler throws
     * yields a reply with success false and a message made of the prefix plus the exception text.
     */
    public void redisCoreNodeDeal(String message){
            //接收消息：
            RedisSyncDataBo redisSyncDataBo = GsonUtil.fromJson(message, RedisSyncDataBo.class);

            //处理消息：
            RedisSyncDataBo redisSyncProcessedDataBo = new RedisSyncDataBo();
            // Every reply carries code PROCESSED; if such a reply is received here, the PROCESSED
            // branch below treats it as abnormal data.
            redisSyncProcessedDataBo.setCode("PROCESSED");
            redisSyncProcessedDataBo.setName(webClusterConfig.getName());

            // The parsed request is serialized again and embedded, so the reply shows which
            // message it answers.
            redisSyncProcessedDataBo.setReceiveMsg(GsonUtil.toJson(redisSyncDataBo));
            // Starts as success; each catch block below switches it to false and fills in the
            // message.
            redisSyncProcessedDataBo.setSuccess(true);

            NodeBO nodeBO = new NodeBO();
            nodeBO.setNodeIp(nodeInfo.getNodeIp());
            nodeBO.setPort(nodeInfo.getPort());
            nodeBO.setClusterId(nodeInfo.getClusterId());
            redisSyncProcessedDataBo.setNodeBo(nodeBO);

            // For a plain bean, Spring's isEmpty is true only for null, so this covers a message
            // that parsed to nothing.
            if (!ObjectUtils.isEmpty(redisSyncDataBo)){

                // Codes that match none of the branches, such as HEARTBEAT, cause no local action.
                if (redisSyncDataBo.getCode().equals("SYNC_DATA")){
                    //数据同步:
                    try {
                        //数据同步
                        log.info("数据同步中...");
                        // Type 0 requests a full sync.
                        this.dataSync(redisSyncDataBo,0);
                        // Reached only when dataSync returned without throwing, so a failed first
                        // sync leaves the flag false.
                        if (Boolean.FALSE.equals(firstFinished)){
                            firstFinished = true;
                        }

                        log.info("数据同步完成");
                    } catch (Exception e) {
                        log.error("数据同步失败！");
                        redisSyncProcessedDataBo.setSuccess(false);
                        redisSyncProcessedDataBo.setMsg("数据同步失败！" + e.getMessage());
                        e.printStackTrace();
                    }

                }else if (redisSyncDataBo.getCode().equals("INCREMENT_SYNC_DATA")){
                    //数据同步:
                    try {
                        //增量数据同步
                        log.info("增量数据同步中...");
                        // Type 1 requests an incremental sync; unlike the full sync it does not
                        // touch the static flag.
                        this.dataSync(redisSyncDataBo,1);
                        log.info("增量数据同步完成");
                    } catch (Exception e) {
                        log.error("增量数据同步失败！");
                        redisSyncProcessedDataBo.setSuccess(false);
                        redisSyncProcessedDataBo.setMsg("增量数据同步失败！"+e.getMessage());
                        e.printStackTrace();
                    }

                }else if (redisSyncDataBo.getCode().equals("DEPLOY_SERVICE")){
                    //能力部署：
                    try {
                        //能力部署
                        log.info("能力发布中...");
                        this.abilityDeploy(redisSyncDataBo);
                        log.info("能力发布完成");
                    } catch (Exception e) {
                        log.error("能力发布失败！");
                        redisSyncProcessedDataBo.setSuccess(false);
                        redisSyncProcessedDataBo.setMsg("能力发布失败！" + e.getMessage());
                        e.printStackTrace();
                    }

                }else if (redisSyncDataBo.getCode().equals("CHECK_MODIFY")){
                    //能力状态修改:
                    try {
                        //能力状态修改
                        log.info("能力状态修改中...");
                        // Only the embedded status object is passed on; the rest of the message is
                        // not used for this case.
                        this.abilityCheck(redisSyncDataBo.getModifyStatusBO());
                        log.info("能力状态修改完成");
                    } catch (Exception e) {
                        log.error("能力状态修改失败！");
                        redisSyncProcessedDataBo.setSuccess(false);
                        redisSyncProcessedDataBo.setMsg("能力状态修改失败！" + e.getMessage());
                        e.printStackTrace();
                    }

                }else if (redisSyncDataBo.getCode().equals("PROCESSED")){
                    log.error("数据存在异常！");
                    log.error("错误数据：{}",GsonUtil.toJson(redisSyncDataBo));
                    redisSyncProcessedDataBo.setSuccess(false);
                    redisSyncProcessedDataBo.setMsg("数据存在异常！"+GsonUtil.toJson(redisSyncDataBo));

                }else if (redisSyncDataBo.getCode().equals("NOTIFY")){
                    // Notifications are only logged, and the check below sends no reply for them.
                    log.info(redisSyncDataBo.getMsg());
                }
            }else {
                // No message text is set here, only the failure flag.
                redisSyncProcessedDataBo.setSuccess(false);
                log.error("publish 数据获取失败！");
            }

            //redisSyncDataBo  收入队列的原始消息
            //redisSyncProcessedDataBo  处理后的消息
            //心跳和通知以外的消息，都将处理结果回传
            if(ObjectUtils.isEmpty(redisSyncDataBo)
                    || (!(redisSyncDataBo.getCode().equals("HEARTBEAT")) && !(redisSyncDataBo.getCode().equals("NOTIFY")))){
                // Reached for a null message and for every code except HEARTBEAT and NOTIFY.
                // Example: an unrecognised code does nothing above but still produces a reply with
                // success true.
                pubSubRes.getClient().publish("",GsonUtil.toJson(redisSyncProcessedDataBo));
            }
    }

    /**
     * Applies a status change to the listed abilities when the hirer id matches this node's; other
     * hirers' messages are silently ignored. One SyncDataBO is built per primary id, so ids [7, 9]
     * yield two records with primaryId 7 and 9 and otherwise identical copied fields.
     */
    private void abilityCheck(ModifyStatusBO modifyStatusBO) throws Exception{
        if (modifyStatusBO.getHirerId().equals(nodeInfo.getHireId())){
            List<SyncDataBO> list = modifyStatusBO.getPrimaryIds().stream().map(id -> {
                SyncDataBO syncDataBO = new SyncDataBO();
                // Copies the same-named properties shared by both types, then the primary id is
                // set per element.
                BeanUtils.copyProperties(modifyStatusBO,syncDataBO);
                syncDataBO.setPrimaryId(id);
                return syncDataBO;
            }).collect(Collectors.toList());

            // The query result is used only for logging; ids with no matching row produce no log
            // line but are still passed to modifyStatus.
            List<AbilityPO> abilityPOList = abilityMapper.queryByAbilityIds(modifyStatusBO.getPrimaryIds());
            // A status of 1 is logged as sign-in; any other value is logged as sign-out.
            String status = modifyStatusBO.getStatus() == 1 ? "签到" : " 签退";
            abilityPOList.forEach((abilityPO)->{
                log.info("能力：{}，已{}！",abilityPO.getAbilityName()+"-->"+abilityPO.getAbilityEname(),status);
            });
            // The actual status change is delegated with the whole list and the single status
            // value.
            syncDataService.modifyStatus(list,modifyStatusBO.getStatus());

        }
    }

    /**
     * Deploys or removes one custom service when the message names at least one cluster and its
     * hirer id matches this node's. If this node's cluster is listed, deploy type 0 removes the
     * service, type 1 syncs data and deploys it, and other types do nothing; if it is not listed,
     * a local copy with the same English name and version is removed.
     */
    private void abilityDeploy(RedisSyncDataBo redisSyncDataBo) throws Exception {
        SyncServiceBO syncServiceBo = redisSyncDataBo.getSyncServiceBO();

        if(!CollectionUtils.isEmpty(syncServiceBo.getClusterIds())
            && syncServiceBo.getHirerId().equals(nodeInfo.getHireId())){//判断发布集群非空且租户一致

            // Membership is tested with the cluster id as the list holds it, while the sync maps
            // use its string form.
            if (syncServiceBo.getClusterIds().contains(nodeInfo.getClusterId())){
                //是否是取消发布
                if (syncServiceBo.getDeployType() == 0){
                    //取消发布一律用删除
                    svcDeployHelp.deleteOneCustomSvcByRedisData(syncServiceBo);

                }else if(syncServiceBo.getDeployType() == 1){
                    //1.先同步数据
                    if (systemParam.getSyncWay().equals("redis") || systemParam.getSyncWay().equals("mq")) {
                        log.info("SyncWay：{},数据开始同步！",systemParam.getSyncWay());
                        // Data is loaded into the local store as a full sync before the service is
                        // deployed; under the api sync way this step is skipped.
                        dataSyncPubSub(redisSyncDataBo,0);
                    }

                    //2.单个能力发布
                    RedisSyncDataBo syncDataBo = svcDeployHelp.deployOneCustomSvcByRedisData(syncServiceBo);
                    if(!ObjectUtils.isEmpty(syncDataBo)){
                        pubSubRes.getClient().publish("",GsonUtil.toJson(syncDataBo));
                    }
                }
            }else {
                //当前集群不在发布集群内：本地已有相同 Ename 和 Version 的能力时将其删除
                if(!StringUtils.isEmpty(syncServiceBo.getAbilityEname()) && !StringUtils.isEmpty(syncServiceBo.getAbilityVersion())){
                    // A non-null result means a service with this name and version is registered
                    // locally, so only then is a delete attempted.
                    EsbAbility ability = EsbAbilityMap.getAbility(syncServiceBo.getAbilityEname(),syncServiceBo.getAbilityVersion());
                    if(ability != null){
                        svcDeployHelp.deleteOneCustomSvcByRedisData(syncServiceBo);
                    }
                }
            }

        }
    }

    /**
     * 按配置的同步方式处理同步数据，之后发布全部自定义能力
     * @param redisSyncDataBo
     * @param type 0：全量  1：增量
     */
    private void dataSync(RedisSyncDataBo redisSyncDataBo,int type) throws Exception{

        // Unset or "api" uses the node data object in the message; in this branch the type
        // argument is not used, since full versus incremental is chosen by the flag inside that
        // object.
        if (ObjectUtils.isEmpty(systemParam.getSyncWay()) || systemParam.getSyncWay().equals("api")){
            //未配置或配置为api时，数据接收方式为api
            this.dataSyncApi(redisSyncDataBo.getDataBO());
            // Every custom service is redeployed after the data is applied, not just those touched
            // by the sync.
            svcDeployHelp.deployAllCustomSvc();

        }else if(systemParam.getSyncWay().equals("redis") || systemParam.getSyncWay().equals("mq")) {
            //数据接收方式为pubsub
            this.dataSyncPubSub(redisSyncDataBo,type);
            svcDeployHelp.deployAllCustomSvc();

        }else {
            // Any other sync way only logs; no exception is thrown, so the caller still reports
            // success.
            log.error("数据同步错误！");
        }

    }

    /**
     * 处理同步数据 dataSync
     * @param redisSyncDataBo
     * @param type 0：全量  1：增量
     */
    private void dataSyncPubSub(RedisSyncDataBo redisSyncDataBo, int type) throws Exception{
        // Entries are keyed by the cluster id as a string, so cluster id 3 reads key "3"; a
        // missing key gives null, which the empty check below skips.
        List<String> syncDataList = redisSyncDataBo.getSyncDataMap().get(String.valueOf(nodeInfo.getClusterId()));
        if (!CollectionUtils.isEmpty(syncDataList)){
            syncDataList.forEach((syncData)->{
                try {
                    // Each serialized entry is applied separately with the same type.
                    syncDataService.syncData2H2(syncData,type);
                } catch (IOException e) {
                    // The forEach lambda cannot throw a checked exception, so the IOException is
                    // wrapped; it stops the remaining entries and is caught by redisCoreNodeDeal,
                    // which reports failure.
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    /**
     * 处理api方式接收的同步数据
     */
    private void dataSyncApi(NodeDataBO nodeDataBO) throws Exception{
        // All three conditions must hold: a non-empty cluster list, this node's cluster in it, and
        // a matching hirer id; otherwise nothing is synced.
        if (!CollectionUtils.isEmpty(nodeDataBO.getClusterIds())
            && nodeDataBO.getClusterIds().contains(nodeInfo.getClusterId())
            && nodeDataBO.getHirerId().equals(nodeInfo.getHireId())){
            // Each record is rebuilt with this node's cluster and hirer ids and the message's
            // trace id, keeping only level and primary id from the source.
            List<SyncDataBO> list = nodeDataBO.getSyncBOs().stream().map(e -> {
                SyncDataBO syncDataBO = new SyncDataBO();
                syncDataBO.setClusterId(nodeInfo.getClusterId());
                syncDataBO.setHirerId(nodeInfo.getHireId());
                syncDataBO.setTraceId(nodeDataBO.getTraceId());
                syncDataBO.setFirstLevel(e.getFirstLevel());
                syncDataBO.setSecondLevel(e.getSecondLevel());
                syncDataBO.setPrimaryId(e.getPrimaryId());
                return syncDataBO;
            }).collect(Collectors.toList());

            // Records are split by their first-level name: basicList holds those not marked as
            // plugin, pluginList those marked as plugin, and systemList those marked as system
            // code.
            List<SyncDataBO> basicList = list.stream().filter(e -> !e.getFirstLevel().equals(FisrtLevelEnum.PLUGIN.getName())).collect(Collectors.toList());
            List<SyncDataBO> pluginList = list.stream().filter(e -> e.getFirstLevel().equals(FisrtLevelEnum.PLUGIN.getName())).collect(Collectors.toList());
            List<SyncDataBO> systemList = list.stream().filter(e -> e.getFirstLevel().equals(FisrtLevelEnum.SYSTEM_CODE.getName())).collect(Collectors.toList());
            // The comparison is null-safe; a null or any value other than "all" leads to
            // incremental sync.
            if ("all".equals(nodeDataBO.getFlag())) {
                //全量同步
                syncDataService.syncAll(basicList);
                syncDataService.syncAll(pluginList);
                syncDataService.syncAll(systemList);
                pluginSyncDataService.syncAll(pluginList);
                //重置数据字典
                if (!CollectionUtils.isEmpty(systemList)) {
                    // Clearing first means types deleted from the database do not remain in the
                    // map; the map is empty until the loop below refills it.
                    SystemCodeMap.removeAll();
                    List<SystemCodeTypePO> systemCodeTypePOList = systemCodeTypeMapper.findAllSystemCodeTypeWithSystemCodeValue();

                    for (SystemCodeTypePO systemCodeTypePO : systemCodeTypePOList) {
                        SystemCodeType systemCodeType = BeanMapper.map(systemCodeTypePO, SystemCodeType.class);
                        Map<String, SystemCodeValue> stringSystemCodeValueMap = new HashMap<>();

                        List<SystemCodeValuePO> systemCodeValueList = systemCodeTypePO.getSystemCodeValuePOList();
                        for (SystemCodeValuePO systemCodeValuePO : systemCodeValueList) {
                            SystemCodeValue systemCodeValue = BeanMapper.map(systemCodeValuePO, SystemCodeValue.class);
                            // Values are keyed by dictionary code, so a repeated code keeps the
                            // last value read.
                            stringSystemCodeValueMap.put(systemCodeValue.getDicCode(), systemCodeValue);
                        }

                        systemCodeType.setSystemCodeValueMap(stringSystemCodeValueMap);
                        // Types are keyed by type code in the shared static map.
                        SystemCodeMap.getSystemCodeMap().put(systemCodeType.getTypeCode(), systemCodeType);
                    }


                    // The extension-column map is likewise cleared before reloading; an empty
                    // condition object is passed to fetch the rows.
                    SystemColMap.removeAll();
                    List<SystemExtColumnPO> systemExtColumnPOList = systemExtColumnMapper.queryByCond(new SystemExtColumnPO());
                    List<SystemExtColumnBO> systemExtColumnBOList = BeanMapper.mapList(systemExtColumnPOList, SystemExtColumnBO.class);
                    // Columns are grouped by column code, so each code maps to all columns that
                    // share it; groupingBy throws if any column code is null.
                    Map<String, List<SystemExtColumnBO>> map = systemExtColumnBOList.stream().collect(Collectors.groupingBy(SystemExtColumnBO::getColCode));
                    // An empty result leaves the column map cleared.
                    if (!(map == null || map.size() <= 0)) {
                        SystemColMap.getSystemColMap().putAll(map);
                    }
                }
            } else {
                //增量同步
                syncDataService.syncIncrement(basicList);
                pluginSyncDataService.syncIncrement(pluginList);
            }
        }
    }

    /**
     * Plain accessors over the injected collaborators; the setters let code replace them, and
     * equals, hashCode and toString read the fields through these getters.
     */
    public SystemCodeTypeMapper getSystemCodeTypeMapper() {
        return this.systemCodeTypeMapper;
    }

    public SystemExtColumnMapper getSystemExtColumnMapper() {
        return this.systemExtColumnMapper;
    }

    public AbilityMapper getAbilityMapper() {
        return this.abilityMapper;
    }

    public PluginSyncDataService getPluginSyncDataService() {
        return this.pluginSyncDataService;
    }

    public NodeInfoConfig getNodeInfo() {
        return this.nodeInfo;
    }

    public SvcDeployHelp getSvcDeployHelp() {
        return this.svcDeployHelp;
    }

    public SyncDataService getSyncDataService() {
        return this.syncDataService;
    }

    public SystemParam getSystemParam() {
        return this.systemParam;
    }

    public PubSubRes getPubSubRes() {
        return this.pubSubRes;
    }

    public WebClusterConfig getWebClusterConfig() {
        return this.webClusterConfig;
    }

    public void setSystemCodeTypeMapper(final SystemCodeTypeMapper systemCodeTypeMapper) {
        this.systemCodeTypeMapper = systemCodeTypeMapper;
    }

    public void setSystemExtColumnMapper(final SystemExtColumnMapper systemExtColumnMapper) {
        this.systemExtColumnMapper = systemExtColumnMapper;
    }

    public void setAbilityMapper(final AbilityMapper abilityMapper) {
        this.abilityMapper = abilityMapper;
    }

    public void setPluginSyncDataService(final PluginSyncDataService pluginSyncDataService) {
        this.pluginSyncDataService = pluginSyncDataService;
    }

    public void setNodeInfo(final NodeInfoConfig nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public void setSvcDeployHelp(final SvcDeployHelp svcDeployHelp) {
        this.svcDeployHelp = svcDeployHelp;
    }

    public void setSyncDataService(final SyncDataService syncDataService) {
        this.syncDataService = syncDataService;
    }

    public void setSystemParam(final SystemParam systemParam) {
        this.systemParam = systemParam;
    }

    public void setPubSubRes(final PubSubRes pubSubRes) {
        this.pubSubRes = pubSubRes;
    }

    public void setWebClusterConfig(final WebClusterConfig webClusterConfig) {
        this.webClusterConfig = webClusterConfig;
    }

    /**
     * Two handlers are equal when all ten injected fields are pairwise equal, with null equal only
     * to null; the static flag is not compared.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof PubSubMsgHandler)) {
            return false;
        } else {
            PubSubMsgHandler other = (PubSubMsgHandler) o;
            // Asking the other object's canEqual keeps equality symmetric if a subclass narrows
            // which types it accepts.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object thisSystemCodeTypeMapper = this.getSystemCodeTypeMapper();
                Object otherSystemCodeTypeMapper = other.getSystemCodeTypeMapper();
                if (thisSystemCodeTypeMapper == null) {
                    if (otherSystemCodeTypeMapper != null) {
                        return false;
                    }
                } else if (!thisSystemCodeTypeMapper.equals(otherSystemCodeTypeMapper)) {
                    return false;
                }

                Object thisSystemExtColumnMapper = this.getSystemExtColumnMapper();
                Object otherSystemExtColumnMapper = other.getSystemExtColumnMapper();
                if (thisSystemExtColumnMapper == null) {
                    if (otherSystemExtColumnMapper != null) {
                        return false;
                    }
                } else if (!thisSystemExtColumnMapper.equals(otherSystemExtColumnMapper)) {
                    return false;
                }

                Object thisAbilityMapper = this.getAbilityMapper();
                Object otherAbilityMapper = other.getAbilityMapper();
                if (thisAbilityMapper == null) {
                    if (otherAbilityMapper != null) {
                        return false;
                    }
                } else if (!thisAbilityMapper.equals(otherAbilityMapper)) {
                    return false;
                }

                Object thisPluginSyncDataService = this.getPluginSyncDataService();
                Object otherPluginSyncDataService = other.getPluginSyncDataService();
                if (thisPluginSyncDataService == null) {
                    if (otherPluginSyncDataService != null) {
                        return false;
                    }
                } else if (!thisPluginSyncDataService.equals(otherPluginSyncDataService)) {
                    return false;
                }

                Object thisNodeInfo = this.getNodeInfo();
                Object otherNodeInfo = other.getNodeInfo();
                if (thisNodeInfo == null) {
                    if (otherNodeInfo != null) {
                        return false;
                    }
                } else if (!thisNodeInfo.equals(otherNodeInfo)) {
                    return false;
                }

                Object thisSvcDeployHelp = this.getSvcDeployHelp();
                Object otherSvcDeployHelp = other.getSvcDeployHelp();
                if (thisSvcDeployHelp == null) {
                    if (otherSvcDeployHelp != null) {
                        return false;
                    }
                } else if (!thisSvcDeployHelp.equals(otherSvcDeployHelp)) {
                    return false;
                }

                Object thisSyncDataService = this.getSyncDataService();
                Object otherSyncDataService = other.getSyncDataService();
                if (thisSyncDataService == null) {
                    if (otherSyncDataService != null) {
                        return false;
                    }
                } else if (!thisSyncDataService.equals(otherSyncDataService)) {
                    return false;
                }

                Object thisSystemParam = this.getSystemParam();
                Object otherSystemParam = other.getSystemParam();
                if (thisSystemParam == null) {
                    if (otherSystemParam != null) {
                        return false;
                    }
                } else if (!thisSystemParam.equals(otherSystemParam)) {
                    return false;
                }

                Object thisPubSubRes = this.getPubSubRes();
                Object otherPubSubRes = other.getPubSubRes();
                if (thisPubSubRes == null) {
                    if (otherPubSubRes != null) {
                        return false;
                    }
                } else if (!thisPubSubRes.equals(otherPubSubRes)) {
                    return false;
                }

                Object thisWebClusterConfig = this.getWebClusterConfig();
                Object otherWebClusterConfig = other.getWebClusterConfig();
                if (thisWebClusterConfig == null) {
                    if (otherWebClusterConfig != null) {
                        return false;
                    }
                } else if (!thisWebClusterConfig.equals(otherWebClusterConfig)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Subclasses can override this to refuse equality with plain instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PubSubMsgHandler;
    }

    /**
     * Combines the ten fields in declaration order with multiplier 59, using 43 for a null field.
     * Example: with the first two fields null, result becomes 1*59+43 = 102, then 102*59+43 =
     * 6061.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object systemCodeTypeMapper = this.getSystemCodeTypeMapper();
        result = result * PRIME + (systemCodeTypeMapper == null ? 43 : systemCodeTypeMapper.hashCode());
        Object systemExtColumnMapper = this.getSystemExtColumnMapper();
        result = result * PRIME + (systemExtColumnMapper == null ? 43 : systemExtColumnMapper.hashCode());
        Object abilityMapper = this.getAbilityMapper();
        result = result * PRIME + (abilityMapper == null ? 43 : abilityMapper.hashCode());
        Object pluginSyncDataService = this.getPluginSyncDataService();
        result = result * PRIME + (pluginSyncDataService == null ? 43 : pluginSyncDataService.hashCode());
        Object nodeInfo = this.getNodeInfo();
        result = result * PRIME + (nodeInfo == null ? 43 : nodeInfo.hashCode());
        Object svcDeployHelp = this.getSvcDeployHelp();
        result = result * PRIME + (svcDeployHelp == null ? 43 : svcDeployHelp.hashCode());
        Object syncDataService = this.getSyncDataService();
        result = result * PRIME + (syncDataService == null ? 43 : syncDataService.hashCode());
        Object systemParam = this.getSystemParam();
        result = result * PRIME + (systemParam == null ? 43 : systemParam.hashCode());
        Object pubSubRes = this.getPubSubRes();
        result = result * PRIME + (pubSubRes == null ? 43 : pubSubRes.hashCode());
        Object webClusterConfig = this.getWebClusterConfig();
        result = result * PRIME + (webClusterConfig == null ? 43 : webClusterConfig.hashCode());
        return result;
    }

    /**
     * Lists the ten injected fields in declaration order through their getters; the static flag is
     * left out.
     */
    @Override
    public String toString() {
        return "PubSubMsgHandler(systemCodeTypeMapper=" + this.getSystemCodeTypeMapper() +
                ", systemExtColumnMapper=" + this.getSystemExtColumnMapper() +
                ", abilityMapper=" + this.getAbilityMapper() +
                ", pluginSyncDataService=" + this.getPluginSyncDataService() +
                ", nodeInfo=" + this.getNodeInfo() +
                ", svcDeployHelp=" + this.getSvcDeployHelp() +
                ", syncDataService=" + this.getSyncDataService() +
                ", systemParam=" + this.getSystemParam() +
                ", pubSubRes=" + this.getPubSubRes() +
                ", webClusterConfig=" + this.getWebClusterConfig() +
                ")";
    }


}
