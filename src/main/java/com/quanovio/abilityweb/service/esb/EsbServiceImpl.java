/*
 * Handles one gateway request from start to finish as a reactive chain. First the HTTP input
 * (form, multipart, POST text or query string) becomes one body string. Then a MsgContext is
 * filled with the resolved ability, headers and trace request header. Subscription, validation,
 * legality and rate-limit checks run next, followed by business preparation and request
 * formatting. Type 0 abilities are forwarded to a backend client; other types run the ability's
 * logic script. The response is then reverse-transformed, validated, reformatted for the caller
 * and returned as text. callSubService runs the same stages synchronously for sub-ability calls.
 * Every stage reads and writes the one shared MsgContext, so the order of calls matters.
 */
package com.quanovio.abilityweb.service.esb;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.google.common.collect.Maps;
import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.constant.LimitConstant;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.js.MngHelperService;
import com.quanovio.abilitycommon.model.bo.AbilityPluginBO;
import com.quanovio.abilitycommon.model.bo.AppBO;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.AbilityToVega;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.SecurityInfo;
import com.quanovio.abilitycommon.model.bo.system.SelfDefHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogReqHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogRspHeader;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.JacksonUtil;
import com.quanovio.abilitycommon.util.JaxbUtil;
import com.quanovio.abilitycommon.util.JsonXmlUtil;
import com.quanovio.abilitycommon.util.UrlUtil;
import com.quanovio.abilityweb.config.esbability.EsbAbilityMap;
import com.quanovio.abilityweb.mapper.RateLimiterSubscribeMapper;
import com.quanovio.abilityweb.model.bo.EsbDefaultServerRequest;
import com.quanovio.abilityweb.model.po.RateLimiterSubscribePO;
import com.quanovio.abilityweb.service.abnormal.AbnormalGrabService;
import com.quanovio.abilityweb.service.balance.LoadBalanceService;
import com.quanovio.abilityweb.service.check.hpaty.HpatyCheckService;
import com.quanovio.abilityweb.service.check.message.MessageProtocolFactory;
import com.quanovio.abilityweb.service.check.message.ValidMessageService;
import com.quanovio.abilityweb.service.check.subscribe.FactoryForSubscribeCheck;
import com.quanovio.abilityweb.service.client.UnifiedCallService;
import com.quanovio.abilityweb.service.limit.global.JudgeRateLimiterService;
import com.quanovio.abilityweb.service.limit.single.EsbAbilityAppLimitMap;
import com.quanovio.abilityweb.service.limit.single.EsbAbilityLimitMap;
import com.quanovio.abilityweb.service.plugin.BusinessService;
import com.quanovio.abilityweb.service.plugin.CheckService;
import com.quanovio.abilityweb.service.plugin.RouteService;
import com.quanovio.abilityweb.service.proxy.BuildProxyMsgService;
import com.quanovio.abilityweb.service.safety.SecurityReinService;
import com.quanovio.abilityweb.service.token.TokenRefresh;
import com.quanovio.abilityweb.service.transform.FactoryForTransForm;
import com.quanovio.abilityweb.service.vega.AbilityToVegaService;
import com.quanovio.abilityweb.util.FileUtils;
import com.quanovio.abilityweb.util.PrintTLogUtil;
import com.quanovio.plugin.cache.CacheClient;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;
import javax.script.ScriptException;
import javax.xml.bind.JAXBException;

import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.util.ObjectUtils;
import org.springframework.web.reactive.function.server.ServerRequest;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

/**
 * ESB服务实现
 */
@Service
public class EsbServiceImpl implements EsbService {

    private static final Logger log = LoggerFactory.getLogger(EsbServiceImpl.class);
    @Resource
    private CheckService checkService;
    @Resource
    private BusinessService businessService;
    @Resource
    private RouteService routeService;
    @Resource
    private FactoryForSubscribeCheck factoryForSubscribeCheck;
    @Resource
    private HpatyCheckService hpatyCheckService;
    @Resource
    private LoadBalanceService loadBalanceService;
    @Resource
    private ValidMessageService validMessageService;
    @Resource
    private UnifiedCallService unifiedCallService;
    @Resource
    private FactoryForTransForm factoryTransformer;
    @Resource
    private BuildProxyMsgService buildProxyMsgService;
    @Resource
    private JudgeRateLimiterService judgeRateLimiterService;
    @Resource
    private NodeInfoConfig nodeInfoConfig;
    /**
     * Queried on each request that reaches checkSingleSubscribeLimit with single-instance limiting
     * switched on.
     */
    @Resource
    private RateLimiterSubscribeMapper rateLimiterSubscribeMapper;
    @Autowired
    private AbilityToVegaService abilityToVegaService;
    /**
     * Used only in checkHead, as a short-lived lock key around multipart file uploads.
     */
    @Resource
    private CacheClient cacheClient;
    @Resource
    private SecurityReinService securityReinService; // 二次穿刺

    /**
     * When the property is absent, Spring injects the four-letter string "null", not a Java null.
     * The value is copied into a fresh SecurityInfo on every request by
     * abilityUnifiedConfiguration.
     */
    @Value("${ability.securityInfo.sign:null}")
    private String sign;
    /**
     * This flag and the three below are read once at startup and copied into each request's
     * context by abilityUnifiedConfiguration.
     */
    @Value("${ability.securityInfo.encryptBody:false}")
    private boolean encryptBody;
    @Value("${ability.securityInfo.preventAgain:true}")
    private boolean preventAgain;
    @Value("${ability.webClient.transcoding:true}")
    private boolean webClientTranscoding;
    @Value("${ability.to.vega:false}")
    private boolean toVega;

