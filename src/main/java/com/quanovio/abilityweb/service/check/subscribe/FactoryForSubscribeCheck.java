/*
 * Picks the subscription check for a message: if any plugin of the message's ability has type
 * oauth2 and an "oauth2Check" bean exists, that bean is used, otherwise the "tokenCheck" bean.
 */
package com.quanovio.abilityweb.service.check.subscribe;

import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * 工厂类构建实例，返回 SubscribeCheckService
 */
@Service
public class FactoryForSubscribeCheck {

    public static final String OAUTH2_CHECK = "oauth2Check";
    public static final String TOKEN_CHECK = "tokenCheck";


    /**
     * Spring fills this with every SubscribeCheckService bean, keyed by bean name, so lookups use
     * the constants above.
     */
    @Autowired
    Map<String, SubscribeCheckService> strategys = new ConcurrentHashMap<>(3);


    @Resource (name = TOKEN_CHECK)
    private SubscribeCheckService subscribeCheckService;


    // 根据插件类型，选择最终校验策略 Oauth2Check、 TokenCheck
    public SubscribeCheckService getStrategy(MsgContext msgContext) {
        // The ability and its plugin list must be non-null, or this throws.
        List<AbilityPluginBO> abilityPluginBOList = msgContext.getEsbAbility().getAbilityPluginBOList();

        for (AbilityPluginBO abilityPluginBO : abilityPluginBOList) {
            // Matching ignores case, so "OAuth2" counts; if no oauth2Check bean exists, the loop
            // ends in the token default.
            if ("oauth2".equalsIgnoreCase(abilityPluginBO.getPluginType())) {
                SubscribeCheckService strategy = this.strategys.get(OAUTH2_CHECK);
                if (!ObjectUtils.isEmpty(strategy)) {
                    return strategy;
                }
            }
        }
        //返回默认的token校验
        return this.subscribeCheckService;
    }

}
