package com.obdano.aurigadoc.core;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.jfor.jfor.converter.Converter;
import org.xml.sax.InputSource;

/**
 * Creates RTF file(Word document). It uses the JFOR library to translate
 * the intermediate XSL-FO to RTF, so jfor.jar has to be present
 * in the classpath before using this converter.
 *
 */
public class RTFConverter extends BaseConverter {

    /**
     * user.dir is a JVM-wide property, and this method sets it to the output directory before JFOR
     * runs.
     */
    public synchronized void convert() throws Exception {

        logInfo("Converting to RTF..");
        logInfo("Creating intermediate fo..");

        // The FO is held in memory and handed to JFOR as a byte array.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        doTransform(new FileInputStream(inputFile), os,
                getXSLForKey("xsl", "xml2fo"), "xml");

        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());

        logInfo("Converting fo to rtf..");
        //Convert to rtf format.
        String parentDir = new File(outputFile).getAbsolutePath();

        //Set user.dir property to the output file's parent directory
        if (parentDir.lastIndexOf(File.separator) != -1) {
            // For example, "/tmp/out/doc.rtf" gives "/tmp/out".
            parentDir =
                    parentDir.substring(0, parentDir.lastIndexOf(File.separator));
        } else {
            parentDir = "/";
        }
        System.setProperty("user.dir", new File(parentDir).getAbsolutePath());
        FileOutputStream fos = new FileOutputStream(outputFile);
        try {
            new Converter(new InputSource(is),
                    new BufferedWriter(new OutputStreamWriter(fos)), Converter.createConverterOption());
        } finally {
            fos.close();
        }
    }
}
