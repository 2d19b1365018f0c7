package com.quanovio.plugin.api;

import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.baseEnum.BaseTags;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.util.GeneralUtils;

import javax.annotation.Resource;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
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

    public <M> void doService(M base, String xmlLogic) throws InterfaceException {
        Element logic;
        try {
            logic = DocumentHelper.parseText(xmlLogic).getRootElement();
        } catch (DocumentException e) {
            throw new InterfaceException("\n\t接口平台逻辑解析失败: " + e.getMessage());
        }
        FaceMsgContext<M> faceMsgContext = new FaceMsgContext<>(base);
        DataProcessingService dataProcessingService = applicationContext.getBean(logic.attributeValue("service"), DataProcessingService.class);
        dataProcessingService.doInitService(faceMsgContext);
        for (Element element : logic.elements(BaseTags.TAG_METHOD.getCode())) {
            BaseMethods method = BaseMethods.getByCode(element.attributeValue("name"));
            if (method == null) {
                throw new InterfaceException("\n\t方法不存在: " + element.attributeValue("name"));
            }
            Methods methods = applicationContext.getBean(method.getObject(), Methods.class);
            String inPath = GeneralUtils.getMethodAttribute(element).getInPath();
            if (!methods.doMethods(faceMsgContext, element.elementIterator(), inPath, method)) {
                throw new InterfaceException("\n\t方法执行失败: " + method.getCode());
            }
        }
        dataProcessingService.doAssignmentService(faceMsgContext);
    }
}
