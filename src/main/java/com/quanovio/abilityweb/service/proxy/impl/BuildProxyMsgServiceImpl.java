/*
 * Fills the self-defined header map that a proxy call carries, choosing the work by the ability's
 * output protocol. For dubbo and hsf, the ability id selects one custom-settings record and that
 * ability's input records. Any groupName and version already in the map override the record's
 * values, and both results are stored as JSON under ext and extInput with a fixed eprPath. For web
 * services, a stored SOAP template is parsed, and the first method element in its body is filled
 * from the request object by recursive reflection. The resulting XML and the target URL then go
 * into the map. Each builder turns any failure into an AbilityException carrying
 * E_BUILD_PROXY_PARAM_ERROR and the cause's message.
 */
package com.quanovio.abilityweb.service.proxy.impl;

import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.SelfDefHeader;
import com.quanovio.abilitycommon.util.JacksonUtil;
import com.quanovio.abilitycommon.util.ReflectBeanValueUtil;
import com.quanovio.abilityweb.mapper.AbilityProvideDubboCustomInputMapper;
import com.quanovio.abilityweb.mapper.AbilityProvideDubboCustomMapper;
import com.quanovio.abilityweb.mapper.AbilityProvideHsfCustomInputMapper;
import com.quanovio.abilityweb.mapper.AbilityProvideHsfCustomMapper;
import com.quanovio.abilityweb.mapper.AbilityWsExtMapper;
import com.quanovio.abilityweb.model.po.AbilityProvideDubboCustomInputPO;
import com.quanovio.abilityweb.model.po.AbilityProvideDubboCustomPO;
import com.quanovio.abilityweb.model.po.AbilityProvideHsfCustomInputPO;
import com.quanovio.abilityweb.model.po.AbilityProvideHsfCustomPO;
import com.quanovio.abilityweb.model.po.AbilityWsExtPO;
import com.quanovio.abilityweb.service.proxy.BuildProxyMsgService;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Service;

/**
 * Spring service whose only fields are the logger and the mappers, so it keeps no per-request
 * state and every result is written back into the MsgContext passed in.
 */
@Service
public class BuildProxyMsgServiceImpl implements BuildProxyMsgService {


    private static Logger logger = LogManager.getLogger(BuildProxyMsgServiceImpl.class);

    /**
     * Each protocol has two mappers: one returns the single custom-settings record for an ability
     * id, the other the list of input records for that id.
     */
    @Resource
    private AbilityProvideDubboCustomMapper abilityDubboExtMapper;
    @Resource
    private AbilityProvideDubboCustomInputMapper abilityDubboExtInputMapper;
    @Resource
    private AbilityProvideHsfCustomMapper abilityHsfExtMapper;
    @Resource
    private AbilityProvideHsfCustomInputMapper abilityHsfExtInputMapper;
    /**
     * Supplies the web-service template record (target SOAP and target URL), looked up by ability
     * id.
     */
    @Resource
    private AbilityWsExtMapper abilityWsExtMapper;
    @Override
    public void buildProxyReqHead(MsgContext msgContext) throws AbilityException {
        // The switch matches exact, case-sensitive strings, and any other value leaves the context
        // unchanged. A null protocol makes the switch itself throw NullPointerException, which is
        // not wrapped here.
        String outputProtocal = msgContext.getEsbAbility().getOutputProtocal();
        switch(outputProtocal){
            case "dubbo":
                buildDubboProxyReqHead(msgContext);
                break;
            case "hsf":
                buildHsfProxyReqHead(msgContext);
                break;
            default:
                break;
        }
    }


