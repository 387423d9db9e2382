/*
 * Runs each output format end to end through Main.main on one document written into a fresh
 * temporary directory, then inspects the results with the libraries that read those formats. It
 * also offers helpers that ToolsTest reuses: running a class in a child JVM, counting and closing
 * viewer windows, and checking MIME archives. Conversions run in this JVM, so any window a viewer
 * opens stays in Frame.getFrames() until tearDown disposes it.
 */
package com.obdano.aurigadoc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.obdano.aurigadoc.util.JHelpViewer;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Properties;

import javax.help.HelpSet;
import javax.help.TOCItem;
import javax.help.TOCView;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through Main, as a user runs it, on a document with two chapters.
 */
public class MainTest {

    /**
     * Two chapters (the first with a nested section and an image reference, pic.gif) give the
     * table of contents, pages and index two entries to check.
     */
    static final String DOC = "<book><title>Test Book</title>"
            + "<chapter><title>First Chapter</title><para>Alpha words here.</para>"
            + "<section><title>A Section</title><para>Inner text.</para></section>"
            + "<mediaobject><imageobject><imagedata fileref=\"pic.gif\"/></imageobject></mediaobject></chapter>"
            + "<chapter><title>Second Chapter</title><para>Omega words there.</para></chapter></book>";

    @TempDir
    Path dir;

    /**
     * Writes the document and copies icons/blank.gif beside it as pic.gif, so the image reference
     * resolves. The icons path is relative, so tests must run from the project root.
     */
    String doc() throws Exception {
        Path doc = dir.resolve("doc.xml");
        Files.writeString(doc, DOC);
        Files.copy(Path.of("icons/blank.gif"), dir.resolve("pic.gif"), StandardCopyOption.REPLACE_EXISTING);
        return doc.toString();
    }

    /**
     * Builds Main's arguments in order: format, input document, output inside the temp directory,
     * then the name=value parameters. Returns the output path.
     */
    String convert(String format, String output, String... params) throws Exception {
        String[] args = new String[3 + params.length];
        args[0] = format;
        args[1] = doc();
        args[2] = dir.resolve(output).toString();
        System.arraycopy(params, 0, args, 3, params.length);
        Main.main(args);
        return args[2];
    }

    /** Runs a class's main in its own JVM, returning its exit code and output. */
    public static String[] run(String className, String... args) throws Exception {
        // Uses the same java binary and class path as this test JVM, so the child sees the same
        // classes. Main's System.exit on a bad format would stop the test JVM, which is why those
        // cases go through here.
        String[] command = new String[4 + args.length];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = className;
        System.arraycopy(args, 0, command, 4, args.length);
        // Merged streams let the usage text be found whether it goes to stdout or stderr.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads all output before waitFor, so a child that fills the pipe cannot stall. Returns
        // {exit code, output}.
        String output = new String(process.getInputStream().readAllBytes());
        return new String[]{String.valueOf(process.waitFor()), output};
    }

    static void assertHoldsDocument(String text) {
        for (String s : new String[]{"Test Book", "First Chapter", "Alpha words here.", "Inner text.",
                "Second Chapter", "Omega words there."}) {
            assertTrue(text.contains(s), s + " in " + text);
        }
    }

    @AfterEach
    void tearDown() {
        // Disposes leftover windows, so viewers opened by one test are not counted by shownViewers
        // in the next.
        closeViewers();
    }

