/*
 * Holds what every converter shares: input and output paths, a map of user parameters, a separate
 * map of values handed to XSLT stylesheets, settings from aurigadoc.properties, and a logger. A
 * subclass's convert() can resolve a stylesheet with getXSLForKey, fill transformer parameters,
 * and then call doTransform. Transformer parameters are never cleared, so every later transform on
 * the same instance receives them too.
 */
package com.obdano.aurigadoc.core;

import com.obdano.aurigadoc.logger.DefaultLogger;
import com.obdano.aurigadoc.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Base of all converters: holds the input and output files, the user's
 * parameters, the settings file and the XSLT transformation they share.
 */
public abstract class BaseConverter {

    /**
     * Holds xsl/, icons/ and aurigadoc.properties: the environment variable of that name, else
     * the working directory.
     */
    public static final String AURIGADOC_HOME = new File(System.getenv("AURIGADOC_HOME") != null
            ? System.getenv("AURIGADOC_HOME") : System.getProperty("user.dir")).getAbsolutePath();

    protected String inputFile;
    protected String outputFile;

    /**
     * User parameters from the command line, kept apart from transformerParameters. A stylesheet
     * sees a value only if it is copied into transformerParameters.
     */
    private HashMap parameters = new HashMap();
    /**
     * Applied to every doTransform call on this instance, in no fixed order.
     */
    private HashMap transformerParameters = new HashMap();
    private Logger logger = new DefaultLogger();

    public abstract void convert() throws Exception;

    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * Returns the user's parameter, or null when it was not given.
     */
    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    /**
     * Reads a setting from AURIGADOC_HOME/aurigadoc.properties.
     */
    public String getProperty(String name) throws Exception {
        // The file is read again on every call, so a change to it shows at the next lookup. A
        // missing file throws, and a missing key gives null.
        Properties props = new Properties();
        InputStream in = new FileInputStream(new File(AURIGADOC_HOME, "aurigadoc.properties"));
        props.load(in);
        in.close();
        return props.getProperty(name);
    }

    /**
     * Returns the file: URL of the stylesheet that the parameter named key gives, else of
     * AURIGADOC_HOME/xsl/defaultName.xsl.
     */
    public String getXSLForKey(String key, String defaultName) {
        String xsl = getParameter(key);
        if (xsl == null) {
            // With no "xsl" parameter and defaultName "fo", this becomes
            // AURIGADOC_HOME/xsl/fo.xsl.
            xsl = AURIGADOC_HOME + "/xsl/" + defaultName + ".xsl";
        }
        // A relative path from a parameter resolves against the working directory, not
        // AURIGADOC_HOME. The result is a file: URI, ready for StreamSource.
        return new File(xsl).getAbsoluteFile().toURI().toString();
    }

    public void setTransformerParameter(String name, String value) {
        transformerParameters.put(name, value);
    }

    /**
     * Transforms in to out with the stylesheet at xslUrl, handing it the transformer parameters
     * set so far. outputMethod is xml, html or text.
     */
    public void doTransform(InputStream in, OutputStream out, String xslUrl, String outputMethod) throws Exception {
        // A new factory and transformer are built, and the stylesheet is parsed again, on every
        // call.
        Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xslUrl));
        // Set after compilation, so it overrides any method the stylesheet's own xsl:output names.
        transformer.setOutputProperty(OutputKeys.METHOD, outputMethod);
        for (Iterator it = transformerParameters.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            transformer.setParameter((String) entry.getKey(), entry.getValue());
        }
        try {
            transformer.transform(new StreamSource(in), new StreamResult(out));
        } finally {
            // Only the input is closed. The caller opened out and must close it, which lets one
            // stream receive several transforms.
            in.close();
        }
    }

    /**
     * Copies every file of fromDir into toDir, which is created when missing.
     */
    public void copyFiles(String fromDir, String toDir) throws Exception {
        // fromDir must be an existing directory, since listFiles gives null otherwise and
        // files.length would throw.
        File[] files = new File(fromDir).listFiles();
        new File(toDir).mkdirs();
        for (int i = 0; i < files.length; i++) {
            // Subdirectories are skipped, not copied recursively.
            if (files[i].isFile()) {
                // A file already in toDir with the same name is overwritten.
                Files.copy(files[i].toPath(), new File(toDir, files[i].getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public void logInfo(String msg) {
        logger.info(msg);
    }

    public void logWarning(String msg) {
        logger.warn(msg);
    }

    public void logError(String msg, Exception e) {
        logger.error(msg, e);
    }
}
