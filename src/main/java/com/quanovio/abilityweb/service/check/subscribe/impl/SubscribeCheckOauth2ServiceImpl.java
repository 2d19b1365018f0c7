/*
 * Checks that a caller identified by an OAuth2 access token may call the current ability. The
 * token comes from the "token" request header when the ability's appCodeSource is 0, or from the
 * request body at the ability's appCodePath when it is 1. The token is then turned into an appCode
 * through the cache client. Because each entry point acts only for its own source value, at most
 * one of the two does any work for a given ability. The shared check method loads the caller app
 * from the database. It passes the app if it subscribes to the ability or is the ability's
 * provider, and then writes the caller into the message context's self-defined header.
 */
package com.quanovio.abilityweb.service.check.subscribe.impl;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.AppExtColumnBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.util.ReflectBeanValueUtil;
import com.quanovio.abilityweb.mapper.AppExtColumnMapper;
import com.quanovio.abilityweb.mapper.AppMapper;
import com.quanovio.abilityweb.mapper.AppSubscribeDeployMapper;
import com.quanovio.abilityweb.model.po.AppExtColumnPO;
import com.quanovio.abilityweb.model.po.AppPO;
import com.quanovio.abilityweb.model.po.AppSubscribeDeployPO;
import com.quanovio.abilityweb.service.check.subscribe.SubscribeCheckService;
import com.quanovio.plugin.cache.CacheClient;

import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 服务订阅校验类，通过 oauth2 accessToken 从缓存获取 appCode 后校验
 */
@Service ("oauth2Check")
public class SubscribeCheckOauth2ServiceImpl implements SubscribeCheckService {

    private static Logger logger = LogManager.getLogger(SubscribeCheckOauth2ServiceImpl.class);

    @Resource
    private AppMapper appMapper;
    @Resource
    private AppExtColumnMapper appExtColumnMapper;
    @Resource
    private AppSubscribeDeployMapper appSubscribeDeployMapper;
    // Maps an access token to an appCode; a token with no entry is treated as expired.
    @Resource
    private CacheClient cacheClient;


    @Override
    public void doSubscribeCheckFromHeader(final MsgContext msgContext) throws AbilityException {
        // 校验订阅服务关系
        EsbAbility esbAbility = msgContext.getEsbAbility();
        // Abilities configured for any other source return here without checks, leaving the body
        // path to doSubscribeCheckFromBody.
        if (esbAbility.getAppCodeSource() == 0) {
            Map<String, String> headersMap = msgContext.getTlogReqHeader().getHeadersMap();
            String accessToken = headersMap.get("token");
            // StringUtils.isEmpty covers both a missing header (null from the map) and an empty
            // value.
            if (StringUtils.isEmpty(accessToken)) {
                throw new AbilityException("Oauth2Plugin >>> oauth2校验未通过-获取head头token失败");
            }
            //去缓存里拿根据accessToken去找appCode
            String appCode = Objects.toString(cacheClient.get(accessToken), null);
            // Objects.toString with a null default turns a cache miss into null, so a missing
            // entry and an empty cached string both end here as an expired token.
            if (StringUtils.isEmpty(appCode)) {
                throw new AbilityException("oauth2", "Oauth2Plugin >>> oauth2校验未通过-accessToken已经过期");
            }
            // check throws for an empty code, an unknown app or an inactive app; false means only
            // that the app neither subscribes to the ability nor is its provider.
            if (!check(appCode, msgContext)) {
                throw new AbilityException(CodeMsg.E_OPARTY_NOT_EXIST);
            }
        }
    }


    // 从报文体获取
    @Override
    public void doSubscribeCheckFromBody(final MsgContext msgContext) throws AbilityException {
        // 校验订阅服务关系
        EsbAbility esbAbility = msgContext.getEsbAbility();
        if (esbAbility.getAppCodeSource() == 1) {
            //获取业务请求对象
            Object reqObj = msgContext.getTlogReqHeader().getReqObj(msgContext);
            String accessToken = null;
            // Everything thrown inside this block is caught below and rethrown as a new
            // AbilityException. This includes the AbilityExceptions raised here and inside check.
            try {
                //获取接入方唯一token,并判断合法
                accessToken = ReflectBeanValueUtil.getValue(reqObj, esbAbility.getAppCodePath()).toString();
                // Catches a value that exists at the path but whose toString is empty.
                if (StringUtils.isEmpty(accessToken)) {
                    throw new AbilityException("Oauth2Plugin >>> oauth2校验未通过-获取报文token失败");
                }
                //去缓存里拿根据accessToken去找appCode
                String appCode = Objects.toString(cacheClient.get(accessToken), null);
                // This exception carries no "oauth2" code itself; the catch below adds it when
                // rethrowing with the same message.
                if (StringUtils.isEmpty(appCode)) {
                    throw new AbilityException("Oauth2Plugin >>> oauth2校验未通过-accessToken已经过期");
                }
                if (!check(appCode, msgContext)) {
                    throw new AbilityException(CodeMsg.E_OPARTY_NOT_EXIST);
                }

            } catch (Exception e) {
                logger.error("从body报文体中获取token异常:" + e);
                // The caught exception's message is passed on under the "oauth2" code, so callers
                // of the body path see this single code for every failure in the block.
                throw new AbilityException("oauth2", e.getMessage());
            }
        }
    }

