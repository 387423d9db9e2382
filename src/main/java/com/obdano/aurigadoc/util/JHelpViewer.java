package com.obdano.aurigadoc.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Frame used to view the Help files.
 */
public class JHelpViewer extends JFrame
{

  private static void printUsage()
  {
    System.out.println("\nUsage: java com.obdano.aurigadoc.JHelpViewer " +
      "resourcepath helpsetname");
  }


  /**
   * Create a new HelpViewer instance.
   *
   * @param resourcePath path of the resource (a directory or a .jar file)
   * @param helpsetName name of the helpset file
   *
   */
  public JHelpViewer(String resourcePath, String helpsetName)
  {
    super("AurigaDoc: Java Help Viewer");
    Container contentPane = getContentPane();

    HelpSet hs;
    // Create a HelpSet instance
    try
    {
      String urlString = "file:" + resourcePath;
      if (resourcePath.endsWith(".jar"))
      {
        // For a jar the "!" plus the "/" added below address an entry inside the archive. For
        // example, "/h/doc.jar" and "guide" give "jar:file:/h/doc.jar!/guide.hs".
        urlString = "jar:file:" + resourcePath + "!";
      }

      urlString = urlString + "/" + helpsetName + ".hs";

      ClassLoader cl = ClassLoader.getSystemClassLoader();

      URL hsURL = new URL(urlString);

      hs = new HelpSet(cl, hsURL);

      // Create a JHelp viewer
      JHelp jhelp = new JHelp(hs);

      contentPane.setLayout(new BorderLayout());
      contentPane.add(jhelp);

      addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          // Closing the viewer ends the whole JVM.
          System.exit(0);
        }
      });
    }
    catch (Exception ee)
    {
      System.out.println("HelpSet " + helpsetName + " not found");
      ee.printStackTrace();
      // On failure the frame is never packed or shown, and the constructor still returns normally.
      return;
    }

    setIcon();

    pack();
    setVisible(true);
  }


  private void setIcon()
  {
    try
    {
      // Any failure loading or building the icon is ignored, and the frame keeps its default icon.
      URL url = getClass().getResource("/favicon.gif");
      ImageIcon icon = new ImageIcon(url);
      this.setIconImage(icon.getImage());
    }
    catch (Exception e)
    {
      // Ignore
    }
  }


  /**
   * Entry point.
   *
   * @param args command line arguments
   */
  public static void main(String args[])
  {
    try
    {
      // The look and feel must be set before any Swing component is created. If it cannot be set,
      // the default stays in place.
      UIManager.setLookAndFeel(
        "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    }
    catch (Exception x)
    {
      // Ignore
    }

    try
    {
      // Fewer than two arguments surface here as ArrayIndexOutOfBoundsException and print the
      // usage text.
      new JHelpViewer(args[0], args[1]);
    }
    catch (ArrayIndexOutOfBoundsException aiobe)
    {
      printUsage();
    }
  }

}
