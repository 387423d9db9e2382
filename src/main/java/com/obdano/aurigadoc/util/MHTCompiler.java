package com.obdano.aurigadoc.util;

import com.obdano.aurigadoc.core.VersionInfo;
import com.obdano.aurigadoc.logger.DefaultLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.activation.URLDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.PatternMatcherInput;

/**
 * An executable to compile an HTML Document and its external resources
 * into a single mht file.
 */
public class MHTCompiler
{

  private String inputFile;
  private String outputFile;
  private String prefix;

  private String from = "noreply@sender.example";
  private String to;
  private String subject = "Composed using AurigaDoc";
  private String cc;
  private String bcc;

  private String smtp = "localhost";
  private boolean sendMail = false;

  /**
   * Each entry is a list: [0] the link text as found, [1] the absolute path or URL, [2] "REQD" to
   * attach it as a part or "" when it is inlined. Entry 0 is the input document itself.
   */
  private ArrayList urlList;

  private DefaultLogger logger;


  /**
   * Prints a usage string.
   */
  public static void printUsage()
  {
    System.out.println("\nUsage: java MHTCompiler inputfile|http://url outputfile.mht ");
  }


  public static void main(String[] args) throws Exception
  {
    if (args.length < 2)
    {
      printUsage();
      System.exit(-1);
    }

    new MHTCompiler(args[0], args[1]).compile();
  }


  /**
   * Create a new <code>MHTCompiler</code> instance.
   *
   * @param inputFile input file path
   * @param outputFile output file path
   */
  public MHTCompiler(String inputFile, String outputFile)
  {
    this.inputFile = inputFile;
    this.outputFile = outputFile;
    // Prefix of every Content-ID. For example, prefix "1700" and entry 3 give "cid:17003" in the
    // HTML and "<17003>" on the part.
    this.prefix = String.valueOf(System.currentTimeMillis());

    this.logger = new DefaultLogger();
  }


  /**
   * A setter.
   *
   * @param from from address
   */
  public void setFrom(String from)
  {
    this.from = from;
  }


  /**
   * A setter.
   *
   * @param to to address
   */
  public void setTo(String to)
  {
    this.to = to;
  }


  /**
   * A setter.
   *
   * @param subject message subject
   */
  public void setSubject(String subject)
  {
    this.subject = subject;
  }


  /**
   * A setter.
   *
   * @param cc cc address
   */
  public void setCc(String cc)
  {
    this.cc = cc;
  }


  /**
   * A setter.
   *
   * @param bcc bcc address
   */
  public void setBcc(String bcc)
  {
    this.bcc = bcc;
  }


  /**
   * A setter.
   *
   * @param smtp smtp host
   */
  public void setSmtp(String smtp)
  {
    this.smtp = smtp;
  }


  /**
   * A setter.
   *
   * @param sendMail setter if this mht file should be sent as a mail.
   */
  public void setSendMail(boolean sendMail)
  {
    this.sendMail = sendMail;
  }


  /**
   * Transforms the include URL's in the main URL into a single content.
   *
   * @throws Exception on error
   */
  public void compile()  throws Exception
  {
    // The order is required. getFileList builds urlList, and replaceContent adds element [2] to
    // every entry past 0, which createArchive then reads.
    getFileList();
    String content = replaceContent();
    createArchive(content);
  }


  /**
   * Replaces the link pattern in the main URL content with an appropriate
   * attached component url.
   *
   * @return the existing content with link URL's replaced
   *
   * @throws Exception rethrows all exceptions
   */
  private String replaceContent() throws Exception
  {
    // Read the main document
    String content = readSource(inputFile);

    Perl5Util p5 = new Perl5Util();
    int urlCount = urlList.size();

    // Starts at 1 because entry 0 is the document being rewritten.
    for (int i = 1; i < urlCount; i++)
    {
      ArrayList urlInfo = (ArrayList)urlList.get(i);

      // Original URL
      String url = urlInfo.get(0).toString();
      String absoluteURL = urlInfo.get(1).toString();

      DataSource source = null;

      if (absoluteURL.indexOf("http://") == 0)
      {
        source = new URLDataSource(new URL(absoluteURL));
      }
      else
      {
        source = new FileDataSource(absoluteURL);
      }

      String contentType = source.getContentType();
      String pattern;
      String replacement;

      // CSS and JavaScript are pasted into the HTML. Every other type becomes a cid: reference to
      // a separate MIME part.
      if (contentType.equals("text/css") ||
        contentType.equals("application/x-javascript"))
      {
        // These are to be treated as text
        urlInfo.add("");
        replacement = readSource(absoluteURL);

        if (contentType.equals("text/css"))
        {
          pattern = "<link[^>]*href=\"" + Perl5Compiler.quotemeta(url) + "\"[^>]*>";
          replacement = "<style>\n" + replacement + "\n</style>";
        }
        else
        {
          // Javascript
          pattern = "<script[^>]*src=\"" + Perl5Compiler.quotemeta(url) + "\"[^>]*>(\\s*</script>)?";
          replacement = "<script>\n" + replacement + "\n</script>";
        }

        // Element [2] is "" here, so createArchive skips this entry. createArchive reads only
        // elements [0] to [2].
        urlInfo.add("");
      }
      else
      {
        // These are to be treated as attachments
        pattern = Perl5Compiler.quotemeta(url);
        replacement = "cid:" + prefix + i;
        urlInfo.add("REQD");
      }

      content = this.replace(p5, pattern, replacement, content);
    } // End for

    return content;
  }


