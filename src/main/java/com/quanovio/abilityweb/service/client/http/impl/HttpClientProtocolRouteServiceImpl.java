/*
 * Sends a message context to a downstream HTTP endpoint and stores the reply back on that context.
 * sendMsCxt reads the region, the per-region timeout and retry count, and the target URL, then
 * loops over attempts. Each attempt asks getHttpClient for a client matching the region's protocol
 * and certificate settings, then calls doGet, doPostForm or doPost. Each helper returns a
 * MyHttpResult with status, body and response headers, and closes the client and response it used.
 * On status 200 the body and headers are copied into a TlogRspHeader on the context; send wraps
 * the same synchronous call in a Mono.
 */
package com.quanovio.abilityweb.service.client.http.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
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
import com.quanovio.abilityweb.mapper.AbilityProvideHttpCustomMapper;
import com.quanovio.abilityweb.mapper.RegionCertificateMapper;
import com.quanovio.abilityweb.model.po.RegionCertificatePO;
import com.quanovio.abilityweb.service.client.CallInterfaceHandler;
import com.quanovio.abilityweb.service.client.http.HttpClientProtocolRouteService;
import com.quanovio.abilityweb.service.client.http.HttpClientStaticFactory;
import com.quanovio.abilityweb.util.PrintTLogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

@Component("nomalHttpClient")
public class HttpClientProtocolRouteServiceImpl implements HttpClientProtocolRouteService {

    private static final Logger log = LoggerFactory.getLogger(HttpClientProtocolRouteServiceImpl.class);

    /**
     * Supplies the region's stored client certificate and trust store, both Base64-encoded, to
     * getHttpClient.
     */
    @Resource
    RegionCertificateMapper regionCertificateMapper;

    /**
     * Passed to CallInterfaceHandler.getUrl to resolve the endpoint URL for the current context.
     */
    @Resource
    private AbilityProvideHttpCustomMapper abilityProvideHttpCustomMapper;

    @Override
    public Mono<MsgContext> send(final MsgContext msgContext) throws AbilityException{
        // Mono.just receives an already computed value, so the HTTP call runs when send is called,
        // not on subscription, and failures are thrown directly instead of being emitted as a Mono
        // error.
        return Mono.just(sendMsCxt(msgContext));
    }