    /**
     * Used twice per forwarded call: doSplicing before the real request in dealMainService, and
     * doRefresh after the response in doService.
     */
    @Resource
    private TokenRefresh refreshCHPC;

    @Autowired
    private AbnormalGrabService abnormalGrabService; // 异常返回抓取，留存数据落地

    /**
     * Evaluates the ability's logic script in invokeComLogic.
     */
    @Autowired
    private MngHelperService mngHelperService;

    /**
     * Only builds the pipeline; nothing runs until the returned Mono is subscribed. An
     * AbilityException thrown inside any lambda becomes an error signal of the Mono and does not
     * escape this method, so callers must handle failures in the reactive chain.
     */
    @Override
    public Mono<String> doService(ServerRequest serverRequest, MsgContext msgCont) throws AbilityException {
        return this.checkHead(serverRequest)
                .flatMap(body -> {
                    // initMsgContext fills in and returns the caller's own msgCont, so the
                    // caller's object sees every change the later stages make.
                    return  this.initMsgContext(serverRequest, body, msgCont);
                })
                .flatMap(msgContext -> {
                    // 一、前置校验
                    // 0.初始化完成
                    this.factoryForSubscribeCheck.getStrategy(msgContext).doSubscribeCheckFromHeader(msgContext);
                    // 1.基本校验
                    this.validMessageService.doValidateReq(msgContext);
                    // 1.1.订购状态校验
                    this.factoryForSubscribeCheck.getStrategy(msgContext).doSubscribeCheckFromBody(msgContext);
                    // 2.合法性校验
                    this.checkService.doService(msgContext);
                    // 2.1单实例能力限流判断
                    this.checkSingleAbilityLimit(msgContext);
                    // 2.2 单实例订购关系限流判断
                    this.checkSingleSubscribeLimit(msgContext);
                    // The synchronous checks above throw on the first failure, so the global
                    // limiter runs only after the header check, request validation, body
                    // subscription check, legality check and both single-instance limits have all
                    // passed.
                    return this.judgeRateLimiterService.judgeRate(msgContext);
                })
                // 业务处理
                .flatMap(msgContext -> {
                    // 3.业务处理
                    this.businessService.doService(msgContext);
                    // 4.封装ESBRequest
                    this.formate(msgContext);
                    // 5.调用来源判断
                    return this.dealMainService(msgContext);
                })
                .flatMap(msgContext -> {
                    // The response is reverse-transformed before doValidateRsp, so validation sees
                    // data already converted by the transformer chosen through the ability's
                    // response transform type.
                    factoryTransformer.getStrategy(msgContext.getEsbAbility().getRspTransType()).invokeTransBack(msgContext);
                    // 6.响应校验
                    this.validMessageService.doValidateRsp(msgContext);
                    // 7.封装ESBResponse
                    this.formateRsp(msgContext);
                    // 8.插件处理
                    List<AbilityPluginBO> abilityPluginBOList = msgContext.getEsbAbility().getAbilityPluginBOList();
                    // The route service runs once for each plugin flagged for response judgement,
                    // so two flagged plugins mean two calls. A null flag counts as false, but the
                    // list itself must not be null.
                    for (AbilityPluginBO abilityPluginBO : abilityPluginBOList) {
                        if (Boolean.TRUE.equals(abilityPluginBO.getDealJudgeRsp())) {
                            this.routeService.doService(msgContext);
                        }
                    }
                    // 9.TOKEN校验，并刷新
                    refreshCHPC.doRefresh(msgContext);
                    // rspDataString is set at the end of formateRsp, which has to run first.
                    String strRsp = msgContext.getTlogRspHeader().getRspDataString();
                    // A plain substring test that catches both the quoted and the boolean form,
                    // such as {"success":false,"msg":"x"}. A space after the colon would not
                    // match.
                    if (strRsp.contains("\"success\":\"false\"") || strRsp.contains("\"success\":false")) {
                        // 抓取所有异常返回能力
                        abnormalGrabService.landingReturn(msgContext);
                    }
                    // The response text is returned to the caller whether or not a failure was
                    // recorded above.
                    return Mono.just(strRsp);
                });
    }