    // Returns true only after storing the caller on the context, returns false when the app is
    // valid but unrelated to the ability, and throws otherwise. For example, an active appCode "A"
    // with no subscription row, on an ability whose provider code is "B", returns false.
    private boolean check(final String appCode, final MsgContext msgContext) {
        EsbAbility esbAbility = msgContext.getEsbAbility();
        if (StringUtils.isEmpty(appCode)) {
            throw new AbilityException(CodeMsg.E_REQ_HEAD_VALID);
        }
        //查询调用方
        AppPO appCond = new AppPO();
        appCond.setAppCode(appCode);
        AppPO appPO = this.appMapper.queryLimitOne(appCond);
        // 1.调用方是否存在
        if (Objects.isNull(appPO)) {
            throw new AbilityException(CodeMsg.E_OPARTY_NOT_EXIST);
        }
        // 2.调用方是否生效
        if (appPO.getAttendStatus() != 1) {
            // Only attendStatus 1 counts as active; an app with status 0 or 2 is rejected here
            // before any subscription lookup.
            throw new AbilityException(CodeMsg.E_PARTY_NOT_SIGN_NORMAL);
        }
        // 3.调用方是否有该资产的订阅关系
        AppSubscribeDeployPO appSubscribeDeployPO = new AppSubscribeDeployPO();
        appSubscribeDeployPO.setAppId(appPO.getAppId());
        appSubscribeDeployPO.setAbilityId(esbAbility.getAbilityId());
        // Only whether a row comes back for this app id and ability id matters; its fields are not
        // read.
        AppSubscribeDeployPO subscription = this.appSubscribeDeployMapper.queryLimitOne(appSubscribeDeployPO);

        // An absent extension row is replaced with an empty AppExtColumnPO, so the copy below can
        // call its getters without a null check.
        AppExtColumnPO appExtColumnPO = Objects.requireNonNullElseGet(this.appExtColumnMapper.queryLimitOneByAppId(appPO.getAppId()), AppExtColumnPO::new);
        //订阅关系验证通过
        if (subscription != null) {

            // Only non-null or non-empty fields are copied, so unset properties keep whatever
            // defaults a new AppBO has instead of being set to null or empty strings.
            AppBO appBO = new AppBO();
            if (appPO.getAppId() != null)
                appBO.setAppId(appPO.getAppId());
            if (!StringUtils.isEmpty(appPO.getAppCode()))
                appBO.setAppCode(appPO.getAppCode());
            if (!StringUtils.isEmpty(appPO.getAppName()))
                appBO.setAppName(appPO.getAppName());
            if (appPO.getAttendStatus() != null)
                appBO.setAttendStatus(appPO.getAttendStatus());
            if (appPO.getHirerId() != null)
                appBO.setHirerId(appPO.getHirerId());
            if (appPO.getIsProvider() != null)
                appBO.setIsProvider(appPO.getIsProvider());

            // With the empty placeholder from above, every condition fails and an empty
            // AppExtColumnBO is stored.
            AppExtColumnBO appExtColumnBO = new AppExtColumnBO();
            if (appExtColumnPO.getAppId() != null)
                appExtColumnBO.setAppId(appExtColumnPO.getAppId());
            if (!StringUtils.isEmpty(appExtColumnPO.getAppOne()))
                appExtColumnBO.setAppOne(appExtColumnPO.getAppOne());
            if (!StringUtils.isEmpty(appExtColumnPO.getAppTwo()))
                appExtColumnBO.setAppTwo(appExtColumnPO.getAppTwo());
            if (!StringUtils.isEmpty(appExtColumnPO.getAppThree()))
                appExtColumnBO.setAppThree(appExtColumnPO.getAppThree());
            if (!StringUtils.isEmpty(appExtColumnPO.getAppFour()))
                appExtColumnBO.setAppFour(appExtColumnPO.getAppFour());
            if (!StringUtils.isEmpty(appExtColumnPO.getAppFive()))
                appExtColumnBO.setAppFive(appExtColumnPO.getAppFive());

            msgContext.getSelfDefHeader().setApp(appBO);
            msgContext.getSelfDefHeader().setAppExtColumn(appExtColumnBO);
            return true;
        }

        // 消费者是运营方 通过
        AppBO provideApp = msgContext.getEsbAbility().getProviderApp();
        // Fallback when no subscription exists: the ability's own provider app passes. appCode was
        // rejected above if empty, so equals is never called on null here.
        if (appCode.equals(provideApp.getAppCode())) {
            // The provider's AppBO and extension-column object from the ability are stored as they
            // are, not rebuilt field by field as on the subscription path.
            msgContext.getSelfDefHeader().setApp(provideApp);
            msgContext.getSelfDefHeader().setAppExtColumn(msgContext.getEsbAbility().getProviderAppColumn());
            return true;
        }
        // The caller turns false into E_OPARTY_NOT_EXIST.
        return false;
    }


}
