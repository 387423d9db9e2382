package com.obdano.aurigadoc.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * Converts Docbook XML to Oracle Help For Java help system.
 * Indexing and the viewer are invoked through reflection, so the
 * Oracle Help For Java classes are only needed when those options are used.
 *
 */
public class OHJConverter extends MHTMLConverter {

    public static final String HELPSET_XSL =
            "helpset_xsl";
    public static final String TOC_XSL =
            "toc_xsl";
    public static final String MAP_XSL =
            "map_xsl";
    public static final String INDEX_FILES =
            "index_files";
    public static final String LAUNCH_VIEWER =
            "launch_viewer";

    /**
     * These flags are set only by readOptions, which convert() calls first.
     */
    private boolean indexFiles = false;
    private boolean launchViewer = false;

    /**
     * The help set, toc and map are each transformed from the same input, and each stream is
     * closed before the next is opened. Indexing runs after these files exist, and the viewer runs
     * last so it opens the finished help set.
     */
    public void convert() throws Exception {
        readOptions();
        logInfo("Converting to Oracle Help For Java(OHJ)..");
        convertToMHTML(outputFile);

        //Now copy icons to the target icons dir.
        logInfo("Copying icons to icons dir..");
        // Icons go to outputFile/icons, next to the pages written by convertToMHTML.
        copyFiles(AURIGADOC_HOME + "/icons",
                outputFile + "/icons");

        FileOutputStream fos =
                new FileOutputStream(outputFile + "/jhelp.hs");
        logInfo("Generating OHJ help set file ..");
        try {
            doTransform(new FileInputStream(inputFile), fos,
                    getXSLForKey(HELPSET_XSL,
                    "ohj/xml2hs"), "xml");
        } finally {
            fos.close();
        }

        fos = new FileOutputStream(outputFile + "/jhelptoc.xml");
        logInfo("Generating OHJ toc file..");
        try {
            doTransform(new FileInputStream(inputFile), fos,
                    getXSLForKey(TOC_XSL,
                    "ohj/xml2toc"), "xml");
        } finally {
            fos.close();
        }

        fos = new FileOutputStream(outputFile + "/Map.jhm");
        logInfo("Generating OHJ map file..");
        try {
            doTransform(new FileInputStream(inputFile), fos,
                    getXSLForKey(MAP_XSL,
                    "ohj/xml2map"), "xml");
        } finally {
            fos.close();
        }

        if (indexFiles) {
            logInfo("Indexing files for use in OHJ ..");
            doIndexing(outputFile);
        }

        if (launchViewer) {
            logInfo("Launching files in a OHJ viewer..");
            launchHelpViewer(outputFile);
        }
    }

    /**
     * Failures are logged, not thrown, so a missing OHJ indexer does not fail the conversion.
     */
    private void doIndexing(String outDir) throws Exception {
        if (!outDir.endsWith(File.separator)) {
            outDir += File.separator;
        }
        try {
            String indexFilePath = outDir + "/jhelp.idx";
            // The indexer receives two arguments: the directory to index and the index file path.
            String indexerOptions[] = new String[]{
                outDir, indexFilePath
            };
            invokeMethod("oracle.help.tools.index.Indexer", "main", indexerOptions);
        } catch (ClassNotFoundException e) {
            logWarning("Indexer not found: oracle.help.tools.index.Indexer");
        } catch(Exception e) {
            logError("Error indexing files: ", e);
        }
    }

    private void launchHelpViewer(String outDir) {
        try {
            // "-h" names the help set file that convert() wrote into the same directory.
            String[] options = new String[]{
                "-h", outDir + "/jhelp.hs"
            };
            invokeMethod("oracle.help.viewer.ViewerApplication", "main", options);
        } catch (ClassNotFoundException e) {
            logWarning("Viewer not found: oracle.help.viewer.ViewerApplication");
        } catch(Exception e) {
            logError("Error launching viewer: ", e);
        }
    }

    /**
     * Only the exact value "y" enables an option; any other value or an absent parameter leaves it
     * false.
     */
    private void readOptions() {
        String param = getParameter(INDEX_FILES);
        if (param != null) {
            if (param.equals("y")) {
                indexFiles = true;
            }
        }
        param = getParameter(LAUNCH_VIEWER);
        if (param != null) {
            if (param.equals("y")) {
                launchViewer = true;
            }
        }
    }

    /**
     * Invoke a method on a class using reflection.
     * @param className The class on which to invoke the method
     * @param methodName The method to be invoked.
     * @param params Parameters for the method.
     * @exception Exception if class not found/method could not be invoked.
     */
    private void invokeMethod(String className, String methodName, String[] params) throws Exception {

        Class c = Class.forName(className);
        // getMethod matches a method taking a single String[] such as main.
        Class[] parameterTypes = new Class[]{
            String[].class
        };
        Object[] arguments = new Object[]{
            params
        };

        Method method = c.getMethod(methodName, parameterTypes);
        // The Class object is passed as the target; reflection ignores the target for a static
        // method like main.
        method.invoke(c, arguments);
    }
}
