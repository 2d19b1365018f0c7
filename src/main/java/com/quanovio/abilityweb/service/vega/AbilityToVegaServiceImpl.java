/*
 * Decides for each call whether an ability request is forwarded to the vega aggregation platform,
 * and if so prepares the message for it. init runs first. It looks up the ability's forwarding
 * record by id and fills the AbilityToVega part of the shared MsgContext with the forward flag,
 * oapkey, header label, vega path, router address, hsn label and region codes. It may then switch
 * the flag off again. doService reads that flag, so it depends on init having run on the same
 * context. When forwarding is on, doService adds the oapkey header, rewrites the request body as
 * re-serialized JSON and puts the vega path in front of the router address.
 */
package com.quanovio.abilityweb.service.vega;

import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilityweb.mapper.AbilityToVegaMapper;
import com.quanovio.abilityweb.model.po.AbilityToVegaPo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * 设置vega的请求头
 */
@Service
public class AbilityToVegaServiceImpl implements AbilityToVegaService {

    private static final Logger log = LoggerFactory.getLogger(AbilityToVegaServiceImpl.class);

    /**
     * Fallback vega base path, used when the ability's record has none; doService later puts it in
     * front of the router address.
     */
    @Value("${ability.to.vega.path:http://203.0.113.10:8080}")
    private String vegaPath;

    /**
     * Header value sent to vega; if it is blank, init switches forwarding off.
     */
    @Value("${ability.to.vega.oapkey:}")
    private String oapkey;

    /**
     * Header name under which doService stores the oapkey.
     */
    @Value("${ability.to.vega.oapkeyLabel:oapkey}")
    private String oapkeyLabel;

    /**
     * 请求报文中hsn的默认key值
     */
    @Value("${ability.to.vega.defaultHsnLabel:hsn}")
    private String defaultHsnLabel;

    @Autowired
    private AbilityToVegaMapper abilityToVegaMapper;

    @Override
    public void init(MsgContext msgContext){
        Long abilityId = msgContext.getEsbAbility().getAbilityId();
        // No record means the ability has no aggregation setup, which the final else branch
        // handles.
        AbilityToVegaPo abilityToVegaPo = abilityToVegaMapper.queryByAbilityId(abilityId);
        if (Boolean.FALSE.equals(ObjectUtils.isEmpty(abilityToVegaPo))) {
            // vega 转发
            if (abilityToVegaPo.getForwardStatus().equals(0)) {
                // A forward status of 0 turns forwarding off, and none of the other settings are
                // filled.
                msgContext.getAbilityToVega().setToVega(Boolean.FALSE);
                return;
            }
            // Forwarding is switched on here for now; the checks below may turn it off again.
            msgContext.getAbilityToVega().setToVega(Boolean.TRUE);
            msgContext.getAbilityToVega().setOapkey(oapkey);
            msgContext.getAbilityToVega().setOapkeyLabel(oapkeyLabel);
            // 转发地址
            if (Boolean.TRUE.equals(StringUtils.isBlank(abilityToVegaPo.getToVegaPath()))) {
                // A blank per-ability path falls back to the configured default.
                msgContext.getAbilityToVega().setVegaPath(vegaPath);
            }else {
                msgContext.getAbilityToVega().setVegaPath(abilityToVegaPo.getToVegaPath());
            }
            // 对外路由提供者的ip
            if (Boolean.TRUE.equals(StringUtils.isNotBlank(abilityToVegaPo.getRouterAddress()))) {
                msgContext.getAbilityToVega().setRouterAddress(abilityToVegaPo.getRouterAddress());
            }
            // The hsn label always comes from configuration; it names the request-body field read
            // below as the routing identifier.
            msgContext.getAbilityToVega().setHsnLabel(defaultHsnLabel);
            msgContext.getAbilityToVega().setRegionCodes(abilityToVegaPo.getRegionCodes());
            // 判断vega地址否存在以及oapkey是否存在。
            if (StringUtils.isBlank(msgContext.getAbilityToVega().getVegaPath())
                    || StringUtils.isBlank(msgContext.getAbilityToVega().getOapkey())) {
                log.error("调用汇聚平台失败！检查配置！");
                msgContext.getAbilityToVega().setToVega(Boolean.FALSE);
                return;
            }
            // 判断该落地分区是否在配置的汇聚分区中
            String jsonStr = new String(msgContext.getTlogReqHeader().getReqData(), Consts.UTF_8);
            // The original request body is decoded as UTF-8 JSON to supply the hsn value; a
            // missing field gives null, which keeps forwarding on.
            Map<String, Object> map = GsonUtil.toObjectMap(jsonStr);
            Boolean flag = determinePartitionForward(msgContext.getAbilityToVega().getRegionCodes(),
                    map.get(msgContext.getAbilityToVega().getHsnLabel()));
            // true means the hsn is not among the configured region codes, so this call is not
            // forwarded.
            if (Boolean.TRUE.equals(flag)) {
                log.info("该落地分区没有配置汇聚转发！");
                msgContext.getAbilityToVega().setToVega(Boolean.FALSE);
            }
        } else {
            // 没有汇聚配置的能力调用自己的落地
            msgContext.getAbilityToVega().setToVega(Boolean.FALSE);
        }
    }

