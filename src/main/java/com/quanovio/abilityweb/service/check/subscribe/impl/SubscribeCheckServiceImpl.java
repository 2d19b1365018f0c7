/*
 * Checks that a caller may call the current ability, using an appCode the caller sends directly
 * rather than a token. The appCode is read from the "appCode" header when the ability's
 * appCodeSource is 0, or from the request body at appCodePath when it is 1. Each entry point skips
 * abilities configured for the other source. The private check method loads the app, requires it
 * to be active, and accepts either a subscription to the ability or the provider's own code. On
 * success it stores the caller and its extension columns on the context's self-defined header.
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

import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 服务订阅校验类，默认按 appCode 校验
 */
@Service ("tokenCheck")
public class SubscribeCheckServiceImpl implements SubscribeCheckService {

    private static Logger logger = LogManager.getLogger(SubscribeCheckServiceImpl.class);

    @Resource
    private AppMapper appMapper;
    @Resource
    private AppExtColumnMapper appExtColumnMapper;
    @Resource
    private AppSubscribeDeployMapper appSubscribeDeployMapper;


    @Override
    public void doSubscribeCheckFromHeader(final MsgContext msgContext) throws AbilityException {
        // 校验订阅服务关系
        EsbAbility esbAbility = msgContext.getEsbAbility();
        // Header source only; abilities configured for any other source return without checks.
        if (esbAbility.getAppCodeSource() == 0) {
            Map<String, String> headersMap = msgContext.getTlogReqHeader().getHeadersMap();
            // A missing header yields null, which check rejects with E_REQ_HEAD_VALID.
            String appCode = headersMap.get("appCode");
            // false from check means the app is active but has no subscription and is not the
            // provider; the other failures are thrown inside check.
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
            String appCode = null;
            // Only the extraction is guarded, so a failure reading the path becomes
            // E_REQ_BODY_VALID. Exceptions from check below keep their own CodeMsg.
            try {
                //获取接入方唯一标识
                appCode = ReflectBeanValueUtil.getValue(reqObj, esbAbility.getAppCodePath()).toString();
            } catch (Exception e) {
                logger.error("从body报文体中获取appCode异常:" + e);
                throw new AbilityException(CodeMsg.E_REQ_BODY_VALID);
            }
            // An empty value from the body is also reported as E_REQ_HEAD_VALID, because check
            // makes no distinction between sources.
            if (!check(appCode, msgContext)) {
                throw new AbilityException(CodeMsg.E_OPARTY_NOT_EXIST);
            }
        }
    }

    // Throws for an empty appCode, an unknown app or an app whose attendStatus is not 1. It
    // returns false only when the app has no subscription row for the ability and is not its
    // provider. Every other path returns true after filling the self-defined header.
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
            // For example, an app found with attendStatus 0 stops here, and no subscription or
            // extension lookup runs.
            throw new AbilityException(CodeMsg.E_PARTY_NOT_SIGN_NORMAL);
        }
        // 3.调用方是否有该资产的订阅关系
        AppSubscribeDeployPO appSubscribeDeployPO = new AppSubscribeDeployPO();
        appSubscribeDeployPO.setAppId(appPO.getAppId());
        appSubscribeDeployPO.setAbilityId(esbAbility.getAbilityId());
        // The row's presence alone decides the subscription branch below.
        AppSubscribeDeployPO subscription = this.appSubscribeDeployMapper.queryLimitOne(appSubscribeDeployPO);

        // An absent extension row becomes an empty AppExtColumnPO, so the field copies below never
        // dereference null.
        AppExtColumnPO appExtColumnPO = Objects.requireNonNullElseGet(this.appExtColumnMapper.queryLimitOneByAppId(appPO.getAppId()), AppExtColumnPO::new);

        //订阅关系验证通过
        if (subscription != null) {
            // Fields are copied only when set, so a new AppBO never receives null or empty values
            // from the database row.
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

            // Extension columns are copied the same way; an empty placeholder row gives an empty
            // AppExtColumnBO.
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

            // This header entry is the only result a successful check leaves behind apart from
            // returning true.
            msgContext.getSelfDefHeader().setApp(appBO);
            msgContext.getSelfDefHeader().setAppExtColumn(appExtColumnBO);
            return true;
        }

        // 消费者是运营方 通过
        AppBO provideApp = msgContext.getEsbAbility().getProviderApp();
        // appCode is non-empty at this point, so equals cannot be called on null. For example,
        // caller "B" calling an ability whose provider code is "B" passes with no subscription
        // row.
        if (appCode.equals(provideApp.getAppCode())) {
            msgContext.getSelfDefHeader().setApp(provideApp);
            msgContext.getSelfDefHeader().setAppExtColumn(msgContext.getEsbAbility().getProviderAppColumn());
            return true;
        }
        // The caller turns false into E_OPARTY_NOT_EXIST.
        return false;
    }


}