  /**
   * Creates the multi-part archive
   *
   * @param content content to be attached
   *
   * @throws Exception rethrows all exceptions
   */
  private void createArchive(String content) throws Exception
  {
    // "related" lets the cid: references in the HTML resolve to parts inside the same archive.
    MimeMultipart mp = new MimeMultipart("related");
    MimeBodyPart bp;
    Properties props = new Properties();
    props.put("mail.smtp.host", this.smtp);
    Session session = Session.getInstance(props, null);
    MimeMessage msg = new MimeMessage(session);
    msg.setHeader("X-Mailer", VersionInfo.getInfo());

    if (this.from != null)
    {
      msg.setFrom(new InternetAddress(this.from));
    }

    if (this.subject != null)
    {
      msg.setSubject(this.subject);
    }

    // To, CC and BCC as comma separated lists
    if (this.to != null)
    {
      InternetAddress[] toAddresses = this.getInetAddresses(this.to);
      msg.setRecipients(Message.RecipientType.TO, toAddresses);
    }

    if (this.cc != null)
    {
      InternetAddress[] ccAddresses = this.getInetAddresses(this.cc);
      msg.setRecipients(Message.RecipientType.CC, ccAddresses);
    }

    if (this.bcc != null)
    {
      InternetAddress[] bccAddresses = this.getInetAddresses(this.bcc);
      msg.setRecipients(Message.RecipientType.BCC, bccAddresses);
    }

    int urlCount = urlList.size();

    for (int i = 0; i < urlCount; i++)
    {
      ArrayList urlInfo = (ArrayList)urlList.get(i);
      String absoluteURL = urlInfo.get(1).toString();
      String reqd = urlInfo.get(2).toString();

      if (!reqd.equals(""))
      {
        // Attachment required
        bp = new MimeBodyPart();

        // Part 0 carries the rewritten HTML. Other parts get Content-ID "<prefix+i>", where i is
        // the same list index that replaceContent used for "cid:prefix+i".
        if (i == 0)
        {
          bp.setText(content, "UTF-8", "html");
        }
        else
        {
          bp.addHeader("Content-ID", "<" + this.prefix + i + ">");

          DataSource source = null;

          if (absoluteURL.indexOf("http://") == 0)
          {
            source = new URLDataSource(new URL(absoluteURL));
          }
          else
          {
            source = new FileDataSource(absoluteURL);
          }

          bp.setDataHandler(new DataHandler(source));
        }

        mp.addBodyPart(bp);
      }
    }

    // Done with the parts
    msg.setContent(mp);

    // The .mht file is written whether or not mail is sent.
    FileOutputStream out = new FileOutputStream(outputFile);
    try
    {
      msg.writeTo(out);
    }
    finally
    {
      out.close();
    }

    if (this.sendMail)
    {
      logger.info("Sending mail");
      Transport.send(msg);
    }
  }


  /**
   * Creates a list of all the external url's that are included in the
   * contents of the main url.
   *
   * @throws Exception rethrows all exceptions
   */
  private void getFileList() throws Exception
  {
    HashMap urlMap = new HashMap();
    // Keys are absolute paths, so each resource is listed once. Seeding the map with the input
    // keeps a self-reference out of the list.
    urlMap.put(inputFile, inputFile);
    this.urlList = new ArrayList();

    ArrayList urlInfo = new ArrayList();
    urlInfo.add("");
    urlInfo.add(inputFile);
    urlInfo.add("REQD");
    this.urlList.add(urlInfo);

    // Each pattern captures a double-quoted href, src or background value, case-insensitively. The
    // capture needs at least two characters.
    String[] searchPatterns =
    {
      "m#<link[^>]*href=\"(.[^\"]+)#i",  // href of link tags
      "m#src=\"(.[^\"]+)#i",
      "m#background=\"(.[^\"]+)#i",
      "m#'([^']+\\.swf)'#i"  // File with single quotes of type swf
    };

    String content = readSource(inputFile);
    Perl5Util regex = new Perl5Util();

    for (int count = 0; count < searchPatterns.length; count++)
    {
      String searchPattern = searchPatterns[count];
      // Each pattern rescans the whole document. List order follows pattern order, then position
      // in the text.
      PatternMatcherInput pmi = new PatternMatcherInput(content, 0, content.length());

      while(regex.match(searchPattern, pmi))
      {
        int size = regex.groups();

        // Group 0 is the whole match, so start with the first captured group
        for (int i = 1; i < size; i++)
        {
          String innerURL = regex.group(i);

          // Get the absolute url to the url that was matched
          String absoluteURL = makeAbsoluteURL(inputFile, innerURL);

          // Skip duplicates in the attachment list
          if (!urlMap.containsKey(absoluteURL))
          {
            urlMap.put(absoluteURL, absoluteURL);
            urlInfo = new ArrayList();
            urlInfo.add(innerURL);    // Original url
            urlInfo.add(absoluteURL); // Converted include URL
            this.urlList.add(urlInfo);
          }
        } // End Inner for loop
      } // End While loop
    }
  }


