/*
 * Turns the command line into one conversion. The first argument picks the converter class, the
 * second and third become its input and output files, and every later name=value argument becomes
 * a converter parameter before convert() runs. If no converter can be picked, it prints usage and
 * exits before anything is read or written.
 */
package com.obdano.aurigadoc;

import com.obdano.aurigadoc.core.BaseConverter;
import com.obdano.aurigadoc.core.MHTConverter;
import com.obdano.aurigadoc.core.MHTMLConverter;
import com.obdano.aurigadoc.core.OHJConverter;
import com.obdano.aurigadoc.core.PDFConverter;
import com.obdano.aurigadoc.core.PSConverter;
import com.obdano.aurigadoc.core.RTFConverter;

/**
 * Starts a conversion: format, input XML, output, then name=value parameters.
 */
public class Main {

    public static void printUsage() {
        System.out.println("\nUsage: java com.obdano.aurigadoc.Main mht|mhtml|ohj|pdf|ps|rtf "
                + "input.xml output [name=value ...]");
    }

    public static void main(String[] args) throws Exception {
        BaseConverter converter = null;
        // Fewer than three arguments leave converter null, which takes the same path as an unknown
        // format. Names are matched case-sensitively, so "PDF" is refused.
        if (args.length >= 3) {
            String format = args[0];
            if (format.equals("mht")) {
                converter = new MHTConverter();
            } else if (format.equals("mhtml")) {
                converter = new MHTMLConverter();
            } else if (format.equals("ohj")) {
                converter = new OHJConverter();
            } else if (format.equals("pdf")) {
                converter = new PDFConverter();
            } else if (format.equals("ps")) {
                converter = new PSConverter();
            } else if (format.equals("rtf")) {
                converter = new RTFConverter();
            }
        }
        if (converter == null) {
            printUsage();
            // An exit code of -1 gives the process a non-zero status, which callers such as the
            // usage tests check.
            System.exit(-1);
        }

        converter.setInputFile(args[1]);
        converter.setOutputFile(args[2]);
        for (int i = 3; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            // Splits at the first '=', so "a=b=c" sets a to "b=c". A repeated name keeps the last
            // value, because setParameter overwrites.
            converter.setParameter(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        converter.convert();
    }
}
