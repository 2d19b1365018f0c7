/*
 * Turns a throwable raised while serving an ability call into a reactive HTTP response and records
 * it. doErrorReturn may first publish a TOKEN_REFRESH message for upstream 401 errors, then builds
 * a ResultData from the exception. With no output protocol, or no matching defined-exception
 * script, it answers 400 with that ResultData. Otherwise getMsg runs the script through
 * MngHelperService, and the script output is written into the msgContext response header,
 * back-transformed by the ability's response strategy and sent as 200. Once past the
 * output-protocol check, a finally block caches the error under a timed key and passes it to
 * AbnormalGrabService.
 */
package com.quanovio.abilityweb.component.error;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.quanovio.abilitycommon.constant.ConstantBaseVersion;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.js.MngHelperService;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.RedisSyncDataBo;
import com.quanovio.abilitycommon.model.bo.ResultData;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.TlogReqHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogRspHeader;
import com.quanovio.abilitycommon.util.DateUtil;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.HtmlUtil;
import com.quanovio.abilitycommon.util.HttpUtil;
import com.quanovio.abilitycommon.util.JacksonUtil;
import com.quanovio.abilitycommon.util.JaxbUtil;
import com.quanovio.abilityweb.config.pubsub.loader.PubSubRes;
import com.quanovio.abilityweb.mapper.DefinedExceptionMapper;
import com.quanovio.abilityweb.model.po.DefinedExceptionPO;
import com.quanovio.abilityweb.service.abnormal.AbnormalGrabService;
import com.quanovio.abilityweb.service.transform.FactoryForTransForm;
import com.quanovio.abilityweb.util.PrintTLogUtil;
import com.quanovio.atp.base.model.TokenRefreshBo;
import com.quanovio.plugin.cache.CacheClient;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.script.ScriptException;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

/**
 * 错误返回方法调用,设置返回头
 * 调用自定义异常逻辑脚本
 */
@Component
public class ErrorReturnComponent {

    private static Logger logger = LogManager.getLogger(ErrorReturnComponent.class);

    @Resource
    private DefinedExceptionMapper definedExceptionMapper;

    @Autowired
    private CacheClient cacheClient;

    @Resource
    private FactoryForTransForm factoryTransformer;

    @Value("${ability.error.monitor.time:1}")
    private String time;//存活时间 单位分钟

    @Autowired
    private ConstantBaseVersion constantBaseVersion;

    @Autowired
    private AbnormalGrabService abnormalGrabService;

    @Resource
    private PubSubRes pubSubRes;

    @Autowired
    private MngHelperService mngHelperService;

    @Value("${ability.errorReturn.push:false}")
    private boolean errorReturnPush;