    /**
     * Same steps as the dubbo builder but against the hsf mappers and eprPath; being private, it
     * is reached only through buildProxyReqHead.
     */
    private void buildHsfProxyReqHead(MsgContext msgContext){
        try{
            SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
            Map<String, String> selfDefMap = selfDefHeader.getSelfDefMap();
            // A missing or empty map is replaced by a fresh one, while an existing non-empty map
            // is modified in place.
            if (Objects.isNull(selfDefHeader) || selfDefMap == null || selfDefMap.isEmpty()) {
                selfDefMap = new HashMap<>(16);
            }
            Long abilityId = msgContext.getEsbAbility().getAbilityId();
            AbilityProvideHsfCustomPO abilityProvideHsfCustomPO = new AbilityProvideHsfCustomPO();
            abilityProvideHsfCustomPO.setAbilityId(abilityId);
            // The record returned for this ability id is the base that caller-supplied header
            // values override.
            AbilityProvideHsfCustomPO abilityProvideHsfCustom = abilityHsfExtMapper.queryLimitOne(abilityProvideHsfCustomPO);
            // Caller values win: a header map holding groupName=g2 turns a stored g1 into g2
            // before serialization, and a key present with a null value overwrites with null.
            if(selfDefMap.containsKey("groupName")){
                abilityProvideHsfCustom.setGroupName(selfDefMap.get("groupName"));
            }
            if(selfDefMap.containsKey("version")){
                abilityProvideHsfCustom.setVersion(selfDefMap.get("version"));
            }

            AbilityProvideHsfCustomInputPO abilityProvideHsfCustomInputPO = new AbilityProvideHsfCustomInputPO();
            abilityProvideHsfCustomInputPO.setAbilityId(abilityId);
            // All input records for the ability, later serialized as one JSON array under
            // extInput.
            List<AbilityProvideHsfCustomInputPO> abilityProvideHsfCustomInputPOS = abilityHsfExtInputMapper.queryByCond(abilityProvideHsfCustomInputPO);

            // The overrides above must happen before this serialization, since only the JSON copy
            // reaches the header.
            selfDefMap.put("ext", JacksonUtil.toJson(abilityProvideHsfCustom));
            selfDefMap.put("extInput", JacksonUtil.toJson(abilityProvideHsfCustomInputPOS));
            selfDefMap.put("eprPath","/hsf/xx");
            // Writing the map back matters when a fresh map was created above; otherwise it is the
            // same instance.
            selfDefHeader.setSelfDefMap(selfDefMap);
            msgContext.setSelfDefHeader(selfDefHeader);
            msgContext.setEsbAbility(msgContext.getEsbAbility());
        }catch (Exception e){
            logger.error("创建代理节点参数异常", e);
            throw new AbilityException(CodeMsg.E_BUILD_PROXY_PARAM_ERROR.fillArgs(":" + e.getMessage()));
        }
    }


    /**
     * Public, so it can be called directly as well as through buildProxyReqHead; mirrors the hsf
     * builder with the dubbo mappers and eprPath /dubbo/xx.
     */
    public void buildDubboProxyReqHead(MsgContext msgContext) throws AbilityException {
        try{
            SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
            Map<String, String> selfDefMap = selfDefHeader.getSelfDefMap();
            if (Objects.isNull(selfDefHeader) || selfDefMap == null || selfDefMap.isEmpty()) {
                selfDefMap = new HashMap<>(16);
            }
            Long abilityId = msgContext.getEsbAbility().getAbilityId();
            AbilityProvideDubboCustomPO abilityProvideDubboCustomPO = new AbilityProvideDubboCustomPO();
            abilityProvideDubboCustomPO.setAbilityId(abilityId);
            AbilityProvideDubboCustomPO abilityProvideDubboCustom = abilityDubboExtMapper.queryLimitOne(abilityProvideDubboCustomPO);
            if(selfDefMap.containsKey("groupName")){
                abilityProvideDubboCustom.setGroupName(selfDefMap.get("groupName"));
            }
            if(selfDefMap.containsKey("version")){
                abilityProvideDubboCustom.setVersion(selfDefMap.get("version"));
            }

            AbilityProvideDubboCustomInputPO abilityProvideDubboCustomInputPO = new AbilityProvideDubboCustomInputPO();
            abilityProvideDubboCustomInputPO.setAbilityId(abilityId);
            List<AbilityProvideDubboCustomInputPO> abilityProvideDubboCustomInputPOS = abilityDubboExtInputMapper.queryByCond(abilityProvideDubboCustomInputPO);

            selfDefMap.put("ext", JacksonUtil.toJson(abilityProvideDubboCustom));
            selfDefMap.put("extInput", JacksonUtil.toJson(abilityProvideDubboCustomInputPOS));
            selfDefMap.put("eprPath","/dubbo/xx");
            selfDefHeader.setSelfDefMap(selfDefMap);
            msgContext.setSelfDefHeader(selfDefHeader);
            msgContext.setEsbAbility(msgContext.getEsbAbility());
        }catch (Exception e){
            logger.error("创建代理节点参数异常", e);
            throw new AbilityException(CodeMsg.E_BUILD_PROXY_PARAM_ERROR.fillArgs(":" + e.getMessage()));
        }
    }

