package com.obdano.aurigadoc.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A component to carry out CHM specific processing.
 * <p>
 * Rewrites the given .hhc file in place so that every line following a
 * line consisting only of <LI> is joined onto that line.
 */
public class CHMHelper
{

  /**
   * Prints a usage string.
   */
  public static void printUsage()
  {
    System.out.println("\nUsage: java CHMHelper .hcc file ");
  }


  public static void main(String[] args)
  {
    if (args.length < 1)
    {
      printUsage();
      System.exit(-1);
    }

    String fileName = args[0];
    String output = "";

    try
    {
      FileReader fr = new FileReader(fileName);
      BufferedReader br = new BufferedReader(fr);
      String s = "";
      String prevLine = "";

      while ((s = br.readLine()) != null)
      {
        // A line is glued onto the previous one only when that previous line is exactly "<LI>",
        // with no spaces. Every other line starts after a newline, including the first, because
        // prevLine starts empty.
        if (!prevLine.equals("<LI>"))
        {
          output += "\n";
        }

        output += s;
        prevLine = s;
      }

      // The whole file is read and closed before the same path is reopened, because FileWriter
      // truncates the file on open.
      br.close();
      fr.close();

      // Write output
      FileWriter fw = new FileWriter(fileName);
      PrintWriter pw = new PrintWriter(fw, true);

      // println adds a final newline, so the rewritten file starts with a blank line and ends with
      // a newline.
      pw.println(output);

      br.close();
      fr.close();
      pw.close();
      fw.close();
    }
    catch (FileNotFoundException fnfe)
    {
      System.out.println("file " + fileName + " not found" + fnfe.toString());
    }
    catch (IOException e)
    {
      System.out.println("Error reading file" + e.toString());
    }
  }

}
