/*
 * Issues access tokens to apps that prove their credentials in a POST request. getOauth reads
 * username, password, timestamp and sign from headers, or from query parameters when the header
 * has no username. It then checks the timestamp window, looks up the app secret by app code and
 * cluster id, compares the password and verifies an MD5 signature. On success it replaces any
 * earlier token for that app in the cache and returns the new token with its expiry time. Every
 * failure inside getOauth becomes a map with success false instead of an error signal.
 */
package com.quanovio.abilityweb.handler;

import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.config.oauth2.Oauth2Config;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.ResultData;
import com.quanovio.abilitycommon.util.MD5Util;
import com.quanovio.abilityweb.config.init.InitAbilityConfig;
import com.quanovio.abilityweb.mapper.AppSecretMapper;
import com.quanovio.abilityweb.model.po.AppSecretPO;
import com.quanovio.plugin.cache.CacheClient;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.util.ObjectUtils;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

@Component
public class Oauth2Handler {

    private static Logger logger = LogManager.getLogger(Oauth2Handler.class);

    // 时间格式
    private static final String DATE_FORMATE = "yyyy-MM-dd HH:mm:ss";

    @Resource
    private CacheClient cacheClient;

    @Resource
    private NodeInfoConfig nodeInfo;

    @Resource
    private AppSecretMapper appSecretMapper;

    @Resource
    private Oauth2Config oauth2Config;

    /**
     * Until ability initialization finishes, every call gets HTTP 500 with rspCode 9999; after
     * that only POST is served. getOauth runs synchronously while the Mono is built, not on
     * subscription. Because it catches its own exceptions, a failed credential check still answers
     * 200 with success false in the body.
     */
    public Mono<ServerResponse> doService(ServerRequest serverRequest) {
        //能力初始化中，返回提示信息
        if (!InitAbilityConfig.getIsFinished()) {
            Map result = new HashMap(8);
            result.put("rspCode", "9999");
            result.put("rspDesc", "请求失败！请等待能力初始化完成，能力平台启动中...");
            return ServerResponse.status(HttpStatus.INTERNAL_SERVER_ERROR.value()).contentType(MediaType.APPLICATION_JSON_UTF8).syncBody(result);
        }

        if (serverRequest.method().matches("POST")) {
            /**
             * 同步方法，return值符合条件时，由mono发布
             */
            return Mono.just(getOauth(serverRequest)).flatMap(map ->
                    ServerResponse.ok().contentType(MediaType.APPLICATION_JSON_UTF8).syncBody(map)
                    .onErrorResume(e -> {
                        //打印错误日志，返回错误信息
                        logger.error(e.getMessage());
                        // getOauth never throws, so this is reached only when building the
                        // response itself fails; it answers 400 with the error message filled into
                        // E_PLUGIN_ERROR.
                        ResultData resultData = ResultData.error(CodeMsg.E_PLUGIN_ERROR.fillArgs(e.getMessage()));
                        return ServerResponse.badRequest().contentType(MediaType.APPLICATION_JSON_UTF8).syncBody(resultData);
                    }));
        } else {
            // Any method other than POST gets HTTP 500 with ESB_REQUEST_ERROR as the body.
            return ServerResponse.status(HttpStatus.INTERNAL_SERVER_ERROR.value()).contentType(MediaType.APPLICATION_JSON_UTF8).syncBody(CodeMsg.ESB_REQUEST_ERROR);
        }
    }

