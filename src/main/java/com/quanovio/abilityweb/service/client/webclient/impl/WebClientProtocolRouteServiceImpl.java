/*
 * Sends the request held in a message context to a downstream HTTP endpoint through Spring
 * WebClient and stores the reply back on that context. send first picks a WebClient from the
 * region's settings: plain-HTTP clients are cached by timeout, and HTTPS clients are built from
 * the region's certificate record. It then chooses one request shape: a raw JSON POST to a
 * hybrid-cloud router address, a GET with the JSON fields moved into the query string, a multipart
 * upload, or a plain string POST. Each request path turns unaccepted status codes into
 * AbilityException and resubscribes up to the region's retry count. Response headers and body go
 * into a new TlogRspHeader on the context, and any uploaded temp file is deleted whether the call
 * succeeds or fails.
 */
package com.quanovio.abilityweb.service.client.webclient.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.RegionBO;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.SelfDefHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogReqHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogRspHeader;
import com.quanovio.abilitycommon.util.Base64Utils;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilityweb.mapper.AbilityProvideHttpCustomMapper;
import com.quanovio.abilityweb.mapper.RegionCertificateMapper;
import com.quanovio.abilityweb.model.po.RegionCertificatePO;
import com.quanovio.abilityweb.service.client.CallInterfaceHandler;
import com.quanovio.abilityweb.service.client.webclient.WebClientProtocolRouteService;
import com.quanovio.abilityweb.service.client.webclient.WebClientStaticFactory;
import com.quanovio.abilityweb.util.FileUtils;
import com.quanovio.abilityweb.util.PrintTLogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.ObjectUtils;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriBuilder;

import reactor.core.publisher.Mono;

/**
 * @Description: 真实请求setvice
 **/
@Service("nomalWebClient")
public class WebClientProtocolRouteServiceImpl implements WebClientProtocolRouteService {


    private static final Logger log = LoggerFactory.getLogger(WebClientProtocolRouteServiceImpl.class);

    /**
     * Looked up only for HTTPS regions, to load the Base64-stored client certificate and trust
     * keystore with their passwords.
     */
    @Resource
    RegionCertificateMapper regionCertificateMapper;
    /**
     * Passed to CallInterfaceHandler.getUrl to resolve the target URL for the message.
     */
    @Resource
    private AbilityProvideHttpCustomMapper abilityProvideHttpCustomMapper;


    /**
     * Cache of plain-HTTP clients keyed by timeout value; a concurrent map because the singleton
     * service bean is shared by concurrent requests.
     */
    private final Map<Integer, WebClient> webClientMap = new ConcurrentHashMap<>();


