/*
 * Guards and hardens outgoing requests. relaunchAttack rejects a body whose whitespace-stripped
 * MD5 was already recorded in the cache within the configured expiry, using one set-if-absent
 * call. reinforcement loads the provider app's key pair for the cluster and applies the steps the
 * context's security settings request. It may add a timestamp and random string, sign the JSON
 * with the private key into the header or the body, and finally encrypt the whole body with that
 * key. Each later step works on the output of the earlier ones, and bodies that do not parse as
 * JSON pass through unchanged.
 */
package com.quanovio.abilityweb.service.safety.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.util.DateUtil;
import com.quanovio.abilitycommon.util.GetRandomPwd;
import com.quanovio.abilitycommon.util.Sha256SignUtils;
import com.quanovio.abilityweb.component.js.JsHelper;
import com.quanovio.abilityweb.mapper.AppMapper;
import com.quanovio.abilityweb.mapper.AppSecretMapper;
import com.quanovio.abilityweb.model.po.AppPO;
import com.quanovio.abilityweb.model.po.AppSecretPO;
import com.quanovio.abilityweb.service.safety.SecurityReinService;
import com.quanovio.plugin.cache.CacheClient;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Consts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

@Service
public class SecurityReinServiceImpl implements SecurityReinService {
    private static final Logger log = LoggerFactory.getLogger(SecurityReinServiceImpl.class);
    @Resource
    private AppSecretMapper appSecretMapper ;
    @Resource
    private AppMapper  appMapper;
    @Autowired
    private CacheClient cacheClient;

    /**
     * Expiry given to each replay key in the cache, default 10; a value of 0 turns the replay
     * check off.
     */
    @Value("${ability.relaunch.attack.expire.time:10}")
    private Integer expireTime;


    @Override
    public void relaunchAttack(String body) {

        if(expireTime.equals(0)){
            return;
        }
        // Spaces and line breaks are removed so that bodies differing only in layout hash alike.
        // Spaces inside JSON string values are removed too, while tabs are kept.
        body = body.replace(" ", "");
        body = body.replace("\r", "");
        body = body.replace("\n", "");

        // The key is the prefix plus the body hash, so identical bodies share one key.
        String md5 = "zap-"+ JsHelper.MD5(body);


        // setIfAbsent checks and records in one call: the first body stores the current time with
        // the expiry, and a repeat before expiry fails with an error carrying the key's remaining
        // expiry.
        if (!cacheClient.setIfAbsent(md5, DateUtil.getCurrentDateSSSTime(), expireTime)) {
            Long expire = cacheClient.getExpireTimeByKey(md5);
            throw new AbilityException(CodeMsg.RELAUNCH_ATTACK.fillArgs(expire));
        }
    }


