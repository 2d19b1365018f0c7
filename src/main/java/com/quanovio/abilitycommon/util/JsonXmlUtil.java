/*
 * Converts XML to maps or JSON, and maps or JSON back to XML, using dom4j with fastjson on the
 * JSON side. XML input is wrapped in a synthetic root so that fragments with several top-level
 * nodes still parse. toMap then walks the elements: repeated names collapse into lists, leaf text
 * becomes Integer, Long, BigDecimal or String, and key case can be changed. XML output follows
 * either a template's order (json2SortedXml) or the map's own order (callMapToXML).
 */
package com.quanovio.abilitycommon.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.quanovio.abilitycommon.exception.AbilityException;

import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * json与xml互转工具
 */
public class JsonXmlUtil {

    private static final Pattern XML_DECLARATION = Pattern.compile("^\\s*<\\?xml[^>]*\\?>");
    /**
     * Leading zeros are excluded, so "007" stays a string while "-12" becomes a number.
     */
    private static final Pattern INTEGER = Pattern.compile("-?(0|[1-9]\\d*)");
    private static final Pattern DECIMAL = Pattern.compile("-?(0|[1-9]\\d*)\\.\\d+");
    private static final String DEFAULT_ROOT = "root";

    private JsonXmlUtil() {
    }

    /**
     * xml转Map，key保持原样。重复节点转为List，数字文本转为数字；顶层节点作为Map的key
     */
    public static Map xml2Map(String xml) {
        // For example, "<a>1</a><a>2</a><b>x</b>" gives {a=[1, 2], b=x}.
        return toMap(parseWrapped(xml), null, false);
    }

    /**
     * xml转Map，upperCase为true时key全部大写，否则全部小写
     */
    public static Map xml2Map(String xml, boolean upperCase) {
        // Both overloads leave out attributes.
        return toMap(parseWrapped(xml), upperCase ? Boolean.TRUE : Boolean.FALSE, false);
    }

    /**
     * xml转json，属性以"@属性名"输出（removeAttribute为true时去掉），lowerCase为true时key转小写
     */
    public static String xml2JSON(String xml, Boolean removeAttribute, Boolean lowerCase) {
        // A lowerCase of TRUE lowercases keys; FALSE or null leaves them unchanged, and nothing
        // here uppercases them.
        Boolean upperCase = Boolean.TRUE.equals(lowerCase) ? Boolean.FALSE : null;
        Map map = toMap(parseWrapped(xml), upperCase, !Boolean.TRUE.equals(removeAttribute));
        return JSON.toJSONString(map);
    }

    /**
     * json转xml，节点结构和顺序按模板，json中没有的节点不输出
     */
    public static String json2SortedXml(String json, Document template) {
        Map data = JSON.parseObject(json, LinkedHashMap.class, Feature.OrderedField);
        Element templateRoot = template.getRootElement();
        // With a template root named order, both {"order":{...}} and a bare {...} are accepted.
        Object rootValue = data.containsKey(templateRoot.getName()) ? data.get(templateRoot.getName()) : data;
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement(templateRoot.getQName());
        copyAttributes(templateRoot, root);
        fillByTemplate(templateRoot, rootValue, root);
        return document.asXML();
    }

    /**
     * Map转xml（UTF-8）。只有一个key时以该key为根节点，否则根节点为root
     */
    public static byte[] callMapToXML(Map map) {
        Document document = DocumentHelper.createDocument();
        // A single key whose value is a list cannot become one root element, so it falls through
        // to the wrapper; for example, {"a":[1,2]} gives <root><a>1</a><a>2</a></root>.
        if (map.size() == 1) {
            Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
            if (!(entry.getValue() instanceof List)) {
                fillValue(document.addElement(String.valueOf(entry.getKey())), entry.getValue());
                return document.asXML().getBytes(StandardCharsets.UTF_8);
            }
        }
        // An empty map gives an empty root element.
        fillValue(document.addElement(DEFAULT_ROOT), map);
        return document.asXML().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 去掉xml声明后包一层根节点解析，兼容多个顶层节点
     */
    private static Element parseWrapped(String xml) {
        // Only a leading declaration is removed, because left inside the wrapper it would make the
        // document malformed.
        String body = XML_DECLARATION.matcher(xml).replaceFirst("");
        try {
            return SAXReader.createDefault()
                    .read(new StringReader("<" + DEFAULT_ROOT + ">" + body + "</" + DEFAULT_ROOT + ">"))
                    .getRootElement();
        } catch (DocumentException e) {
            // Parse errors surface as an AbilityException carrying the dom4j message.
            throw new AbilityException("xml解析出错：" + e.getMessage(), e);
        }
    }

    /**
     * upperCase：null 保持原样，TRUE 大写，FALSE 小写
     */
    private static Map<String, Object> toMap(Element element, Boolean upperCase, boolean withAttributes) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (withAttributes) {
            for (Attribute attribute : element.attributes()) {
                // The "@" prefix is part of the key before case conversion, so an attribute id
                // becomes "@ID" when upperCase is TRUE.
                map.put(key("@" + attribute.getName(), upperCase), attribute.getValue());
            }
        }
        for (Element child : element.elements()) {
            String key = key(child.getName(), upperCase);
            Object value = toValue(child, upperCase, withAttributes);
            // A second child with the same key turns the value into a list in document order; for
            // example, two item children give item=[first, second].
            if (map.containsKey(key)) {
                Object exist = map.get(key);
                if (exist instanceof List) {
                    ((List<Object>) exist).add(value);
                } else {
                    List<Object> list = new ArrayList<>();
                    list.add(exist);
                    list.add(value);
                    map.put(key, list);
                }
            } else {
                map.put(key, value);
            }
        }
        return map;
    }