    /**
     * @param msgContext 消息上下文
     * @return 请求请求到的消息
     * @throws AbilityException 自定义异常
     */
    @Override
    public Mono<MsgContext> send(MsgContext msgContext) throws AbilityException {
        final TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
        final SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
        final EsbAbility esbAbility = msgContext.getEsbAbility();
        final RegionBO regionBO = selfDefHeader.getRegionBO();
        final Map<Long, Integer> overtimeMap = esbAbility.getOvertime();
        final Map<Long, Integer> retryTimeMap = esbAbility.getRetryTime();

        // The timeout and retry count are both chosen per region, keyed by the region id carried
        // in the self-defined header.
        final Integer overtime = overtimeMap.get(regionBO.getRegionId());
        final Integer retryTime = retryTimeMap.get(regionBO.getRegionId());

        String outputTransProtocal = esbAbility.getOutputTransProtocal();

        TlogRspHeader tlogRspHeader = new TlogRspHeader();
        File file = null;
        // The resolved URL is written back onto the self-defined header as well as used for the
        // request below.
        String url = CallInterfaceHandler.getUrl(msgContext, abilityProvideHttpCustomMapper);
        selfDefHeader.setUrl(url);
        // 基准版本 最外层数据
        String jsonStr = new String(tlogReqHeader.getReqData(), Consts.UTF_8);
        // 消息加密处理
        if (msgContext.getSecurityInfo().isEncryptBody() == true) {
            // With body encryption on, the raw request bytes are sent as Base64 text rather than
            // UTF-8, e.g. the bytes of "{}" become "e30=".
            jsonStr = new String(Base64.encodeBase64(tlogReqHeader.getReqData()));
        }
        PrintTLogUtil.printRespondInLog(msgContext);
        final WebClient webClient;
        try {
            // 处理webclient
            webClient = getWebClient(regionBO, overtime);
        } catch (Exception e) {
            log.error("获取webClient异常", e);
            return Mono.error(new AbilityException(CodeMsg.E_HP_SVC_ERR.fillArgs(":无法获取请求客户端")));
        }

        Mono<ClientResponse> clientResponseMono;
        //当ToVega = true 时 替换URL 适配混合云场景
        if (Boolean.TRUE.equals(msgContext.getAbilityToVega().getToVega())) {
            // The router path always resends the raw UTF-8 JSON, undoing any Base64 encoding
            // above, and takes precedence over the GET and multipart branches.
            jsonStr = new String(tlogReqHeader.getReqData(), Consts.UTF_8);
            clientResponseMono = doPost(webClient, msgContext.getAbilityToVega().getRouterAddress(),
                    msgContext.getSelfDefHeader().getSelfDefMap(), jsonStr, retryTime);
        }
        else if ("GET".equalsIgnoreCase(outputTransProtocal)) {
            try {
                // The checked exceptions from building the request object and query string are
                // each mapped to an AbilityException error signal carrying the matching message;
                // an AbilityException from doGet itself is not caught here and leaves send as a
                // thrown exception.
                clientResponseMono =
                        doGet(webClient, url, msgContext.getSelfDefHeader().getSelfDefMap(),
                                msgContext.getTlogReqHeader().getReqObj(msgContext), jsonStr, retryTime, msgContext.getWebClientTranscoding());
            } catch (IllegalAccessException e) {
                log.error("无法获取对象属性值", e);
                return Mono.error(new AbilityException(CodeMsg.E_HP_SVC_ERR.fillArgs(":无法获取对象属性值")));
            } catch (UnsupportedEncodingException e) {
                log.error("URL编码失败", e);
                return Mono.error(new AbilityException(CodeMsg.E_HP_SVC_ERR.fillArgs(":URL编码失败")));
            } catch (JsonProcessingException e) {
                log.error("jackson序列化失败", e);
                return Mono.error(new AbilityException(CodeMsg.E_HP_SVC_ERR.fillArgs(":jackson序列化失败")));
            }
        } else if (StringUtils.startsWith(msgContext.getSelfDefHeader().getSelfDefMap().get("Content-Type"), "multipart/form-data")) {
            String mapStr = new String(tlogReqHeader.getReqData(), Consts.UTF_8);
            // The body must be a flat JSON object of strings. The key fileUploadConstants holds a
            // local file path that is sent as the part named "file", and every other key becomes a
            // plain form field. For example, {"fileUploadConstants":"/tmp/a.txt","name":"x"}
            // yields a file part with the contents of /tmp/a.txt plus name=x.
            Map<String, String> map = GsonUtil.toStringMap(mapStr);
            LinkedMultiValueMap<String, Object> linkedMultiValueMap = new LinkedMultiValueMap<>();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey().equals("fileUploadConstants")) {
                    file = new File(entry.getValue());
                    FileSystemResource fileSystemResource = new FileSystemResource(file);
                    linkedMultiValueMap.add("file", fileSystemResource);
                } else {
                    linkedMultiValueMap.add(entry.getKey(), entry.getValue());
                }
            }
            clientResponseMono = doPost(webClient, url, msgContext.getSelfDefHeader().getSelfDefMap(),
                    linkedMultiValueMap, retryTime);
        } else {
            clientResponseMono =
                    doPost(webClient, url, msgContext.getSelfDefHeader().getSelfDefMap(), jsonStr, retryTime);
        }
        // Effectively final copy so both lambdas below can reach the upload file; it stays null
        // for non-multipart requests.
        File finalFile = file;
        // defaultIfEmpty makes a response with no body still run the inner flatMap. Without it the
        // chain would complete empty, and neither the context nor the cleanup step would be
        // reached.
        return clientResponseMono.flatMap(response -> response.bodyToMono(byte[].class).defaultIfEmpty(new byte[0])
                .flatMap(body -> {
                    // toSingleValueMap keeps only the first value of a header that appears several
                    // times.
                    tlogRspHeader.setHeaders(response.headers().asHttpHeaders().toSingleValueMap());
                    msgContext.setTlogRspHeader(tlogRspHeader);
                    msgContext.getTlogRspHeader().setRspData(body);
                    PrintTLogUtil.printRespondOutLog(msgContext);
                    // The temp file is removed here on success and by doOnError on failure, so a
                    // multipart upload leaves no file behind on either path.
                    if (!ObjectUtils.isEmpty(finalFile)) {
                        if (FileUtils.deleteTempFile(finalFile)) {
                            log.info("删除临时文件成功!");
                        } else {
                            log.info("删除临时文件失败!");
                        }
                    }
                    return Mono.just(msgContext);
                })).doOnError(e -> {
                    if (finalFile != null) {
                        FileUtils.deleteTempFile(finalFile);
                    }
                });
    }

    @Override
    public MsgContext sendMsCxt(MsgContext msgContext) throws AbilityException {
        return null;
    }

    /**
     * Non-HTTPS regions use the timeout-keyed cache. For HTTPS regions this method builds a new
     * client on each call. With TRUSTALL, a SINGLE region gets a trust-all client, and any other
     * region also presents the stored client certificate. Without TRUSTALL, a SINGLE region uses
     * the stored trust keystore if there is one, or else the factory default. Any other region
     * presents its client certificate, together with the trust keystore when one is stored.
     */
    private WebClient getWebClient(RegionBO regionBO, Integer overtime) throws Exception {

        if (!regionBO.getCallProtocol().equals(Constants.Http.HTTPS_INT)) {
            return getMyClients(overtime);
        }

        if (regionBO.getTrustAllCertificate().equals(Constants.TrustManager.TRUSTALL)) {
            if (regionBO.getCallAuthenticate().equals(Constants.HttpAuthenticate.SINGLE)) {
                return WebClientStaticFactory.getWebClientAndTrustAll(overtime);
            }
            // A region that is not SINGLE needs a certificate record. If the mapper finds none,
            // the resulting exception is turned into an error signal by send.
            RegionCertificatePO regionCertificate = regionCertificateMapper.queryByRegionId(regionBO.getRegionId());
            InputStream clientCertificateStream = new ByteArrayInputStream(Base64Utils.decode(regionCertificate.getCertificate()));
            return WebClientStaticFactory.getWebClientWithCertificateAndTrustAll(clientCertificateStream, regionCertificate.getCerKeypass(), overtime);
        } else {
            RegionCertificatePO regionCertificate = regionCertificateMapper.queryByRegionId(regionBO.getRegionId());

            // Only this branch tolerates a missing record or missing trust keystore; the branches
            // below read the certificate and the keystore password without a null check.
            if (regionBO.getCallAuthenticate().equals(Constants.HttpAuthenticate.SINGLE)) {
                if (regionCertificate == null || regionCertificate.getTrustKeystore() == null) {
                    return WebClientStaticFactory.getWebClient(overtime);
                }
                InputStream trustStream = new ByteArrayInputStream(Base64Utils.decode(regionCertificate.getTrustKeystore()));
                return WebClientStaticFactory.getWebClientWithTrustStore(trustStream, regionCertificate.getTrustKeystoreKeypass(), overtime);
            }

            // Presents a client certificate but has no stored trust keystore, so the factory's
            // BySecurity variant builds the client from the certificate alone.
            if (regionCertificate.getTrustKeystore() == null) {
                InputStream clientCertificateStream = new ByteArrayInputStream(Base64Utils.decode(regionCertificate.getCertificate()));
                return WebClientStaticFactory.getWebClientWithCertificateBySecurity(clientCertificateStream, regionCertificate.getCerKeypass(), overtime);
            }

            InputStream clientCertificateStream = new ByteArrayInputStream(Base64Utils.decode(regionCertificate.getCertificate()));
            InputStream trustStream = new ByteArrayInputStream(Base64Utils.decode(regionCertificate.getTrustKeystore()));
            return WebClientStaticFactory.getWebClient(clientCertificateStream, regionCertificate.getCerKeypass(), trustStream, regionCertificate.getTrustKeystoreKeypass(), overtime);

        }
    }

    /**
     * uri 已经编码
     *
     * @param webClient
     * @param url
     * @param myHeader
     * @param jsonStr
     * @return
     */
    private Mono<ClientResponse> doPost(WebClient webClient, String url, Map<String, String> myHeader, String jsonStr, Integer retryTime) {
        log.info("POST---WebClient---落地地址: {}", url);
        log.info("POST---WebClient---落地报文：{}", jsonStr);
        log.info("POST---WebClient---请求头：{}", myHeader);
        return webClient.post()
                .uri(url)
                .headers(httpHeaders -> {
                    // Headers are added rather than set, so they are appended to any defaults the
                    // client already carries.
                    if (myHeader != null && myHeader.size() > 0) {
                        myHeader.forEach(httpHeaders::add);
                    }
                })
                .body(BodyInserters.fromObject(jsonStr))
                .exchange()
                .flatMap(response -> {
                    if (response.statusCode().value() == 200) {
                        return Mono.just(response);
                    }
                    return response.bodyToMono(String.class).defaultIfEmpty("").flatMap(body -> Mono.error(
                            new AbilityException(CodeMsg.E_HP_SVC_ERR.fillArgs(":" + response.statusCode().value() + ":" + body))));
                })
                .retry(retryTime);

    }

    /**
     * 请求文件 加了重试机制 文件大时 重试的话 会造成重复上传
     *
     * @param webClient
     * @param url
     * @param myHeader
     * @param multiValueMap
     * @param retryTime
     * @return
     */
    private Mono<ClientResponse> doPost(WebClient webClient, String url, Map<String, String> myHeader, MultiValueMap<String, Object> multiValueMap, Integer retryTime) {
        log.info("POST---WebClient---落地地址: {}", url);
        log.info("POST---WebClient---落地报文：{}", multiValueMap);
        log.info("POST---WebClient---请求头：{}", myHeader);
        return webClient.post()
                .uri(url)
                .headers(httpHeaders -> {
                    if (myHeader != null && myHeader.size() > 0) {
                        myHeader.forEach(httpHeaders::add);
                    }
                })
                .body(BodyInserters.fromMultipartData(multiValueMap))
                .exchange()
                .flatMap(response -> {
                    // Unlike the other paths, a 400 also counts as a normal reply, so its body
                    // reaches the caller as response data instead of as an error.
                    if (response.statusCode().value() == 200 || response.statusCode().value() == 400) {
                        return Mono.just(response);
                    }
                    return response.bodyToMono(String.class).defaultIfEmpty("").flatMap(body -> Mono.error(
                            new AbilityException(CodeMsg.E_HP_SVC_ERR.fillArgs(":" + response.statusCode().value() + ":" + body))));
                })

                .retry(retryTime);

    }


    private Mono<ClientResponse> doGet(WebClient webClient, String url, Map<String, String> myHeader, Object object, String jsonStr, Integer retryTime, Boolean webClientTranscoding) throws IllegalAccessException, UnsupportedEncodingException, JsonProcessingException {
        // This untyped map is used only for logging; the query string is built from the ordered
        // parse below.
        Map map = JSON.parseObject(jsonStr, Map.class);
        log.info("GET---WebClient---转换前报文: object-->{}", object);
        log.info("GET---WebClient---转换前报文: jsonStr-->{}", jsonStr);
        log.info("GET---WebClient---转换前报文: mapType-->{}", map);

//        转成 url?key1=value1&key2=value2格式
        try {
            if (object != null) {
                URIBuilder uriBuilder = new URIBuilder(url);
                Map<String, Object> parseMap = JSON.parseObject(jsonStr, new Feature[]{Feature.OrderedField});
                for (Map.Entry<String, Object> entry : parseMap.entrySet()) {
                    uriBuilder.setParameter(entry.getKey().toString(), String.valueOf(entry.getValue()));
                }
                url = uriBuilder.toString();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // Thrown synchronously rather than returned as an error signal, so it propagates out
            // of send.
            throw new AbilityException("Get落地报文转换错误：" + e.getMessage());
        }

        log.info("GET---WebClient---落地地址: {}", url);
        log.info("GET---WebClient---请求头：{}", myHeader);
        DefaultUriBuilderFactory defaultUriBuilderFactory = new DefaultUriBuilderFactory();
        // Encoding is switched off only when transcoding is explicitly FALSE, leaving the URL
        // exactly as URIBuilder produced it; null or TRUE keeps the factory's default encoding.
        if(Boolean.FALSE.equals(webClientTranscoding)) {
            defaultUriBuilderFactory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.NONE);
        }
        UriBuilder uriBuilder = defaultUriBuilderFactory.uriString(url);
        return webClient.get()
                .uri(uriBuilder.build())
                .headers(httpHeaders -> {
                    if (myHeader != null && myHeader.size() > 0) {
                        myHeader.forEach(httpHeaders::add);
                    }
                })
                .exchange()
                .flatMap(response -> {
                    if (response.statusCode().value() == 200) {
                        return Mono.just(response);
                    }
                    return response.bodyToMono(String.class).defaultIfEmpty("").flatMap(body -> Mono.error(
                            new AbilityException(CodeMsg.E_HP_SVC_ERR.fillArgs(":" + response.statusCode().value() + ":" + body))));
                })
                .retry(retryTime);

    }

    /**
     * 按超时时间缓存 WebClient，已有则复用
     */
    public WebClient getMyClients(Integer overTime) {
        WebClient webClient = webClientMap.get(overTime);
        if (webClient != null) {
            return webClient;
        }
        webClient = WebClientStaticFactory.getWebClient(overTime);
        putMyClients(overTime, webClient);
        return webClient;
    }

    /**
     * Overwrites any client already cached for the same timeout.
     */
    public void putMyClients(Integer overTime, WebClient webClient) {
        webClientMap.put(overTime, webClient);
    }
}