    /**
     * Picks how to read the body from the Content-Type and the method. A Content-Type header must
     * be present, because Optional.get on an absent one throws NoSuchElementException before any
     * branch is chosen.
     */
    private Mono<String> checkHead(ServerRequest serverRequest) {
        JsonMapper jsonMapper = new JsonMapper();
        // A linked map keeps field order in the JSON produced below. The lambdas of both form
        // branches write into this single instance.
        Map hashMap = Maps.newLinkedHashMap();
        // Only the first value of each field is kept. For example, a=1&a=2&b=3 becomes
        // {"a":"1","b":"3"}.
        if (MediaType.APPLICATION_FORM_URLENCODED.isCompatibleWith(serverRequest.headers().contentType().get())) {
            return serverRequest.formData()
                    .flatMap(map -> {
                        try {
                            map.forEach((k,v)->{
                                hashMap.put(k,v.get(0));
                            });
                            log.info("请求[{}]报文为{}", MediaType.APPLICATION_FORM_URLENCODED_VALUE, hashMap);
                            // A Jackson serialization failure is returned as an error signal
                            // instead of being thrown.
                            return Mono.just(jsonMapper.writeValueAsString(hashMap));
                        } catch (JsonProcessingException e) {
                            return Mono.error(e);
                        }
                    });
        }else if(MediaType.MULTIPART_FORM_DATA.isCompatibleWith(serverRequest.headers().contentType().get())){
            // Multipart parts are split into file uploads, which are written to disk, and plain
            // fields, which are decoded to text. Only the first part under each name is used.
            return serverRequest.multipartData()
                    .flatMap(map ->{
                        map.forEach((k,v)->{
                            Flux<DataBuffer> content = v.get(0).content();
                            // A part counts as a file when its Content-Disposition header value
                            // contains the text filename anywhere.
                            String contentDisposition = v.get(0).headers().get("content-disposition").get(0);
                            if (contentDisposition.contains("filename")){
                                // The key "fileResource" with an expiry of 10 works as a
                                // cluster-wide lock. If another upload already holds it, this
                                // request fails with a busy RuntimeException.
                                if (!cacheClient.setIfAbsent("fileResource", "1", 10))
                                    throw new RuntimeException("服务正忙！");

                                // Each data chunk is copied into a new byte array and handed to
                                // FileUtils.cacheBytes. getBytes then reads that buffer back
                                // before the file is written.
                                content.subscribe(b -> {
                                    byte[] filedata = new byte[b.readableByteCount()];
                                    b.read(filedata);
                                    // Releasing returns the pooled buffer once its bytes are
                                    // copied; without it the buffer memory is kept.
                                    DataBufferUtils.release(b);
                                    FileUtils.cacheBytes(filedata);
                                });

                                // The extension is taken from the last dot in the whole header,
                                // with quotes removed. For example, form-data; name="f";
                                // filename="a.pdf" gives .pdf, and a header with no dot gives an
                                // empty extension.
                                String fileType = contentDisposition.lastIndexOf(".") < 0 ? "" : contentDisposition
                                        .substring(contentDisposition.lastIndexOf(".")).replaceAll("\"", "");
                                String path = "";
                                // The name is a 32-hex-character UUID without dashes, then the
                                // current epoch milliseconds, then the extension.
                                String fileName = UUID.randomUUID().toString().replaceAll("-", "") + System.currentTimeMillis() + fileType;
                                FileUtils.byte2File(FileUtils.getBytes(), path, fileName);
                                // Clearing the FileUtils buffer keeps these bytes out of the next
                                // upload's file.
                                FileUtils.clear();
                                // The JSON body carries the stored file name under
                                // fileUploadConstants instead of under the part's own name.
                                hashMap.put("fileUploadConstants", path + fileName);
                                // Deleting the key frees the lock for the next upload. If an
                                // exception is thrown earlier, the key stays until its expiry.
                                cacheClient.delete("fileResource");
                            }else{
                                content.subscribe(b -> {
                                    byte[] readByte = new byte[b.readableByteCount()];
                                    b.read(readByte);
                                    DataBufferUtils.release(b);
                                    String res = null;
                                    try {
                                        // Non-file parts are decoded as UTF-8 and put under the
                                        // part name.
                                        res = new String(readByte,"UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        // Every JVM must support UTF-8, so this branch is not
                                        // expected to run. If it did, the field would map to null.
                                        e.printStackTrace();
                                    }
                                    hashMap.put(k, res);
                                });

                            }
                        });

                        try {
                            log.info("请求[{}]报文为{}", MediaType.MULTIPART_FORM_DATA_VALUE, hashMap);
                            return Mono.just(jsonMapper.writeValueAsString(hashMap));
                        } catch (JsonProcessingException e) {
                            return Mono.error(e);
                        }
                    });
        } else if (serverRequest.method().equals(HttpMethod.POST)) {
            // Other POST bodies are passed on as raw text. An empty body completes this Mono
            // without a value, so none of the later stages in doService run.
            return serverRequest.bodyToMono(String.class);
        } else {
            // For non-POST requests, the query parameters become the body, first value only. For
            // example, ?id=7&id=8 becomes {"id":"7"}.
            return Mono.just(GsonUtil.toJson(serverRequest.exchange().getRequest().getQueryParams().toSingleValueMap()));
        }
    }

    /**
     * 子能力调用，返回响应报文
     *
     * @param msgContext msgContext
     * @return String
     */
    public String callSubService(MsgContext msgContext) throws NoSuchFieldException, IllegalAccessException {
        // Sub-ability path, run synchronously on the caller's thread. It skips the subscription
        // checks, the legality check, the rate limits and the plugin and token steps of doService.
        // The context passed in must already hold the ability, the request header and an
        // AbilityToVega, because abilityUnifiedConfiguration writes into getAbilityToVega.
        PrintTLogUtil.printRequestInLog(null, msgContext);
        // 0.统一初始化信息
        this.abilityUnifiedConfiguration(msgContext);
        // 1.统一校验
        this.validMessageService.doValidateReq(msgContext);
        // 2.业务准备
        this.businessService.doService(msgContext);
        // 3.封装元报文
        this.formate(msgContext);
        // 4.调用
        this.dealSubService(msgContext);
        // 4.6.响应报文反转义
        factoryTransformer.getStrategy(msgContext.getEsbAbility().getRspTransType()).invokeTransBack(msgContext);
        // 5.响应校验
        this.validMessageService.doValidateRsp(msgContext);
        // 6.封装元报文成TLOG
        this.formateRsp(msgContext);
        // The response is logged after formateRsp, so the log shows the same text that is
        // returned.
        PrintTLogUtil.printRequestOutLog(msgContext);
        return msgContext.getTlogRspHeader().getRspDataString();
    }


    /**
     * abilityType is unboxed, so a null type throws NullPointerException. Type 0 is a forwarded
     * call, whose numbered steps run in the order of their comments; any other type runs the logic
     * script.
     */
    private Mono<MsgContext> dealMainService(MsgContext msgContext) {
        Integer abilityType = msgContext.getEsbAbility().getAbilityType();
        if (abilityType == 0) {
            //能力发布到维格
            abilityToVegaService.init(msgContext);
            // 4.1.合法性校验
            this.hpatyCheckService.doHpatyCheck(msgContext);
            // 4.2.路由信息决策
            this.routeService.doService(msgContext);
            // 4.3.负载均衡处理
            this.loadBalanceService.getRegionAddr(msgContext);
            // 4.4.构建代理请求
            this.buildProxyMsgService.buildProxyReqHead(msgContext);
            // 4.5.请求报文转义
            factoryTransformer.getStrategy(msgContext.getEsbAbility().getReqTransType()).invokeTransFront(msgContext);
            // 4.6.真实调用
            if (Boolean.FALSE.equals(msgContext.getSkipRequest())) {
                // 4.7.拼装头部信息
                this.refreshCHPC.doSplicing(msgContext);
                // Runs only for requests that are really sent, after the headers are assembled by
                // doSplicing and before the security reinforcement step.
                this.abilityToVegaService.doService(msgContext);
                // 4.8. 二次防刺穿
                this.securityReinService.reinforcement(msgContext);
                // Picks the outbound client. If the Content-Type in the self-defined map starts
                // with the form URL-encoded type (for example with ;charset=UTF-8 appended),
                // HttpClient is used, keyed by request mode. Otherwise PushClient is keyed by the
                // output transport protocol, and any other output client by request mode. That
                // Content-Type was set from the output protocol in initMsgContext.
                if (StringUtils.startsWith(msgContext.getSelfDefHeader().getSelfDefMap().get(HttpHeaders.CONTENT_TYPE),
                        MediaType.APPLICATION_FORM_URLENCODED_VALUE)) {
                    return this.unifiedCallService.getStrategy("HttpClient").getStrategy(msgContext.getRequestMode()).send(msgContext);
                } else {
                    if ("PushClient".equals(msgContext.getEsbAbility().getOutputClient())) {
                        return this.unifiedCallService.getStrategy(msgContext.getEsbAbility().getOutputClient()).getStrategy(msgContext.getEsbAbility().getOutputTransProtocal()).send(msgContext);
                    } else {
                        return this.unifiedCallService.getStrategy(msgContext.getEsbAbility().getOutputClient()).getStrategy(msgContext.getRequestMode()).send(msgContext);
                    }
                }
            } else {
                // When the backend call is skipped, a fixed JSON message is written into the
                // request data, the response logs are printed, and the context continues to the
                // response stages without a backend reply.
                log.warn("跳过落地请求！");
                msgContext.getTlogReqHeader().setReqData("{\"message\": \"该能力跳过落地请求\"}".getBytes(StandardCharsets.UTF_8));
                PrintTLogUtil.printRespondInLog(msgContext);
                PrintTLogUtil.printRespondOutLog(msgContext);
                return Mono.just(msgContext);
            }
        } else {
            // The script runs synchronously, so publishOn moves it to the boundedElastic scheduler
            // and off the thread that delivered the request.
            return Mono.just(msgContext)
                    .publishOn(Schedulers.boundedElastic())
                    .flatMap(msgContext1 -> {
                        this.invokeComLogic(msgContext1);
                        return Mono.just(msgContext1);
                    });

        }
    }

    /**
     * Same routing steps as the type 0 branch of dealMainService, but without the
     * abilityToVegaService steps and doSplicing. It also uses sendMsCxt, which fills the context
     * without returning a Mono. Only PushClient is picked by output client; everything else goes
     * through HttpClient. Types other than 0 and 1 do nothing here.
     */
    private void dealSubService(MsgContext msgContext) throws NoSuchFieldException, IllegalAccessException {
        Integer abilityType = msgContext.getEsbAbility().getAbilityType();
        if (abilityType == 0) {
            // 合法性校验
            this.hpatyCheckService.doHpatyCheck(msgContext);
            // 路由信息决策
            this.routeService.doService(msgContext);
            // 负载均衡处理
            this.loadBalanceService.getRegionAddr(msgContext);
            // 构建代理请求
            this.buildProxyMsgService.buildProxyReqHead(msgContext);
            // 请求报文转义
            factoryTransformer.getStrategy(msgContext.getEsbAbility().getReqTransType()).invokeTransFront(msgContext);
            // 真实调用
            if (Boolean.FALSE.equals(msgContext.getSkipRequest())) {
                // 4.1. 二次防刺穿
                this.securityReinService.reinforcement(msgContext);
                if ("PushClient".equals(msgContext.getEsbAbility().getOutputClient())) {
                    this.unifiedCallService.getStrategy("PushClient")
                            .getStrategy(msgContext.getEsbAbility().getOutputTransProtocal()).sendMsCxt(msgContext);
                } else {
                    this.unifiedCallService.getStrategy("HttpClient").getStrategy(msgContext.getRequestMode()).sendMsCxt(msgContext);
                }
            } else {
                log.warn("跳过落地请求！");
                msgContext.getTlogReqHeader().setReqData("{\"message\": \"该能力跳过落地请求\"}".getBytes(StandardCharsets.UTF_8));
                PrintTLogUtil.printRespondInLog(msgContext);
                PrintTLogUtil.printRespondOutLog(msgContext);
            }
        } else if (abilityType == 1) {
            // Unlike the main path, the script runs on the calling thread.
            invokeComLogic(msgContext);
        }

    }

    /**
     * <p>初始化MsgContext</p>
     */
    private Mono<MsgContext> initMsgContext(final ServerRequest request, final String originalBody, MsgContext msgContext) {
        // The request must be an EsbDefaultServerRequest, or this cast throws ClassCastException.
        // It supplies the transaction id below.
        EsbDefaultServerRequest esbDefaultServerRequest = (EsbDefaultServerRequest)request;

        // 初始化能力
        securityReinService.relaunchAttack(originalBody);
        // Must run before the header setup below, because the protocol lookups and logging there
        // read msgContext.getEsbAbility().
        this.initAbility(request, msgContext);
        // 初始化TLOG_REQ_HEAD
        SelfDefHeader selfDefHeader = new SelfDefHeader();
        selfDefHeader.setSysTransId(esbDefaultServerRequest.getTransId());
        // Tags the request with this node's cluster id.
        selfDefHeader.setClusterId(nodeInfoConfig.getClusterId());
        TlogReqHeader tlogReqHeader = new TlogReqHeader();

        //获取请求方法
        HttpMethod method = request.method();
        tlogReqHeader.setMethod(method.name());
        // 判断请求是否是List
        if (StringUtils.isNotBlank(originalBody)
                && '[' == originalBody.charAt(0)
                && ']' == originalBody.charAt(originalBody.length() - 1)) {
            // The body is treated as a list only when its first character is [ and its last is ].
            // For example, [{"a":1}] sets the flag, but leading whitespace does not. When it is
            // not a list, the flag is left unchanged.
            msgContext.setBodyListFlag(Boolean.TRUE);
        }
        // originalBody must not be null here; a blank body is stored as zero or more bytes as it
        // is.
        tlogReqHeader.setReqData(originalBody.getBytes(Consts.UTF_8));

        // 1.判断头属性
        Map<String, String> headersMap = new ConcurrentHashMap<>();
        // ConcurrentHashMap rejects null keys and values, so each header's first value must be
        // non-null.
        Map<String, String> selfHeadersMap = new ConcurrentHashMap<>();
        HttpHeaders httpHeaders = request.headers().asHttpHeaders();

        // Only the first value of each header is kept. Headers whose name starts with ESB-
        // (case-sensitive) are also copied into the self-defined map without that prefix. For
        // example, ESB-AppKey: x is stored as AppKey=x.
        Iterator<Map.Entry<String, List<String>>> iterator =  httpHeaders.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, List<String>> next = iterator.next();
            headersMap.put(next.getKey(),next.getValue().get(0));
            if (next.getKey().startsWith("ESB-"))
                selfHeadersMap.put(next.getKey().substring(4),next.getValue().get(0));
        };

        MultiValueMap<String, String> queryParams = request.exchange().getRequest().getQueryParams();
        @SuppressWarnings("rawtypes") Map<String,List> queryParamsMap = new HashMap();
        queryParams.forEach((k,y)->{queryParamsMap.put(k,y);});

        // When the caller sent no Content-Type, a default is derived from the request's input
        // protocol.
        if (StringUtils.isEmpty(headersMap.get(HttpHeaders.CONTENT_TYPE)))
            headersMap.put(HttpHeaders.CONTENT_TYPE,
                    //请求体初始化赋值
                    MessageProtocolFactory.getInstance(msgContext.getInputProtocal()).getcontentType());
        // The self-defined Content-Type is always overwritten with the type of the ability's
        // output protocol, even if an ESB-Content-Type header was copied above. dealMainService
        // later reads it to pick the client.
        selfHeadersMap.put(HttpHeaders.CONTENT_TYPE,
                //响应头初始化赋值
                MessageProtocolFactory.getInstance(msgContext.getEsbAbility().getOutputProtocal()).getcontentType());
        tlogReqHeader.setHeadersMap(headersMap);
        selfDefHeader.setSelfDefMap(selfHeadersMap);
        // 事业部编码bc
        String businessCenterCode = headersMap.get("dycCenterCode");
        if (ObjectUtils.isEmpty(businessCenterCode) && Boolean.FALSE.equals(msgContext.getBodyListFlag())) {
            String dycCenterCode = "";
            try {
                String tmpCode = JSON.parseObject(originalBody).getString("dycCenterCode");
                if (!ObjectUtils.isEmpty(tmpCode)) {
                    dycCenterCode = tmpCode;
                }
            } catch (Exception e) {
                // A body that is not JSON, such as XML, ends up here, and the code is stored as an
                // empty string.
                log.warn("入参中获取dycCenterCode异常！ex:{}", e.getMessage());
            }
            msgContext.setBusinessCenterCode( dycCenterCode );
        } else{
            // This branch also runs for list bodies with no header value, storing whatever the
            // header lookup returned, possibly null.
            msgContext.setBusinessCenterCode( businessCenterCode );
        }
        msgContext.setSelfDefHeader(selfDefHeader);
        //请求IP地址初始化
        String ip = request.remoteAddress().get().getAddress().getHostAddress();
        tlogReqHeader.setFromIp(ip);
        //请求开始时间
        tlogReqHeader.setReqRecvStartTime(System.currentTimeMillis());
        msgContext.setTlogReqHeader(tlogReqHeader);
        log.info("请求能力 abilityId --> {}|{}|{}"
                , msgContext.getEsbAbility().getAbilityId(), msgContext.getEsbAbility().getAbilityName(), msgContext.getEsbAbility().getAbilityEname());

        log.info("请求应用 providerApp --> {}|{}|{}"
                , msgContext.getEsbAbility().getProviderApp().getAppId(),
                msgContext.getEsbAbility().getProviderApp().getAppName(), msgContext.getEsbAbility().getProviderApp().getAppCode());
        //打印客户端请求报文
        PrintTLogUtil.printRequestInLog(request, msgContext);
        return Mono.just(msgContext);
    }

