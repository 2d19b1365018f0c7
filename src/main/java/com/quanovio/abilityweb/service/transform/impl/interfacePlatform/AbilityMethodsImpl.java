/*
 * Implements the "Ability" custom method for interface-platform scripts. doMethods accepts only
 * Ability_invoke and hands it to doInvoke, which walks the tag elements in order and resolves each
 * through upath against the message context. Param tags fill, in this order, a MsgContext and then
 * the service name, version, request data and input protocol strings. The first valuation tag with
 * a return path calls JsHelper.invoke, turns the string result into the tag's type, stores it at
 * that path and ends the walk.
 */
package com.quanovio.abilityweb.service.transform.impl.interfacePlatform;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitylog.bo.TlogInfo;
import com.quanovio.abilityweb.component.js.JsHelper;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseObjects;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.model.bo.MethodAttributeBO;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;

import java.util.Iterator;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>说明:Ability自定义方法 </p>
 *
 */
@Service("Ability")
public class AbilityMethodsImpl implements Methods {

    private static final Logger log = LoggerFactory.getLogger(AbilityMethodsImpl.class);

    /**
     * Resolves path expressions against the FaceMsgContext, reading param values with get and
     * writing the call result with put.
     */
    @Autowired
    private Upath upath;

    @Override
    public <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inPath, BaseMethods method) throws InterfaceException {
        switch (method) {
            case Ability_invoke:
                return doInvoke(faceMsgContext, iterator);
            default:
                // Any method code other than Ability_invoke is rejected rather than ignored.
                throw new InterfaceException("\n\tAbility自定义方法中不存在该方法: " + method.getCode());
        }
    }

    /**
     * 自定义方法Ability.invoke()的实现
     */
    public <M> boolean doInvoke(FaceMsgContext<M> faceMsgContext, Iterator iterator) throws InterfaceException {
        Object object;
        // 创建输入参数对象
        MsgContext msgContext = null;
        String svcName = null;
        String version = null;
        String reqData = null;
        String inputProtocol = null;

        // Example sequence: a param resolving to a MsgContext, string params "svcA", "1.0" and the
        // request body, then a valuation tag. This calls the four-argument invoke, because
        // inputProtocol stays null.
        while (iterator.hasNext()) {
            // 迭代器获取对象
            Element element = (Element) iterator.next();
            // 放入MethodAttribute对象
            MethodAttributeBO methodAttributeBO = GeneralUtils.getMethodAttribute(element);
            // 判断Tag标签
            if (msgContext == null && element.getName().equals(BaseTags.TAG_PARAM.getCode())) {
                object = upath.get(faceMsgContext, methodAttributeBO.getInPath());
                // 将object 判断类型为MsgContext
                if (object instanceof MsgContext) {
                    // 获得赋值参数
                    msgContext = (MsgContext) object;
                } else {
                    throw new InterfaceException("\n\tAbility.invoke()方法调用时参数发生错误, 错误参数类型为: "
                            + (object == null ? null : object.getClass().getName()) + "错误参数值为: " + object);
                }
            } else if (svcName == null && element.getName().equals(BaseTags.TAG_PARAM.getCode())
                    && methodAttributeBO.getType().equals(BaseObjects.OBJECT_STRING.getCode())) {
                svcName = upath.get(faceMsgContext, methodAttributeBO.getInPath()).toString();
            } else if (version == null && element.getName().equals(BaseTags.TAG_PARAM.getCode())
                    && methodAttributeBO.getType().equals(BaseObjects.OBJECT_STRING.getCode())) {
                version = upath.get(faceMsgContext, methodAttributeBO.getInPath()).toString();
            } else if (reqData == null && element.getName().equals(BaseTags.TAG_PARAM.getCode())
                    && methodAttributeBO.getType().equals(BaseObjects.OBJECT_STRING.getCode())) {
                reqData = upath.get(faceMsgContext, methodAttributeBO.getInPath()).toString();
            } else if (inputProtocol == null && element.getName().equals(BaseTags.TAG_PARAM.getCode())
                    && methodAttributeBO.getType().equals(BaseObjects.OBJECT_STRING.getCode())) {
                inputProtocol = upath.get(faceMsgContext, methodAttributeBO.getInPath()).toString();
            } else if (element.getName().equals(BaseTags.TAG_VALUATION.getCode())
                    && Boolean.FALSE.equals(methodAttributeBO.getReturnPath().isEmpty())) {
                String result = null;
                // 反射调用服务
                try {
                    // The overload is chosen by whether a fourth string param was supplied.
                    if (inputProtocol == null) {
                        result = JsHelper.invoke(msgContext, svcName, version, reqData);
                    } else {
                        result = JsHelper.invoke(msgContext, svcName, version, reqData, inputProtocol);
                    }
                } catch (Exception e) {
                    // A failed call becomes error JSON with result code 9999. The message goes
                    // through characterConversion and is placed directly as the resultMessage
                    // value.
                    TlogInfo tlogInfo = new TlogInfo();
                    String errorMes = tlogInfo.characterConversion(e.getMessage());
                    result = "{\"resultCode\":\"9999\",\"resultMessage\":" + errorMes + "}";
                    log.error("反射调用能力"+svcName+" 报错: ", e);
                } finally {
                    // This runs on both paths and parses the result as JSON before logging it.
                    log.info("反射调用能力'{}'的响应报文为{}", svcName, JSONObject.parseObject(result).toString());
                }
                // Returning here stops the walk, so any elements after the first qualifying
                // valuation tag are never read.
                return upath.put(faceMsgContext, methodAttributeBO.getReturnPath(), GeneralUtils.getObjectByType(methodAttributeBO.getType(), result));
            } else {
                throw new InterfaceException("\n\tAbility.invoke()方法出现了错误参数: " + element.getName());
            }
        }
        // Reached only when the elements run out before any valuation tag with a return path.
        throw new InterfaceException("\n\tAbility.invoke()方法失败: 没有返回赋值! ");
    }
}