    private static Object toValue(Element element, Boolean upperCase, boolean withAttributes) {
        boolean hasAttributes = withAttributes && element.attributeCount() > 0;
        // A leaf without attributes becomes a scalar, and an empty element gives "".
        if (element.elements().isEmpty() && !hasAttributes) {
            return toScalar(element.getTextTrim());
        }
        Map<String, Object> map = toMap(element, upperCase, withAttributes);
        // Text is kept under "#text" only for leaves that carry attributes, and text mixed with
        // child elements is dropped. The "#text" key is not case-converted.
        if (element.elements().isEmpty() && !element.getTextTrim().isEmpty()) {
            map.put("#text", toScalar(element.getTextTrim()));
        }
        return map;
    }

    private static Object toScalar(String text) {
        if (INTEGER.matcher(text).matches()) {
            try {
                // Integers beyond the int range fall back to Long, and beyond the long range they
                // stay text; for example, "3000000000" gives a Long.
                return Integer.valueOf(text);
            } catch (NumberFormatException e) {
                try {
                    return Long.valueOf(text);
                } catch (NumberFormatException ex) {
                    return text;
                }
            }
        }
        if (DECIMAL.matcher(text).matches()) {
            // BigDecimal keeps the scale, so "1.50" stays 1.50. Forms such as "1." or "1e3" stay
            // text.
            return new BigDecimal(text);
        }
        return text;
    }

    private static String key(String name, Boolean upperCase) {
        if (upperCase == null) {
            return name;
        }
        return upperCase ? name.toUpperCase(Locale.ROOT) : name.toLowerCase(Locale.ROOT);
    }

    private static void fillByTemplate(Element template, Object value, Element target) {
        if (!(value instanceof Map)) {
            if (value != null) {
                // A null value leaves the element empty but still present.
                target.setText(String.valueOf(value));
            }
            return;
        }
        Map data = (Map) value;
        // A template leaf with map data is filled from the data's own keys, in the data's order.
        if (template.elements().isEmpty()) {
            fillValue(target, data);
            return;
        }
        Set<String> done = new HashSet<>();
        for (Element child : template.elements()) {
            // Only the first template child of each name is used, since one pass emits all items
            // for that name. Names absent from the data, and data keys absent from the template,
            // produce nothing.
            if (!done.add(child.getName()) || !data.containsKey(child.getName())) {
                continue;
            }
            Object childValue = data.get(child.getName());
            // A list value repeats the element once per item, each built from the same template
            // child.
            List items = childValue instanceof List ? (List) childValue : Collections.singletonList(childValue);
            for (Object item : items) {
                Element element = target.addElement(child.getQName());
                copyAttributes(child, element);
                fillByTemplate(child, item, element);
            }
        }
    }

    private static void copyAttributes(Element from, Element to) {
        for (Attribute attribute : from.attributes()) {
            to.addAttribute(attribute.getQName(), attribute.getValue());
        }
    }

    private static void fillValue(Element element, Object value) {
        if (value instanceof Map) {
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                String name = String.valueOf(entry.getKey());
                if (entry.getValue() instanceof List) {
                    // A list writes one same-named element per item; a list nested directly inside
                    // a list is written as its toString text.
                    for (Object item : (List) entry.getValue()) {
                        fillValue(element.addElement(name), item);
                    }
                } else {
                    fillValue(element.addElement(name), entry.getValue());
                }
            }
        } else if (value != null) {
            // Null values leave the element empty.
            element.setText(String.valueOf(value));
        }
    }
}