    /**
     * Returns either success, access_token and expires_at, or success false with msg; callers
     * never see an exception from here.
     */
    private Map getOauth(ServerRequest serverRequest) {
        String userName = null;
        String password = null;
        String timestamp = null;
        String token = null;
        try {
            HttpHeaders httpHeaders = serverRequest.headers().asHttpHeaders();
            Iterator<Map.Entry<String, List<String>>> iterator = httpHeaders.entrySet().iterator();
            // Only the first value of each header is kept, and later lookups in this copy are
            // case-sensitive on the names as HttpHeaders reports them.
            Map<String, String> headersMap = new ConcurrentHashMap<>();
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> next = iterator.next();
                headersMap.put(next.getKey(), next.getValue().get(0));
            }
            MultiValueMap<String, String> queryParams = serverRequest.exchange().getRequest().getQueryParams();

            // All four values come from one source: a non-empty username header selects headers
            // for every field, so headers and query parameters are never mixed.
            if (!StringUtils.isEmpty(headersMap.get("username"))) {
                userName = headersMap.get("username");
                password = headersMap.get("password");
                timestamp = headersMap.get("timestamp");
                token = headersMap.get("sign");
            } else if (queryParams.get("username") != null && queryParams.get("username").size() > 0) {
                userName = queryParams.get("username").get(0);
                timestamp = queryParams.get("timestamp") != null ? queryParams.get("timestamp").get(0) : null;
                password = queryParams.get("password") != null ? queryParams.get("password").get(0) : null;
                token = queryParams.get("sign") != null ? queryParams.get("sign").get(0) : null;
            } else {
                throw new AbilityException(":Oauth2Plugin >>> 未找到有效标示：username");
            }
            // Each of timestamp, password and sign must be non-empty; username is already known to
            // be present.
            if (StringUtils.isEmpty(timestamp)) {
                throw new AbilityException(":Oauth2Plugin >>> 未找到有效标示：timestamp");
            }
            if (StringUtils.isEmpty(password)) {
                throw new AbilityException(":Oauth2Plugin >>> 未找到有效标示：password");
            }
            if (StringUtils.isEmpty(token)) {
                throw new AbilityException(":Oauth2Plugin >>> 未找到有效标示：sign");
            }

            try {
                DateTimeFormatter ftf = DateTimeFormatter.ofPattern(DATE_FORMATE);
                LocalDateTime timestampTime = LocalDateTime.parse(timestamp, ftf);
                LocalDateTime nowTime = LocalDateTime.now();
                // The gap is taken as an absolute value, so timestamps too far in the past or the
                // future both fail. It is compared in milliseconds and uses the server's local
                // time. For example, with a valid time of 300000, a timestamp six minutes old
                // gives 360000 and is rejected. The check is skipped when the valid-time flag is
                // off.
                Duration between = Duration.between(nowTime, timestampTime);
                long diff = between.toMillis();
                if (oauth2Config.isValidTimeFlag() && oauth2Config.getValidTime() < Math.abs(diff)) {
                    logger.info("Token校验未通过-时间不合法:timestamp" + timestamp);
                    throw new AbilityException(":Oauth2Plugin >>> oauth2校验未通过-timestamp已过期，请重新生成：" + timestamp);
                }
            } catch (DateTimeParseException e) {
                // A parse failure becomes an AbilityException, which the outer generic catch turns
                // into a success-false map carrying this message.
                throw new AbilityException(":Oauth2Plugin >>> oauth2校验未通过-timestamp格式错误，请使用格式为2014-01-01 01:01:01");
            }
            String appCode = userName;
            // The username serves as the app code, and the secret is looked up for this node's
            // cluster only.
            AppSecretPO appSecretPO = appSecretMapper.selectByAppCode(appCode, nodeInfo.getClusterId());
            if (appSecretPO == null || StringUtils.isEmpty(appSecretPO.getAppSecret())) {
                throw new AbilityException(":Oauth2Plugin >>> oauth2校验未通过-appCode:[" + appCode + "]无权限");
            }
            // The password must equal the stored secret, ignoring letter case.
            if (!password.equalsIgnoreCase(appSecretPO.getAppSecret())) {
                throw new AbilityException(":Oauth2Plugin >>> oauth2校验未通过-密码错误");
            }

            //md5加密
            StringBuffer text = new StringBuffer();
            // The expected sign is the lowercase MD5 of username, password, timestamp and password
            // concatenated. For user "a", password "p" and timestamp "2014-01-01 01:01:01", that
            // input is "ap2014-01-01 01:01:01p".
            text.append(userName).append(password).append(timestamp).append(password);
            String md5 = MD5Util.sign(text.toString()).toLowerCase();
            // The comparison is case-sensitive against the lowercased digest, so a sign sent in
            // uppercase hex fails.
            if (!token.equals(md5)) {
                logger.info("Token校验未通过-token不合法:sign" + token);
                throw new AbilityException(":Oauth2Plugin >>> oauth2校验未通过-token不合法");
            }
            //缓存 token
            String cacheKey = nodeInfo.getClusterId() + "|" + appCode;
            String accessTokenFix = "|" + "accessToken";
            String accessKey = cacheKey + accessTokenFix;
            boolean empty = ObjectUtils.isEmpty(cacheClient.get(accessKey));
            String accessToken = UUID.randomUUID().toString();
            // When an earlier token exists, both its entries are deleted first, so each app in a
            // cluster holds at most one working token.
            if (!empty) {
                String oldToken = cacheClient.get(accessKey).toString();
                cacheClient.delete(accessKey);
                cacheClient.delete(oldToken);
                cacheClient.set(accessKey, accessToken);
                // Math.toIntExact throws ArithmeticException if the configured validity exceeds
                // int range. The outer catch then reports it as a failure.
                cacheClient.expire(accessKey, Math.toIntExact(oauth2Config.getAccessTokenValidity()));
                cacheClient.set(accessToken, appCode);
                cacheClient.expire(accessToken, Math.toIntExact(oauth2Config.getAccessTokenValidity()));
            } else {
                cacheClient.set(accessKey, accessToken);
                cacheClient.expire(accessKey, Math.toIntExact(oauth2Config.getAccessTokenValidity()));
                cacheClient.set(accessToken, appCode);
                cacheClient.expire(accessToken, Math.toIntExact(oauth2Config.getAccessTokenValidity()));
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The expiry is derived from the cache's remaining lifetime of the key, taken in
            // seconds and multiplied by 1000, then formatted with the same pattern as the request
            // timestamp.
            long expiresAt = System.currentTimeMillis() + cacheClient.getExpireTimeByKey(accessKey) * 1000L;
            String format = formatter.format(new Date(expiresAt));
            Map result = new HashMap(16);
            result.put("success", true);
            result.put("access_token", accessToken);
            result.put("expires_at", format);
            return result;

        } catch (DateTimeParseException e) {
            Map result = new HashMap(16);
            result.put("success", false);
            result.put("msg", "oauth2校验未通过-timestamp格式错误，请使用格式为2014-01-01 01:01:01");
            return result;
        } catch (Exception e) {
            logger.error(e.getMessage());
            Map result = new HashMap(16);
            result.put("success", false);
            result.put("msg", e.getMessage());
            return result;
        }
    }


}
