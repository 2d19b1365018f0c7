/*
 * Runs every PluginB implementation returned by SpiLoadFactory against one message context, in
 * list order. Each discovered instance only supplies a class, and the Spring bean of that class is
 * what actually runs. Any failure leaves the method as an AbilityException.
 */
package com.quanovio.abilityweb.service.plugin.impl;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.plugin.PluginB;
import com.quanovio.abilitycommon.util.SpiLoadFactory;
import com.quanovio.abilityweb.service.plugin.BusinessService;

import java.util.List;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class BusinessServiceImpl implements BusinessService {
    private static final Logger logger = LogManager.getLogger(BusinessServiceImpl.class);
    /**
     * Container used to turn each discovered plugin class into its managed bean.
     */
    @Resource
    ApplicationContext applicationContext;

    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        try {
            List<PluginB> loaders = SpiLoadFactory.loadFactories(PluginB.class);
            for (PluginB pluginB : loaders) {
                // getBean by class fails when the context holds no bean, or more than one, of that
                // type; that error lands in the generic catch below.
                PluginB pluginBImpl = applicationContext.getBean(pluginB.getClass());
                // All plugins share the same context object and run one after another; the first
                // one to throw stops the rest.
                pluginBImpl.doService(msgContext);
            }
        } catch (AbilityException e) {
            logger.warn(e.codeMsg.getRspDesc());
            // Keeps the plugin's own code and message and wraps the original exception as the
            // cause.
            throw new AbilityException(e.codeMsg, e);
        } catch (Exception e) {
            logger.error(e.getMessage());
            // Any other failure is reported as E_PLUGIN_NOT_IMPORT; an exception message such as
            // boom becomes the fill argument :boom.
            throw new AbilityException(CodeMsg.E_PLUGIN_NOT_IMPORT.fillArgs(":" + e.getMessage()), e);
        }
    }
}
