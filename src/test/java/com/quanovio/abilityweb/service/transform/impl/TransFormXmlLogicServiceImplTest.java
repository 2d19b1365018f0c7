/*
 * Runs TransFormXmlLogicServiceImpl.invokeTransFront on a MsgContext whose ability carries an XML
 * logic script, inside a small Spring context where the method bean Ability is GreetMethods.
 * GreetMethods reads the value at the param element's inPath and writes hello plus that value at
 * the valuation element's returnPath. Each test then inspects the request bytes or the exception
 * thrown.
 */
package com.quanovio.abilityweb.service.transform.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.EsbAbility;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.TlogReqHeader;
import com.quanovio.plugin.api.InterfaceService;
import com.quanovio.plugin.exception.InterfaceException;
import com.quanovio.plugin.model.FaceMsgContext;
import com.quanovio.plugin.model.baseEnum.BaseMethods;
import com.quanovio.plugin.model.bo.MethodAttributeBO;
import com.quanovio.plugin.service.parse.tag.Methods;
import com.quanovio.plugin.service.path.Upath;
import com.quanovio.plugin.util.GeneralUtils;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.annotation.Resource;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class TransFormXmlLogicServiceImplTest {

    /**
     * A single method call: param reads name from the request text, and valuation writes back
     * under greeting. For the request {"name":"tom"}, the result gains greeting with the value
     * hello tom.
     */
    private static final String LOGIC = "<logic service=\"ability\">"
            + "<method name=\"Ability.invoke\">"
            + "<param type=\"String\" inPath=\"system.variable.reqText.name\"/>"
            + "<valuation type=\"String\" returnPath=\"system.variable.reqText.greeting\"/>"
            + "</method>"
            + "</logic>";

    /** 测试用的 "Ability" 方法: 把参数拼成问候语赋给 valuation 的路径 */
    static class GreetMethods implements Methods {
        @Resource
        private Upath upath;

        /**
         * Walks the child elements in order. A param element stores the value found at its inPath.
         * The first other element ends the walk: it writes hello plus that value, converted to its
         * declared type, at its returnPath and returns what upath.put returns. If that element
         * comes before any param, the text is hello null; if there is no such element, the result
         * is false.
         */
        @Override
        public <M> boolean doMethods(FaceMsgContext<M> faceMsgContext, Iterator iterator, String inPath, BaseMethods method) throws InterfaceException {
            Object name = null;
            while (iterator.hasNext()) {
                Element element = (Element) iterator.next();
                MethodAttributeBO attribute = GeneralUtils.getMethodAttribute(element);
                if ("param".equals(element.getName())) {
                    name = upath.get(faceMsgContext, attribute.getInPath());
                } else {
                    return upath.put(faceMsgContext, attribute.getReturnPath(),
                            GeneralUtils.getObjectByType(attribute.getType(), "hello " + name));
                }
            }
            return false;
        }
    }

    /** 以 "Ability" 方法对请求 reqData 执行前置 XML 逻辑，返回转换后的请求 */
    private static MsgContext invokeFront(String logic, String reqData) {
        // The context lives for one call only and is closed before the method returns; the test
        // inspects the MsgContext it changed.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.register(TransFormXmlLogicServiceImpl.class, TransFormXmlLogicServiceImpl.DataProcessingVegaServiceImpl.class,
                    InterfaceService.class, Upath.class);
            // The bean name Ability is the part before the dot in the logic's method names.
            context.registerBean("Ability", GreetMethods.class);
            context.refresh();

            MsgContext msgContext = new MsgContext();
            TlogReqHeader tlogReqHeader = new TlogReqHeader();
            // The request is given as UTF-8 bytes, and the tests read it back the same way.
            tlogReqHeader.setReqData(reqData.getBytes(StandardCharsets.UTF_8));
            msgContext.setTlogReqHeader(tlogReqHeader);
            EsbAbility esbAbility = new EsbAbility();
            esbAbility.setFrontXmlLogic(logic);
            msgContext.setEsbAbility(esbAbility);

            // invokeTransFront changes msgContext in place; nothing is taken from its return.
            context.getBean(TransFormXmlLogicServiceImpl.class).invokeTransFront(msgContext);
            return msgContext;
        }
    }

    @Test
    void methodResultReachesTheRequest() {
        MsgContext msgContext = invokeFront(LOGIC, "{\"name\":\"tom\"}");
        JSONObject req = JSONObject.parseObject(new String(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8));
        assertEquals("tom", req.getString("name"));
        assertEquals("hello tom", req.getString("greeting"));
    }

    @Test
    void emptyRequestIsGivenToTheLogic() {
        // 逻辑以常量填整个请求
        MsgContext msgContext = invokeFront(LOGIC.replace("system.variable.reqText.name", "'tom'")
                .replace("system.variable.reqText.greeting", "system.variable.reqText"), "");
        // With the literal 'tom' as input and the whole reqText as target, the body becomes
        // exactly hello tom. It replaces the empty input rather than adding a field.
        assertEquals("hello tom", new String(msgContext.getTlogReqHeader().getReqData(), StandardCharsets.UTF_8));
    }

    @Test
    void unknownMethodAnswersTheLogicErrorWithItsName() {
        // Ability.nothing keeps the bean name but changes the method part. The call must fail with
        // the logic error code and a description that names the method.
        AbilityException e = assertThrows(AbilityException.class, () -> invokeFront(LOGIC.replace("Ability.invoke", "Ability.nothing"), "{\"name\":\"tom\"}"));
        assertEquals(CodeMsg.E_INVOKE_COMLOGIC_ERROR.getRspCode(), e.codeMsg.getRspCode());
        assertTrue(e.codeMsg.getRspDesc().contains("Ability.nothing"), e.codeMsg.getRspDesc());
    }
}
