/*
 * Serializable message naming the plugins and the single orgId whose tokens must be refreshed.
 */
package com.quanovio.atp.base.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * token刷新通知（鉴权补偿）
 */
@Data
public class TokenRefreshBo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 受影响的插件id */
    private List<Long> pluginIds;

    /** 受影响的orgId */
    private String orgId;
}