    @Override
    public void doService(MsgContext msgContext) {
        // Only calls that init left marked for forwarding go further.
        if (Boolean.FALSE.equals(msgContext.getAbilityToVega().getToVega())) {
            return;
        }
        String jsonStr = new String(msgContext.getAbilityToVega().getReqData(), Consts.UTF_8);
        // When the body has been updated, the TLog request data is used instead of the
        // AbilityToVega copy.
        if (Boolean.TRUE.equals(msgContext.getAbilityToVega().getUpdateReqBody())) {
            log.info("更新请求转化报文进行汇聚转发！");
            jsonStr = new String(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8);
        }

        // 设置请求头
        Map<String, Object> map = GsonUtil.toObjectMap(jsonStr);
        msgContext.getSelfDefHeader().getSelfDefMap().put(msgContext.getAbilityToVega().getOapkeyLabel(), msgContext.getAbilityToVega().getOapkey());
        // Parsing and re-serializing the body normalizes the JSON before it replaces the TLog
        // request body.
        jsonStr = GsonUtil.toJson(map);
        // 更新reqBody的信息
        msgContext.getTlogReqHeader().setReqData(jsonStr.getBytes(StandardCharsets.UTF_8));
        // The router address becomes the full target: a path P and a stored address /a/b give
        // P/a/b.
        msgContext.getAbilityToVega().setRouterAddress(msgContext.getAbilityToVega().getVegaPath()
                + msgContext.getAbilityToVega().getRouterAddress());
    }

    /**
     * 判断落地分区是否不在配置的汇聚分区中
     *
     * @param regionCodes 汇聚的分区
     * @param hsn         路由标识
     * @return true 不汇聚转发 false 汇聚转发
     */
    private Boolean determinePartitionForward(String regionCodes, Object hsn) {
        // With no hsn in the request, forwarding is not limited by region.
        if (ObjectUtils.isEmpty(hsn)) {
            log.info("没有传入路由标识直接汇聚转发！");
            return Boolean.FALSE;
        }
        // An empty region list also leaves forwarding on.
        if (!ObjectUtils.isEmpty(regionCodes)) {
            List<String> regionCodeList = Arrays.asList(regionCodes.split(","));
            // Entries are compared exactly, without trimming. With regionCodes "11,12", hsn 12
            // matches and returns false (forward), while hsn 13 returns true (no forward).
            return regionCodeList.stream().noneMatch(str -> str.equals(String.valueOf(hsn)));
        }
        return Boolean.FALSE;
    }
}
