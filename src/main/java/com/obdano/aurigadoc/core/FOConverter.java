/*
 * Gives converters that pass through XSL-FO one step that turns XML into FO with the shared
 * transformation, serialized as XML.
 */
package com.obdano.aurigadoc.core;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the converters that go through XSL-FO.
 */
public abstract class FOConverter extends BaseConverter {

    /**
     * Transforms the XML on in to XSL-FO on out with the stylesheet at the path xslFile.
     */
    protected void createFO(String xslFile, InputStream in, OutputStream out) throws Exception {
        // xslFile must be a plain path, because the prefix makes it a URL. getXSLForKey already
        // returns a URL and would gain a second scheme here.
        doTransform(in, out, "file:" + xslFile, "xml");
    }
}