    /**
     * 执行调用落地
     */
    @Override
    public MsgContext sendMsCxt(MsgContext msgContext) throws AbilityException {

        //获取输入参数
        TlogReqHeader tlogReqHeader = msgContext.getTlogReqHeader();
        // The self-defined header carries the region and the custom header map that becomes the
        // outgoing request headers.
        SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
        EsbAbility esbAbility = msgContext.getEsbAbility();
        RegionBO regionBO = selfDefHeader.getRegionBO();

        //获取超时时间、重试次数
        Map<Long, Integer> overtimeMap = esbAbility.getOvertime();
        Map<Long, Integer> retryTimeMap = esbAbility.getRetryTime();
        // The per-region timeout is multiplied by 1000 to get milliseconds; for example 30 becomes
        // a 30000 ms socket timeout, while the connect timeouts stay fixed at 1000 ms in the
        // helpers.
        Integer overtime = overtimeMap.get(regionBO.getRegionId()) * 1000;
        // Retry count for this region; the loop makes retryTime + 1 attempts in total.
        Integer retryTime = retryTimeMap.get(regionBO.getRegionId());

        String outputTransProtocal = esbAbility.getOutputTransProtocal();
        TlogRspHeader tlogRspHeader = new TlogRspHeader();

        //查询url
        String url = CallInterfaceHandler.getUrl(msgContext,abilityProvideHttpCustomMapper);
        // The resolved URL is stored back on the self-defined header as well as used for the call.
        selfDefHeader.setUrl(url);

        //获取报文
        String jsonStr = new String(tlogReqHeader.getReqData(), Consts.UTF_8);

        //打印入参
        PrintTLogUtil.printRespondInLog(msgContext);

        // Trace with retryTime = 2: attempt one fails and the condition lowers it to 1, attempt
        // two lowers it to 0, and attempt three fails with retryTime 0, so the check inside the
        // body throws instead of looping again.
        do {
            try {
                //获取httpClient
                CloseableHttpClient httpClient = getHttpClient(regionBO);
                //执行调用
                MyHttpResult myHttpResult;
                // GET is chosen when outputTransProtocal matches case-insensitively; otherwise the
                // Content-Type custom header decides. For example,
                // "application/x-www-form-urlencoded; charset=UTF-8" goes to doPostForm and
                // "application/json" goes to doPost.
                if ("GET".equalsIgnoreCase(outputTransProtocal)){
                    myHttpResult = doGet(httpClient, url, msgContext.getSelfDefHeader().getSelfDefMap(), msgContext.getTlogReqHeader().getReqObj(msgContext), jsonStr, overtime);
                }else if(msgContext.getSelfDefHeader().getSelfDefMap().get("Content-Type").startsWith("application/x-www-form-urlencoded")) {
                    myHttpResult = doPostForm(httpClient, url, msgContext.getSelfDefHeader().getSelfDefMap(), jsonStr, overtime);
                }else {
                    myHttpResult = doPost(httpClient, url, msgContext.getSelfDefHeader().getSelfDefMap(), jsonStr, overtime);
                }
                //成功,返回结果
                if(myHttpResult.getResStatusCode() == 200) {
                    tlogRspHeader.setHeaders(myHttpResult.getHeadersMap());
                    tlogRspHeader.setRspData( myHttpResult.getResString().getBytes(Consts.UTF_8));
                    msgContext.setTlogRspHeader(tlogRspHeader);
                    //打印出参
                    PrintTLogUtil.printRespondOutLog(msgContext);
                    return msgContext;
                }else {
                    log.error("httpClient-error:{},body:{}", myHttpResult.getResStatusCode(),myHttpResult.getResString());
                    // With retryTime already 0 this is the last attempt, so the status and body go
                    // into the exception; otherwise control reaches the loop condition and tries
                    // again.
                    if((retryTime - 1) < 0){
                        //重试次数用尽则抛出异常
                        throw new AbilityException(CodeMsg.E_HP_SVC_ERR.fillArgs(":"+myHttpResult.getResStatusCode()+":"+myHttpResult.getResString()));
                    }
                }
            } catch (AbilityException e) {
                // Covers helper-wrapped I/O errors and the non-200 exception thrown above; on the
                // last attempt it is rethrown unchanged.
                log.error("落地调用异常", e);
                if((retryTime - 1) < 0){
                    throw e;
                }
            } catch (Throwable e) {
                // Any other failure, such as a certificate loading error from getHttpClient, is
                // wrapped with its message and cause on the last attempt.
                log.error("落地调用异常", e);
                if((retryTime - 1) < 0){
                    throw new AbilityException(CodeMsg.E_HP_SVC_ERR.fillArgs(":"+e.getMessage()), e);
                }
            }
            //自减并判断是否为负
        } while ((retryTime = retryTime - 1 ) >= 0);

        return null;
    }