    /**
     * 初始化能力信息
     */
    private void initAbility(final ServerRequest request, MsgContext msgContext) {
        try {
            // Resolves the ability alias from the request path; UrlUtil is also given the context.
            String abilityAliasName = UrlUtil.getAbilityInfo(request.path(), msgContext);
            EsbAbility esbAbility = EsbAbilityMap.getAbility(abilityAliasName);
            // An unknown alias is reported as E_REQ_SVC_MARK_ERROR with the request path appended.
            if (esbAbility == null) {
                throw new AbilityException(CodeMsg.E_REQ_SVC_MARK_ERROR.fillArgs(":" + request.path()));
            }
            // An ability whose attendStatus is 0 is rejected with E_SVC_SIGN_OUT.
            if (esbAbility.getAttendStatus() == 0) {
                throw new AbilityException(CodeMsg.E_SVC_SIGN_OUT.fillArgs(":" + abilityAliasName));
            }
            msgContext.setEsbAbility(esbAbility);
            /**
             * 判断该能力请求类型和该能力可接入类型，不相同就抛出异常
             */
            String supportProtocal = msgContext.getEsbAbility().getInputProtocal();
            // This is a substring test. For example, a configured value of json,xml accepts an
            // input protocol of xml.
            if (!supportProtocal.contains(msgContext.getInputProtocal())) {
                throw new AbilityException(CodeMsg.E_REQ_VALID_REQ_ERROR.fillArgs(":" + "能力未配置" + msgContext.getInputProtocal() + "接入"));
            }
            //初始化abilityToVega
            msgContext.setAbilityToVega(new AbilityToVega());
            msgContext.getAbilityToVega().setRouterAddress(request.path());

            // 统一注入配置信息
            this.abilityUnifiedConfiguration(msgContext);
        } catch (AbilityException e) {
            // Ability errors are rethrown unchanged so their own codes reach the caller.
            throw e;
        } catch (Exception e) {
            log.error("系统异常", e);
            // Any other exception is reported as an unknown service mark for this path, and the
            // original cause appears only in the log.
            throw new AbilityException(CodeMsg.E_REQ_SVC_MARK_ERROR.fillArgs(":" + request.path()));
        } catch (Throwable t) {
            t.printStackTrace();
            log.error("系统异常", t);
            // Errors such as linkage or out-of-memory failures are also converted here, so
            // everything leaves this method as an AbilityException.
            throw new AbilityException(CodeMsg.E_REQ_SVC_MARK_ERROR.fillArgs(":" + request.path()));
        }

    }