    public static void closeViewers() {
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    public static long shownViewers() {
        // Disposed frames can still appear in getFrames, so only visible JHelpViewer frames are
        // counted.
        return Arrays.stream(Frame.getFrames()).filter(f -> f instanceof JHelpViewer && f.isVisible()).count();
    }

    @Test
    void pdf() throws Exception {
        String pdf = convert("pdf", "doc.pdf");
        assertHoldsDocument(new PDFTextStripper().getText(Loader.loadPDF(new File(pdf))));
    }

    @Test
    void postScript() throws Exception {
        String ps = Files.readString(Path.of(convert("ps", "doc.ps")));
        assertTrue(ps.startsWith("%!PS"));
        // Each word is checked as its own string literal, so the test holds however the text is
        // split between PostScript strings.
        for (String word : new String[]{"(Book)", "(First)", "(Alpha)", "(Inner)", "(Second)", "(Omega)"}) {
            assertTrue(ps.contains(word), word);
        }
    }

    @Test
    void rtf() throws Exception {
        String rtf = Files.readString(Path.of(convert("rtf", "doc.rtf")));
        assertTrue(rtf.startsWith("{\\rtf1"));
        // The first chapter's title must come out as a bold paragraph.
        assertTrue(rtf.contains("\\b First Chapter\\par}"));
        assertHoldsDocument(rtf);
        // Equal counts of '{' and '}' are a cheap check that every RTF group was closed.
        assertEquals(rtf.chars().filter(c -> c == '{').count(), rtf.chars().filter(c -> c == '}').count());
    }

    @Test
    void ownStylesheets() throws Exception {
        Path xsl = dir.resolve("own.xsl");
        // With two chapters in DOC, count(//chapter) makes this stylesheet print "Own 2" in a
        // single fo:block.
        Files.writeString(xsl, "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform' "
                + "xmlns:fo='http://www.w3.org/1999/XSL/Format'><xsl:template match='/'>"
                + "<own><fo:block>Own <xsl:value-of select='count(//chapter)'/></fo:block></own>"
                + "</xsl:template></xsl:stylesheet>");
        String rtf = Files.readString(Path.of(convert("rtf", "doc.rtf", "xsl=" + xsl)));
        // A block with no font-size and no weight yields a bare paragraph, "{\pard Own 2\par}".
        assertTrue(rtf.contains("{\\pard Own 2\\par}"), rtf);
        // Proves the default stylesheet was replaced, not run as well.
        assertFalse(rtf.contains("First Chapter"));

        Files.createDirectory(dir.resolve("help"));
        // One stylesheet stands in for all three help-set stylesheets, so each output file must
        // hold "Own 2".
        convert("ohj", "help", "helpset_xsl=" + xsl, "toc_xsl=" + xsl, "map_xsl=" + xsl);
        for (String name : new String[]{"jhelp.hs", "jhelptoc.xml", "Map.jhm"}) {
            assertTrue(Files.readString(dir.resolve("help/" + name)).contains("Own 2"), name);
        }
    }

    @Test
    void multiPageHtml() throws Exception {
        Files.createDirectory(dir.resolve("out"));
        convert("mhtml", "out");
        // Chapter pages are named chapter1.html, chapter2.html in document order, and the table of
        // contents links to them by title.
        String toc = Files.readString(dir.resolve("out/table_of_content.html"));
        assertTrue(toc.contains("<a href=\"chapter1.html\">First Chapter</a>"), toc);
        assertTrue(toc.contains("<a href=\"chapter2.html\">Second Chapter</a>"), toc);
        assertTrue(Files.readString(dir.resolve("out/chapter1.html")).contains("Alpha words here."));
        assertTrue(Files.readString(dir.resolve("out/chapter2.html")).contains("Omega words there."));
    }

    @Test
    void helpSet() throws Exception {
        Files.createDirectory(dir.resolve("help"));
        // index_files=n must suppress jhelp.idx, and launch_viewer=no must open no window.
        convert("ohj", "help", "index_files=n", "launch_viewer=no");
        assertTrue(Files.exists(dir.resolve("help/icons/blank.gif")));
        assertFalse(Files.exists(dir.resolve("help/jhelp.idx")));
        assertEquals(0, shownViewers());

        // JavaHelp parses the generated help set. Its TOC root holds the book, and the book holds
        // one entry per chapter.
        HelpSet hs = new HelpSet(null, dir.resolve("help/jhelp.hs").toUri().toURL());
        DefaultMutableTreeNode root = ((TOCView) hs.getNavigatorView("TOC")).getDataAsTree();
        DefaultMutableTreeNode book = (DefaultMutableTreeNode) root.getChildAt(0);
        assertEquals("Test Book", ((TOCItem) book.getUserObject()).getName());
        assertEquals(2, book.getChildCount());
        TOCItem second = (TOCItem) ((DefaultMutableTreeNode) book.getChildAt(1)).getUserObject();
        assertEquals("Second Chapter", second.getName());
        URL page = second.getID().getURL();
        assertTrue(new String(page.openStream().readAllBytes()).contains("Omega words there."));
        // Each TOC entry's image is the icon copied into help/icons.
        assertEquals(dir.resolve("help/icons/blank.gif").toUri().toURL(), second.getImageID().getURL());
    }

    @Test
    void helpSetIndexed() throws Exception {
        Files.createDirectory(dir.resolve("help"));
        convert("ohj", "help", "index_files=y");
        String index = Files.readString(dir.resolve("help/jhelp.idx"));
        // Each index line holds a lowercased word and the pages that contain it, as "alpha
        // chapter1.html".
        assertTrue(index.contains("alpha chapter1.html\n"), index);
        assertTrue(index.contains("omega chapter2.html\n"), index);
    }

    @Test
    void helpSetViewed() throws Exception {
        Files.createDirectory(dir.resolve("help"));
        convert("ohj", "help", "launch_viewer=y");
        // The viewer opens in this JVM, so its frame is visible here.
        assertEquals(1, shownViewers());
    }

    @Test
    void webArchive() throws Exception {
        String mht = convert("mht", "doc.mht");
        // No intermediate HTML file may be left beside the archive.
        assertFalse(new File(mht + ".html").exists());
        MimeMultipart parts = (MimeMultipart) read(mht).getContent();
        assertTrue(parts.getContentType().startsWith("multipart/related"));
        // One HTML part plus one part for pic.gif.
        assertEquals(2, parts.getCount());
        String html = (String) parts.getBodyPart(0).getContent();
        assertHoldsDocument(html);
        assertImagePart(html, parts.getBodyPart(1));
    }

    /** The part is a GIF that the HTML refers to by its Content-ID. */
    public static void assertImagePart(String html, BodyPart image) throws Exception {
        // The header wraps the id in angle brackets, and the cid: URL uses it without them:
        // "<abc>" must appear as "cid:abc".
        String cid = image.getHeader("Content-ID")[0];
        assertTrue(html.contains("<img src=\"cid:" + cid.substring(1, cid.length() - 1) + "\">"), html);
        assertTrue(image.getContentType().startsWith("image/gif"));
    }

    public static MimeMessage read(String mht) throws Exception {
        return new MimeMessage(Session.getInstance(new Properties()), new FileInputStream(mht));
    }

    @Test
    void webArchiveMailed() throws Exception {
        // Listens on the standard SMTP port on loopback, so any sending code that targets it
        // locally is caught.
        GreenMail smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        smtp.start();
        try {
            convert("mht", "kept.mht", "send_mail=n", "to=a@x.example");
            assertTrue(new File(dir.toFile(), "kept.mht").exists());
            // send_mail=n keeps the file and sends nothing.
            assertEquals(0, smtp.getReceivedMessages().length);

            String mht = convert("mht", "doc.mht", "send_mail=y", "to=a@x.example,b@y.example",
                    "cc=c@z.example", "bcc=d@z.example", "from=me@here.example", "subject=The archive");
            // Two To addresses, one Cc and one Bcc make four deliveries.
            assertTrue(smtp.waitForIncomingEmail(5000, 4));
            // One message, delivered to each of its four recipients.
            MimeMessage[] received = smtp.getReceivedMessages();
            assertEquals(4, received.length);
            MimeMessage message = received[0];
            assertEquals("The archive", message.getSubject());
            assertEquals("me@here.example", ((InternetAddress) message.getFrom()[0]).getAddress());
            // Only To and Cc are checked, since Bcc addresses are not kept in the headers.
            assertEquals("a@x.example, b@y.example", InternetAddress.toString(message.getRecipients(Message.RecipientType.TO)));
            assertEquals("c@z.example", InternetAddress.toString(message.getRecipients(Message.RecipientType.CC)));
            // A multipart content type carries its boundary, so equality shows that the mailed
            // message is the archive just written.
            assertEquals(read(mht).getContentType(), message.getContentType());
            assertEquals(2, ((MimeMultipart) message.getContent()).getCount());
        } finally {
            smtp.stop();
        }
    }

    @Test
    void usageOnHarmlessMistakes() throws Exception {
        // No arguments, too few arguments, and an unknown format "doc" must all print usage and
        // exit non-zero.
        for (String[] args : new String[][]{{}, {"pdf", "doc.xml"}, {"doc", "doc.xml", "doc.out"}}) {
            String[] result = run("com.obdano.aurigadoc.Main", args);
            assertNotEquals("0", result[0]);
            assertTrue(result[1].contains("Usage: java com.obdano.aurigadoc.Main"), result[1]);
        }
    }
}
