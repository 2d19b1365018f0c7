/*
 * Caches an access token taken from the response of an ability whose name contains "_hpc", and
 * later injects it into requests of abilities whose name contains "_mhpc". doRefresh reads the
 * token and its lifetime from the response, either by JSONPath rules given in the request or from
 * result.access_token and result.expires_in. setRedis then stores them as one JSON value, together
 * with the request's protocol, token position and extra append parameters. doSplicing rebuilds the
 * same key from its request's hsn and org id, loads that value, and calls contentStitching once
 * for the token and once per stored append. A refresh with the same hsn and org id must come
 * before any splicing call, and the entry disappears once its cache expiry passes.
 */
package com.quanovio.abilityweb.service.token;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.util.DateUtil;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilityweb.enums.AppendEnum;
import com.quanovio.abilityweb.enums.CallProtocolEnum;
import com.quanovio.abilityweb.enums.TokenPositionEnum;
import com.quanovio.atp.base.model.AbilityRedisTokenDataBo;
import com.quanovio.plugin.cache.CacheClient;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;


import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class TokenRefreshImpl implements TokenRefresh {

    /**
     * 定义日志记录器
     */
    private static final Logger log = LoggerFactory.getLogger(TokenRefreshImpl.class);

    //需要缓存token的能力标识
    public static final String MARK = "_hpc";
    //参数拼接的能力标识
    public static final String SPLICING_MARK = "_mhpc";
    //redis key前缀
    public static final String CHPC = "chpc-";

    // 注入redis客户端
    @Resource
    private CacheClient cacheClient;

    //默认orgId
    @Value("${jd.default.oigid:400000010000062675}")
    private String jdDefaultOrgid;

    //默认取参参数
    @Value("${jd.default.param:orgId}")
    private String jdDefaultParam;


    /**
     * 从 _hpc 标识能力的返回报文中获取token及过期时间，放入缓存，供以后调用时拼接
     * tokenRule 获取token路径，默认不填写取$.result.access_token
     * expiresRule token失效时间路径，默认不填写取$.result.expires_in
     *
     * @param msgContext 网关上下文
     */
    @Override
    public void doRefresh(MsgContext msgContext) throws AbilityException {
        //判断是否是 _hpc 标识的能力 不是 return
        if (!msgContext.getEsbAbility().getAbilityEname().contains(MARK)) {
            return;
        }
        //获取返回报文
        String response = new String(msgContext.getTlogRspHeader().getRspData(), StandardCharsets.UTF_8);
        //使用FastJson转换成json对象
        JSONObject respObj = JSONObject.parseObject(response);

        //获取请求数据
        String request = new String(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8);
        // The request body carries the rule paths and the settings later stored by setRedis, and
        // is read as a JSON object.
        JSONObject reqObj = JSONObject.parseObject(request);

        //获取token
        String tokenRule = reqObj.getString("tokenRule");
        String expiresRule = reqObj.getString("expiresRule");
        // A separate parse of the response, so the default path can narrow it to the result object
        // without touching respObj.
        JSONObject tokenRsp = JSONObject.parseObject(response);
        String token;
        if (StringUtils.isNotBlank(tokenRule)) {
            try {
                // The path is evaluated against the parsed response. A path that matches nothing
                // makes toString fail, and that failure is reported as a tokenRule error.
                token = JSONPath.eval(respObj, tokenRule).toString();
            } catch (Exception e) {
                log.error("token获取失败，请检查tokenRule!" + e.getMessage());
                throw new AbilityException("token获取失败，请检查tokenRule!" + e.getMessage());
            }
        } else {
            // The default path expects the token under result. Access_token is tried only when
            // access_token is null or empty.
            tokenRsp = (JSONObject) tokenRsp.get("result");
            token = ObjectUtils.isEmpty(tokenRsp.getString("access_token")) ? tokenRsp.getString("Access_token") : tokenRsp.getString("access_token");
        }
        //获取expires
        JSONObject expiresRsp = JSONObject.parseObject(response);
        long duration;
        if (StringUtils.isNotBlank(expiresRule)) {
            try {
                // The rule must resolve to a value whose text parses as a long; a parse failure
                // becomes an expiresRule error.
                duration = Long.parseLong(JSONPath.eval(respObj, expiresRule).toString());
            } catch (Exception e) {
                log.error("expires获取失败，请检查expiresRule!" + e.getMessage());
                throw new AbilityException("expires获取失败，请检查expiresRule!" + e.getMessage());
            }
        } else {
            //获取过期时间
            expiresRsp = (JSONObject) expiresRsp.get("result");
            duration = expiresRsp.getLong("expires_in");
        }
        Date time = new Date();
        //过期时间大于当前时间戳时视为到期时间点，否则视为有效时长
        long expire = duration > time.getTime() ? duration - time.getTime() : isNumeric(BigDecimal.valueOf(duration / 1000.00d).stripTrailingZeros().toPlainString()) ? duration : duration * 1000;
        // The url from the custom header is stored as the token path.
        setRedis(reqObj, token, expire, msgContext.getSelfDefHeader().getUrl());
    }


    /**
     * 参数拼接：调用时传递hsn，从缓存拿到token及其他参数拼接到请求中
     *
     * @param msgContext 网关上下文
     */
    @Override
    public void doSplicing(MsgContext msgContext) throws AbilityException {

        try {
            //判断是否是 _mhpc 标识的能力 不是 return
            if (!msgContext.getEsbAbility().getAbilityEname().contains(SPLICING_MARK)) {
                return;
            }

            //获取请求数据
            String request = new String(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8);
            JSONObject reqObj = JSONObject.parseObject(request);
            //从Redis拿token数据
            AbilityRedisTokenDataBo redisKeyName = new AbilityRedisTokenDataBo(); //只存放查询key的值
            redisKeyName.setHsn(reqObj.getString("hsn"));
            // When the request field named by jdDefaultParam is empty, the org id falls back to
            // the configured default. setRedis does the same, so both sides build the same key.
            redisKeyName.setOrgId(ObjectUtils.isEmpty(reqObj.getString(jdDefaultParam)) ? jdDefaultOrgid : reqObj.getString(jdDefaultParam));

            // Example: hsn H1 and org id O2 give the key chpc-H1-O2.
            String key = getRedisNodeName(redisKeyName); //拿到Redis的Key值
            Object cached = cacheClient.get(key);
            // A key that was never refreshed, or has expired, yields null and is rejected below.
            AbilityRedisTokenDataBo redisTokenDataBo = cached == null ? null
                    : GsonUtil.fromJson(cached.toString(), AbilityRedisTokenDataBo.class);
            if (ObjectUtils.isEmpty(redisTokenDataBo)) {
                throw new AbilityException("web-Token插件数据获取失败，请重新调用token！");
            }
            // The token goes to the position stored at refresh time, under the code of
            // AppendEnum.TOKEN as field name.
            contentStitching(msgContext, redisTokenDataBo, redisTokenDataBo.getTokenPosition(), AppendEnum.TOKEN.getCode(), redisTokenDataBo.getToken());

            //其他参数拼接
            String appendAll = redisTokenDataBo.getAppends();
            if (StringUtils.isNotBlank(appendAll)) {
                //拼接多个参数
                String[] appends = appendAll.split(",");
                for (String append:appends) {
                    // Stored entries have the form name=>positionCode=>value, as reordered by
                    // setRedis. So data[0] is the target field, data[1] the position code and
                    // data[2] the value.
                    String[] data = append.split("=>");
                    if (data.length != 3) {
                        throw new AbilityException("web token插件配置Appends拼接有问题！");
                    }
                    //参数拼接
                    contentStitching(msgContext, redisTokenDataBo, TokenPositionEnum.getEumByCode(data[1]).getValue(), data[0], data[2]);
                }
            }
        } catch (AbilityException e) {
            // AbilityException is logged and rethrown unchanged, which keeps the messages raised
            // above. Any other exception is wrapped in the plugin error message below.
            log.error(e.codeMsg.getRspDesc());
            throw e;
        } catch (Exception e) {
            log.error("web-token异常"+e);
            throw new AbilityException(
                    CodeMsg.E_PLUGIN_ERROR.fillArgs(":web-token >>> web-token插件异常:") + e.getMessage());
        }
    }

    /**
     * 参数拼接
     *
     * @param msgContext        上下文
     * @param redisTokenDataBo  缓存数据
     * @param position          参数位置
     * @param fieldName         参数名称
     * @param fieldData         参数值
     */
    private void contentStitching(MsgContext msgContext, AbilityRedisTokenDataBo redisTokenDataBo, Integer position, String fieldName, String fieldData) throws IOException {
        //解析调用协议
        Integer callProtocol = redisTokenDataBo.getCallProtocol();
        // Each call re-reads the current request bytes, so body fields written by an earlier call
        // in the same doSplicing run survive the next rewrite.
        Map<Object, Object> reqMap = Maps.newHashMap();
        // Jackson reads the body into a Map, so it must be a JSON object.
        Map<String, Object> req = json2Map(new String(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8));
        reqMap.putAll(req);
        if (position.equals(TokenPositionEnum.BODY.getValue())) {
            //body
            reqMap.put(fieldName, fieldData);
            // The body is re-serialised with Gson from a HashMap, so the field order of the
            // original JSON is not kept.
            msgContext.getTlogReqHeader().setReqData(GsonUtil.toJson(reqMap).getBytes(StandardCharsets.UTF_8));
        } else {
            //header、query
            msgContext.getSelfDefHeader().getSelfDefMap().put(fieldName, fieldData);
        }
        // callProtocol is the enum value stored by setRedis. For an odd value the header is put on
        // every stitched field, overwriting the same key each time.
        if (callProtocol % 2 != 0) {
            //form表单类型：请求体保持json，由HttpClient按Content-Type转为表单
            msgContext.getSelfDefHeader().getSelfDefMap().put("Content-Type", "application/x-www-form-urlencoded");
        }
    }

    /**
     * Returns true when every character of str is an ASCII digit, scanning from the last
     * character, so a decimal point or minus sign makes it false. doRefresh uses it to tell
     * whether duration/1000 is a whole number.
     */
    private static boolean isNumeric(String str) {
        int i = str.length();

        do {
            --i;
            if (i < 0) {
                return true;
            }
        } while (str.charAt(i) >= '0' && str.charAt(i) <= '9');
        return false;
    }

    /**
     * 存入redis
     *
     * @param reqObj    请求参数
     * @param token     token
     * @param expiresIn 失效时长(毫秒)
     * @param url       请求路径
     */
    private void setRedis(JSONObject reqObj, String token, long expiresIn, String url) {
        // The stored value bundles everything doSplicing needs, since doSplicing reads only hsn
        // and the org id field from its own request.
        AbilityRedisTokenDataBo redisTokenDataBo = new AbilityRedisTokenDataBo();
        redisTokenDataBo.setClientId(reqObj.getString("client_id"));
        redisTokenDataBo.setClientSecret(reqObj.getString("client_secret"));
        // The call_protocol and token_position codes are converted to enum values here, so
        // doSplicing tests integers rather than codes.
        redisTokenDataBo.setCallProtocol(CallProtocolEnum.getEumByCode(reqObj.getString("call_protocol")).getValue());
        redisTokenDataBo.setTokenPath(url);
        redisTokenDataBo.setToken(token);
        redisTokenDataBo.setTokenPosition(TokenPositionEnum.getEumByCode(reqObj.getString("token_position")).getValue());
        redisTokenDataBo.setTime(DateUtil.formatDateWithMS(new Date()));
        redisTokenDataBo.setHsn(reqObj.getString("hsn"));
        String appendAll = reqObj.getString("appends");
        if (StringUtils.isNotBlank(appendAll)) {
            String[] appends = appendAll.split(",");
            List<String> stringList = new ArrayList<>();
            for (String append:appends) {
                // Request entries have the form sourceField=>positionCode=>targetName. Each is
                // stored as targetName=>positionCode=>the request's value of sourceField. Example:
                // "k=>P=>n" with k="v" is stored as "n=>P=>v".
                String[] data = append.split("=>");
                if (data.length != 3) {
                    throw new AbilityException("web token插件配置Appends拼接有问题！");
                }
                // Entries whose source field is empty in the request are dropped quietly, while an
                // entry that does not split into three parts fails the whole refresh.
                if (!ObjectUtils.isEmpty(reqObj.getString(data[0]))) {
                    stringList.add(data[2] + "=>" + data[1] + "=>" + reqObj.getString(data[0]));
                }
            }
            // If no entry survives, the joined text is blank and doSplicing skips appends.
            redisTokenDataBo.setAppends(String.join(",", stringList));
        }
        redisTokenDataBo.setAccName(ObjectUtils.isEmpty(reqObj.getString("acc_name")) ? "默认账户" : reqObj.getString("acc_name"));
        // The same org id fallback as in doSplicing, since the org id is part of the cache key.
        redisTokenDataBo.setOrgId(ObjectUtils.isEmpty(reqObj.getString(jdDefaultParam)) ? jdDefaultOrgid : reqObj.getString(jdDefaultParam));
        redisTokenDataBo.setCompanyName(ObjectUtils.isEmpty(reqObj.getString("company_name")) ? "默认"+jdDefaultOrgid+"账户" : reqObj.getString("company_name"));

        String key = getRedisNodeName(redisTokenDataBo);
        String value = GsonUtil.toJson(redisTokenDataBo);
        cacheClient.set(key, value);
        // The expiry is set in whole seconds, truncating ms: 7200000 gives 7200. A lifetime beyond
        // the int range makes parseInt throw after the value is already set.
        cacheClient.expire(key, Integer.parseInt(String.valueOf(expiresIn / 1000L)));
    }

    /**
     * 拼接redis缓存key
     */
    private String getRedisNodeName(AbilityRedisTokenDataBo redisTokenDataBo) {
        // The key is chpc-, then hsn, then -orgId only when orgId is non-empty.
        return CHPC + redisTokenDataBo.getHsn()
                + (ObjectUtils.isEmpty(redisTokenDataBo.getOrgId()) ? "" : "-" + redisTokenDataBo.getOrgId());
    }

    /**
     * A new ObjectMapper is made per call, and readValue returns a raw Map. JSON that is not an
     * object throws an IOException, which propagates to the caller.
     */
    private Map json2Map(String json)  throws  IOException{
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(json, Map.class);
    }
}