    /**
     * 统一注入所需要的信息到报文上下文
     *
     * @param msgContext
     */
    private void abilityUnifiedConfiguration(MsgContext msgContext) {
        // A new SecurityInfo replaces any earlier one, so every call applies the injected settings
        // afresh.
        msgContext.setSecurityInfo(new SecurityInfo());
        msgContext.getSecurityInfo().setSign(this.sign);
        msgContext.getSecurityInfo().setPreventAgain(this.preventAgain);
        msgContext.getSecurityInfo().setEncryptBody(this.encryptBody);
        msgContext.setWebClientTranscoding(this.webClientTranscoding);
        // Fails with NullPointerException if the context has no AbilityToVega yet.
        msgContext.getAbilityToVega().setToVega(this.toVega);
    }

    /**
     * Per-node limits for the ability as a whole. Checks are skipped when there is no consumer
     * app, or when the consumer's app code equals the provider's.
     */
    private void checkSingleAbilityLimit(MsgContext msgContext) {
        EsbAbility esbAbility = msgContext.getEsbAbility();
        AppBO providerApp = esbAbility.getProviderApp();
        AppBO consumerApp = msgContext.getSelfDefHeader().getApp();
        if (consumerApp == null) {
            return;
        }
        if (providerApp.getAppCode().equals(consumerApp.getAppCode())) {
            return;
        }
        // Limits apply only when singleLimit equals SINGLE_LIMIT_ON, ignoring case. Count, daily
        // count and rate are checked in that order, and the first one exceeded throws its own
        // error code.
        if (LimitConstant.SINGLE_LIMIT_ON.equalsIgnoreCase(esbAbility.getSingleLimit())) {
            if (EsbAbilityLimitMap.isCountOverLimit(esbAbility.getAbilityId(), esbAbility.getSingleMaxCount())) {
                throw new AbilityException(CodeMsg.E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_SEND_COUNT);
            }
            if (EsbAbilityLimitMap.isDaylyCountOverLimit(esbAbility.getAbilityId(), esbAbility.getSingleDailyMaxCount())) {
                throw new AbilityException(CodeMsg.E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_DAILY_SEND_COUNT);
            }
            if (EsbAbilityLimitMap.isRateOverLimit(esbAbility.getAbilityId(), esbAbility.getSingleMaxRate())) {
                throw new AbilityException(CodeMsg.E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_SEND_RATE);
            }
        }
    }

