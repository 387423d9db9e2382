package com.obdano.aurigadoc.core;

import java.io.FileOutputStream;

import org.apache.fop.apps.Driver;

/**
 * Converts the XML Docbook to PostScript file.
 */
public class PSConverter extends PDFConverter {

    /**
     * This follows the same path as PDF and only the FOP renderer code differs.
     */
    public void convert() throws Exception {

        logInfo("Converting to PostScript ..");
        FileOutputStream fos =
                new FileOutputStream(outputFile);

        try {
            convertUsingFOP(Driver.RENDER_PS,
                    getXSLForKey("xsl",
                    "xml2fo"), fos);
        } finally {
            fos.close();
        }

    }
}
