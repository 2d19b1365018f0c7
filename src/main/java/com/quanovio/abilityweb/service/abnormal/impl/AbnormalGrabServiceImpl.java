/*
 * Records failed ability calls. Each path logs the ability, the transaction ID and the error, then
 * stores the request and response bodies and headers as one JSON entry in the cache client with a
 * short expiry. programError derives an error code from the throwable and reports the region and
 * node that served the call. landingReturn handles a bad return and stores no error code. Both
 * paths share landing, which builds the key and writes the entry. Every method reads the ability
 * and the self-defined header from the context, so both must be set.
 */
package com.quanovio.abilityweb.service.abnormal.impl;

import com.quanovio.abilitycommon.constant.ConstantBaseVersion;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.RegionAddrBO;
import com.quanovio.abilitycommon.model.bo.RegionBO;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.TlogReqHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogRspHeader;
import com.quanovio.abilitycommon.util.DateUtil;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilityweb.service.abnormal.AbnormalGrabService;
import com.quanovio.plugin.cache.CacheClient;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 异常返回抓取: 把失败调用的请求与响应留存到 Redis(键仿 ErrorReturnComponent: 前缀+landing_能力英文名_版本_流水号_时间)
 */
@Service
public class AbnormalGrabServiceImpl implements AbnormalGrabService {

    private static final Logger log = LoggerFactory.getLogger(AbnormalGrabServiceImpl.class);

    @Resource
    private CacheClient cacheClient;

    @Resource
    private ConstantBaseVersion constantBaseVersion;

    @Value("${ability.error.monitor.time:1}")
    private int time;//存活时间 单位分钟

    @Override
    public void programError(MsgContext msgContext, Throwable throwable) {
        // Platform exceptions keep their own code; any other throwable becomes ESB_ERROR filled
        // with its message after a colon.
        CodeMsg codeMsg = throwable instanceof AbilityException ? ((AbilityException) throwable).codeMsg
                : CodeMsg.ESB_ERROR.fillArgs(":" + throwable.getMessage());
        RegionBO regionBO = msgContext.getSelfDefHeader().getRegionBO();
        RegionAddrBO regionAddrBO = msgContext.getSelfDefHeader().getRegionAddrBO();
        printErrorMessageLog(codeMsg, msgContext, regionBO == null ? null : regionBO.getRegionCode(),
                regionAddrBO == null ? null : regionAddrBO.getIp() + ":" + regionAddrBO.getPort());
        Map<String, Object> data = new HashMap<>();
        // The error field holds the code and the description separated by one space.
        data.put("error", codeMsg.getRspCode() + " " + codeMsg.getRspDesc());
        landing(msgContext, data);
    }

    @Override
    public void landingReturn(MsgContext msgContext) {
        log.warn("能力{}_{} 返回失败, 流水号{}", msgContext.getEsbAbility().getAbilityEname(),
                msgContext.getEsbAbility().getAbilityVersion(), msgContext.getSelfDefHeader().getSysTransId());
        // A fresh empty map means this entry carries no error field, only the message data.
        landing(msgContext, new HashMap<>());
    }

    @Override
    public void printErrorMessageLog(CodeMsg codeMsg, MsgContext msgContext, String faultRegion, String faultNode) {
        log.error("能力{}_{} 调用异常, 流水号{}, 错误码{}, 错误信息{}, 故障分区{}, 故障节点{}",
                msgContext.getEsbAbility().getAbilityEname(), msgContext.getEsbAbility().getAbilityVersion(),
                msgContext.getSelfDefHeader().getSysTransId(), codeMsg.getRspCode(), codeMsg.getRspDesc(),
                faultRegion, faultNode);
    }

    /**
     * 留存数据落地: 请求与响应的报文和头部
     */
    private void landing(MsgContext msgContext, Map<String, Object> data) {
        TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
        TlogRspHeader tlogRspHeader = msgContext.getTlogRspHeader();
        // Bodies are held as bytes and decoded as UTF-8; a missing part is stored as an empty
        // string, so every entry has all four fields.
        data.put("reqData", tlogReqHeader.getReqData() == null ? "" : new String(tlogReqHeader.getReqData(), StandardCharsets.UTF_8));
        data.put("reqHeader", tlogReqHeader.getHeadersMap() == null ? "" : tlogReqHeader.getHeadersMap());
        data.put("rspData", tlogRspHeader.getRspData() == null ? "" : new String(tlogRspHeader.getRspData(), StandardCharsets.UTF_8));
        data.put("rspHeader", tlogRspHeader.getHeaders() == null ? "" : tlogRspHeader.getHeaders());
        // The key joins the error prefix, ability name, version, transaction ID and the formatted
        // current time, so repeated failures of one transaction are stored separately.
        String key = constantBaseVersion.getABILITY_PLATFORM_ERROR() + "landing_" + msgContext.getEsbAbility().getAbilityEname()
                + "_" + msgContext.getEsbAbility().getAbilityVersion() + "_" + msgContext.getSelfDefHeader().getSysTransId()
                + "_" + DateUtil.formatDateWithMS(new Date());
        // Nothing deletes the entry afterwards, so it disappears only when the expiry passes.
        cacheClient.set(key, GsonUtil.toJson(data), 60 * time);
    }
}
