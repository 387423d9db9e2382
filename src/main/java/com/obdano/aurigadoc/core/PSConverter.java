package com.obdano.aurigadoc.core;

import java.io.FileOutputStream;

/**
 * Converts the XML Docbook to PostScript file.
 */
public class PSConverter extends PDFConverter {

    /**
     * This follows the same path as PDF and only the FOP renderer code differs. The stream is
     * closed only if conversion succeeds.
     */
    public void convert() throws Exception {

        logInfo("Converting to PostScript ..");
        //Renderer 7 produces PostScript.
        FileOutputStream fos =
                new FileOutputStream(outputFile);

        try {
            convertUsingFOP(7,
                    getXSLForKey("xsl",
                    "xml2fo"), fos);
        } finally {
            fos.close();
        }

    }
}
