/*
 * Static helpers that scripts and other code call to build and send sub-service calls, edit custom
 * request and response headers, raise AbilityException, run operating-system commands, open and
 * close MySQL JDBC connections, convert between JSON, XML, maps, form strings and WebService
 * fragments, and compute digests, HMACs, JWTs, request signatures, DESede and RSA operations.
 * Spring creates the component and init copies the injected EsbServiceImpl and NodeInfoConfig into
 * static fields, so the static sub-service methods work only after that runs. A sub-service call
 * builds a child MsgContext from the parent with buildSubMsgCtx, sets its route and protocol in
 * invoke, then hands it to EsbServiceImpl.callSubService. Most other methods are independent and
 * hold no shared state.
 */
package com.quanovio.abilityweb.component.js;

import cn.hutool.core.codec.Base32;

import com.alibaba.fastjson.JSON;
import com.aliyuncs.CommonRequest;
import com.aliyuncs.CommonResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.google.gson.Gson;
import com.quanovio.abilitycommon.config.nodedata.NodeInfoConfig;
import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.ResultData;
import com.quanovio.abilitycommon.model.bo.system.AbilityToVega;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.SelfDefHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogReqHeader;
import com.quanovio.abilitycommon.model.bo.system.TlogRspHeader;
import com.quanovio.abilitycommon.util.GsonUtil;
import com.quanovio.abilitycommon.util.JsonXmlUtil;
import com.quanovio.abilitycommon.util.MD5Util;
import com.quanovio.abilitycommon.util.UUIDUtil;
import com.quanovio.abilityweb.config.esbability.EsbAbilityMap;
import com.quanovio.abilityweb.service.esb.EsbServiceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Consts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.dom4j.Document;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;


/**
 * js辅助操作类
 *
 */
@Component
public class JsHelper {
    /**
     * Public so callers can log through the same logger the static helpers use.
     */
    public static final Logger log = LogManager.getLogger(JsHelper.class);
    @Resource
    EsbServiceImpl esbService;
    @Resource
    NodeInfoConfig nodeInfo;

    /**
     * Static copies of the injected beans that the static methods read; they stay null until init
     * runs, so invoke or the missing-ability error path in buildSubMsgCtx would throw
     * NullPointerException before the Spring context is up.
     */
    private static EsbServiceImpl staticEsbService;
    private static NodeInfoConfig staticNodeInfo;

    /**
     * Runs once after injection and bridges the instance fields to the static ones, because every
     * public helper here is static and cannot see instance fields.
     */
    @PostConstruct
    public void init() {
        staticEsbService = this.esbService;
        staticNodeInfo = this.nodeInfo;
    }

    /**
     * 构建子服务调用消息上下文
     *
     * @param parentMsgCtx
     * @param abilityEname
     * @param version
     * @param reqData
     * @return
     */
    private static MsgContext buildSubMsgCtx(final MsgContext parentMsgCtx, final String abilityEname,
                                             final String version, final String reqData) {
        // Looks up the ability by name and version first, so an undeployed service fails fast with
        // this node's ip:port and the name and version in the message instead of reaching the ESB
        // call.
        MsgContext subMsgCtx = new MsgContext();
        EsbAbility esbAbility = EsbAbilityMap.getAbility(abilityEname, version);
        if (esbAbility == null) {
            throw new AbilityException(CodeMsg.E_ESB_EXP_SC.fillArgs(":调用子服务,实例:" + staticNodeInfo.getNodeIp() + ":" + staticNodeInfo.getPort() + "未部署服务:"
                    + abilityEname + "版本:" + version));
        }
        subMsgCtx.setEsbAbility(esbAbility);
        subMsgCtx.setRequestMode(parentMsgCtx.getRequestMode());
        SelfDefHeader selfDefHeader = new SelfDefHeader();
        // Links the child to the parent trace: the parent's sysTransId becomes parentTransId while
        // the child gets its own fresh UUID as sysTransId.
        selfDefHeader.setParentTransId(parentMsgCtx.getSelfDefHeader().getSysTransId());
        selfDefHeader.setApp(parentMsgCtx.getSelfDefHeader().getApp());//子服务的调用方APP与父交易一致
        selfDefHeader.setSysTransId(UUIDUtil.generateUuid());
        selfDefHeader.setClusterId(staticNodeInfo.getClusterId());
        // Hands the child the parent's custom header map and, below, the parent's HTTP headers
        // map, so values put with setHeader on the parent are present in that map when the child
        // is built.
        selfDefHeader.setSelfDefMap(parentMsgCtx.getSelfDefHeader().getSelfDefMap());//设置自定义头
        subMsgCtx.setSelfDefHeader(selfDefHeader);
        TlogReqHeader tlogReqHeader = new TlogReqHeader();
        // The request body is stored as UTF-8 bytes; a null reqData throws NullPointerException
        // here.
        tlogReqHeader.setReqData(reqData.getBytes(Consts.UTF_8));
        tlogReqHeader.setReqRecvStartTime(System.currentTimeMillis());
        //将父交易的头设置进来
        tlogReqHeader.setHeadersMap(parentMsgCtx.getTlogReqHeader().getHeadersMap());
        subMsgCtx.setTlogReqHeader(tlogReqHeader);
        // Default protocol taken from the ability definition; both invoke overloads overwrite it
        // afterwards.
        subMsgCtx.setInputProtocal(esbAbility.getInputProtocal());
        return subMsgCtx;
    }

