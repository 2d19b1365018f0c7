/*
 * Runtime description of one deployed ability: routing and protocol settings, bound plugins,
 * provider app, transformation scripts and templates, a class loader with JAXB contexts and
 * schemas, rate limits, and per-region retry and timeout maps. Only the plugin list starts
 * non-null; every other field is null until it is filled.
 */
package com.quanovio.abilitycommon.model.bo.system;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.validation.Schema;

import com.quanovio.abilitycommon.config.classload.DynamicJarClassLoader;
import com.quanovio.abilitycommon.model.bo.AbilityExtColumnBO;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.AppExtColumnBO;

import lombok.Data;

/**
 * 已部署的能力（EsbAbilityMap 中的一项）
 */
@Data
public class EsbAbility {

    private Long abilityId;

    private String abilityName;

    /**
     * Together with abilityVersion, this forms the {ename}_{version} directory under
     * Constants.SYSTEM_PATH.
     */
    private String abilityEname;

    private String abilityVersion;

    /** 0代理落地 1组合逻辑 */
    private Integer abilityType;

    /** 0签退 */
    private Integer attendStatus;

    /** 支持的接入协议 */
    private String inputProtocal;

    /** 落地协议：json、xml、ws、dubbo、hsf、formData */
    private String outputProtocal;

    /** 落地请求方式（GET、POST）或推送方式 */
    private String outputTransProtocal;

    /** 落地客户端：HttpClient、WebClient、PushClient */
    private String outputClient;

    /** appCode来源 0请求头 1请求体 */
    private Integer appCodeSource;

    /** 请求体中appCode的路径 */
    private String appCodePath;

    /** 是否校验报文 */
    private Integer isMessageCheck;

    /** 绑定的插件 */
    private List<AbilityPluginBO> abilityPluginBOList = new ArrayList<>();

    private AbilityExtColumnBO abilityExtColumn;

    /** 提供方应用 */
    private AppBO providerApp;

    private AppExtColumnBO providerAppColumn;

    /** 组合逻辑脚本 */
    private String logicScript;

    /**
     * Resolved to a service bean through TransFormEnum.getServiceName, where a null or unknown
     * code means no transformation.
     */
    private Integer reqTransType;

    private Integer rspTransType;

    /**
     * The front values apply to the request side and the back values to the response side,
     * matching the separate front and back transformation error codes.
     */
    private String frontLogic;

    private String backLogic;

    private String frontXmlLogic;

    private String backXmlLogic;

    private String frontTemplate;

    private String backTemplate;

    /** 请求类名 */
    private String inputClassName;

    /** 响应类名 */
    private String outputClassName;

    /** 请求/响应类所在jar的类加载器 */
    private DynamicJarClassLoader clzLoader;

    private JAXBContext contextReq;

    private JAXBContext contextRsp;

    /**
     * The JSON schemas are kept as raw text, whereas the XSD schemas below are held as compiled
     * Schema objects.
     */
    private String jsonInputSchema;

    private String jsonOutputSchema;

    private Schema xsdInputSchema;

    private Schema xsdOutputSchema;

    /** 单实例限流开关 */
    private String singleLimit;

    private Integer singleMaxRate;

    private Integer singleMaxCount;

    private Integer singleDailyMaxCount;

    /** 全局限流开关 */
    private String globalLimit;

    /** 分区id -> 重试次数 */
    private Map<Long, Integer> retryTime;

    /** 分区id -> 超时时间（秒） */
    private Map<Long, Integer> overtime;
}
