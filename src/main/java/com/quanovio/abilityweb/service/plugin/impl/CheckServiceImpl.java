/*
 * Runs the PluginA checks for a message while the header carries the provider's application. It
 * finds the deployment record for the context's ability id, loads that record's app, and copies it
 * into an AppBO. That AppBO goes into the self-defined header while each plugin runs, and the
 * caller's app is put back afterwards. Errors are rethrown as AbilityException, and plugin codes
 * are kept.
 */
package com.quanovio.abilityweb.service.plugin.impl;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.plugin.PluginA;
import com.quanovio.abilitycommon.util.SpiLoadFactory;
import com.quanovio.abilityweb.mapper.AbilityProvideDeployMapper;
import com.quanovio.abilityweb.mapper.AppMapper;
import com.quanovio.abilityweb.model.po.AbilityProvideDeployPO;
import com.quanovio.abilityweb.model.po.AppPO;
import com.quanovio.abilityweb.service.plugin.CheckService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class CheckServiceImpl implements CheckService {
    private static final Logger logger = LogManager.getLogger(CheckServiceImpl.class);
    @Resource
    ApplicationContext applicationContext;
    @Autowired
    private AppMapper appMapper;
    @Autowired
    private AbilityProvideDeployMapper abilityProvideDeployMapper;

    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        try {
            AbilityProvideDeployPO abilityProvideDeployPO = new AbilityProvideDeployPO();
            abilityProvideDeployPO.setAbilityId(msgContext.getEsbAbility().getAbilityId());
            // The example object acts as a filter on ability id; a null result makes getAppId on
            // the next line throw a NullPointerException, which the generic catch reports as
            // E_PLUGIN_NOT_IMPORT.
            abilityProvideDeployPO = abilityProvideDeployMapper.queryLimitOne(abilityProvideDeployPO);
            AppPO appPO = appMapper.queryByAppId(abilityProvideDeployPO.getAppId());
            AppBO appBo = new AppBO();
            // Copies the properties that have matching names from the persistence object; a null
            // appPO makes Spring throw IllegalArgumentException, which is reported the same way.
            BeanUtils.copyProperties(appPO, appBo);
            // Read before setApp replaces it, otherwise the caller's app could not be restored.
            AppBO consumerApp = msgContext.getSelfDefHeader().getApp();
            // During the plugin run the header holds the provider's app.
            msgContext.getSelfDefHeader().setApp(appBo);
            List<PluginA> loaders = SpiLoadFactory.loadFactories(PluginA.class);
            for (PluginA pluginA : loaders) {
                // A missing or ambiguous bean for this class ends in the generic catch.
                PluginA pluginAImpl = applicationContext.getBean(pluginA.getClass());
                pluginAImpl.doService(msgContext);
            }
            // 后续限流按调用方应用判断：插件执行完恢复调用方应用
            msgContext.getSelfDefHeader().setApp(consumerApp);
        } catch (AbilityException e) {
            logger.warn(e.codeMsg.getRspDesc());
            // Plugin failures keep their code and message, with the original as the cause.
            throw new AbilityException(e.codeMsg, e);
        } catch (Exception e) {
            logger.error(e.getMessage());
            // Anything else, including lookup and copy errors, becomes E_PLUGIN_NOT_IMPORT with
            // ":" plus the message as its argument.
            throw new AbilityException(CodeMsg.E_PLUGIN_NOT_IMPORT.fillArgs(":" + e.getMessage()), e);
        }
    }
}