    /**
     * 设置请求头
     *
     * @param parentMsgCtx
     * @param key
     * @param value
     */
    public static void setHeader(final MsgContext parentMsgCtx, final String key, final String value){
        // No null check, unlike setRspHeader: the parent's custom header map must already exist,
        // and an existing key is overwritten.
        Map<String,String> selfDefMap = parentMsgCtx.getSelfDefHeader().getSelfDefMap();
        selfDefMap.put(key,value);
    }

    /**
     * 设置响应头
     *
     * @param msgContext
     * @param key
     * @param value
     */
    public static void setRspHeader(final MsgContext msgContext, final String key, final String value){
        // Creates the response header map on first use and stores it back into the header, so
        // later calls add to the same map.
        Map<String,String> selfDefMap = msgContext.getSelfDefHeader().getSelfDefRspMap();
        if(selfDefMap != null) {
            selfDefMap.put(key, value);
        }else{
            selfDefMap = new HashMap<>();
            selfDefMap.put(key, value);
            msgContext.getSelfDefHeader().setSelfDefRspMap(selfDefMap);
        }

    }

    /**
     * Calls a sub-service over the parent's protocol; the router address is "/" + protocol + "/" +
     * name + "/" + version, so protocol "ws", service "order" and version "v1" give
     * "/ws/order/v1".
     */
    public static String invoke(final MsgContext msgContext, final String svcName, final String version,
                                final String reqData) throws NoSuchFieldException, IllegalAccessException {
        MsgContext subMsgCtx = buildSubMsgCtx(msgContext, svcName, version, reqData);
        subMsgCtx.setAbilityToVega(new AbilityToVega());
        subMsgCtx.getAbilityToVega().setRouterAddress("/" + msgContext.getInputProtocal() + "/" + svcName + "/" + version);
        // Overrides the ability's own protocol so the context's protocol matches the one placed in
        // the router address.
        subMsgCtx.setInputProtocal(msgContext.getInputProtocal());
        return staticEsbService.callSubService(subMsgCtx);
    }

    /**
     * 子服务调用，调用协议由入参指定
     * @param msgContext
     * @param svcName
     * @param version
     * @param reqData
     * @param inputProtocal
     * @return
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public static String invoke(final MsgContext msgContext, final String svcName, final String version,
                                final String reqData, final String inputProtocal) throws NoSuchFieldException, IllegalAccessException {
        // Same as the other invoke overload, except the caller picks the protocol, which drives
        // both the router address and the context's protocol.
        MsgContext subMsgCtx = buildSubMsgCtx(msgContext, svcName, version, reqData);
        subMsgCtx.setAbilityToVega(new AbilityToVega());
        subMsgCtx.getAbilityToVega().setRouterAddress("/" + inputProtocal + "/" + svcName + "/" + version);
        subMsgCtx.setInputProtocal(inputProtocal);
        return staticEsbService.callSubService(subMsgCtx);
    }

    /**
     * js测试方法
     *
     * @return
     */
    public static String test(final String reqData) {
        // Returns a fresh UUID directly followed by the input, so each call gives a different
        // result for the same input.
        return UUIDUtil.generateUuid() + reqData;
    }

    /**
     * bytes转字符串
     *
     * @param bytes
     * @return
     */
    public static String getString(byte[] bytes) {
        // Decodes as UTF-8, the same charset buildSubMsgCtx uses to encode request bodies.
        return new String(bytes, Consts.UTF_8);
    }

    /**
     * 抛出异常
     *
     * @param bizMsg
     */
    public static void throwExp(String bizMsg) {
        // Each throwExp overload always throws and never returns normally, so script code after a
        // call is not reached.
        throw new AbilityException(bizMsg);
    }

    /**
     * 抛出异常
     *
     * @param code
     * @param bizMsg
     */
    public static void throwExp(String code, String bizMsg) {
        throw new AbilityException(code, bizMsg);
    }

    public static void throwExp(String code, String bizMsg, Throwable e) {
        throw new AbilityException(code, bizMsg,e);
    }


    /**
     * 抛出异常
     *
     * @param bizMsg
     */
    public static void throwExp(String bizMsg, Throwable e) {
        // Without an explicit code, the ESB generic error code E_ESB_ERR is attached together with
        // the cause.
        throw new AbilityException(CodeMsg.E_ESB_ERR.getRspCode(),bizMsg,e);
    }

    /**
     * Rethrows the given Throwable unchanged, including checked exceptions, so the caller sees the
     * original type.
     */
    public static void throwExp(Throwable t) throws Throwable {
        throw t;
    }


    /**
     * Result of an external process: retCode is its exit value, retMsg its standard output and
     * errMsg its standard error; each captured line is preceded by Constants.LINE_SEPARATOR, so
     * non-empty text starts with a separator.
     */
    public static class ExecCmdResult {
        public int retCode;
        public String retMsg;
        public String errMsg;

        public ExecCmdResult(int retCode, String retMsg, String errMsg) {
            this.retCode = retCode;
            this.retMsg = retMsg;
            this.errMsg = errMsg;
        }
    }


    /**
     * 执行命令 retcode 为1时抛异常,其余正常
     *
     * @param cmdarray 命令和参数
     * @throws Exception
     */
    public static void execCmdThrowExp(String[] cmdarray) throws Exception {
        // Only exit code 1 raises an exception; any other non-zero exit such as 2 or 127 returns
        // silently, and the result is discarded either way.
        ExecCmdResult ret = execCmd(cmdarray);
        if (ret.retCode == 1) {
            StringBuilder s = new StringBuilder();
            // The parts are joined without separators, so {"ls", "-l"} shows as "ls-l" in the
            // message.
            for(String  c :cmdarray){
                s.append(c);
            }
            throw new AbilityException("执行命令[" + s.toString() + "]出错:" + ret.errMsg);
        }
    }

