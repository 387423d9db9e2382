/*
 * Converts the input XML to an MHT file in two stages. An XSLT transform first writes intermediate
 * HTML beside the output as outputFile plus ".html". MHTCompiler then turns that HTML into
 * outputFile, using the "smtp" property and the mail options read from the converter parameters.
 * The temporary HTML file is deleted only after compile returns.
 */
package com.obdano.aurigadoc.core;

import com.obdano.aurigadoc.util.MHTCompiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Converts XML to MHT file.
 *
 */
public class MHTConverter extends BaseConverter {

    /**
     * Converter parameter names read by setCompilerOptions; an absent parameter leaves that
     * compiler setting untouched.
     */
    public static final String SEND_MAIL = "send_mail";
    public static final String SUBJECT = "subject";
    public static final String TO = "to";
    public static final String FROM = "from";
    public static final String CC = "cc";
    public static final String BCC = "bcc";


    public void convert() throws Exception {
        logInfo("Converting to HTML..");

        //Convert xml to intermediate html
        FileOutputStream fos =
                new FileOutputStream(outputFile + ".html");
        try {
            doTransform(new FileInputStream(inputFile), fos, getXSLForKey("xsl",
                    "xml2html"), "html");
        } finally {
            // Closing in finally flushes the HTML to disk before MHTCompiler reads it.
            fos.close();
        }

        //Now convert to mht format
        logInfo("Compiling MHT..");
        MHTCompiler compiler = new
                MHTCompiler(outputFile + ".html", outputFile);

        compiler.setSmtp(getProperty("smtp"));
        // Options must be applied before compile, which is the call that uses them.
        setCompilerOptions(compiler);

        compiler.compile();

        //Now delete the temp html file.
        File temp = new File(outputFile + ".html");
        // Deletion waits until compile has consumed the HTML, and runs only when compile does not
        // throw.
        temp.delete();
    }

    private void setCompilerOptions(MHTCompiler compiler) {

        String param = getParameter(SEND_MAIL);
        if (param != null) {
            // Only the exact value "y" turns mailing on; "Y", "yes" or any other value leaves it
            // unset.
            if (param.equals("y")) {
                compiler.setSendMail(true);
            }
        }

        param = getParameter(SUBJECT);
        if (param != null) {
            compiler.setSubject(param);
        }

        param = getParameter(FROM);
        if (param != null) {
            compiler.setFrom(param);
        }

        param = getParameter(TO);
        if (param != null) {
            compiler.setTo(param);
        }

        param = getParameter(CC);
        if (param != null) {
            compiler.setCc(param);
        }

        param = getParameter(BCC);
        if (param != null) {
            compiler.setBcc(param);
        }
    }
}
