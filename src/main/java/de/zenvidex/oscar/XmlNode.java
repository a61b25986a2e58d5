/*
 * Wraps a single DOM node so callers can read and edit an XML tree by child index, child name or
 * name path without handling node lists themselves. Indexes count element children only, so text
 * and comment nodes between them are skipped by childCount, childName, getChild and removeChild.
 * Trees come from load, loadLocal or parseString, which keep a deep copy of the root element, or
 * are built through the name constructor and addChild. save trims trailing whitespace from text
 * nodes, moves the root into a fresh Crimson document and writes it as UTF-8 to the remembered
 * file name.
 */
package de.zenvidex.oscar;

import org.apache.crimson.tree.XmlDocument;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.io.IOException;
import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlNode {
  /**
   * Null for an empty wrapper, in which case most readers return 0, null or "" instead of touching
   * the DOM.
   */
  protected Node self;
  /**
   * Target of save(); set by load, loadLocal and save(String), null after parseString and for
   * wrappers made by getChild or getParent.
   */
  protected String filename = null;

  public boolean equals(XmlNode other) {
    // Identity comparison: wrappers are equal only when they wrap the very same DOM node, which
    // getIndex relies on.
    if (self == other.self) {
      return true;
    } else {
      return false;
    }
  }

  public String getValue() {
    if (self == null) {
      return new String("");
    }
    Node value = null;
    int i = 0;

    do {
      // Returns the first direct text child; item returns null past the end, ending the loop with
      // "". CDATA sections and text inside child elements are skipped.
      value = self.getChildNodes().item(i);
      if (value == null) {
        return new String("");
      } else {
        if (value.getNodeType() == Node.TEXT_NODE) {
          return (value.getNodeValue());
        }
      }
      i++;
    } while (true);
  }

  public void setValue(String value) {
    Node v = null;
    int i = 0;

    do {
      // Overwrites the first direct text child; only when there is none is a new text node created
      // in the owner document and appended.
      v = self.getChildNodes().item(i);
      if (v == null) {
        break;
      } else {
        if (v.getNodeType() == Node.TEXT_NODE) {
          v.setNodeValue(value);
          return;
        }
      }
      i++;
    } while (true);

    Document temp = self.getOwnerDocument();
    self.appendChild((Node) (temp.createTextNode(value)));
  }

  public int childCount() {
    if (self == null) {
      return 0;
    }
    NodeList subNodes = self.getChildNodes();
    int amount = subNodes.getLength();
    int children = 0;
    for (int pos = 0; pos < amount; pos++) {
      // Only element nodes count, so for "<a> x <b/><!--c--><d/></a>" the result is 2.
      if (subNodes.item(pos).getNodeType() == Node.ELEMENT_NODE) {
        children++;
      }
    }
    return children;
  }

  public String childName(int index) {
    if (self == null) {
      return null;
    }
    int children = childCount();
    NodeList subNodes = self.getChildNodes();
    int amount = subNodes.getLength();
    int child = 0;
    for (int pos = 0; pos < amount; pos++) {
      if (subNodes.item(pos).getNodeType() == Node.ELEMENT_NODE) {
        if (child == index) {
          return (subNodes.item(pos).getNodeName());
        } else {
          child++;
          // Stops once index has passed the last element, so an out-of-range or negative index
          // yields null.
          if (child == children) {
            return null;
          }
        }
      }
    }
    return null;
  }

  public void addChild(String name) {
    if (self == null) {
      // On an empty wrapper the new element becomes this node itself, not a child, and is not
      // attached to its document.
      self = (Node) (new XmlDocument().createElement(name));
    } else {
      Document temp = self.getOwnerDocument();
      self.appendChild((Node) (temp.createElement(name)));
    }
  }

  public void addChild(Node child) {
    // Copies rather than moves: a new element is appended by name, then the first text value,
    // every attribute and, recursively, every child element are copied into it; comments and other
    // node kinds are not carried over.
    XmlNode node = new XmlNode(child);

    addChild(node.getName());

    XmlNode temp = getChild(childCount() - 1);
    temp.setValue(node.getValue());
    for (int i = 0; i < node.attributeCount(); i++) {
      temp.setAttribute(node.attributeName(i), node.attributeValue(i));
    }
    for (int i = 0; i < node.childCount(); i++) {
      temp.addChild(node.getChild(i).getNode());
    }
  }

  /**
   * The child is detached first, so newIndex counts positions after removal. For a, b, c:
   * moveChild(2, 0) inserts c before a giving c, a, b; moveChild(0, 2) finds two children left and
   * appends a copy of a, giving b, c, a. A missing oldIndex does nothing; negative newIndex clamps
   * to 0.
   */
  public void moveChild(int oldIndex, int newIndex) {
    XmlNode temp = getChild(oldIndex);
    if (temp == null) {
      return;
    }
    self.removeChild(temp.getNode());
    if (newIndex < 0) {
      newIndex = 0;
    }
    if (childCount() <= newIndex) {
      addChild(temp.getNode());
    } else {
      XmlNode ref = getChild(newIndex);
      self.insertBefore(temp.getNode(), ref.getNode());
    }
  }

  public int getIndex(XmlNode node) {
    if (node == null) {
      return -1;
    }

    // Uses equals(XmlNode), so node must wrap the same DOM node as a child; an equal-looking copy
    // gives -1.
    for (int i = 0; i < childCount(); i++) {
      XmlNode temp = getChild(i);
      if (temp.equals(node)) {
        return i;
      }
    }

    return -1;
  }

  public void removeChild(String name) {
    NodeList subNodes = self.getChildNodes();
    int amount = subNodes.getLength();
    for (int pos = 0; pos < amount; pos++) {
      if (subNodes.item(pos).getNodeType() == Node.ELEMENT_NODE) {
        // Exact, case-sensitive match; only the first matching element is removed, and an unknown
        // name changes nothing.
        if (subNodes.item(pos).getNodeName().compareTo(name) == 0) {
          self.removeChild(subNodes.item(pos));
          return;
        }
      }
    }
  }

  public void removeChild(int index) {
    int children = childCount();
    NodeList subNodes = self.getChildNodes();
    int amount = subNodes.getLength();
    int child = 0;
    for (int pos = 0; pos < amount; pos++) {
      if (subNodes.item(pos).getNodeType() == Node.ELEMENT_NODE) {
        // Same element-only counting as getChild(int); an index past the last element removes
        // nothing.
        if (child == index) {
          self.removeChild(subNodes.item(pos));
          return;
        } else {
          child++;
          if (child == children) {
            return;
          }
        }
      }
    }
  }

  public int attributeCount() {
    if (self == null) {
      return 0;
    }
    NamedNodeMap temp = self.getAttributes();
    return temp.getLength();
  }

  public String attributeName(int index) {
    if (self == null) {
      return new String("");
    }
    NamedNodeMap temp = self.getAttributes();
    Node attribute = temp.item(index);
    return attribute.getNodeName();
  }

  public String attributeValue(int index) {
    if (self == null) {
      return new String("");
    }

    NamedNodeMap temp = self.getAttributes();
    Node attribute = temp.item(index);
    if (attribute == null) {
      return null;
    } else {
      return (attribute.getNodeValue());
    }
  }

  public String attributeValue(String attributeName) {
    // An empty wrapper gives "" while a missing attribute gives null, so callers must test both.
    if (self == null) {
      return new String("");
    }

    NamedNodeMap temp = self.getAttributes();
    if (temp == null) {
      return null;
    }
    Node attribute = temp.getNamedItem(attributeName);
    if (attribute == null) {
      return null;
    } else {
      return (attribute.getNodeValue());
    }
  }

  public void removeAttribute(String name) {
    NamedNodeMap temp = self.getAttributes();
    temp.removeNamedItem(name);
  }

  public void removeAttribute(int index) {
    NamedNodeMap temp = self.getAttributes();
    Node attribute = temp.item(index);
    temp.removeNamedItem(attribute.getNodeName());
  }

  public void setAttribute(String name, String value) {
    NamedNodeMap temp = self.getAttributes();
    Node attribute = temp.getNamedItem(name);

    // New attributes go through Element.setAttribute, so self must be an element; existing ones
    // get their value replaced in place.
    if (attribute == null) {
      ((Element) self).setAttribute(name, value);
    } else {
      attribute.setNodeValue(value);
    }
  }

  public XmlNode getChild(int childIndex) {
    if (self == null) {
      return null;
    }
    // For children text, <a>, text, <b>, index 1 returns b; the wrapper shares the DOM node, so
    // edits through it change this tree.
    int children = childCount();
    NodeList subNodes = self.getChildNodes();
    int amount = subNodes.getLength();
    int child = 0;
    for (int pos = 0; pos < amount; pos++) {
      if (subNodes.item(pos).getNodeType() == Node.ELEMENT_NODE) {
        if (child == childIndex) {
          XmlNode temp = new XmlNode();
          temp.filename = null;
          temp.self = subNodes.item(pos);
          return temp;
        } else {
          child++;
          if (child == children) {
            return null;
          }
        }
      }
    }
    return null;
  }

  public XmlNode getChild(String childName) {
    if (self == null) {
      return null;
    }
    NodeList allNodes = self.getChildNodes();
    int nodeAmount = allNodes.getLength();

    for (int actualNode = 0; actualNode < nodeAmount; actualNode++) {
      if (allNodes.item(actualNode).getNodeType() == Node.ELEMENT_NODE) {
        // Returns the first element with that exact name; later siblings of the same name are
        // reachable only by index.
        if (allNodes.item(actualNode).getNodeName().compareTo(childName) == 0) {
          XmlNode temp = new XmlNode();
          temp.filename = null;
          temp.self = allNodes.item(actualNode);
          return temp;
        }
      }
    }
    return null;
  }

  public XmlNode getChild(String[] pathToNode) {
    // An empty path returns this node; each name descends one level and any missing step yields
    // null, e.g. {"a","b"} returns the first b under the first a.
    if (pathToNode.length == 0) {
      return this;
    }

    XmlNode temp = getChild(pathToNode[0]);
    if (temp == null) {
      return null;
    }

    for (int i = 1; i < pathToNode.length; i++) {
      temp = temp.getChild(pathToNode[i]);
      if (temp == null) {
        return null;
      }
    }
    return temp;
  }

  public XmlNode() {
    self = null;
  }

  public XmlNode(Node data) {
    self = data;
  }

  public XmlNode(String name) {
    self = null;
    // The element is created by a new Crimson document but not appended to it, so it has no
    // parent.
    XmlDocument doc = new XmlDocument();

    self = doc.createElement(name);
  }

  public void load(String fileName) throws IOException, SAXException {
    filename = fileName;
    self = null;
    XmlDocument document = XmlDocument.createXmlDocument(filename);
    Element rootNode = document.getDocumentElement();
    if (rootNode == null) {
      self = null;
    }
    // Keeps a deep clone of the root, detached from the parsed document, so getParent on it wraps
    // null.
    self = rootNode.cloneNode(true);
  }

  public void parseString(String s) throws IOException, SAXException {
    filename = null;
    self = null;
    // Parses from memory with validation off; filename is cleared, so saving needs save(String).
    XmlDocument document = XmlDocument.createXmlDocument(new InputSource(new StringReader(s)), false);
    Element rootNode = document.getDocumentElement();
    if (rootNode == null) {
      self = null;
    }
    self = rootNode.cloneNode(true);
  }

  public void loadLocal(String fileName) throws IOException, SAXException {
    filename = fileName;
    self = null;
    XmlDocument document = XmlDocument.createXmlDocument(new FileInputStream(filename), false);
    Element rootNode = document.getDocumentElement();
    if (rootNode == null) {
      self = null;
    }
    self = rootNode.cloneNode(true);
  }

  public void save() throws IOException {
    XmlDocument temp;
    temp = new XmlDocument();
    // Whitespace is trimmed before adoption, and changeNodeOwner must precede appendChild because
    // the node belongs to another document.
    cleanupBeforeSaving();
    temp.changeNodeOwner(self);
    temp.appendChild(self);
    // Output is UTF-8 regardless of the platform default, and the writer is closed even when
    // writing fails.
    Writer out = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
    try {
      temp.write(out, "UTF-8");
    } finally {
      out.close();
    }
  }

  public void save(String fileName) throws IOException {
    filename = fileName;
    this.save();
  }

  public String getName() {
    if (self == null) {
      return new String("");
    } else {
      return self.getNodeName();
    }
  }

  protected Node getNode() {
    return self;
  }

  public XmlNode getParent() {
    XmlNode temp = new XmlNode();
    temp.filename = null;
    // A wrapper is returned even when there is no parent, holding a null node.
    temp.self = self.getParentNode();
    return temp;
  }

  public void cleanupBeforeSaving() {
    // Depth-first: element children are cleaned before this node's own text children.
    for (int i = 0; i < childCount(); i++) {
      getChild(i).cleanupBeforeSaving();
    }
    cleanupTextNodes();
  }

  public String getFilename() {
    if (filename == null) {
      return "";
    } else {
      return filename;
    }
  }

  static protected boolean isWhite(char c) {
    if (c == ' ') {
      return true;
    }
    if (c == '\n') {
      return true;
    }
    if (c == '\t') {
      return true;
    }
    // Compares the low byte of c with 13, the carriage return code.
    if ((byte) c == 13) {
      return true;
    }
    return false;
  }

  protected void cleanupTextNodes() {
    if (self == null) {
      return;
    }
    Node value = null;
    boolean first = false;
    int i = 0;

    do {
      value = self.getChildNodes().item(i);
      if (value == null) {
        break;
      } else {
        if (value.getNodeType() == Node.TEXT_NODE) {
          if (value.getNodeValue() != null) {
            value.setNodeValue(cleanUp(value.getNodeValue()));
          }
        }
      }
      i++;
    } while (true);

  }

  // removes trailing whitespace from the text
  static public String cleanUp(String text) {
    // Trims from the end only, e.g. "  ab \n" becomes "  ab" and an all-blank text becomes "";
    // leading whitespace stays.
    StringBuffer temp = new StringBuffer(text);

    while (temp.length() != 0) {
      if (!isWhite(temp.charAt(temp.length() - 1))) {
        return (temp.toString());
      }
      temp.setLength(temp.length() - 1);
    }

    return "";
  }
}