    /**
     * Per-node limits for one consumer app on one ability. They are read from a stored row, but
     * only switched on by the ability's singleLimit flag.
     */
    private void checkSingleSubscribeLimit(MsgContext msgContext) {
        EsbAbility esbAbility = msgContext.getEsbAbility();
        AppBO consumerApp = msgContext.getSelfDefHeader().getApp();
        AppBO providerApp = esbAbility.getProviderApp();
        if (consumerApp == null) {
            return;
        }
        if (providerApp.getAppCode().equals(consumerApp.getAppCode())) {
            return;
        }
        if (LimitConstant.SINGLE_LIMIT_ON.equalsIgnoreCase(esbAbility.getSingleLimit())) {
            RateLimiterSubscribePO rateLimiterSubscribePO = new RateLimiterSubscribePO();
            rateLimiterSubscribePO.setAbilityId(esbAbility.getAbilityId());
            rateLimiterSubscribePO.setAppId(consumerApp.getAppId());
            rateLimiterSubscribePO = rateLimiterSubscribeMapper.queryLimitOne(rateLimiterSubscribePO);
            // With no stored row, this consumer app is not limited on this node.
            if (rateLimiterSubscribePO == null) {
                return;
            }
            // For example, ability id 12 and app id 34 give the counter key 12_34.
            String key = rateLimiterSubscribePO.getAbilityId() + "_" + rateLimiterSubscribePO.getAppId();
            boolean isCountLimit = EsbAbilityAppLimitMap.isOverLimitCount(key, rateLimiterSubscribePO.getSingleMaxCount());
            if (isCountLimit) {
                throw new AbilityException(CodeMsg.E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_APP_SEND_COUNT);
            }
            boolean isDailyCountLimit = EsbAbilityAppLimitMap.isOverLimitDailyCount(key, rateLimiterSubscribePO.getSingleDailyMaxCount());
            if (isDailyCountLimit) {
                throw new AbilityException(CodeMsg.E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_APP_DAILY_SEND_COUNT);
            }
            boolean isSpeedLimit = EsbAbilityAppLimitMap.isOverLimitRate(key, rateLimiterSubscribePO.getSingleMaxRate());
            if (isSpeedLimit) {
                throw new AbilityException(CodeMsg.E_ESB_SAF_OVERFLOW_SINGLE_ABILITY_APP_SEND_RATE);
            }
        }
    }