    @Override
    public void reinforcement(MsgContext msgContext){

        try{
            // The secret record is chosen by the provider app id together with the cluster id from
            // the header.
            AppSecretPO appSecretPo = appSecretMapper.selectByAppIdandClusterId(msgContext.getEsbAbility().getProviderApp().getAppId(),msgContext.getSelfDefHeader().getClusterId());
            String reqData = new String(msgContext.getTlogReqHeader().getReqData());
            JSONObject jsonReqData = null;
            try {
                // OrderedField keeps the incoming key order, so the signed text and the forwarded
                // body list fields in the same order.
                jsonReqData = JSON.parseObject(reqData,Feature.OrderedField);
            } catch (Exception e) {
                log.warn("目前不支持为json安全加密!");
                return;
            }
            boolean flag = Boolean.FALSE;
            boolean encrypted = Boolean.FALSE;


            //防重放
            if(!ObjectUtils.isEmpty(msgContext.getSecurityInfo().isPreventAgain())&&msgContext.getSecurityInfo().isPreventAgain()==Boolean.TRUE){
                // Replay fields are added before signing, so the signature covers them.
                jsonReqData.put("reTimeStamp",DateUtil.formatDateWithMS(new Date()));
                jsonReqData.put("reStr", GetRandomPwd.makeRandomPwd(8));
                flag = Boolean.TRUE;
            }

            //sign
            if(!"null".equals( msgContext.getSecurityInfo().getSign())){
                if(ObjectUtils.isEmpty(appSecretPo.getPrivateKey())){
                    AppPO appPO = appMapper.queryByAppId(msgContext.getEsbAbility().getProviderApp().getAppId());
                    throw new AbilityException("应用："+appPO.getAppName()+"|" +appPO.getAppCode() + "不支持数字签名");
                }
                if(msgContext.getSecurityInfo().getSign().equals("header")){
                    // An existing sign entry is refused rather than overwritten.
                    if (!ObjectUtils.isEmpty(msgContext.getSelfDefHeader().getSelfDefMap().get("sign"))) {
                        throw new AbilityException("header中已存在sign字段！");
                    }
                    // The signature covers the JSON as it stands now, including any replay fields;
                    // in body mode it is computed before sign itself is added.
                    String sign = Sha256SignUtils.sign((jsonReqData.toString().getBytes(Consts.UTF_8)), appSecretPo.getPrivateKey());
                    msgContext.getSelfDefHeader().getSelfDefMap().put("sign",sign);
                    flag = Boolean.TRUE;
                }else if (msgContext.getSecurityInfo().getSign().equals("body")){
                    if (!ObjectUtils.isEmpty(jsonReqData.get("sign"))) {
                        throw new AbilityException("body中已存在sign字段！");
                    }
                    String sign = Sha256SignUtils.sign((jsonReqData.toString().getBytes(Consts.UTF_8)), appSecretPo.getPrivateKey());
                    jsonReqData.put("sign",sign);
                    flag = Boolean.TRUE;
                }

            }

            // The JSON replaces both forms of the request even when nothing changed, so encryption
            // below starts from the signed text.
            msgContext.getTlogReqHeader().setReqData(jsonReqData.toString().getBytes(Consts.UTF_8));
            msgContext.getTlogReqHeader().setReqObj(jsonReqData.toString());
            //报文加密

            if (!ObjectUtils.isEmpty(msgContext.getSecurityInfo().isEncryptBody())&&msgContext.getSecurityInfo().isEncryptBody() == Boolean.TRUE && msgContext.getEsbAbility().getOutputTransProtocal().equals("POST")){
                if(ObjectUtils.isEmpty(appSecretPo.getPrivateKey())){
                    AppPO appPO = appMapper.queryByAppId(msgContext.getEsbAbility().getProviderApp().getAppId());
                    throw new AbilityException(appPO.getAppName()+"|" +appPO.getAppCode() +" 不支持报文加密签名,请配置密钥");
                }
                String body = msgContext.getTlogReqHeader().getReqObj().toString();
                // The raw ciphertext becomes the byte body, while the string form holds its Base64
                // encoding.
                byte[] encrypt = Sha256SignUtils.encryptByPrivateKey(body.getBytes(StandardCharsets.UTF_8), appSecretPo.getPrivateKey());
                msgContext.getTlogReqHeader().setReqData(encrypt);
                msgContext.getTlogReqHeader().setReqObj(new String(Base64.encodeBase64(encrypt)));
                flag = Boolean.TRUE;
                encrypted = Boolean.TRUE;
            }


            if(flag){
                log.info("安全加固后的请求报文："+msgContext.getTlogReqHeader().getReqObj().toString());
                // The decrypted text is logged only when a public key exists to reverse the
                // private-key encryption.
                if (encrypted && !ObjectUtils.isEmpty(appSecretPo.getPublicKey())) {
                    log.info("安全加固后的请求解密报文：" + new String(Sha256SignUtils.decryptByPublicKey(msgContext.getTlogReqHeader().getReqData(), appSecretPo.getPublicKey())));
                }
            }

        }catch (AbilityException e){
            log.error("安全加密失败！", e);
            throw e;
        }catch (Exception e){
            e.printStackTrace();
            log.error("安全加密失败！");
            throw new AbilityException("安全加密失败！");
        }
    }





}
