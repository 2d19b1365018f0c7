package com.quanovio.abilityweb.service.check.hpaty;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

/**
 * 注册方域(一致性校验)
 */
public interface HpatyCheckService {

    /**
     * 字段校验: msgContext 的 esbAbility
     * 1. AbilityId 必填, 供应关系
     * 2. HPartyId 注册后(有效), 上下架(有效)
     * 3. RegionId 注册后(有效), 上下架(有效)
     */
    void doHpatyCheck(final MsgContext msgContext) throws AbilityException;

}
