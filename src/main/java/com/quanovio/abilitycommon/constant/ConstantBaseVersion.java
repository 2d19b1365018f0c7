package com.quanovio.abilitycommon.constant;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 与管理端约定的redis key（可配置）
 */
@Getter
@Component
public class ConstantBaseVersion {

    /** 管理端主节点信息的key，值为 {"name": ...} */
    @Value("${ability.constant.masterName:ABILITY_ADMIN_MASTER}")
    private String MASTER_NAME;

    /** web节点心跳key前缀，花括号为redis hash tag（redis.hashTags=false时去掉） */
    @Value("${ability.constant.webNodesHeartbeat:{ABILITY_WEB_NODES}:HEARTBEAT:}")
    private String WEB_NODES_HEARTBEAT;

    /** 平台异常信息缓存key前缀，key为 前缀+能力英文名_版本_流水号_时间 */
    @Value("${ability.constant.abilityPlatformError:ABILITY_PLATFORM_ERROR:error_}")
    private String ABILITY_PLATFORM_ERROR;
}