    /**
     * Builds the web-service proxy parameters by filling the stored SOAP template with values
     * taken from this request's object.
     */
    public void buildWsProxyReqHead(MsgContext msgContext) throws AbilityException {
        try{
            SelfDefHeader selfDefHeader = msgContext.getSelfDefHeader();
            Map<String, String> selfDefMap = selfDefHeader.getSelfDefMap();
            if (Objects.isNull(selfDefHeader) || selfDefMap == null || selfDefMap.isEmpty()) {
                selfDefMap = new HashMap<>(16);
            }
            Long abilityId = msgContext.getEsbAbility().getAbilityId();
            AbilityWsExtPO abilityWsExtPO = new AbilityWsExtPO();
            abilityWsExtPO.setAbilityId(abilityId);
             abilityWsExtPO = abilityWsExtMapper.queryLimitOne(abilityWsExtPO);

            // 解析soap模板时不加载外部实体
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Throws when no template record exists or its SOAP text is not well-formed XML; both
            // cases end in the catch below.
            Document targetDocument= reader.read(new StringReader(abilityWsExtPO.getTargetSoap()));
            // Body is looked up by name, and only its first child is treated as the method
            // element, so a template with several operations fills just the first.
            Element targetBody = targetDocument.getRootElement().element("Body");
            Element targetMethod = targetBody.elements().get(0);
            // The request object for this context is the root against which the template's element
            // names are resolved.
            getTargetSoap(msgContext.getTlogReqHeader().getReqObj(msgContext), targetMethod);

            // The filled document, not the request object, is what travels in the header under
            // ext.
            selfDefMap.put("ext", targetDocument.asXML());
            selfDefMap.put("extTargetUrl", abilityWsExtPO.getTargetUrl());
            selfDefHeader.setSelfDefMap(selfDefMap);
            msgContext.setSelfDefHeader(selfDefHeader);
        }catch (Exception e){
            logger.error("创建代理节点参数异常", e);
            throw new AbilityException(CodeMsg.E_BUILD_PROXY_PARAM_ERROR.fillArgs(":" + e.getMessage()));
        }
    }

    /**
    * @Description: 递归获取所需要的soap格式
    */
    private void  getTargetSoap(Object object, Element element) throws NoSuchFieldException, IllegalAccessException {
        // Walks the template and the object together: each child element's name is read as a
        // property of the current object, and a leaf element receives the object's toString as
        // text. For example, template <req><user><name/></user></req> with req.user.name = "abc"
        // sets <name> to abc.
        List<Element> chileElementList = element.elements();
        if(chileElementList!=null&&chileElementList.size()>0){
            for(int i=0;i<chileElementList.size();i++){
                Element e = chileElementList.get(i);
                Object currentValue = ReflectBeanValueUtil.getValue(object,e.getName());
                // For arrays, the n-th sibling with the same element name takes the n-th array
                // item, so two <item/> children map to items 0 and 1. A shorter array throws
                // ArrayIndexOutOfBoundsException, and a null property value throws
                // NullPointerException here.
                if(currentValue.getClass().isArray()){
                    getTargetSoap(Array.get(currentValue, element.elements(e.getName()).indexOf(e)), e);
                }else{
                    getTargetSoap(currentValue, e);
                }
            }
        }else{
            // At a leaf, any text already in the template is replaced by the value's string form.
            element.setText(object.toString());
        }
    }

}