    /**
     * 执行命令
     *
     * @param cmdarray 命令和参数
     * @return
     * @throws Exception
     */
    public static ExecCmdResult execCmd(String[] cmdarray) throws Exception {
        // Null environment and directory make the child inherit this process's environment and
        // working directory.
        return execCmd(cmdarray, null, null);
    }

    /**
     * 创建一个进程执行特定的命令，并且与它交互，例如输入、输出、错误、退出值等
     *
     * @param cmdarray 命令和参数
     * @param envp     环境变量 (null 表示执行进程会继承当前环境变量)
     * @param dir      工作目录 (null 表示继承当前工作目录)
     * @return
     * @throws Exception
     */
    public static ExecCmdResult execCmd(String[] cmdarray, String[] envp, File dir) throws Exception {
        // The array form passes each element as one argument without shell parsing, so pipes or
        // wildcards in an element are not interpreted.
        Process process = Runtime.getRuntime().exec(cmdarray, envp, dir);
        BufferedReader stdOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
        BufferedReader stdErr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        StringBuilder sbOut = new StringBuilder(256);
        // StringBuffer is used because both reader threads may append to it: the stdout thread
        // writes its own read failure here too, while sbOut is only written by the stdout thread.
        StringBuffer sbErr = new StringBuffer(256); // 两个读取线程都会写入
        // Standard error and standard output are drained on separate threads while the main thread
        // waits, so a child that fills one pipe buffer cannot stall and make waitFor hang.
        Thread errReader = new Thread(() -> {
            try {
                String line;
                while ((line = stdErr.readLine()) != null) {
                    sbErr.append(Constants.LINE_SEPARATOR).append(line);
                }
            } catch (Exception e) {
                sbErr.append(Constants.LINE_SEPARATOR).append("读取错误信息时异常：" + e.toString());
            }
        });
        errReader.start();
        Thread outReader = new Thread(() -> {
            try {
                String line;
                while ((line = stdOut.readLine()) != null) {
                    sbOut.append(Constants.LINE_SEPARATOR).append(line);
                }
            } catch (Exception e) {
                sbErr.append(Constants.LINE_SEPARATOR).append("读取输出信息时异常：" + e.toString());
            }
        });
        outReader.start();
        // Blocks without timeout until the child exits; a command that never ends blocks the
        // caller indefinitely.
        int retCode = process.waitFor();
        // 等两个读取线程读完输出
        errReader.join();
        outReader.join();
        stdErr.close();
        stdOut.close();
        return new ExecCmdResult(retCode, sbOut.toString(), sbErr.toString());
    }

    /**
     * 获取指定数据库连接对象
     *
     * @param url
     * @param username
     * @param password
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    public static Connection getConn(String url, String username, String password) throws ClassNotFoundException, SQLException {
        // Loads the MySQL driver class by name before asking DriverManager for a connection; both
        // failure types are logged and rethrown unchanged.
        String driver = "com.mysql.jdbc.Driver";
        Connection conn = null;
        try {
            Class.forName(driver);
            conn = DriverManager.getConnection(url, username, password);
            return conn;
        } catch (ClassNotFoundException e) {
            log.error("class not found exception:" + e);
            throw e;
        } catch (SQLException e) {
            log.error("sql exception:" + e);
            throw e;
        }
    }

    /**
     * 关闭结果集
     *
     * @param rs
     * @param ps
     * @param conn
     * @throws SQLException
     */
    public static void close(ResultSet rs, Statement ps, Connection conn) throws SQLException {
        // Closes in the order result set, statement, connection; because each catch rethrows, a
        // failure closing an earlier resource leaves the later ones unclosed. Null arguments are
        // skipped.
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            log.error("close ResultSet exception:" + e);
            throw e;
        }