    /**
     * Chooses the client by region settings: the HTTP protocol constant gives a plain client. A
     * trust-all region gives a trust-all client for single authentication, or otherwise a
     * trust-all client with the stored client certificate. Other regions use the stored trust
     * store and, for mutual authentication, the client certificate too.
     */
    private CloseableHttpClient getHttpClient(RegionBO regionBO)  throws Exception {
        //如果不是https协议，则直接获取httpClient返回
        if(regionBO.getCallProtocol().equals(Constants.Http.HTTP_INT)) {
            return HttpClientStaticFactory.getHttpClient();
        }
        if(regionBO.getTrustAllCertificate().equals(Constants.TrustManager.TRUSTALL)){
            //如果信任所有证书
            if(regionBO.getCallAuthenticate().equals(Constants.HttpAuthenticate.SINGLE)) {
                //单向认证走这里
                return HttpClientStaticFactory.getHttpClientAndTrustAll();
            }
            //获取客户端证书
            RegionCertificatePO regionCertificatePO = regionCertificateMapper.queryByRegionId(regionBO.getRegionId());
            //解码并转化为输入流
            InputStream certificateInputStream = new ByteArrayInputStream(Base64Utils.decode(regionCertificatePO.getCertificate()));
            // Mutual authentication with trust-all still presents the client certificate, decoded
            // from Base64 and unlocked with its key pass.
            return HttpClientStaticFactory.getHttpClientWithCertificateAndTrustAll(certificateInputStream,regionCertificatePO.getCerKeypass());
        }
        //查询客户端注册的证书
        RegionCertificatePO regionCertificatePO = regionCertificateMapper.queryByRegionId(regionBO.getRegionId());
        //判断是单向证书还是双向证书
        if(regionBO.getCallAuthenticate().equals(Constants.HttpAuthenticate.SINGLE)) {
            //单向证书
            //信任库为空使用默认的httpclient
            if(regionCertificatePO == null || regionCertificatePO.getTrustKeystore() == null){
                // Single authentication without a stored record or trust store falls back to the
                // same default client used for plain HTTP.
                return HttpClientStaticFactory.getHttpClient();
            }
            //读取信任库
            InputStream trustKeystoreInputStream = new ByteArrayInputStream(Base64Utils.decode(regionCertificatePO.getTrustKeystore()));
            //新建
            return HttpClientStaticFactory.getHttpClientWithTrustStore(trustKeystoreInputStream, regionCertificatePO.getTrustKeystoreKeypass());
        }
        //无信任库时按安全域方式构建
        if(regionCertificatePO.getTrustKeystore() == null) {
            // Mutual authentication without a stored trust store sends the client certificate
            // through the security-based builder.
            InputStream certificateInputStream = new ByteArrayInputStream(Base64Utils.decode(regionCertificatePO.getCertificate()));
            return HttpClientStaticFactory.getHttpClientWithCertificateBySecurity(certificateInputStream, regionCertificatePO.getCerKeypass());
        }
        //读取客户端证书
        InputStream certificateInputStream = new ByteArrayInputStream(Base64Utils.decode(regionCertificatePO.getCertificate()));
        //读取信任库
        InputStream trustKeystoreInputStream = new ByteArrayInputStream(Base64Utils.decode(regionCertificatePO.getTrustKeystore()));
        //新建
        return HttpClientStaticFactory.getHttpClient(certificateInputStream, regionCertificatePO.getCerKeypass(), trustKeystoreInputStream,regionCertificatePO.getTrustKeystoreKeypass());
    }

    //Java使用HttpClient发起一个POST请求
    private MyHttpResult doPost(CloseableHttpClient httpClient, String url, Map<String, String> myHeader, String jsonStr, Integer overtime) throws IOException {
        // Logs URL, body and headers before sending; connect and pool-wait timeouts are 1000 ms
        // and the socket timeout is the region value in milliseconds.
        log.info("POST---HttpClient---落地地址: {}", url);
        log.info("POST---HttpClient---落地报文：{}", jsonStr);
        log.info("POST---HttpClient---请求头：{}", myHeader);
        CloseableHttpResponse  response = null;
        try {
            // 创建httpPost
            HttpPost httpPost = new HttpPost(url.trim());
            //设置超时时间
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(1000)
                    .setConnectionRequestTimeout(1000)
                    .setSocketTimeout(overtime)
                    .setRedirectsEnabled(true)
                    .build();
            // Redirects are enabled, so the status recorded is that of the final response after
            // any followed redirect.
            httpPost.setConfig(requestConfig);
            // 设置请求体
            StringEntity entity = new StringEntity(jsonStr,"UTF-8");
            httpPost.setEntity(entity);

            // Custom headers are applied after the entity; setHeader replaces any earlier header
            // of the same name on the request.
            if (myHeader != null) {
                myHeader.forEach((k, v) -> {
                    httpPost.setHeader(k, v);
                });
            }

            // 执行请求
            response = httpClient.execute(httpPost);

            // The body is read as UTF-8 whatever charset the response declares.
            MyHttpResult myHttpResult = new MyHttpResult();
            // 获取响应状态码
            myHttpResult.setResStatusCode(response.getStatusLine().getStatusCode());
            // 获取响应内容
            myHttpResult.setResString(EntityUtils.toString(response.getEntity(), Consts.UTF_8));

            // A HashMap keeps one value per name, so when a response repeats a header name only
            // the last value survives.
            Map<String,String> headersMap = new HashMap<>();
            //放入header
            Arrays.asList(response.getAllHeaders()).stream().forEach(h -> headersMap.put(h.getName(), h.getValue()));
            myHttpResult.setHeadersMap(headersMap);

            return myHttpResult;
        }catch (Exception e){
            // Any failure, including connection or timeout errors from execute, becomes an
            // AbilityException carrying the message, so sendMsCxt handles it in its
            // AbilityException branch.
            throw new AbilityException(CodeMsg.E_HP_SVC_ERR.fillArgs(":"+e.getMessage()));
        } finally {
            // The client is closed together with the response, which is why sendMsCxt builds a new
            // client for every attempt.
            if(httpClient != null){
                httpClient.close();
            }
            if(response != null){
                response.close();
            }
        }
    }

