/*
 * Applies route-type plugins bound to the called ability to the message context before the call
 * goes out. For each matching plugin it queries route rows by plugin ID and column and extension
 * rows by ability-plugin ID through three mappers, then writes the results into the self-defined
 * header map or the JSON request body. The body is parsed at most once and shared by all matching
 * plugins; it is written back only if some column targeted it. Plugins and rows are applied in
 * list order, so a later value overwrites an earlier one under the same key.
 */
package com.quanovio.plugin.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.plugin.PluginC;
import com.quanovio.plugin.mapper.PluginRouteColumnMapper;
import com.quanovio.plugin.mapper.PluginRouteExtMapper;
import com.quanovio.plugin.mapper.PluginRouteMapper;
import com.quanovio.plugin.model.po.PluginRouteColumnPO;
import com.quanovio.plugin.model.po.PluginRouteExtPO;
import com.quanovio.plugin.model.po.PluginRoutePO;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 路由插件(插件类型 route): 把能力在当前分区绑定的路由配置应用到请求上
 * 1. plugin_route(按插件ID): route_path 为后端请求路径, 放入 selfDefMap 的 eprPath(优先于 ability_provide_http_custom.epr_path);
 * 2. plugin_route_column(按能力插件ID): column_name=column_value, column_position 为 header 时放入请求头, 否则放入请求体;
 * 3. plugin_route_ext(按能力插件ID): ext_key=ext_value 放入 selfDefMap(如 addr-expand 追加到请求地址)。
 */
@Service("route")
public class RoutePluginService implements PluginC {

    private static final Logger log = LoggerFactory.getLogger(RoutePluginService.class);

    /**
     * Plugin type this service handles; it equals the bean name under which the service is
     * registered.
     */
    private static final String ROUTE = "route";

    @Resource
    private PluginRouteMapper pluginRouteMapper;

    @Resource
    private PluginRouteColumnMapper pluginRouteColumnMapper;

    @Resource
    private PluginRouteExtMapper pluginRouteExtMapper;

    @Override
    public void doService(MsgContext msgContext) throws AbilityException {
        Map<String, String> selfDefMap = msgContext.getSelfDefHeader().getSelfDefMap();
        String regionCode = msgContext.getSelfDefHeader().getRegionBO().getRegionCode();
        // Lazily parsed request body shared across all route plugins in the loop; it stays null
        // when no column targets the body, which leaves reqData untouched.
        JSONObject body = null;
        for (AbilityPluginBO abilityPluginBO : msgContext.getEsbAbility().getAbilityPluginBOList()) {
            // Skips plugins of any other type and plugins bound to another region; a plugin whose
            // region code is null applies in every region.
            if (!ROUTE.equals(abilityPluginBO.getPluginType())
                    || (abilityPluginBO.getRegionCode() != null && !abilityPluginBO.getRegionCode().equals(regionCode))) {
                continue;
            }
            PluginRoutePO routeCond = new PluginRoutePO();
            routeCond.setPluginId(abilityPluginBO.getPluginId());
            // When several route rows have a non-empty path, the last one returned wins; an empty
            // path leaves any eprPath set by an earlier plugin in place.
            for (PluginRoutePO route : pluginRouteMapper.queryByCond(routeCond)) {
                if (StringUtils.isNotEmpty(route.getRoutePath())) {
                    selfDefMap.put("eprPath", route.getRoutePath());
                }
            }

            PluginRouteColumnPO columnCond = new PluginRouteColumnPO();
            columnCond.setAbilityPluginId(abilityPluginBO.getAbilityPluginId());
            for (PluginRouteColumnPO column : pluginRouteColumnMapper.queryByCond(columnCond)) {
                // Position matching ignores case, so "HEADER" also counts; any other value, null
                // included, sends the column to the body.
                if ("header".equalsIgnoreCase(column.getColumnPosition())) {
                    selfDefMap.put(column.getColumnName(), column.getColumnValue());
                } else {
                    if (body == null) {
                        // OrderedField keeps the caller's key order, so the re-serialised body
                        // lists the original keys first and appended columns after them.
                        body = JSON.parseObject(new String(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8), Feature.OrderedField);
                        // 空请求体：新建一个
                        body = body == null ? new JSONObject(true) : body;
                    }
                    // A column whose name equals an existing top-level body key overwrites that
                    // key's value.
                    body.put(column.getColumnName(), column.getColumnValue());
                }
            }

            PluginRouteExtPO extCond = new PluginRouteExtPO();
            extCond.setAbilityPluginId(abilityPluginBO.getAbilityPluginId());
            // Extension keys share the map with header columns and eprPath, so an extension row
            // with one of those keys overwrites the earlier value.
            for (PluginRouteExtPO ext : pluginRouteExtMapper.queryByCond(extCond)) {
                selfDefMap.put(ext.getExtKey(), ext.getExtValue());
            }
            log.info("能力{} 已应用路由插件{}", msgContext.getEsbAbility().getAbilityEname(), abilityPluginBO.getPluginId());
        }
        // The body is re-serialised only when at least one column targeted it; UTF-8 is used both
        // when reading and when writing.
        if (body != null) {
            msgContext.getTlogReqHeader().setReqData(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            // 请求体已变, 下次取请求对象时重新解析
            msgContext.getTlogReqHeader().setReqObj(null);
        }
    }
}
