package com.obdano.aurigadoc.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.fop.apps.Driver;
import org.apache.fop.configuration.Configuration;
import org.xml.sax.InputSource;

/**
 * Converts Docbook XML to PDF file.
 */
public class PDFConverter extends FOConverter {

    public void convert() throws Exception {

        logInfo("Converting to PDF..");
        FileOutputStream fos =
                new FileOutputStream(outputFile);
        try {
            convertUsingFOP(Driver.RENDER_PDF,
                    getXSLForKey("xsl",
                    "xml2fo"), fos);
        } finally {
            fos.close();
        }
    }

    /**
     * Use Apache FOP(XSL:FO) to convert from xml to
     * format requested. This options are PDF and PostScript. The
     * first parameter is the renderer type code passed to
     * org.apache.fop.apps.Driver.
     */
    protected void convertUsingFOP(int renderer, String xslFileUrl, OutputStream outStream) throws Exception {
        //Now convert to FO using the stylesheet.
        ByteArrayOutputStream foStream = new ByteArrayOutputStream();


        //Keep only the path part of the file URL
        String xslFile = xslFileUrl.substring(xslFileUrl.indexOf("file:/") + 5, xslFileUrl.length());

        // The FO is built fully in memory before FOP runs. xslFile keeps the slash after "file:",
        // so "file:/opt/x.xsl" gives "/opt/x.xsl".
        createFO(xslFile, new FileInputStream(inputFile), foStream);

        fopIt(renderer, new ByteArrayInputStream(foStream.toByteArray()), outStream);

    }

    /**
     * Render to PDF or PS using FO and Apache FOP.
     */
    private synchronized void fopIt(int renderer, InputStream inStream, OutputStream outStream) throws Exception {

        InputSource source = new InputSource(inStream);
        //Use FOP now to generate the output.
        Driver driver = new Driver(source, outStream);
        ConsoleLogger cLogger = new ConsoleLogger(ConsoleLogger.LEVEL_INFO);
        driver.setLogger(cLogger);
        driver.setRenderer(renderer);
        // Configuration.put is a static call, so baseDir is shared by every FOP run in the JVM. It
        // makes relative paths in the FO resolve against the input file's directory.
        Configuration.put("baseDir", getBaseURL());
        driver.run();
    }

    /**
     * Returns the URL of the input file's directory. Any failure, including an input with no
     * parent directory, returns "".
     */
    private String getBaseURL() {
        try {
            File inFile = new File(inputFile);
            URL baseURL = inFile.getParentFile().toURL();
            return baseURL.toString();
        } catch(Exception e) {
            return "";
        }
    }
}