    //Java使用HttpClient发起一个GET请求
    private MyHttpResult doGet(CloseableHttpClient httpClient, String url,Map<String,String> myHeader, Object object, String jsonStr,Integer overtime) throws URISyntaxException, IOException, IllegalAccessException {
        // 执行请求
        CloseableHttpResponse  response = null;
        // This untyped map is only used for logging; the query parameters are parsed again below
        // with field order kept.
        Map mapType = JSON.parseObject(jsonStr, Map.class);
        log.info("GET---HttpClient---转换前报文: object-->{}",object);
        log.info("GET---HttpClient---转换前报文: jsonStr-->{}",jsonStr);
        log.info("GET---HttpClient---转换前报文: mapType-->{}",mapType);
        try {
            URI uri;
            try {
                URIBuilder uriBuilder = new URIBuilder(url);
                // Parameters are added only when getReqObj returned non-null. With OrderedField, a
                // body of {"a":1,"b":"x"} yields ?a=1&b=x in that order.
                if(object != null){
                    //按报文字段顺序拼接查询参数
                    Map<String, Object> map = JSON.parseObject(jsonStr, Feature.OrderedField);
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        // setParameter replaces a same-named parameter already present in the URL
                        // rather than adding a second one.
                        uriBuilder.setParameter(entry.getKey().toString(), String.valueOf(entry.getValue()));
                    }
                }
                uri = uriBuilder.build();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                // Only URI building errors are converted here; unlike doPost, other exceptions
                // from this method propagate unwrapped to the Throwable branch of sendMsCxt.
                throw new AbilityException("Get落地报文转换错误："+e.getMessage());
            }
            // 创建httpGet
            HttpGet httpGet = new HttpGet(uri);
            //设置超时时间
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(1000)
                    .setConnectionRequestTimeout(1000)
                    .setSocketTimeout(overtime)
                    .setRedirectsEnabled(true)
                    .build();
            // The same fixed 1000 ms connect timeouts and region socket timeout as doPost apply.
            httpGet.setConfig(requestConfig);

            //HttpHeader
            if (myHeader != null) {
                myHeader.forEach((k, v) -> {
                    httpGet.setHeader(k, v);
                });
            }
            // 获取返回结果
            response = httpClient.execute(httpGet);
            MyHttpResult myHttpResult = new MyHttpResult();
            // 处理返回结果
            myHttpResult.setResStatusCode(response.getStatusLine().getStatusCode());
            myHttpResult.setResString(EntityUtils.toString(response.getEntity(), Consts.UTF_8));

            Map<String,String> headersMap = new HashMap<>();
            //放入header
            Arrays.asList(response.getAllHeaders()).stream().forEach(h -> headersMap.put(h.getName(),h.getValue()));
            myHttpResult.setHeadersMap(headersMap);

            // The final URI, including the query string, is logged only after a response has been
            // received.
            log.info("GET---HttpClient---落地地址: {}",uri);
            log.info("GET---HttpClient---请求头：{}", myHeader);
            return myHttpResult;
        }finally {
            if (httpClient != null) {
                httpClient.close();
            }
            if(response != null){
                response.close();
            }
        }
    }

    //Java使用HttpClient发起一个POST请求的编码格式是form形式的
    private MyHttpResult doPostForm(CloseableHttpClient httpClient, String url, Map<String, String> myHeader,String jsonStr, Integer overtime) throws IOException {
        log.info("POST-FORM--HttpClient---落地地址: {}", url);
        log.info("POST-FORM--HttpClient---请求头：{}", myHeader);
        CloseableHttpResponse resp = null;

        // The body must be a JSON object; it is parsed into a map whose entries become form
        // fields.
        try {
            //将报文转换成Map
            Map<String,String> params = JSON.parseObject(jsonStr, Map.class);
            // 创建httpPost
            HttpPost httpPost = new HttpPost(url);
            //设置超时时间
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(1000)
                    .setConnectionRequestTimeout(1000)
                    .setSocketTimeout(overtime)
                    .setRedirectsEnabled(true)
                    .build();
            httpPost.setConfig(requestConfig);
            //将参数转换为表单实体
            if (params != null && params.size() > 0) {
                //1.通过遍历的手段，把json格式转换成NameValuePair类型的值
                List<NameValuePair> list = new ArrayList<>();
                // Values are converted with String.valueOf, so {"a":1} is sent as a=1; an empty or
                // null map sends the POST with no body.
                for (Map.Entry<String,String> entry : params.entrySet()) {
                    list.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
                }
                log.info("POST-FORM--HttpClient---落地报文：{}", list);
                //2.请求参数实体化
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, StandardCharsets.UTF_8);
                //3.把请求参数存放到httpPost
                httpPost.setEntity(entity);
            }

            if (myHeader != null) {
                myHeader.forEach((k, v) -> {
                    httpPost.setHeader(k, v);
                });
            }

            // Unlike doPost, execute failures here propagate as they are and reach the Throwable
            // branch of sendMsCxt.
            resp = httpClient.execute(httpPost);
            //4.响应的实体，正常情况下，是返回字符串结果
            String body = EntityUtils.toString(resp.getEntity(), StandardCharsets.UTF_8);
            //5.状态码
            int statusCode = resp.getStatusLine().getStatusCode();
            //6.封装结果
            MyHttpResult myHttpResult = new MyHttpResult();
            myHttpResult.setResStatusCode(statusCode);
            myHttpResult.setResString(body);

            Map<String,String> headersMap = new HashMap<>();
            //放入header
            Arrays.stream(resp.getAllHeaders()).forEach(h -> headersMap.put(h.getName(), h.getValue()));
            // Duplicate response header names collapse to the last value, as in the other helpers.
            myHttpResult.setHeadersMap(headersMap);

            return myHttpResult;
        }finally {
            if(httpClient != null){
                httpClient.close();
            }
            if(resp != null){
                resp.close();
            }
        }

    }

    /**
     * Holds one response for sendMsCxt: the status compared against 200, the headers copied into
     * TlogRspHeader, and the body encoded back to UTF-8 bytes.
     */
    public static class MyHttpResult {

        private Integer resStatusCode;

        /**
         * Raw Map so it can be passed to TlogRspHeader.setHeaders; the helpers always fill it with
         * String names and values.
         */
        private Map headersMap;

        private String resString;

        public Integer getResStatusCode() {
            return resStatusCode;
        }

        public void setResStatusCode(Integer resStatusCode) {
            this.resStatusCode = resStatusCode;
        }

        public Map getHeadersMap() {
            return headersMap;
        }

        public void setHeadersMap(Map headersMap) {
            this.headersMap = headersMap;
        }

        public String getResString() {
            return resString;
        }

        public void setResString(String resString) {
            this.resString = resString;
        }
    }

}
