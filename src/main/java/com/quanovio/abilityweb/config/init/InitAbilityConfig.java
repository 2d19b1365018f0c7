/*
 * Runs once at application startup as a Spring CommandLineRunner, loading reference data into
 * static in-memory maps and starting recurring jobs. start first pulls data through
 * InitDataService and retries while reGetInfo is set. It then starts the transaction grab and
 * reloads system codes, response codes, extension columns and deployed abilities. After that it
 * sets system status, schedules per-second and daily tasks, runs the cluster monitor, and only
 * then sets the static isFinished flag. Each reload method clears its target map before refilling
 * it, so the daily job can call them again.
 */
package com.quanovio.abilityweb.config.init;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.config.system.SystemMap;
import com.quanovio.abilitycommon.config.system.SystemStatus;
import com.quanovio.abilitycommon.config.systemcode.SystemCodeMap;
import com.quanovio.abilitycommon.config.systemcol.SystemColMap;
import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.exception.ErrorInfo;
import com.quanovio.abilitycommon.exception.RspCode;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.SystemExtColumnBO;
import com.quanovio.abilitycommon.model.bo.system.SystemCodeType;
import com.quanovio.abilitycommon.model.bo.system.SystemCodeValue;
import com.quanovio.abilitycommon.util.BeanMapper;
import com.quanovio.abilitylog.config.InitTransactionGrab;
import com.quanovio.abilityweb.component.deploy.SvcDeployHelp;
import com.quanovio.abilityweb.config.cluster.InitClusterMonitor;
import com.quanovio.abilityweb.config.cluster.WebClusterConfig;
import com.quanovio.abilityweb.config.esbability.EsbAbilityMap;
import com.quanovio.abilityweb.config.pubsub.PubSubMsgHandler;
import com.quanovio.abilityweb.config.pubsub.loader.PubSubRes;
import com.quanovio.abilityweb.mapper.RspCodeMapper;
import com.quanovio.abilityweb.mapper.SystemExtColumnMapper;
import com.quanovio.abilityweb.model.po.RspCodePO;
import com.quanovio.abilityweb.model.po.SystemCodeTypePO;
import com.quanovio.abilityweb.model.po.SystemCodeValuePO;
import com.quanovio.abilityweb.model.po.SystemExtColumnPO;
import com.quanovio.abilityweb.service.limit.single.EsbAbilityAppLimitMap;
import com.quanovio.abilityweb.service.limit.single.EsbAbilityLimitMap;
import com.quanovio.abilityweb.service.sync.InitDataService;
import com.quanovio.abilityweb.service.systemcode.SystemCodeTypeService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;

