/*
 * Runs the route and region plugins for one request held in a MsgContext. Pass-through requests
 * and array bodies return early. Otherwise an optional route plugin runs first. Then the one
 * plugin that is both bound to the ability and registered for the request's region is fetched as a
 * Spring bean and run. The JSON body's token is read before and after that plugin; if it did not
 * change, or the plugin failed with 401, a TOKEN_REFRESH message is published, and a 401 then
 * becomes REDIS_TOKEN_ERROR.
 */
package com.quanovio.abilityweb.service.plugin.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.RedisSyncDataBo;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.plugin.PluginC;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilityweb.config.pubsub.loader.PubSubRes;
import com.quanovio.abilityweb.mapper.PluginMapper;
import com.quanovio.abilityweb.model.po.PluginPO;
import com.quanovio.abilityweb.service.plugin.RouteService;
import com.quanovio.atp.base.model.TokenRefreshBo;
import com.quanovio.plugin.service.RoutePluginService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class RouteServiceImpl implements RouteService {
    private static final Logger log = LoggerFactory.getLogger(RouteServiceImpl.class);
    @Resource
    ApplicationContext applicationContext;
    @Resource
    PluginMapper pluginMapper;
    @Resource
    private PubSubRes pubSubRes;

    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        try {
            //1. 判断是透传vega的调用方式  若是设置为默认值
            if (Boolean.TRUE.equals(msgContext.getAbilityToVega().getToVega())
                    && Boolean.FALSE.equals(msgContext.getAbilityToVega().getDoAuth())
            ) {
                //设置为透传方式
                log.info("{} 已开启转发，跳过路由鉴权封装！", msgContext.getEsbAbility().getAbilityEname());
                // Only pass-through without auth takes this branch: the raw request bytes are
                // copied for forwarding and the parsed request object is stored, so no plugin
                // touches the request.
                msgContext.getAbilityToVega().setReqData(msgContext.getTlogReqHeader().getReqData());

                msgContext.getTlogReqHeader().setReqObj(msgContext.getTlogReqHeader().getReqObj(msgContext));
                return;
            }
            //2. 判断入参 获得json 对象 若body 类型是array ，和队列一样，为了保证其顺序，跳过路由封装处理
            if (Boolean.TRUE.equals(msgContext.getBodyListFlag())) {
                log.warn("JSONArray 跳过路由处理！");
                // Returning here also keeps getToken, which parses the body as a JSON object, from
                // reading an array.
                return;
            }

            // 该处插件是隐藏 为了支持平台可配置
            List<AbilityPluginBO> route = msgContext.getEsbAbility().getAbilityPluginBOList().stream().filter(bo -> "route".equals(bo.getPluginType())).collect(Collectors.toList());
            // The route plugin runs only when the ability lists a plugin of type route, and it
            // runs before the region plugins below.
            if (!route.isEmpty()) {
                PluginC routeImpl = applicationContext.getBean(RoutePluginService.class);
                routeImpl.doService(msgContext);
            }

            String regionCode = msgContext.getSelfDefHeader().getRegionBO().getRegionCode();
            PluginPO pluginPo = new PluginPO();
            pluginPo.setRegionCode(regionCode);
            // An empty result for the region ends processing with no token check and no refresh
            // message.
            List<PluginPO> pluginPoList = pluginMapper.queryByCond(pluginPo);

            //若为空  不做处理  无需调用默认路由插件
            if (ObjectUtils.isEmpty(pluginPoList))
                return;

            //封装token之前的token
            String originalToken = getToken(msgContext, "token");

            // 过滤出能力配置的插件
            pluginPoList = pluginPoList.stream().filter(pluginPoTmp -> {
                // Keeps only region plugins whose id is among the ability's plugin ids, giving the
                // overlap of the two lists.
                return msgContext.getEsbAbility().getAbilityPluginBOList().stream().map(AbilityPluginBO::getPluginId).collect(Collectors.toList()).contains(pluginPoTmp.getPluginId());
            }).collect(Collectors.toList());

            // 能力在分区内只能绑定一个插件，进行校验
            if (pluginPoList.size() > 1) {
                log.error("当前能力{} 在{}分区绑定插件不唯一，拥有插件:{}", msgContext.getEsbAbility().getAbilityEname(), regionCode, pluginPoList.stream().map(PluginPO::getPluginId).collect(Collectors.toList()));
                // More than one match is rejected, so the loop below runs at most one plugin.
                throw new AbilityException(CodeMsg.REGION_MULTI_PLUGIN.fillArgs(regionCode));
            }
            // 插件返回401时进行异常标志
            boolean flag = Boolean.FALSE;

            for (PluginPO pluginData : pluginPoList) {
                //2. 遍历数据 加载BEAN信息，
                String pluginInfo = pluginData.getPluginId() + "|" + pluginData.getPluginName() + "|" + pluginData.getPluginEname();
                log.info("插件信息 pluginPo ---> {}", pluginInfo);
                // The plugin type serves as the bean name; getBean throws when no such bean
                // exists, and the outer catch turns that into E_PLUGIN_NOT_IMPORT.
                PluginC plugincImpl = (PluginC) applicationContext.getBean(pluginData.getPluginType());

                if (!ObjectUtils.isEmpty(plugincImpl)) {
                    try {
                        plugincImpl.doService(msgContext);
                        flag = Boolean.FALSE;
                    } catch (AbilityException e) {
                        CodeMsg codeMsg = e.codeMsg;
                        // Only response code 401 sets the flag; any other AbilityException from
                        // the plugin is swallowed and processing goes on to the token check.
                        if ("401".equals(codeMsg.getRspCode())) {
                            flag = Boolean.TRUE;
                        }
                    }
                }
            }

            try {
                // 封装token之后的token
                String encapsulated = getToken(msgContext, "token");
                String orgId = getToken(msgContext, "orgId");

                // redis命令拼接缺失处理——vega推送
                TokenRefreshBo tokenRefreshBo = new TokenRefreshBo();
                // 影响插件ID ——> vega刷新
                tokenRefreshBo.setPluginIds(pluginPoList.stream().map(PluginPO::getPluginId).collect(Collectors.toList()));
                // 影响org ——> vega刷新
                tokenRefreshBo.setOrgId(orgId);
                msgContext.setTokenRefreshBo(tokenRefreshBo);
                // 需要判断此处插件是否执行，如果未安装插件时。此流程应该忽略
                if ((originalToken.equals(encapsulated) || Boolean.TRUE.equals(flag)) && !CollectionUtils.isEmpty(pluginPoList)) {
                    RedisSyncDataBo redisSyncDataBo = new RedisSyncDataBo();
                    redisSyncDataBo.setCode("TOKEN_REFRESH");
                    redisSyncDataBo.setTokenRefreshBo(tokenRefreshBo);
                    log.warn("鉴权补偿机制: token拼接异常，异常插件={}，orgId={}", tokenRefreshBo.getPluginIds(), tokenRefreshBo.getOrgId());
                    pubSubRes.getClient().publish("", GsonUtil.toJson(redisSyncDataBo));
                }
            } catch (Exception e) {
                // Failures while reading tokens or publishing are only logged, so the 401 below is
                // still raised.
                log.warn("鉴权补偿机制: token拼接异常,返回消息推送异常！ {}", e.getMessage());
            }

            // 抛出redis异常 且不影响redis异常推送
            if (Boolean.TRUE.equals(flag)) {
                // Raised after the refresh attempt, so a 401 both triggers the refresh and fails
                // the request.
                throw new AbilityException(CodeMsg.REDIS_TOKEN_ERROR);
            }
        } catch (AbilityException e) {
            log.warn(e.codeMsg.getRspDesc());
            // Rewrapping keeps the same CodeMsg, so the caller sees the original code.
            throw new AbilityException(e.codeMsg, e);
        } catch (Exception e) {
            log.error(e.getMessage());
            // Any other exception, such as a null part of the context or a body that is not a JSON
            // object, becomes E_PLUGIN_NOT_IMPORT with its message.
            throw new AbilityException(CodeMsg.E_PLUGIN_NOT_IMPORT.fillArgs(":" + e.getMessage()), e);
        }
    }

    /***
     * 获取入参中指定key的值，不存在时返回空串
     */
    private String getToken(MsgContext msgContext, String key) {
        // The body is decoded as UTF-8 and parsed as a JSON object; null and empty values come
        // back as an empty string, so a token missing both before and after compares as equal.
        String reqData = new String(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8);
        JSONObject json = JSON.parseObject(reqData);
        Object tokenObj = json.get(key);
        if (ObjectUtils.isEmpty(tokenObj))
            return "";
        return String.valueOf(tokenObj);
    }
}
