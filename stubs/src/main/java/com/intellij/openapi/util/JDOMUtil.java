// Stand-in for the IDE's API: reads an XML file with JDOM's SAXBuilder.
package com.intellij.openapi.util;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class JDOMUtil {
  private JDOMUtil() {
  }

  public static Document loadDocument(File file) throws JDOMException, IOException {
    return new SAXBuilder().build(file);
  }
}