    private void formate(MsgContext msgContext) {
        // getUniformityFlag is unboxed, so it must not be null. When it is true, the request bytes
        // are left as received.
        if (msgContext.getUniformityFlag()) {
            return;
        }
        try {
            TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
            // Rewrites the request bytes for the ability's output protocol. For json, only xml
            // input is converted. For xml, the request object is always marshalled with the
            // ability's request context. For dubbo and hsf, it is always serialized to JSON. For
            // ws, formData or any other value, the bytes stay unchanged.
            switch (msgContext.getEsbAbility().getOutputProtocal()) {
                case "json":
                    if (msgContext.getInputProtocal().equals("xml")) {
                        tlogReqHeader.setReqData(JacksonUtil.toJson(tlogReqHeader.getReqObj(msgContext)).getBytes());
                    }
                    break;
                case "xml":
                    tlogReqHeader.setReqData(
                            JaxbUtil.beanToXml(tlogReqHeader.getReqObj(msgContext), msgContext.getEsbAbility().getContextReq(), "UTF-8").getBytes());
                    break;
                case "dubbo":
                    tlogReqHeader.setReqData(JacksonUtil.toJson(tlogReqHeader.getReqObj(msgContext)).getBytes());
                    break;
                case "hsf":
                    tlogReqHeader.setReqData(JacksonUtil.toJson(tlogReqHeader.getReqObj(msgContext)).getBytes());
                    break;
                case "ws":
                case "formData":
                default:
                    break;
            }
        } catch (JAXBException | JsonProcessingException e) {
            log.error("报文格式化错误", e);
            // Serialization failures are wrapped as ESB_ERROR with the cause message and kept as
            // the cause.
            throw new AbilityException(CodeMsg.ESB_ERROR.fillArgs(":" + e.getMessage()), e);
        }
    }

