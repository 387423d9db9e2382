/*
 * Stand-in for JFOR's XSL-FO to RTF converter, which no registry serves. It is
 * not JFOR: it holds only what RTFConverter calls, and writes each fo:block's
 * text as an RTF paragraph, with the block's font-size and bold weight.
 */
package org.jfor.jfor.converter;

import java.io.Writer;
import java.util.Properties;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class Converter extends DefaultHandler {

    private static final String FO = "http://www.w3.org/1999/XSL/Format";

    private final StringBuffer rtf = new StringBuffer("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Times New Roman;}}\n");
    private final StringBuffer text = new StringBuffer();

    public static Properties createConverterOption() {
        return new Properties();
    }

    /**
     * Converts the FO read from input to RTF on writer, and flushes it.
     */
    public Converter(InputSource input, Writer writer, Properties options) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(input, this);
        writer.write(rtf.append("}\n").toString());
        writer.flush();
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
        // Only fo:block elements become paragraphs here, and text outside any block is dropped.
        // JFOR also renders tables and lists.
        if (FO.equals(uri) && localName.equals("block")) {
            endParagraph();
            String size = atts.getValue("font-size");
            text.append("{\\pard");
            if (size != null && size.endsWith("pt")) {
                text.append("\\fs").append(Math.round(2 * Double.parseDouble(size.substring(0, size.length() - 2))));
            }
            if ("bold".equals(atts.getValue("font-weight"))) {
                text.append("\\b");
            }
            text.append(' ');
        }
    }

    public void characters(char[] ch, int start, int length) {
        if (text.length() == 0) {
            return;
        }
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            if (c == '\\' || c == '{' || c == '}') {
                text.append('\\').append(c);
            } else if (c > 127) {
                text.append("\\u").append((int) (short) c).append('?');
            } else {
                text.append(Character.isWhitespace(c) ? ' ' : c);
            }
        }
    }

    public void endElement(String uri, String localName, String qName) {
        if (FO.equals(uri) && localName.equals("block")) {
            endParagraph();
        }
    }

    /** Adds the paragraph gathered so far, if any. */
    private void endParagraph() {
        if (text.length() > 0) {
            rtf.append(text).append("\\par}\n");
            text.setLength(0);
        }
    }
}
