package com.obdano.aurigadoc.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Implementation of <code>java.io.FileFilter</code>.
 * Used to list files with a specific extension.
 */
public class ADFileFilter implements FileFilter
{

  private String extension;


  /**
   * Create a new <code>ADFileFilter</code> instance.
   *
   * @param extension extension
   */
  public ADFileFilter(String extension)
  {
    this.extension = extension;
  }


  /**
   * Test for filtering.
   *
   * @param file file
   *
   * @return <code>true</code> if the file ends with the specified extension.
   *         <code>false</code> otherwise.
   */
  public boolean accept(File file)
  {
    // Directories are rejected even when their name ends with the extension. The test is a
    // case-sensitive suffix match on the bare name, so "html" also accepts "a.xhtml".
    return (!file.isDirectory() && file.getName().endsWith(this.extension));
  }

}