    /**
     * Converts the response for the caller's input protocol, unless the uniformity flag is set.
     * xml input gets JAXB XML from the response object, or XML produced from its JSON form when
     * the output is json. ws input always gets JAXB XML. json input gets JSON built either from
     * the raw XML text or from the response object.
     */
    private void formateRsp(MsgContext msgContext) {
        if (!msgContext.getUniformityFlag()) {
            try {
                String inputProtocal = msgContext.getInputProtocal();
                String outputProtocal = msgContext.getEsbAbility().getOutputProtocal();
                if (inputProtocal.equals("xml")) {
                    if (outputProtocal.equals("xml")) {
                        msgContext.getTlogRspHeader().setRspData(
                                JaxbUtil.beanToXml(msgContext.getTlogRspHeader().getRspObj(msgContext), msgContext.getEsbAbility().getContextRsp(), "UTF-8").getBytes());
                    } else if (outputProtocal.equals("json")) {
                        // The response object is serialized with Jackson, parsed by json-lib and
                        // written back out as XML by XMLSerializer.
                        JSONObject json = JSONObject.fromObject(new String(
                                JacksonUtil.toJson(msgContext.getTlogRspHeader().getRspObj()).getBytes(), Consts.UTF_8));
                        XMLSerializer xmlSerializer = new XMLSerializer();
                        String xml = xmlSerializer.write(json);
                        msgContext.getTlogRspHeader().setRspData(xml.getBytes());
                    }
                } else if (inputProtocal.equals("ws")) {
                    msgContext.getTlogRspHeader().setRspData(
                            JaxbUtil.beanToXml(msgContext.getTlogRspHeader().getRspObj(msgContext), msgContext.getEsbAbility().getContextRsp(), "UTF-8").getBytes());

                } else if (inputProtocal.equals("json")) {
                    if (outputProtocal.equals("xml")) {
                        // For XML backends, this works from the raw response text, not from the
                        // parsed response object.
                        String xml = msgContext.getRspText();
                        Map map = JsonXmlUtil.xml2Map(xml);
                        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject(map);
                        msgContext.getTlogRspHeader().setRspData(json.toJSONString().getBytes());
                    } else if (outputProtocal.equals("json")) {
                        msgContext.getTlogRspHeader().setRspData(JacksonUtil.toJson(msgContext.getTlogRspHeader().getRspObj()).getBytes());
                    } else if (outputProtocal.equals("formData")) {
                    }
                }
            } catch (JAXBException | JsonProcessingException e) {
                // Errors are wrapped as ESB_ERROR, the same way as in formate.
                throw new AbilityException(CodeMsg.ESB_ERROR.fillArgs(":" + e.getMessage()), e);
            }
        }
        // Always runs, even when the conversion above is skipped. The final bytes are decoded with
        // the context's response encoding, so rspData must be non-null here.
        msgContext.getTlogRspHeader().setRspDataString(new String(msgContext.getTlogRspHeader().getRspData(), msgContext.getRspStringEncoding()));
    }

    /**
     * Runs the ability's script as a JavaScript-style function and replaces the response header
     * only when the script returns a String.
     */
    private void invokeComLogic(MsgContext msgContext) {
        try {

            log.debug("调用组合逻辑");
            TlogRspHeader tlogRspHeader = new TlogRspHeader();
            EsbAbility esbAbility = msgContext.getEsbAbility();
            // The function name is the English name, the version and the suffix ComFun, with dots
            // turned into underscores. For example, queryUser with version 1.0 gives
            // queryUser1_0ComFun.
            String funName = esbAbility.getAbilityEname() + esbAbility.getAbilityVersion() + "ComFun";
            // 方法禁止有."  替换为"_"
            funName = funName.replace(".", "_");
            // Gives the script the request as UTF-8 text through reqText.
            msgContext.setReqText(new String(msgContext.getTlogReqHeader().getReqData(), Consts.UTF_8));
            String logic = msgContext.getEsbAbility().getLogicScript();
            if (Objects.isNull(logic)) throw new AbilityException(CodeMsg.E_INVOKE_NO_LOGIC);
            // The whole context is the only argument, so the script can read any field of the
            // request.
            Object result = mngHelperService.eval(funName, logic, new Object[]{msgContext});
            // A null result, or any type other than String, fails with E_INVOKE_NO_SUPPORT.
            if (result instanceof String) {
                tlogRspHeader.setRspData(((String) result).getBytes(Consts.UTF_8));
            } else {
                log.error("返回类型不支持处理");
                throw new AbilityException(CodeMsg.E_INVOKE_NO_SUPPORT);
            }
            msgContext.setTlogRspHeader(tlogRspHeader);
        } catch (ScriptException e) {
            // Script errors are reported with the file name, line, column and message taken from
            // the ScriptException.
            throw new AbilityException(CodeMsg.E_INVOKE_COMLOGIC_ERROR.fillArgs(
                    ":文件" + e.getFileName() + "中,第" + e.getLineNumber() + "行，第" + e.getColumnNumber()
                            + "位,错误信息：" + e.getMessage()));
        } catch (AbilityException e) {
            // Codes thrown inside the try, such as E_INVOKE_NO_LOGIC, pass through unchanged
            // instead of being wrapped by the handler below.
            throw e;
        } catch (Exception e) {
            // Any other failure becomes E_INVOKE_COMLOGIC_ERROR carrying only the exception
            // message.
            throw new AbilityException(CodeMsg.E_INVOKE_COMLOGIC_ERROR.fillArgs(
                    ":" + e.getMessage()));
        }
    }

}
