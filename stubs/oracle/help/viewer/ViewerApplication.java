/*
 * Stand-in for Oracle Help for Java's viewer program, which no registry serves.
 * It is not that viewer: it hands the help set on to JavaHelp, through
 * JHelpViewer, and shows it in a window.
 */
package oracle.help.viewer;

import com.obdano.aurigadoc.util.JHelpViewer;

import java.io.File;

public class ViewerApplication {

    /**
     * Takes "-h" and the path of the help set file.
     */
    public static void main(String[] args) {
        File helpSet = new File(args[1]).getAbsoluteFile();
        new JHelpViewer(helpSet.getParent(), helpSet.getName().replaceFirst("\\.hs$", ""));
    }
}
