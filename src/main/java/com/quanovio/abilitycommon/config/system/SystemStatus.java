package com.quanovio.abilitycommon.config.system;

import lombok.Data;

/**
 * 节点运行状态
 */
@Data
public class SystemStatus {

    /** 资源使用率（%） */
    private Integer resUsingRate = 0;
}
