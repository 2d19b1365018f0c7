/*
 * Mutable per-message header and routing holder whose accessors come from Lombok's @Data.
 * selfDefRspMap starts as an empty map, so callers such as HttpUtil.setContentType can put into it
 * directly. selfDefMap stays null until it is set.
 */
package com.quanovio.abilitycommon.model.bo.system;

import java.util.HashMap;
import java.util.Map;

import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.AppExtColumnBO;
import com.quanovio.abilitycommon.model.bo.RegionAddrBO;
import com.quanovio.abilitycommon.model.bo.RegionBO;

import lombok.Data;

/**
 * 自定义头及路由信息
 */
@Data
public class SelfDefHeader {

    /** 本次交易流水号 */
    private String sysTransId;

    /** 父交易流水号（子服务调用） */
    private String parentTransId;

    private Long clusterId;

    /** 转发给落地的自定义头 */
    private Map<String, String> selfDefMap;

    /** 写入响应的头 */
    private Map<String, String> selfDefRspMap = new HashMap<>();

    /** 调用方应用 */
    private AppBO app;

    private AppExtColumnBO appExtColumn;

    private RegionBO regionBO;

    private RegionAddrBO regionAddrBO;

    private RegionAddrBO agentRegionAddrBO;

    /** 落地地址 */
    private String url;
}
