package com.quanovio.plugin.api;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.util.GeneralUtils;

import java.util.Iterator;

import javax.annotation.Resource;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 接口平台: 执行 XML 逻辑脚本。脚本形式:
 * <pre>
 * &lt;logic service="ability"&gt;
 *   &lt;method name="Ability.invoke"&gt;
 *     &lt;param inPath="system.base"/&gt;
 *     &lt;param type="String" inPath="'svcName'"/&gt;
 *     &lt;param type="String" inPath="'1.0'"/&gt;
 *     &lt;param type="String" inPath="system.variable.reqText"/&gt;
 *     &lt;valuation type="JSONObject" returnPath="system.variable.reqText"/&gt;
 *   &lt;/method&gt;
 * &lt;/logic&gt;
 * </pre>
 * 1. 根标签的 service 为 DataProcessingService 的 bean 名, 执行前由它把报文放入变量(reqText/rspText), 执行后写回报文;
 * 2. 每个 method 标签按顺序执行: name 为 BaseMethods 的 code("对象.方法"), 由 bean 名为该对象的 Methods 处理,
 *    子标签 param/valuation 的 inPath、type、returnPath 为路径(见 Upath)与类型(见 BaseObjects)。
 */
@Service
public class InterfaceService {

    @Resource
    private ApplicationContext applicationContext;

    public <M> FaceMsgContext<M> doService(M base, String xmlLogic) throws InterfaceException {
        if (xmlLogic == null || xmlLogic.trim().isEmpty()) {
            throw new InterfaceException("\n\t没有配置接口平台逻辑");
        }
        Element logic;
        try {
            logic = DocumentHelper.parseText(xmlLogic).getRootElement();
        } catch (DocumentException e) {
            throw new InterfaceException("\n\t接口平台逻辑解析失败: " + e.getMessage());
        }
        FaceMsgContext<M> faceMsgContext = new FaceMsgContext<>(base);
        DataProcessingService dataProcessingService = getBean(logic.attributeValue("service"), DataProcessingService.class);
        dataProcessingService.doInitService(faceMsgContext);
        for (Iterator<Element> iterator = logic.elementIterator(); iterator.hasNext(); ) {
            Element element = iterator.next();
            if (!BaseTags.TAG_METHOD.getCode().equals(element.getName())) {
                throw new InterfaceException("\n\t接口平台逻辑中不支持该标签: " + element.getName());
            }
            BaseMethods method = BaseMethods.getByCode(element.attributeValue("name"));
            if (method == null) {
                throw new InterfaceException("\n\t接口平台逻辑中不存在该方法: " + element.attributeValue("name"));
            }
            Methods methods = getBean(method.getObject(), Methods.class);
            String inPath = GeneralUtils.getMethodAttribute(element).getInPath();
            if (!methods.doMethods(faceMsgContext, element.elementIterator(), inPath, method)) {
                throw new InterfaceException("\n\t方法执行失败: " + method.getCode());
            }
        }
        dataProcessingService.doAssignmentService(faceMsgContext);
        return faceMsgContext;
    }

    private <T> T getBean(String name, Class<T> type) throws InterfaceException {
        try {
            return applicationContext.getBean(name, type);
        } catch (BeansException | IllegalArgumentException e) {
            throw new InterfaceException("\n\t接口平台找不到服务: " + name);
        }
    }
}
