/*
 * Transforms the input XML into multi-page HTML written into a directory named by outputFile. The
 * stylesheet receives that directory in absolute and relative form as the transformer parameters
 * "abs-out-dir" and "rel-out-dir". The entry page goes to table_of_content.html.
 */
package com.obdano.aurigadoc.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Converts XML Docbook to MULTI-HTML file.
 *
 */
public class MHTMLConverter extends BaseConverter {

    public void convert() throws Exception {
        logInfo("Converting to MULTI-PAGE HTML..");
        convertToMHTML(outputFile);
    }

    protected void convertToMHTML(String outputDir) throws Exception {

        // The trailing "/" lets file names be appended directly, e.g. "out" becomes
        // "out/table_of_content.html".
        if (!outputDir.endsWith("/")) {
            outputDir += "/";
        }
        logInfo("Generating multiple html files...");
        // Parameters are set before doTransform so the stylesheet can see them.
        setTransformerParameter("abs-out-dir", getOutputDir(outputDir, true));
        setTransformerParameter("rel-out-dir", getOutputDir(outputDir, false));

        String outputFile = outputDir + "table_of_content.html";
        FileOutputStream fos = new FileOutputStream(outputFile);
        try {
            doTransform(new FileInputStream(this.inputFile), fos,
                    getXSLForKey("xsl", "xml2mhtml"), "html");
        } finally {
            fos.close();
        }

    }

    private String getOutputDir(String outputFile, boolean absolute) {
        File outFile = new File(outputFile);

        String outputDir = outputFile;
        File parentDir = null;
        // A path that is not an existing directory falls back to its parent. For "docs/out/", this
        // gives "docs". For "out/", getParentFile is null, so "out/" is returned unchanged
        // whichever way absolute is set.
        if (!outFile.isDirectory()) {
            parentDir = outFile.getParentFile();
        } else {
            parentDir = outFile;
        }
        if (parentDir != null) {
            if (absolute) {
                outputDir = parentDir.getAbsolutePath();
            } else {
                outputDir = parentDir.getPath();
            }
        }

        if (!outputDir.endsWith(File.separator)) {
            outputDir += File.separator;
        }

        return outputDir;
    }
}
