/*
 * Marshals objects to XML text with JAXB, with the prolog declaring the given encoding.
 */
package com.quanovio.abilitycommon.util;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * JAXB工具：对象转xml
 */
public class JaxbUtil {

    private JaxbUtil() {
    }

    public static String beanToXml(Object bean, String encoding) throws JAXBException {
        // A JAXBContext is built from the bean's runtime class on every call, and the bean must be
        // a JAXB root element for marshalling to succeed.
        return beanToXml(bean, JAXBContext.newInstance(bean.getClass()), encoding);
    }

    public static String beanToXml(Object bean, JAXBContext context, String encoding) throws JAXBException {
        Marshaller marshaller = context.createMarshaller();
        // Output goes to a StringWriter, so the encoding only changes what the XML declaration
        // states.
        marshaller.setProperty(Marshaller.JAXB_ENCODING, encoding);
        StringWriter writer = new StringWriter();
        marshaller.marshal(bean, writer);
        return writer.toString();
    }
}
