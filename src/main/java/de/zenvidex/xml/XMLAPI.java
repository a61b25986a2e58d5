package de.zenvidex.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Node;

/**
 * DOM parser (JAXP) and XPath (Xalan) for the layout XML.
 */
public class XMLAPI {

  /** Non-validating, and CDATA sections stay nodes of their own (no coalescing). */
  public static DocumentBuilderFactory newParserFactory() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setValidating(false);
    factory.setCoalescing(false);
    return factory;
  }

  public static DocumentBuilder newParser(DocumentBuilderFactory factory)
      throws ParserConfigurationException {
    return factory.newDocumentBuilder();
  }

  /**
   * Xalan refuses a path ending in "/": "//LAYOUT/" is read as "//LAYOUT",
   * and "//" as "/*", the root element.
   */
  public static XObject xPath(Node node, String xPath) throws TransformerException {
    while (xPath.endsWith("/"))
      xPath = xPath.substring(0, xPath.length() - 1);
    if (xPath.length() == 0)
      xPath = "/*";
    return XPathAPI.eval(node, xPath);
  }
}
