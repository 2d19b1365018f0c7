package com.quanovio.abilityweb.util;

import com.alibaba.fastjson.JSON;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.SelfDefHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogReqHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogRspHeader;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.reactive.function.server.ServerRequest;

/**
 * 交易日志（TLOG）：每个环节一行json，写入名为 "TLOG" 的logger（由 InitTransactionGrab 落文件）
 */
public abstract class PrintTLogUtil {

    private static final Logger TLOG = LoggerFactory.getLogger("TLOG");

    /**
     * 收到调用方请求（子能力调用时 request 为空）
     */
    public static void printRequestInLog(ServerRequest request, MsgContext msgContext) {
        Map<String, Object> record = record("requestIn", msgContext);
        TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
        if (request != null) {
            record.put("method", request.methodName());
            record.put("path", request.path());
        }
        if (tlogReqHeader != null) {
            record.put("fromIp", tlogReqHeader.getFromIp());
            record.put("headers", tlogReqHeader.getHeadersMap());
            record.put("body", text(tlogReqHeader.getReqData(), StandardCharsets.UTF_8));
        }
        print(record);
    }

    /**
     * 向落地系统发出请求
     */
    public static void printRespondInLog(MsgContext msgContext) {
        Map<String, Object> record = record("respondIn", msgContext);
        SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
        if (selfDefHeader != null) {
            record.put("url", selfDefHeader.getUrl());
            record.put("headers", selfDefHeader.getSelfDefMap());
        }
        if (msgContext.getTlogReqHeader() != null) {
            record.put("body", text(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8));
        }
        print(record);
    }

    /**
     * 收到落地系统响应
     */
    public static void printRespondOutLog(MsgContext msgContext) {
        Map<String, Object> record = record("respondOut", msgContext);
        TlogRspHeader tlogRspHeader = msgContext.getTlogRspHeader();
        if (tlogRspHeader != null) {
            record.put("headers", tlogRspHeader.getHeaders());
            record.put("body", text(tlogRspHeader.getRspData(), msgContext.getRspStringEncoding()));
        }
        print(record);
    }

    /**
     * 向调用方返回响应
     */
    public static void printRequestOutLog(MsgContext msgContext) {
        Map<String, Object> record = record("requestOut", msgContext);
        if (msgContext.getSelfDefHeader() != null) {
            record.put("headers", msgContext.getSelfDefHeader().getSelfDefRspMap());
        }
        TlogRspHeader tlogRspHeader = msgContext.getTlogRspHeader();
        if (tlogRspHeader != null) {
            String body = tlogRspHeader.getRspDataString();
            record.put("body", body != null ? body : text(tlogRspHeader.getRspData(), msgContext.getRspStringEncoding()));
        }
        print(record);
    }

    /**
     * 向调用方返回异常响应
     */
    public static void printErrorRequestOutLog(MsgContext msgContext, Object msg) {
        Map<String, Object> record = record("errorRequestOut", msgContext);
        if (msgContext.getSelfDefHeader() != null) {
            record.put("headers", msgContext.getSelfDefHeader().getSelfDefRspMap());
        }
        record.put("body", msg == null ? null : msg.toString());
        print(record);
    }

    /**
     * 公共字段：环节、流水号、能力、耗时
     */
    private static Map<String, Object> record(String type, MsgContext msgContext) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("type", type);
        SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
        if (selfDefHeader != null) {
            record.put("transId", selfDefHeader.getSysTransId());
            record.put("parentTransId", selfDefHeader.getParentTransId());
        }
        EsbAbility esbAbility = msgContext.getEsbAbility();
        if (esbAbility != null) {
            record.put("abilityEname", esbAbility.getAbilityEname());
            record.put("abilityVersion", esbAbility.getAbilityVersion());
        }
        record.put("inputProtocal", msgContext.getInputProtocal());
        TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
        if (tlogReqHeader != null && tlogReqHeader.getReqRecvStartTime() != null) {
            record.put("costMs", System.currentTimeMillis() - tlogReqHeader.getReqRecvStartTime());
        }
        return record;
    }

    private static String text(byte[] data, Charset charset) {
        if (data == null) {
            return null;
        }
        return new String(data, charset != null ? charset : StandardCharsets.UTF_8);
    }

    private static void print(Map<String, Object> record) {
        TLOG.info(JSON.toJSONString(record));
    }
}
