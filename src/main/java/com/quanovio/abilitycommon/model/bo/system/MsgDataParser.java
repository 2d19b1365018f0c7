/*
 * Turns raw request or response bytes into an instance of an ability's class, loaded through that
 * ability's class loader. parse is the single entry point. The "xml" and "ws" protocols go to
 * readXml, which runs a JAXB unmarshaller over a StAX reader. Every other protocol goes to
 * readJson, which uses a shared Jackson mapper. Both static parsers are built once and shared by
 * all calls, so their settings apply to every message.
 */
package com.quanovio.abilitycommon.model.bo.system;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 把请求/响应报文解析为能力的请求/响应类对象：
 * xml、ws 用能力的JAXB上下文，其他（json、formData、dubbo、hsf）用Jackson
 */
final class MsgDataParser {

    /**
     * Unknown JSON properties are ignored, so extra fields in a message do not fail the mapping to
     * the target class.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final XMLInputFactory XML_INPUT_FACTORY = XMLInputFactory.newFactory();

    static {
        // 禁止DTD和外部实体，防止XXE（同 BuildProxyMsgServiceImpl）
        XML_INPUT_FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        XML_INPUT_FACTORY.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    }

    private MsgDataParser() {
    }

    /**
     * @param data      报文
     * @param protocol  报文协议
     * @param ability   能力
     * @param className 目标类名
     * @param context   目标类的JAXB上下文（ws能力部署时不创建，为空时按类创建）
     */
    static Object parse(byte[] data, String protocol, EsbAbility ability, String className, JAXBContext context)
            throws Exception {
        // A null message returns null before the class is even loaded, so the callers' cached
        // object stays null.
        if (data == null) {
            return null;
        }
        Class<?> clazz = ability.getClzLoader().loadClass(className);
        if ("xml".equals(protocol) || "ws".equals(protocol)) {
            return readXml(data, "ws".equals(protocol), clazz, context);
        }
        return readJson(data, clazz);
    }

    private static Object readJson(byte[] data, Class<?> clazz) throws Exception {
        JsonNode node = MAPPER.readTree(data);
        if (node.isArray()) {
            // A top-level JSON array becomes a List whose elements are converted to clazz; for
            // example, [{...},{...}] gives a two-element List.
            return MAPPER.convertValue(node, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        }
        return MAPPER.treeToValue(node, clazz);
    }

    private static Object readXml(byte[] data, boolean soap, Class<?> clazz, JAXBContext context) throws Exception {
        // Without a prepared context, a new JAXBContext is built from the class on every call.
        if (context == null) {
            context = JAXBContext.newInstance(clazz);
        }
        Unmarshaller unmarshaller = context.createUnmarshaller();
        XMLStreamReader reader = XML_INPUT_FACTORY.createXMLStreamReader(new ByteArrayInputStream(data));
        try {
            // Moves to the first start element, skipping whitespace and comments before it.
            reader.nextTag();
            // Only "ws" unwraps a SOAP Envelope; an "xml" message whose root is Envelope is
            // unmarshalled as it stands.
            if (soap && "Envelope".equals(reader.getLocalName())) {
                // 取soap Body下的第一个元素
                while (!(reader.isStartElement() && "Body".equals(reader.getLocalName()))) {
                    reader.next();
                }
                reader.nextTag();
            }
            // unmarshal with a declared type returns a JAXBElement, and getValue unwraps it to the
            // clazz instance.
            return JAXBIntrospector.getValue(unmarshaller.unmarshal(reader, clazz));
        } finally {
            reader.close();
        }
    }
}
