package com.quanovio.abilitycommon.config.system;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 与管理台同步数据的配置（system.*）
 */
@Data
@Component
@ConfigurationProperties(prefix = "system")
public class SystemParam {

    /** 数据同步方式：空或api走接口同步，redis、mq走发布订阅 */
    private String syncWay = "";

    /** 管理台地址，如 http://127.0.0.1:8090 */
    private String adminPath = "http://127.0.0.1:8090";

    /** 管理台上下文路径，可为空 */
    private String context = "";
}