  /**
   * Converts the <code>url</code> to an absolute url.
   * Takes the scheme, host and port from <code>sourceURL</code> and applies
   * them to <code>url</code> if <code>url</code> does not have one.
   * This may return an identical value of URL as was passed.
   *
   * @param sourceURL source URL
   * @param url file/url value
   *
   * @return formatted url, just the portion passed in if url is in absolute
   *         path or the source url is in a filesystem.
   *
   * @throws Exception rethrows all exceptions
   */
  private String makeAbsoluteURL(String sourceURL, String url)
    throws Exception
  {
    String absoluteURL = url;
    File f = new File(url);

    if (url.indexOf("http://") != 0 &&
      (!f.isAbsolute() || sourceURL.indexOf("http://") == 0))
    {
      String separator = File.separator;

      // Relative url, to the page or to the server's root
      if (sourceURL.indexOf("http://") == 0)
      {
        absoluteURL = new URL(new URL(sourceURL), url).toString();
      }
      else if (sourceURL.lastIndexOf(separator) != -1)
      {
        // A relative url is resolved against the source file's directory. For example,
        // "docs/x.html" plus "a.gif" gives "docs/a.gif" where the separator is "/". With no
        // separator in the source, url is left relative to the working directory.
        absoluteURL = sourceURL.substring(0, sourceURL.lastIndexOf(separator))
          + separator + url;
      }
    }

    return absoluteURL;
  }


  /**
   * Reads the input file/url and its contents.
   *
   * @param path source file or url
   *
   * @return read in content
   *
   * @throws Exception on error
   */
  private String readSource(String path) throws Exception
  {
    String fileContent = null;

    if (path.startsWith("http://"))
    {
      fileContent = readURL(path);
    }
    else
    {
      fileContent = readFile(path);
    }

    return fileContent;
  }


  /**
   * Reads in the URL's contents.
   *
   * @param urlStr URL as String
   *
   * @return all read in URL as a String
   *
   * @throws Exception on error
   */
  private String readURL(String urlStr) throws Exception
  {
    StringBuffer output = new StringBuffer("");

    try
    {
      URL url = new URL(urlStr);
      HttpURLConnection connection = (HttpURLConnection)url.openConnection();

      BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      String s;

      while ((s = in.readLine()) != null)
      {
        output.append(s);
        // Line endings become "\n", and the text is decoded with the platform default charset.
        output.append("\n");
      }

      in.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw e;
    }

    return output.toString();
  }


  /**
   * Reads in the file's content.
   *
   * @param fileName file name
   *
   * @return file content
   *
   * @throws Exception on error
   */
  private String readFile(String fileName) throws Exception
  {
    StringBuffer fileContent = new StringBuffer("");

    FileReader fr = new FileReader(fileName);
    BufferedReader br = new BufferedReader(fr);
    String s;

    while ((s = br.readLine()) != null)
    {
      // As in readURL, line endings become "\n", and the text is decoded with the platform default
      // charset.
      fileContent.append(s);
      fileContent.append("\n");
    } // end while ((s = br.readLine()) != null)

    br.close();

    return fileContent.toString();
  }


  /**
   * Wrapper around PERL like substitution.
   *
   * @param p5 perl util
   * @param pattern pattern to be replaced
   * @param replacement replacement pattern
   * @param content existing content
   *
   * @return replaced content
   */
  private String replace(Perl5Util p5, String pattern, String replacement,
    String content)
  {

    // "|" delimits the expression, so a "|" in the pattern breaks it; the replacement is quoted and
    // taken as it is, including inlined CSS or script. The flags mean every match is replaced (g),
    // case is ignored (i), and whitespace in the pattern is ignored (x).
    return p5.substitute("s|" + pattern + "|" + Perl5Compiler.quotemeta(replacement) + "|gix", content);
  }


  /**
   * Converts the comma separated list of email addresses into an array of
   * <code>InternetAddress</code>.  Addresses MUST be comma separated.
   * The separator is predefined as ',' (comma) and not configurable.
   *
   * @param emails comma separate list of email addresses
   *
   * @return array of <code>InternetAddress</code>
   *
   * @throws Exception on error
   */
  private InternetAddress[] getInetAddresses(String emails) throws Exception
  {
    ArrayList list = new ArrayList();
    // Empty tokens between commas are skipped, and an empty string yields an empty array.
    StringTokenizer tok = new StringTokenizer(emails, ",");

    while (tok.hasMoreTokens())
    {
      list.add(tok.nextToken());
    }

    int count = list.size();
    InternetAddress[] addresses = new InternetAddress[count];

    for (int i = 0; i < count; i++)
    {
      addresses[i] = new InternetAddress(list.get(i).toString());
    }

    return addresses;
  }

}
