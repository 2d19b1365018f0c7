/*
 * Validates XML request and response bodies against the ability's input and output XSD schemas,
 * and supplies an XML mock response. Each call builds a Validator from the schema, validates the
 * raw bytes, and turns any failure into an AbilityException. Parse errors report the line and
 * column where validation stopped.
 */
package com.quanovio.abilityweb.service.check.message.impl;

import com.quanovio.abilitycommon.constant.Constants;
import com.quanovio.abilitycommon.exception.AbilityException;
import com.quanovio.abilitycommon.model.bo.CodeMsg;
import com.quanovio.abilitycommon.model.bo.system.MsgContext;
import com.quanovio.abilitycommon.model.bo.system.TlogRspHeader;
import com.quanovio.abilityweb.model.po.AbilityParamPO;
import com.quanovio.abilityweb.service.check.message.MessgeService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Validator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXParseException;

/**
 * 报文校验接口实现
 */
public class XmlMessgeService implements MessgeService {
    private static Logger logger = LogManager.getLogger(XmlMessgeService.class);

    @Override
    public void validReqMessage(MsgContext msgCon) throws AbilityException{
        try {
            // A new Validator is made on every call. JAXP Validators are not thread-safe, so this
            // avoids sharing one across concurrent messages.
            Validator validator = msgCon.getEsbAbility().getXsdInputSchema().newValidator();
            // 禁止加载外部DTD和外部Schema，防止XXE
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            InputStream is = new ByteArrayInputStream(msgCon.getTlogReqHeader().getReqData());
            // The raw bytes are passed without a declared charset, so the XML parser takes the
            // encoding from the document's declaration or byte order mark, defaulting to UTF-8.
            validator.validate(new StreamSource(is));
        } catch (SAXParseException e) {
            // SAXParseException must be caught before Exception because it is a subclass. Here the
            // message uses toString, which prefixes the exception class name.
            logger.error("响应报文格式错误" , e);
            throw new AbilityException(CodeMsg.E_REQ_VALID_REQ_ERROR.fillArgs(":报文中第" + e.getLineNumber() +
                    "行,第" + e.getColumnNumber() + "位," + "错误信息:" + e.toString()));
        } catch (Exception e) {
            logger.error("响应报文格式错误" , e);
            throw new AbilityException(CodeMsg.E_REQ_VALID_REQ_ERROR.fillArgs(":" + e.getMessage()));
        }
    }

    @Override
    public void validRspMessage(MsgContext msgCon) throws AbilityException {
        try {
            // Follows the same steps as the request path, but with the output schema and the
            // response bytes.
            Validator validator = msgCon.getEsbAbility().getXsdOutputSchema().newValidator();
            // 禁止加载外部DTD和外部Schema，防止XXE
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            InputStream is = new ByteArrayInputStream(msgCon.getTlogRspHeader().getRspData());
            validator.validate(new StreamSource(is));
        } catch (SAXParseException e) {
            // Unlike the request path, this branch does not log and uses getMessage, so the class
            // name is left out of the text.
            throw new AbilityException(CodeMsg.E_REQ_VALID_RSP_ERROR.fillArgs(":报文中第" + e
                    .getLineNumber() + "行,第" + e.getColumnNumber() + "位," + "错误信息:" + e.getMessage()));
        } catch (Exception e) {
            logger.error("响应报文格式错误" , e);
            throw new AbilityException(CodeMsg.E_REQ_VALID_RSP_ERROR.fillArgs(":" + e.getMessage()));
        }
    }

    @Override
    public void checkDataEqualsOut(MsgContext msgContext) {
        if (Constants.OutTypeList.xmlList.contains(msgContext.getEsbAbility().getOutputProtocal())){
            msgContext.setUniformityFlag(true);
        }
    }

    @Override
    public String getMockMsg(MsgContext msgCon, AbilityParamPO abilityParamPO) {
        TlogRspHeader tlogRspHeader = new  TlogRspHeader();
        // Replaces any response header on the context with one holding only Content-Type
        // application/xml. The XML template is returned as stored, possibly null.
        Map map = new HashMap(8);
        map.put("Content-Type","application/xml");
        tlogRspHeader.setHeaders(map);
        msgCon.setTlogRspHeader(tlogRspHeader);
        return abilityParamPO.getRspXmlTemplate();
    }

    @Override
    public String getcontentType() {
        return "application/xml";
    }
}
