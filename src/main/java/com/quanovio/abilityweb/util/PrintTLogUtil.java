/*
 * Writes one JSON line for each stage of a call to the TLOG logger: request received, request
 * forwarded, response received, response returned, or error returned. Each method starts from the
 * shared fields built by record, adds the headers and body for its stage, and serializes the map
 * with fastjson. Bodies are decoded from byte arrays held in the message context, so the context's
 * request and response headers, self-defined header and ability must be set before any method is
 * called.
 */
package com.quanovio.abilityweb.util;

import com.alibaba.fastjson.JSON;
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
        // Method and path exist only when there is an HTTP request; otherwise the line carries
        // neither field.
        Map<String, Object> record = record("requestIn", msgContext);
        TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
        if (request != null) {
            record.put("method", request.methodName());
            record.put("path", request.path());
        }
        record.put("fromIp", tlogReqHeader.getFromIp());
        record.put("headers", tlogReqHeader.getHeadersMap());
        // The inbound body is always decoded as UTF-8, while response bodies use the encoding set
        // on the context.
        record.put("body", text(tlogReqHeader.getReqData(), StandardCharsets.UTF_8));
        print(record);
    }

    /**
     * 向落地系统发出请求
     */
    public static void printRespondInLog(MsgContext msgContext) {
        Map<String, Object> record = record("respondIn", msgContext);
        record.put("url", msgContext.getSelfDefHeader().getUrl());
        record.put("headers", msgContext.getSelfDefHeader().getSelfDefMap());
        // The body comes from the stored request bytes, decoded as UTF-8 as in printRequestInLog.
        record.put("body", text(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8));
        print(record);
    }

    /**
     * 收到落地系统响应
     */
    public static void printRespondOutLog(MsgContext msgContext) {
        Map<String, Object> record = record("respondOut", msgContext);
        TlogRspHeader tlogRspHeader = msgContext.getTlogRspHeader();
        record.put("headers", tlogRspHeader.getHeaders());
        // The charset comes from getRspStringEncoding; a null body stays null and is never
        // decoded.
        record.put("body", text(tlogRspHeader.getRspData(), msgContext.getRspStringEncoding()));
        print(record);
    }

    /**
     * 向调用方返回响应
     */
    public static void printRequestOutLog(MsgContext msgContext) {
        Map<String, Object> record = record("requestOut", msgContext);
        record.put("headers", msgContext.getSelfDefHeader().getSelfDefRspMap());
        TlogRspHeader tlogRspHeader = msgContext.getTlogRspHeader();
        String body = tlogRspHeader.getRspDataString();
        // Text already held on the response header is used first, which avoids decoding twice;
        // otherwise the raw bytes are decoded.
        record.put("body", body != null ? body : text(tlogRspHeader.getRspData(), msgContext.getRspStringEncoding()));
        print(record);
    }

    /**
     * 向调用方返回异常响应
     */
    public static void printErrorRequestOutLog(MsgContext msgContext, Object msg) {
        Map<String, Object> record = record("errorRequestOut", msgContext);
        record.put("headers", msgContext.getSelfDefHeader().getSelfDefRspMap());
        // msg must be non-null; its toString output becomes the body.
        record.put("body", msg.toString());
        print(record);
    }

    /**
     * 公共字段：环节、流水号、能力、耗时
     */
    private static Map<String, Object> record(String type, MsgContext msgContext) {
        // LinkedHashMap keeps insertion order, so every line begins with type, transId and the
        // ability fields in the same order.
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("type", type);
        SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
        record.put("transId", selfDefHeader.getSysTransId());
        record.put("parentTransId", selfDefHeader.getParentTransId());
        record.put("abilityEname", msgContext.getEsbAbility().getAbilityEname());
        record.put("abilityVersion", msgContext.getEsbAbility().getAbilityVersion());
        record.put("inputProtocal", msgContext.getInputProtocal());
        // 请求初始化前出错时没有开始时间
        Long startTime = msgContext.getTlogReqHeader().getReqRecvStartTime();
        if (startTime != null) {
            // costMs is the time since the request was received; e.g. a start of 1000 and a
            // current time of 1250 log 250.
            record.put("costMs", System.currentTimeMillis() - startTime);
        }
        return record;
    }

    private static String text(byte[] data, Charset charset) {
        // Null data stays null, and fastjson leaves null map values out of the line by default.
        return data == null ? null : new String(data, charset);
    }

    private static void print(Map<String, Object> record) {
        // Records are logged at INFO, so the TLOG logger must allow INFO for any line to appear.
        TLOG.info(JSON.toJSONString(record));
    }
}