    /**
     * 系统异常处理,对外提供异常处理逻辑脚本接口处理
     *
     * @param e               异常
     * @param msgContext      自定义消息头
     * @param mediaType       响应协议类型
     * @param inputProtocol   请求协议类型
     */
    public Mono<ServerResponse> doErrorReturn(Throwable e,
                                              MsgContext msgContext,
                                              MediaType mediaType,
                                              String inputProtocol) {
        logger.error("系统异常", e);
        /**
         * 落地返回鉴权失败时发布消息,由订阅者处理
         */
        if (errorReturnPush) {
            // Publishing is best effort: any failure here, such as an rspDesc with no ':' making
            // list.get(1) throw, or a context without a TokenRefreshBo, is only logged as a
            // warning, and the error response is still built.
            try {
                if (e instanceof AbilityException) {
                    CodeMsg codeMsg = ((AbilityException)e).codeMsg;
                    // The second ':'-separated part of rspDesc is compared with the 401 status;
                    // for example "svc:401:denied" splits into [svc, 401, denied] and matches when
                    // the code is E_HP_SVC_ERR.
                    List<String> list = Arrays.asList(codeMsg.getRspDesc().split(":"));
                    if (codeMsg.getRspCode().equals(CodeMsg.E_HP_SVC_ERR.getRspCode())
                        && list.get(1).equals(HttpStatus.UNAUTHORIZED.value() + "")) {
                        //发布鉴权补偿机制消息渠道
                        TokenRefreshBo tokenRefreshBo = msgContext.getTokenRefreshBo();
                        RedisSyncDataBo redisSyncDataBo = new RedisSyncDataBo();
                        redisSyncDataBo.setCode("TOKEN_REFRESH");
                        redisSyncDataBo.setTokenRefreshBo(tokenRefreshBo);
                        logger.warn("鉴权补偿机制: 落地返回鉴权异常，异常插件={}，orgId={}", tokenRefreshBo.getPluginIds(), tokenRefreshBo.getOrgId());
                        // The whole RedisSyncDataBo goes out as JSON, carrying the TOKEN_REFRESH
                        // code that subscribers dispatch on.
                        pubSubRes.getClient().publish("", GsonUtil.toJson(redisSyncDataBo));
                    }
                }
            } catch (Exception exception) {
                logger.warn("鉴权补偿机制: 落地返回鉴权异常,返回消息推送异常！ 当前异常:{} 原始异常:{}", exception.getMessage(), e.getMessage());
            }
        }
        HttpUtil.setContentType(msgContext, mediaType.toString());

        /**
         * 异常处理,如果有错误消息 优先提取平台错误信息返回
         */
        ResultData resultData;
        // An AbilityException's own CodeMsg is returned unchanged; a plain throwable, or an
        // AbilityException without a CodeMsg, is wrapped as ESB_ERROR filled with ":" and the
        // exception message.
        if (e instanceof AbilityException) {
            CodeMsg codeMsg = ((AbilityException)e).codeMsg;
            if (codeMsg != null) {
                resultData = ResultData.error(codeMsg);
            } else {
                resultData = ResultData.error(CodeMsg.ESB_ERROR.fillArgs(":" + e.getMessage()));
            }
        } else {
            resultData = ResultData.error(CodeMsg.ESB_ERROR.fillArgs(":" + e.getMessage()));
        }

        String outputProtocol = null;
        // Stays null when the context carries no EsbAbility, which leads to the plain 400 below.
        if (msgContext.getEsbAbility() != null) {
            outputProtocol = msgContext.getEsbAbility().getOutputProtocal();
        }
        if (StringUtils.isEmpty(outputProtocol)) {
            // This return comes before the try, so its finally never runs: nothing is cached and
            // AbnormalGrabService is not told about this error.
            return ServerResponse.badRequest().headers(httpHeaders ->
                    msgContext.getSelfDefHeader().getSelfDefRspMap().forEach((k, v) -> httpHeaders.add(k, v))
            ).body(Mono.just(resultData), ResultData.class);
        }

        try {
            Object msg = null;
            /**
             * 获取自定义异常脚本逻辑,调用脚本返回数据
             */
            if (StringUtils.isNotBlank(outputProtocol)) {
                DefinedExceptionPO definedExceptionPO = new DefinedExceptionPO();
                definedExceptionPO.setInputProtocal(inputProtocol);
                definedExceptionPO .setOutputProtocal(outputProtocol);
                // One script row is matched on the request and output protocol pair. With none,
                // the plain ResultData is sent as 400, but because this is inside the try, the
                // error is still cached and reported.
                DefinedExceptionPO matchedExceptionPO = definedExceptionMapper.queryLimitOne(definedExceptionPO);
                if (matchedExceptionPO == null) {
                    // 没有该协议的自定义异常脚本：直接返回错误信息
                    return ServerResponse.badRequest().headers(httpHeaders ->
                            msgContext.getSelfDefHeader().getSelfDefRspMap().forEach((k, v) -> httpHeaders.add(k, v))
                    ).body(Mono.just(resultData), ResultData.class);
                }
                msg = getMsg(msgContext, resultData, matchedExceptionPO, inputProtocol);
            }

            /**
             * 将异常信息转发为正常信息返回
             * 需要进行返回协议转换
             */
            if (ObjectUtils.isEmpty(msgContext.getTlogRspHeader())) {
                TlogRspHeader tlogRspHeader = new TlogRspHeader();
                tlogRspHeader.setRspData(msg.toString().getBytes(StandardCharsets.UTF_8));
                msgContext.setTlogRspHeader(tlogRspHeader);
            } else {
                msgContext.getTlogRspHeader().setRspData(msg.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getEsbAbility() is non-null here because a missing ability already returned above;
            // the strategy picked by rspTransType rewrites the stored bytes, which are then
            // decoded as UTF-8 into msg.
            factoryTransformer.getStrategy(msgContext.getEsbAbility().getRspTransType()).invokeTransBack(msgContext);
            msg = new String(msgContext.getTlogRspHeader().getRspData(), Consts.UTF_8);

            // After logging, the text is HTML-unescaped and sent as 200 with the self-defined
            // response headers.
            PrintTLogUtil.printErrorRequestOutLog(msgContext, msg);

            /**
             * 设置自定义返回头,进行反转义防止特殊符号转义问题
             */
            return Mono.just(HtmlUtil.htmlUnescape(msg.toString())).flatMap(s -> ServerResponse.ok().headers(httpHeaders ->
                    msgContext.getSelfDefHeader().getSelfDefRspMap().forEach((k, v) -> httpHeaders.add(k, v))
            ).syncBody(s));

        } catch (JAXBException ex) {
            // A JAXBException, for example from turning ResultData into XML for the script, yields
            // 500 with the bare E_ESB_ERR CodeMsg as body rather than a ResultData.
            logger.error("调用自定义异常逻辑脚本异常", ex);
            return ServerResponse.status(HttpStatus.INTERNAL_SERVER_ERROR.value()).headers(httpHeaders ->
                    msgContext.getSelfDefHeader().getSelfDefRspMap().forEach((k, v) -> httpHeaders.add(k, v))
            ).body(Mono.just(CodeMsg.E_ESB_ERR), CodeMsg.class);
        } catch (Exception ex) {
            logger.error("调用自定义异常逻辑脚本异常", ex);
            // Any other failure, such as an error inside the script, becomes 400; fillArgs runs
            // twice, first adding the text with its %s placeholder, then with the exception
            // message.
            ResultData scriptErrorResult = ResultData.error(CodeMsg.ESB_ERROR.fillArgs(":调用自定义异常逻辑脚本异常(%s)")
                    .fillArgs(ex.getMessage()));

            return ServerResponse.badRequest().headers(httpHeaders ->
                    msgContext.getSelfDefHeader().getSelfDefRspMap().forEach((k, v) -> httpHeaders.add(k, v))
            ).body(Mono.just(scriptErrorResult), ResultData.class);
        } finally {
            /**
             *  将异常信息缓存起来
             */
            Map<String, Object> abilityData = new HashMap<>();
            // Runs for every outcome of the try, including the returns above.
            abilityData.put("resultData", GsonUtil.toJson(resultData));
            TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
            // The request body and headers are saved, or an empty string when the request header
            // or that value is missing.
            abilityData.put("rspInBody", tlogReqHeader == null || ObjectUtils.isEmpty(tlogReqHeader.getReqObj()) ? "" : tlogReqHeader.getReqObj());
            abilityData.put("rspInHeader", tlogReqHeader == null || ObjectUtils.isEmpty(tlogReqHeader.getHeadersMap()) ? "" : tlogReqHeader.getHeadersMap());
            abilityData.put("error", GsonUtil.toJson(e));

                /*error_能力英文名_能力版本号_流水号_时间
                缓存时间 分钟*/
            String key = constantBaseVersion.getABILITY_PLATFORM_ERROR() + msgContext.getEsbAbility().getAbilityEname()
                    + "_" + msgContext.getEsbAbility().getAbilityVersion() + "_" + msgContext.getSelfDefHeader().getSysTransId() + "_" + DateUtil.formatDateWithMS(new Date());
            // The key joins the error prefix, ability name, version, transaction id and a
            // millisecond timestamp; expire is passed 60 * time, which gives 60 with the default
            // time of 1.
            cacheClient.set(key, GsonUtil.toJson(abilityData));
            cacheClient.expire(key, 60 * Integer.parseInt(time));
            // Runs after caching; if set, expire or parseInt throws, this call is skipped and that
            // exception leaves the method in place of the built response.
            abnormalGrabService.programError(msgContext,e);
        }
    }

    /**
     * 调用自定义异常逻辑处理公共接口方法
     *
     * @param msgContext
     * @param resultData
     * @param definedExceptionPO
     * @param inputProtocol
     * @return
     */
    private Object getMsg(MsgContext msgContext,
                          ResultData resultData,
                          DefinedExceptionPO definedExceptionPO,
                          String inputProtocol) throws ScriptException, NoSuchMethodException, JAXBException, JsonProcessingException {
        // fromIp stays null when there is no request header and is handed to the script as null.
        String fromIp = null;
        if (msgContext.getTlogReqHeader() != null) {
            fromIp = msgContext.getTlogReqHeader().getFromIp();
        }

        /**
         * 公共脚本
         */
        EsbAbility esbAbility = msgContext.getEsbAbility();
        // The function name joins ability name, version and ErrorFun, then dots become
        // underscores; e.g. name orderQuery with version 1.0 gives orderQuery1.0ErrorFun, called
        // as orderQuery1_0ErrorFun.
        String funName = esbAbility.getAbilityEname() + esbAbility.getAbilityVersion() + "ErrorFun";
        funName = funName.replace(".", "_"); //js脚本中方法名不能有点
        // inputProtocol must be non-null. json and xml pass the ResultData object, its serialized
        // text and fromIp; ws passes only the XML and fromIp; any other value passes only the JSON
        // and fromIp. The script's parameters must therefore fit the request protocol.
        if (inputProtocol.equals("json")) {
            return mngHelperService.evalException(funName, definedExceptionPO.getExceptionLogic(), new Object[]{resultData, JacksonUtil.toJson(resultData), fromIp});
        } else if (inputProtocol.equals("xml")) {
            return mngHelperService.evalException(funName, definedExceptionPO.getExceptionLogic(), new Object[]{resultData, JaxbUtil.beanToXml(resultData, "UTF-8"), fromIp});
        } else if (inputProtocol.equals("ws")) {
            return mngHelperService.evalException(funName, definedExceptionPO.getExceptionLogic(), new Object[]{JaxbUtil.beanToXml(resultData, "UTF-8"), fromIp});
        } else {
            return mngHelperService.evalException(funName, definedExceptionPO.getExceptionLogic(), new Object[]{JacksonUtil.toJson(resultData), fromIp});
        }
    }
}