@Configuration
public class InitAbilityConfig implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(InitAbilityConfig.class);

    @Resource
    private SystemCodeTypeService systemCodeTypeService;

    @Resource
    private SvcDeployHelp svcDeployHelp;

    @Resource
    private NodeInfoConfig nodeInfoConfig;

    @Resource
    private InitDataService initDataService;

    @Resource
    private RspCodeMapper rspCodeMapper;

    @Resource
    ThreadPoolTaskScheduler threadPoolTaskScheduler;

    @Resource
    SystemExtColumnMapper systemExtColumnMapper;

    @Autowired
    PubSubMsgHandler pubSubMsgHandler;

    @Autowired
    PubSubRes pubSubRes;

    @Autowired
    WebClusterConfig webClusterConfig;

    @Autowired
    ServerProperties serverProperties;

    @Autowired
    InitClusterMonitor initClusterMonitor;

    @Autowired
    private InitTransactionGrab initTransactionGrab;

    /**
     * Minutes to sleep between failed data fetches; defaults to 1.
     */
    @Value("${ability.start.reacquire:1}")
    private Integer reacquire;

    /**
     * Defaults to false: a failed initData is then not retried and startup goes on with whatever
     * data is present.
     */
    @Value("${ability.start.reGetInfo.flag:false}")
    private boolean reGetInfo;

    /**
     * Becomes true only at the end of start; read through the static accessors.
     */
    private static boolean isFinished = false;

    public static void  setIsFinished(Boolean flag){
        isFinished = flag;
    }

    public static Boolean getIsFinished(){
        return isFinished;
    }

    @Override
    public void run(String... args) throws Exception {
        try {
            start();
        } catch (Exception e) {
            log.error("初始化失败", e);
            throw e;
        }
    }

    private void start() throws Exception {
        // Attempt number for the retry log message only.
        int count = 1;
        boolean status;

        do {
            status = initDataService.initData();
            // With reGetInfo true and reacquire 1, two failures log attempts 1 and 2 with a
            // one-minute sleep after each, and the third successful call ends the loop.
            if (Boolean.FALSE.equals(status) && Boolean.TRUE.equals(reGetInfo)) {
                log.warn("第{}次请求初始化数据失败,{}分钟后重新获取！", count++, reacquire);
                TimeUnit.MINUTES.sleep(reacquire);
            }
        } while (Boolean.FALSE.equals(status) && Boolean.TRUE.equals(reGetInfo));

        // 启动日志插件相关内容
        initTransactionGrab.start();

        // 初始化相关数据
        initSystemCode();
        // Runs after system codes, before abilities are deployed.
        initRspCode();
        initSystemCol();
        initEsbAbility();
        initSystemInfo();

        // 秒级定时器
        startSecondScheduler();

        // 天级定时器
        startDailyScheduler();

        // 集群配置
        initClusterMonitor.run();

        // Not reached if any step above throws.
        setIsFinished(true);
        log.info("初始化操作完成");
    }


    private void startDailyScheduler() {
        // 发布定时重置日调用次数信息
        threadPoolTaskScheduler.schedule(new Thread(() -> {
            EsbAbilityLimitMap.resetDailyCount();
            EsbAbilityAppLimitMap.resetDailyCount();
        }), new CronTrigger("0 0 0 */1 * ?"));

        // 同步数据定时任务
        threadPoolTaskScheduler.schedule(new Thread(() -> {
            try {
                initDataService.initData();
                initSystemCode();
                initRspCode();
                initSystemCol();
            } catch (Exception e) {
                log.error("同步数据定时任务执行失败", e);
            }
        }), new CronTrigger("0 0 0 */1 * ?"));
    }

    private void startSecondScheduler() {
        // 重置限流值
        threadPoolTaskScheduler.schedule(new Thread(() -> {
            EsbAbilityAppLimitMap.resetRate();
            EsbAbilityLimitMap.resetRate();
        }), new CronTrigger("0/1 * * * * ?"));
    }

    private void initSystemCode() {
        // Cleared first so removed types do not linger.
        SystemCodeMap.removeAll();
        log.info("启动项目从H2读取系统参数到jvm");
        List<SystemCodeTypePO> systemCodeTypePOList = systemCodeTypeService.findAllSystemCodeTypeWithSystemCodeValue();
        for (SystemCodeTypePO systemCodeTypePO : systemCodeTypePOList) {
            SystemCodeType systemCodeType = new SystemCodeType();
            BeanUtils.copyProperties(systemCodeTypePO, systemCodeType);
            Map<String, SystemCodeValue> stringSystemCodeValueMap = new HashMap<>();
            List<SystemCodeValuePO> systemCodeValueList = systemCodeTypePO.getSystemCodeValuePOList();
            for (SystemCodeValuePO systemCodeValuePO : systemCodeValueList) {
                SystemCodeValue systemCodeValue = new SystemCodeValue();
                BeanUtils.copyProperties(systemCodeValuePO, systemCodeValue);
                // A duplicate dicCode within one type keeps the last value.
                stringSystemCodeValueMap.put(systemCodeValue.getDicCode(), systemCodeValue);
            }
            systemCodeType.setSystemCodeValueMap(stringSystemCodeValueMap);
            // Keyed by typeCode; a duplicate type code replaces the earlier type.
            SystemCodeMap.getSystemCodeMap().put(systemCodeType.getTypeCode(), systemCodeType);
        }
        log.info("读取系统参数到jvm完成");
    }

    private void initSystemCol() {
        SystemColMap.removeAll();

        // Passes an empty condition object to the mapper.
        List<SystemExtColumnPO> systemExtColumnPOList = systemExtColumnMapper.queryByCond(new SystemExtColumnPO());

        List<SystemExtColumnBO> systemExtColumnBOList = BeanMapper.mapList(systemExtColumnPOList, SystemExtColumnBO.class);
        // Groups columns by colCode; a null colCode makes groupingBy throw NullPointerException.
        Map<String, List<SystemExtColumnBO>> map
                = systemExtColumnBOList.stream().collect(Collectors.groupingBy(SystemExtColumnBO::getColCode));

        if (map != null && !map.isEmpty()) {
            SystemColMap.getSystemColMap().putAll(map);
        }

    }

    private void initEsbAbility() {
        EsbAbilityMap.removeAll();

        log.info("启动项目从H2读取能力到jvm");


        try {
            // Base directory for deployed services, created if absent.
            String svcPath = Constants.SYSTEM_PATH.concat(Constants.SEPA).concat("svcservice");
            File file = new File(svcPath);
            if(!file.exists()) {
                file.mkdirs();
                log.info("创建基础路径-->" + svcPath);
            }

            // Missing cluster or tenant id returns early after logging, so no services are
            // deployed but startup continues.
            Long clusterId  = nodeInfoConfig.getClusterId();
            Long hireId  = nodeInfoConfig.getHireId();
            //没有配置集群id，打印错误信息
            if(clusterId == null){
                log.error("集群配置错误，未创建此集群id{},服务部署失败...", clusterId);
                return;
            }

            //没有配置租户id，打印错误信息
            if(hireId == null){
                log.error("集群配置错误，未创建此租户id{},服务部署失败...", hireId);
                return;
            }
            log.info("此节点所属集群id[{}]",clusterId);
            // Any exception from deployment is caught below and logged, not rethrown.
            svcDeployHelp.deployAllCustomSvc();

            log.info("读取能力到jvm完成");

        }catch (Exception e){
            log.error("初始化能力失败",e);
        }
    }


    private void initRspCode() {
        ErrorInfo.removeAll();

        log.info("初始化异常信息");
        // Passes null as the query condition.
        List<RspCodePO> rspCodePOList = rspCodeMapper.queryByCond(null);
        for (RspCodePO rspCodePO : rspCodePOList) {
            RspCode rspCode = new RspCode();
            BeanUtils.copyProperties(rspCodePO, rspCode);
            // Keyed by rspName; a duplicate name keeps the last row.
            ErrorInfo.RESULT_MASSAGE_MAP.put(rspCode.getRspName(), rspCode);
        }
        new CodeMsg();
        log.info("异常信息初始化完成" + "   共有" + ErrorInfo.RESULT_MASSAGE_MAP.size());
    }

    private void initSystemInfo() {
        log.info("初始化系统变量");
        // Replaces the shared status with a fresh object on every call.
        SystemStatus systemStatus = new SystemStatus();
        //目前这个是写死的
        systemStatus.setResUsingRate(0);
        SystemMap.setSystemStatus(systemStatus);
    }

}
