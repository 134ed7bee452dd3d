package cn.com.selmetix.aims.cfets.cstp.util;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads XML config files with dom4j.
 */
public class XMLHelper {

    public static Document getDocumentFromXML(String path) throws DocumentException {
        return new SAXReader().read(new File(path));
    }

    /**
     * Returns the attribute's text, or defaultValue when the element has no such attribute.
     */
    public static String getAttributeValue(Element element, String name, String defaultValue) {
        String value = element.attributeValue(name);
        return null == value ? defaultValue : value;
    }
}