        try {
            if (ps != null) {
                ps.close();
            }
        } catch (SQLException e) {
            log.error("close Statement exception:" + e);
            throw e;
        }

        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            log.error("close Connection exception:" + e);
            throw e;
        }
    }

    /**
     * 关闭数据库连接
     *
     * @param ps
     * @param conn
     * @throws SQLException
     */
    public static void close(Statement ps, Connection conn) throws SQLException {
        // Same ordering and rethrow rule as the three-argument close: a failing statement close
        // leaves the connection open.
        try {
            if (ps != null) {
                ps.close();
            }
        } catch (SQLException e) {
            log.error("close Statement exception:" + e);
            throw e;
        }

        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            log.error("close Connection exception:" + e);
            throw e;
        }
    }

    /**
     * 关闭数据库连接
     *
     *
     * @param conn
     * @throws SQLException
     */
    public static void close(Connection conn) throws SQLException {
        // Null-tolerant close of one connection; the failure is logged and rethrown.
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            log.error("close Connection exception:" + e);
            throw e;
        }
    }


    /**
     * BASE64编码
     *
     * @param text
     * @return
     */
    public static String base64Encode(String text) {
        // The text is turned into bytes with the platform default charset; the MIME encoder
        // inserts "\r\n" after every 76 output characters, so inputs above 57 bytes give
        // multi-line output.
        return java.util.Base64.getMimeEncoder().encodeToString(text.getBytes());
    }

    /**
     * BASE64编码 byte[] 转换为String类型
     *
     * @param text
     * @return
     */
    public static String base64EncodeByteStr(byte[] text) {
        return  java.util.Base64.getMimeEncoder().encodeToString(text);
    }

    /**
     * BASE64解码
     *
     * @param text
     * @return
     * @throws IOException
     */
    public static String base64Decode(String text) throws IOException {
        // The MIME decoder ignores characters outside the Base64 alphabet, such as the line breaks
        // base64Encode inserts; the bytes are decoded with the platform default charset.
        return new String(java.util.Base64.getMimeDecoder().decode(text));
    }

    /**
     * base64 解码 返回byte[]
     *
     * @param text
     * @return
     * @throws IOException
     */
    public static byte[] base64DecodeToByte(String text) throws IOException {
        // Same lenient MIME decoding as base64Decode, returning raw bytes for binary payloads.
        return java.util.Base64.getMimeDecoder().decode(text);
    }

    /**
     * 过滤XML特殊字符（&、<）
     *
     * @param srcStr
     * @return
     */
    public static String filterXmlSpecialChar(String srcStr) {
        // Only '&' and '<' are escaped; '>' and quotes stay as they are, so "a<b&c>" becomes
        // "a&lt;b&amp;c>". Null in gives null out, and the buffer starts at twice the input length
        // to limit regrowth.
        if (srcStr == null) {
            return null;
        }
        StringBuffer result = new StringBuffer(srcStr.length() * 2);
        for (int i = 0; i < srcStr.length(); i++) {
            switch (srcStr.charAt(i)) {
                case '&':
                    result.append("&amp;");
                    break;
                case '<':
                    result.append("&lt;");
                    break;
                default:
                    result.append(srcStr.charAt(i));
                    break;
            }
        }
        return result.toString();
    }

    /**
     * json转XML 这里的templateDoc参数传入的是Document不是String，为null时直接按json结构转换
     *
     * @param json
     * @return
     */
    public static String json2Xml(String json, Document templateDoc) {
        // With no template the JSON is parsed into a Map by Jackson and written out as XML bytes
        // decoded as UTF-8; any failure in that path is logged and wrapped in AbilityException.
        // With a template the ordering work goes to JsonXmlUtil.json2SortedXml.
        if (templateDoc == null) {
            String xml = null;
            try {
                xml = new String(JsonXmlUtil.callMapToXML(json2Map(json)),"utf-8");
            } catch (Exception e) {
                log.error("json转XML出错：", e);
                throw new AbilityException("json转XML出错：", e);
            }
            return xml;
        }
        return JsonXmlUtil.json2SortedXml(json, templateDoc);
    }

    /**
     * xml转json
     *
     * @param xml
     * @return
     */
    public static String xml2Json(String xml, Boolean isRemoveAttribute, Boolean islowercase) {
        return JsonXmlUtil.xml2JSON(xml, isRemoveAttribute, islowercase);
    }

    /**
     * xml转成map的方法
     * 例如下面的调用：
     * xml2Map(
     * "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
     * "<id>1</id>\n"+
     * "<name>tess_Map</name>\n"+
     * "<address>test_map</address>\n"+
     * "<age>100</age>\n"+
     * "<job>test_map</job>\n"+
     * "<forTestRes>\n"+
     * "	<pszeqpCode>发达</pszeqpCode>\n"+
     * "	<ndffeqpType>255</ndffeqpType>\n"+
     * "	<pszmsisdn1>dfasdf</pszmsisdn1>\n"+
     * "</forTestRes>\n"+
     * "<forTestRes>\n"+
     * "	<pszeqpCode>中国</pszeqpCode>\n"+
     * "	<ndffeqpType>255</ndffeqpType>\n"+
     * "	<pszmsisdn2>18292309</pszmsisdn2>\n"+
     * "</forTestRes>"
     * );
     * <p>
     * 结果：{
     * "address" : "test_map",
     * "age" : 100,
     * "job" : "test_map",
     * "forTestRes" : [ {
     * "pszeqpCode" : "发达",
     * "ndffeqpType" : 255,
     * "pszmsisdn1" : "dfasdf"
     * }, {
     * "pszeqpCode" : "中国",
     * "ndffeqpType" : 255,
     * "pszmsisdn2" : "18292309"
     * } ],
     * "id" : 1,
     * "name" : "tess_Map"
     * }
     *
     * @param xml
     * @return
     */
    public static Map xml2Map(String xml) {
        // Delegates to the lowercase variant, so keys come back lowercased as in xml2MapLowercase.
        return xml2MapLowercase(xml);
    }

    /**
     * xml转成map的方法
     * 参考xml2Map，此方法返回 Map对象，内部的key全部为小写
     */
    public static Map xml2MapLowercase(String xml) {
        // The false flag selects lowercase keys; xml2MapUppercase passes true.
        return JsonXmlUtil.xml2Map(xml, false);
    }

    /**
     * xml转成map的方法
     * 参考xml2Map，此方法返回 Map对象，内部的key全部为大写
     */
    public static Map xml2MapUppercase(String xml) {
        return JsonXmlUtil.xml2Map(xml, true);
    }

    /**
     * json转map
     *
     * @param json
     * @return
     * @throws JsonParseException
     * @throws JsonMappingException
     * @throws IOException
     */
    public static Map json2Map(String json) throws JsonParseException, JsonMappingException, IOException {
        // A new Jackson ObjectMapper per call; invalid JSON surfaces as the declared parse or
        // mapping exception.
        ObjectMapper objectMapper = new ObjectMapper();
        return objectMapper.readValue(json, Map.class);
    }

    /**
     * 对象转WebService请求入参格式
     * Map按map2ws转换，List逐个元素转换后拼接，其余按字符串返回
     *
     * @param o
     * @param type 节点前缀，例如 "vega:"
     * @return
     */
    public static String object2ws(Object o, String type) {
        // Null gives "", a Map goes through map2ws, a List concatenates each element's result, and
        // any other value is cast to String, so a bare Integer element throws ClassCastException
        // here.
        if (o == null) {
            return "";
        }
        StringBuffer s = new StringBuffer();
        if (o instanceof Map) {
            s = s.append(map2ws((Map) o, type));
        } else if (o instanceof List) {
            for (Object v : (List) o) {
                s=s.append(object2ws(v, type));
            }
        } else {
            return (String) o;
        }
        return s.toString();
    }

    /**
     * Map转WebService请求入参格式
     * 例如 map2ws(in, "vega:") 中的 in.put("id", 3) 会转换为 <vega:id>3</vega:id>
     *
     * @param map
     * @return
     */
    public static String map2ws(Map<String, Object> map, String type) {
        // Nested maps and lists are flattened: their key gets no wrapping element, so {"a": {"id":
        // 3}} with "vega:" gives "<vega:id>3</vega:id>". Scalar values are appended with toString
        // and are not XML-escaped.
        if (map == null || map.size() < 1) {
            return "";
        }
        StringBuffer s = new StringBuffer();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() instanceof Map) {
                s=s.append(map2ws((Map) entry.getValue(), type));
            } else if (entry.getValue() instanceof List) {
                s=s.append(object2ws(entry.getValue(), type));
            } else {
                s=s.append("<").append(type).append(entry.getKey()).
                        append(">").append(entry.getValue()).append("</").append(type).append(entry.getKey()).append(">");
            }
        }
        // A non-empty map can still produce nothing, for example {"a": {}} or {"a": []}, since the
        // nested conversions return ""; that case throws instead of returning an empty fragment.
        if (s.length() < 1) {
            log.error("map转ws异常，map为空。请查询...");
            throw new AbilityException("map转ws异常，map为空。请查询...");
        }
        return s.toString();
    }

    /**
     * forms表单转map
     *
     * @param forms
     * @return
     */
    public static Map forms2Map(String forms) {
        // Splits on '&', then on the first '=' found from index 1: "a=1&b" gives {a: "1", b: ""}
        // and "a=b=c" gives {a: "b=c"}. A leading '=' stays in the key, nothing is URL-decoded,
        // and a repeated key keeps its last value.
        if (StringUtils.isEmpty(forms)) {
            return new HashMap(8);
        }
        Map map = new HashMap(16);
        // String.split drops trailing empty pieces, so "a=1&" yields one entry, while a leading
        // "&" yields an empty key mapped to "".
        String[] split = forms.split("&");
        Arrays.asList(split).forEach(k -> {
            int i = k.indexOf("=", 1);
            if (i < 0) {
                map.put(k, "");
                return;
            }
            map.put(k.substring(0, i), k.substring(i + 1));
        });
        return map;
    }

    /**
     * form表单转json
     *
     * @param forms
     * @return
     */
    public static JSONObject forms2JsonObject(String forms) {
        // Splits pairs like forms2Map, but a value starting with '{' or '[' is parsed into a
        // nested JSON object or array; a malformed one makes json-lib throw out of this method.
        JSONObject json = new JSONObject();
        if (StringUtils.isEmpty(forms)) {
            return json;
        }
        String[] split = forms.split("&");
        Arrays.asList(split).forEach(k -> {
            int i = k.indexOf("=", 1);
            if (i < 0) {
                json.put(k, "");
                return;
            }
            if (k.substring(i + 1).startsWith("{")) {
                json.put(k.substring(0, i), JSONObject.fromObject(k.substring(i + 1)));
            } else if (k.substring(i + 1).startsWith("[")) {
                json.put(k.substring(0, i), JSONArray.fromObject(k.substring(i + 1)));
            } else {
                json.put(k.substring(0, i), k.substring(i + 1));
            }
        });
        return json;
    }

    /**
     * map 转成Form表单
     *
     * @param map
     * @return
     */
    public static String map2forms(Map map) {
        // Joins entries as "k=v&" in the map's iteration order and then removes the last '&', so
        // {a=1, b=2} becomes "a=1&b=2". Keys and values are not URL-encoded.
        if (map == null || map.size() < 1) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        map.forEach((k, v) -> {
            stringBuffer.append(k).append("=").append(v).append("&");
        });
        if (stringBuffer.length() > 0) {
            return stringBuffer.deleteCharAt(stringBuffer.length() - 1).toString();
        }
        return stringBuffer.toString().endsWith("&") ? stringBuffer.substring(0, stringBuffer.length() - 2).toString() : stringBuffer.toString();
    }

    /**
     * 计算MD5摘要
     *
     * @param str
     * @return
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    public static String md5(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return MD5Util.md5(str);
    }

    /**
     * SHA256签名
     *
     * @param appId
     * @param appKey
     * @param signType
     * @param msgCtx
     * @return
     * @throws Exception
     */
    public static String getSha256Sign(final String appId, final String appKey,final String signType,
                                       final MsgContext msgCtx) throws Exception
    {
        // Fills the request headers in place and returns the signing fields as JSON. The timestamp
        // uses the JVM's default time zone and is written to req_time, and the same value is
        // signed, so the header and the signature agree.
        log.info("进入签名方法");
        //设置请求时间
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTime = sdf.format(new Date());
        msgCtx.getTlogReqHeader().getHeadersMap().put("req_time", nowTime);
        //绑定请求消息体
        Map map = JsHelper.json2Map(msgCtx.getReqText());
        String bizJson = JSON.toJSONString(map);
        String encode = URLEncoder.encode(bizJson, "UTF-8");
        String bizContent = Base64.encodeBase64String(encode.getBytes());
        msgCtx.getTlogReqHeader().getHeadersMap().put("biz_content", bizContent);
        msgCtx.getTlogReqHeader().getHeadersMap().put("Content-Type", "multipart/form-data");

        // Fields in the signed string are concatenated in alphabetical key order: appId,
        // bizContent, signType, timestamp.
        String waitSign = "appId=" + appId + "&" + "bizContent="
                + bizContent + "&" + "signType=" + signType + "&" + "timestamp="
                + nowTime;

        // Two rounds: the uppercase hex SHA-256 of the string, with appKey appended, is hashed
        // again; its 64-character uppercase hex is then Base64-encoded.
        String sign=sha256(sha256(waitSign)+appKey);

        sign=Base64.encodeBase64String(sign.getBytes());
        //设置签名
        msgCtx.getTlogReqHeader().getHeadersMap().put("sign", sign);
        //组装返回结果
        Map<String,String> rspMap=new HashMap<>();
        rspMap.put("appId",appId);
        rspMap.put("sign",sign);
        rspMap.put("signType",signType);
        rspMap.put("timestamp",nowTime);
        rspMap.put("bizContent",bizContent);
        return JSON.toJSONString(rspMap);
    }

    /**
     * Hashes the UTF-8 bytes and returns 64 uppercase hex characters, or null after logging if
     * hashing fails.
     */
    public static String sha256(String inStr) {
        String sign = null;
        try {
            sign = digest(inStr.getBytes("UTF-8"), "SHA-256");
        }catch (Exception e){
            log.error("sha256发生异常",e);
        }
        if (null == sign) {
            return null;
        }
        return sign;
    }

    /**
     * Accepts any JCA digest name, for example "SHA-256" or "MD5"; an unknown algorithm is logged
     * and null is returned instead of throwing. The hex from byte2Hex is uppercased before
     * returning.
     */
    public static String digest(byte[] inputBytes,String algorithm) {
        String sign = null;
        try {
            MessageDigest alg = MessageDigest.getInstance(algorithm);
            alg.update(inputBytes);
            byte[] digest = alg.digest();
            sign = byte2Hex(digest);
        } catch (Exception ex) {
            log.error("digest加密错误，加密方式："+algorithm+",错误："+ex);
        }
        if (null == sign) {
            return null;
        }
        return sign.toUpperCase();
    }

    private static String byte2Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String temp = null;
        for (byte aByte : bytes) {
            // Masking with 0xFF avoids sign extension: byte -1 gives "ff", not "ffffffff". A
            // single digit gets a leading zero, so 0x0A gives "0a", keeping two characters per
            // byte.
            temp = Integer.toHexString(aByte & 0xFF);
            if (temp.length() == 1) {
                sb.append("0");
            }
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * Nested Map and List values are written as JSON text, so {a=1, b={c=2}} gives a=1&b={"c":2};
     * nothing is URL-encoded, and the trailing '&' is cut off.
     */
    private static String map2form(Map map) {
        StringBuffer s = new StringBuffer(16);
        map.forEach((k, v) -> {
            if (v instanceof Map) {
                s.append(k).append("=").append(JSONObject.fromObject(v)).append("&");
            } else if (v instanceof List) {
                s.append(k).append("=").append(JSONArray.fromObject(v)).append("&");
            } else {
                s.append(k).append("=").append(v).append("&");
            }
        });
        return s.length() == 0 ? "" : s.toString().substring(0, s.length() - 1);
    }

    public static String json2Form(String jsonStr) {
        // Parsed with fastjson into a Map, then flattened by map2form.
        Map map = JSON.parseObject(jsonStr, Map.class);
        return map2form(map);
    }

    /**
     * Parses with Jackson, sets or overwrites one key with a string value and reserializes with
     * Gson, so even a numeric-looking value such as "3" comes out quoted.
     */
    public static String mergeObj(String key, String value, String jsonString) throws IOException {
        Map map = json2Map(jsonString);
        map.put(key, value);
        return mapToJson(map);
    }

    public static <T>  String mapToJson(Map<String, T> map)
    {
        Gson gson = new Gson();
        return gson.toJson(map);
    }
    /**
     * HMACSHA256签名算法
     * @param message
     * @param secret
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws UnsupportedEncodingException
     */
    public static String HMACSHA256(String message, String secret) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException{
        // Key and message are both UTF-8. The 32-byte MAC is Base64-encoded, giving 44 characters
        // with one '=', then made URL-safe, leaving 43 characters as the JWT signature part.
        Mac sha256HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        sha256HMAC.init(secretKey);
        byte[] hash = sha256HMAC.doFinal(message.getBytes(StandardCharsets.UTF_8));

        return base64UrlEncode(Base64.encodeBase64String(hash));
    }
    /**
     * 去掉Base64末尾的填充并转换为URL安全字符
     *@param str
     */
    public static String base64UrlEncode(String str) {
        // Strips trailing '=' padding, maps '+' to '-' and '/' to '_', and removes the "\r\n" that
        // MIME encoding inserts. The input must be non-empty: charAt(-1) would throw
        // StringIndexOutOfBoundsException.
        while (str.charAt(str.length() - 1) == '=') {
            str = str.substring(0, str.length() - 1);
        }
        str = str.replace("+", "-");
        str = str.replace("/", "_");
        str = str.replace("\r\n", "");
        return str;
    }

    /**
     * 生成JWT令牌
     * @param header
     * @param body
     * @param secret
     * @return
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    public static String JWT(String header, String body, String secret) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        // Builds the compact JWT form base64url(header).base64url(body).signature, where the
        // signature is the HMAC-SHA256 of the first two parts joined by a dot. Both parts are
        // encoded from platform default charset bytes, and the inputs and their encodings are
        // printed to standard output.
        String headerE = base64UrlEncode(base64Encode(header));
        System.out.println("header : " + header + "     " + headerE);
        String bodyE = base64UrlEncode(base64Encode(body));
        System.out.println("body : " + body + "     " + bodyE);
        return headerE + '.' + bodyE + '.' + HMACSHA256(headerE + '.' + bodyE, secret);
    }

    /**
     * Uses the bare "DESede" transformation, so the provider's default mode and padding apply; the
     * key bytes must form a valid triple-DES key or init fails. Any failure prints a stack trace
     * and returns null.
     */
    public static byte[] desEncryptMode(byte[] keyByte, byte[] src) {
        try {
            SecretKey desKey = new SecretKeySpec(keyByte, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, desKey);
            return cipher.doFinal(src);
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses desEncryptMode with the same key and transformation; a wrong key or corrupted data
     * returns null.
     */
    public static byte[] desDecryptMode(byte[] keyByte, byte[] src) {
        try {
            SecretKey desKey = new SecretKeySpec(keyByte, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            return cipher.doFinal(src);
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Round-trip demo: encrypts a fixed text, prints the ciphertext bytes as a string, then
     * decrypts and prints the original.
     */
    public static void DES(){
        // 24字节的DESede密钥
        byte[] keyBytes = "REPLACE_WITH_24_BYTE_KEY".getBytes();
        String szSrc = "你好阿富汗的十四卡";
        // 加密后的 数据
        byte[] encoded = desEncryptMode(keyBytes, szSrc.getBytes());
        System.out.println("加密后的数据为:" + new String(encoded));
        byte[] srcBytes = desDecryptMode(keyBytes, encoded);
        System.out.println("解密后的数据为:" + new String(srcBytes));
    }
    /**
     * Declared below its first use, but as a compile-time constant it is inlined, so the methods
     * above never see it uninitialized.
     */
    private static final String ALGORITHM = "DESede";
    /**
     * 签名测试方法
     * */
    public static void signTest(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fdsa","133");
        map.put("fdksfa","fdef");
        Sign(map);
    }

    /**
     * Sorts entries by key with String.compareTo, drops empty keys and null values, and builds
     * "k=v&" with the trailing '&' kept. For the signTest map, "fdksfa" sorts before "fdsa"
     * because 'k' < 's', giving "fdksfa=fdef&fdsa=133&". The uppercase MD5 of that string is then
     * passed through a fresh key pair with rsaEncrypt and rsaDecrypt and the results printed.
     */
    public static String Sign(HashMap<String, String> map) {
        //排序
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                map.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                return (o1.getKey().toString().compareTo(o2.getKey()));
            }
        });

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> it : list) {
            //判断是否为空
            if (StringUtils.isEmpty(it.getKey()))
                continue;

            String key = it.getKey();
            String value = it.getValue();
            if (value != null && value != "")
                sb.append(key + "=" + value+ "&");
        }
        String result = sb.toString();
        String signMd5 = new String(MD5(result).toUpperCase());
        //generate private key, public key

        Map<Integer, String> keyMap = creatKeys();
        System.out.println("随机生成的公钥为:" + keyMap.get(0));
        System.out.println("随机生成的私钥为:" + keyMap.get(1));


        String messageEn = rsaEncrypt(signMd5, keyMap.get(1));
        System.out.println(signMd5 + "\nRSA私钥加密后的字符串为:" + messageEn);

        String messageDe = rsaDecrypt(messageEn, keyMap.get(0));



        System.out.println("RSA还原后的字符串为:" + messageDe);


        return null;
    }
    /**
     * 随机生成RSA密钥对，Base32编码后放入 map{0 : publickey, 1 : privatekey}
     * */
    public static Map<Integer, String> creatKeys() {
        // Generates a new 1024-bit RSA pair on every call; the public key's X.509 encoding goes
        // under 0 and the private key's PKCS#8 encoding under 1, both Base32-encoded. Failure
        // prints a stack trace and returns null.
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            keyPairGenerator.initialize(KEY_SIZE);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            PrivateKey privateKey = keyPair.getPrivate();
            PublicKey publicKey = keyPair.getPublic();
            String publicKeyString = new String(Base32.encode(publicKey.getEncoded()));
            String privateKeyString = new String(Base32.encode(privateKey.getEncoded()));

            Map<Integer, String> keyMap = new HashMap<Integer,String>();
            keyMap.put(0, publicKeyString); // 0 表示公钥
            keyMap.put(1, privateKeyString); // 1 表示私钥
            return keyMap;
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
    }
    private static final int KEY_SIZE = 1024;
    private static final String RSA_ALGORITHM = "RSA";
    /**
     * 校验私钥后返回数据的Base32编码
     * */
    public static String rsaEncrypt(String src,String privateKey) {
        try {
            // 对私钥解码
            byte[] keyBytes = Base32.decode(privateKey);
            // The key must be a Base32 PKCS#8 private key, as creatKeys stores under 1; a
            // malformed key is caught and gives null. The returned string is Base32 of src, which
            // rsaDecrypt reverses with Base32.decode.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
            Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generatePrivate(keySpec));
            return Base32.encode(src);
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * 校验公钥后返回数据的Base32解码结果
     */
    public static String rsaDecrypt(String src, String publicKey) {
        try {
            // The key must be a Base32 X.509 public key, as creatKeys stores under 0; on success
            // src is Base32-decoded and turned back into a string with the platform default
            // charset.
            byte[] keyBytes = Base32.decode(publicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
            PublicKey pubKey = keyFactory.generatePublic(x509KeySpec);
            Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            return new String(Base32.decode(src));
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * json字符串转参数格式字符串
     * @param json
     * @return
     * @throws Exception
     */
    public static String jsonToParams(String json, String ENCODING) throws Exception{
        // Copying into a TreeMap sorts keys in natural String order. Keys and values are
        // URL-encoded with the given charset, null values become "", and the leading '&' is
        // removed, so {"b":"2","a":"x y"} with UTF-8 gives "a=x+y&b=2". An empty object gives "".
        Map<String, Object> tmp = GsonUtil.fromJson(json,Map.class);
        Map<String, Object> map = new TreeMap<String, Object>(tmp);
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()){
            params.append("&").append(URLEncoder.encode(entry.getKey(), ENCODING)).append("=").append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue().toString(), ENCODING));
        }
        if (params.length() > 0) {
            params.deleteCharAt(0);
        }
        return params.toString();
    }

    /**
     * json字符串转参数格式字符串，无编码
     * @param json
     * @return
     * @throws Exception
     */
    public static String jsonToParams(String json) throws Exception{
        // Same sorting and joining as the encoded overload but without URL encoding, so
        // {"b":"1","a":"x y"} gives "a=x y&b=1".
        Map<String, Object> tmp = GsonUtil.fromJson(json,TreeMap.class);
        Map<String, Object> map = new TreeMap<>(tmp);
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()){
            params.append("&").append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue().toString());
        }
        if (params.length() > 0) {
            params.deleteCharAt(0);
        }
        return params.toString();
    }

    /**
     * 签名  动态口令使用
     * @param json
     * @param http_method
     * @param secret
     * @param ENCODING
     * @return
     * @throws Exception
     */
    public static String aluSignature(String json, String http_method, String secret, String ENCODING) throws Exception{
        // The string to sign is method, '&', the encoded "/" ("%2F"), '&', then the already
        // encoded parameters encoded again, so "GET" with {"a":"x y"} gives "GET&%2F&a%3Dx%2By".
        // The secret gets '&' appended before the HMAC-SHA1, and both intermediate strings are
        // printed.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(http_method);
        stringBuilder.append("&");
        stringBuilder.append(URLEncoder.encode("/", ENCODING));
        stringBuilder.append("&");
        String params = jsonToParams(json, ENCODING);
        System.out.println(params);
        stringBuilder.append(URLEncoder.encode(params, ENCODING));
        System.out.println(stringBuilder);
        secret = secret + '&';
        return HMACSHA1(stringBuilder.toString(), secret);
    }

    /**
     * Standard padded Base64 without line breaks: the 20-byte SHA-1 MAC becomes 28 characters.
     */
    public static String HMACSHA1(String message, String secret) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException{
        Mac sha1HMAC = Mac.getInstance("HmacSHA1");
        SecretKeySpec secretKey = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1");
        sha1HMAC.init(secretKey);
        byte[] hash = sha1HMAC.doFinal(message.getBytes(StandardCharsets.UTF_8));
        return new String(Base64.encodeBase64(hash), StandardCharsets.UTF_8);
    }

    /**
     * The BigInteger with signum 1 treats the digest as unsigned, and "%032x" left-pads with
     * zeros, so leading zero bytes are kept and the result is always 32 lowercase hex characters.
     * Null input or a failure gives null.
     */
    public static String MD5(String value) {
        if (value == null) {
            return null;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(value.getBytes(StandardCharsets.UTF_8));
            BigInteger bigInteger = new BigInteger(1, messageDigest.digest());
            return String.format("%032x", bigInteger);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the JSON body with PUT to the given zone's Elasticsearch OpenAPI to update the
     * instance's synonyms dictionary, signed with the given access key pair. The response headers
     * and body are stored as a new TlogRspHeader on msgContext.
     */
    public static void aliyunUpdateSynonymsDicts(MsgContext msgContext,String requestBody,String instanceId,
                                                 String ak,String sk,String zone){
        DefaultProfile profile = DefaultProfile.getProfile(
                zone,
                ak,
                sk);
        IAcsClient client = new DefaultAcsClient(profile);

        CommonRequest request = new CommonRequest();
        request.setMethod(MethodType.PUT);
        request.setDomain("elasticsearch."+zone+".aliyuncs.com");
        request.setVersion("2017-06-13");
        request.setUriPattern("/openapi/instances/"+instanceId+"/synonymsDict");

        request.putHeadParameter("Content-Type", "application/json");
        // getBytes uses the platform default charset while the content is declared as utf-8, so
        // non-ASCII bodies match only when the default charset is UTF-8.
        request.setHttpContent(requestBody.getBytes(),"utf-8", FormatType.JSON);

        TlogRspHeader tlogRspHeader = new TlogRspHeader();
        try {
            CommonResponse response = client.getCommonResponse(request);
            tlogRspHeader.setHeaders(response.getHttpResponse().getHeaders());
            msgContext.setTlogRspHeader(tlogRspHeader);
            msgContext.getTlogRspHeader().setRspData(response.getData().getBytes(Consts.UTF_8));
        } catch (ClientException e) {
            msgContext.setTlogRspHeader(tlogRspHeader);
            CodeMsg codeMsg = new CodeMsg(CodeMsg.E_ESB_ERR.getRspCode(), e.getMessage());
            ResultData<Object> resultData = ResultData.error(codeMsg);
            msgContext.getTlogRspHeader().setRspData(GsonUtil.toJson(resultData).getBytes(Consts.UTF_8));
        }
    }

    /**
     * Prints the current time formatted as English day name, day, month, year, time and "GMT",
     * followed by a trailing space from the pattern.
     */
    public static void main(String[] args) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        DateFormat gmtDateFormat =
                new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z ",
                        Locale.ENGLISH);
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateStr = gmtDateFormat.format(new Date());
        System.out.println("转换为GMT：");
        System.out.println(dateStr);

    }

}
