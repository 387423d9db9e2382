/*
 * Checks the standalone tools beside the converters: the CHM table-of-contents line joiner, the
 * extension file filter, the MHT web-archive compiler fed from a file and from a local HTTP
 * server, and the JavaHelp viewer opened from a directory and from a jar. It reuses MainTest's
 * helpers for child JVMs, windows and MIME parts, and tearDown closes every window so counts start
 * at zero.
 */
package com.obdano.aurigadoc.util;

import static com.obdano.aurigadoc.MainTest.assertImagePart;
import static com.obdano.aurigadoc.MainTest.closeViewers;
import static com.obdano.aurigadoc.MainTest.read;
import static com.obdano.aurigadoc.MainTest.run;
import static com.obdano.aurigadoc.MainTest.shownViewers;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdano.aurigadoc.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.spi.ToolProvider;

import javax.activation.FileTypeMap;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolsTest {

    @TempDir
    Path dir;

    @AfterEach
    void tearDown() {
        closeViewers();
    }

    @Test
    void chmHelperJoinsLinesAfterLI() throws Exception {
        Path hhc = dir.resolve("toc.hhc");
        // Expected "\n<UL>\n<LI><OBJECT>\n <LI>\nnext\n": the newline after a line that is exactly
        // "<LI>" is dropped, " <LI>" with a leading space is left alone, and a newline is added at
        // the front.
        Files.writeString(hhc, "<UL>\n<LI>\n<OBJECT>\n <LI>\nnext\n");
        CHMHelper.main(new String[]{hhc.toString()});
        assertEquals("\n<UL>\n<LI><OBJECT>\n <LI>\nnext\n", Files.readString(hhc));
    }

    @Test
    void fileFilterListsFilesByExtension() throws Exception {
        Files.createFile(dir.resolve("a.html"));
        Files.createFile(dir.resolve("b.txt"));
        Files.createDirectory(dir.resolve("c.html"));
        File[] files = dir.toFile().listFiles(new ADFileFilter(".html"));
        // Only regular files ending in .html pass: b.txt fails on its extension and the directory
        // c.html fails as a non-file.
        assertArrayEquals(new File[]{dir.resolve("a.html").toFile()}, files);
    }

    /** Writes a page with two stylesheets, two scripts, two images, the second at bRef, and a flash file. */
    Path page(String bRef) throws Exception {
        Files.createDirectories(dir.resolve("site/img"));
        Path page = dir.resolve("site/page.html");
        // Both stylesheets and both scripts must be inlined. The non-ASCII "café", the parentheses
        // in "a(1).gif", the single-quoted param value and the "$1" in more.js must all come
        // through unchanged.
        Files.writeString(page, "<html><head>\n<link rel=\"stylesheet\" href=\"style.css\">\n"
                + "<link rel=\"stylesheet\" href=\"more.css\">\n"
                + "<script type=\"text/javascript\" src=\"app.js\"></script>\n<script src=\"more.js\"></script>\n"
                + "</head><body>\n<p>café</p>\n<img src=\"a(1).gif\">\n<img src=\"" + bRef + "\">\n"
                + "<param name=\"movie\" value='movie.swf'>\n</body></html>\n");
        Files.writeString(dir.resolve("site/style.css"), "p { color: red; }");
        Files.writeString(dir.resolve("site/more.css"), "h1 { color: blue; }");
        Files.writeString(dir.resolve("site/app.js"), "var shown = 1;");
        Files.writeString(dir.resolve("site/more.js"), "var more = shown || $1;");
        Files.copy(Path.of("icons/blank.gif"), dir.resolve("site/a(1).gif"));
        Files.copy(Path.of("src/main/resources/favicon.gif"), dir.resolve("site/img/b.gif"));
        Files.writeString(dir.resolve("site/movie.swf"), "FWS");
        return page;
    }

    static void assertArchive(String mht) throws Exception {
        MimeMultipart parts = (MimeMultipart) read(mht).getContent();
        // Stylesheets and scripts are inlined into the HTML, so the parts are the HTML, the two
        // images and the flash file.
        assertEquals(4, parts.getCount());
        assertEquals("text/html; charset=UTF-8", parts.getBodyPart(0).getContentType());
        // Line endings are normalized before the HTML is compared, since MIME text parts may carry
        // CRLF.
        String html = ((String) parts.getBodyPart(0).getContent()).replace("\r\n", "\n");
        assertTrue(html.contains("<style>\np { color: red; }\n\n</style>\n<style>\nh1 { color: blue; }\n"), html);
        assertTrue(html.contains("<script>\nvar shown = 1;\n\n</script>\n<script>\nvar more = shown || $1;\n\n</script>\n</head>"), html);
        assertTrue(html.contains("<p>café</p>"), html);
        assertImagePart(html, parts.getBodyPart(1));
        assertImagePart(html, parts.getBodyPart(2));
        String cid = parts.getBodyPart(3).getHeader("Content-ID")[0];
        // The flash reference is rewritten to a cid: URL and keeps its single quotes.
        assertTrue(html.contains("value='cid:" + cid.substring(1, cid.length() - 1) + "'"), html);
    }

    @Test
    void mhtCompilerFromFile() throws Exception {
        String mht = dir.resolve("page.mht").toString();
        // A relative image path is resolved against the page file.
        MHTCompiler.main(new String[]{page("img/b.gif").toString(), mht});
        assertArchive(mht);
    }

    @Test
    void mhtCompilerFromURL() throws Exception {
        // A root-relative path, which the compiler must resolve against the server's root.
        page("/img/b.gif");
        // Port 0 lets the system pick a free port, which the URL reads back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            Path file = dir.resolve("site" + exchange.getRequestURI().getPath());
            // Content types come from file extensions through the activation framework's default
            // map, so the images arrive as image/gif.
            exchange.getResponseHeaders().set("Content-Type", FileTypeMap.getDefaultFileTypeMap().getContentType(file.toFile()));
            exchange.sendResponseHeaders(200, Files.size(file));
            exchange.getResponseBody().write(Files.readAllBytes(file));
            exchange.close();
        });
        server.start();
        try {
            String mht = dir.resolve("page.mht").toString();
            MHTCompiler.main(new String[]{"http://localhost:" + server.getAddress().getPort() + "/page.html", mht});
            assertArchive(mht);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void jHelpViewerShowsHelpSet() throws Exception {
        Files.writeString(dir.resolve("doc.xml"), "<book><title>B</title><chapter><title>C</title></chapter></book>");
        Files.createDirectory(dir.resolve("help"));
        Main.main(new String[]{"ohj", dir.resolve("doc.xml").toString(), dir.resolve("help").toString()});

        // Arguments are the help set's directory and its name without ".hs".
        JHelpViewer.main(new String[]{dir.resolve("help").toString(), "jhelp"});
        assertEquals(1, shownViewers());
        closeViewers();

        String jar = dir.resolve("help.jar").toString();
        ToolProvider.findFirst("jar").get().run(System.out, System.err, "cf", jar, "-C", dir.resolve("help").toString(), ".");
        // The same help set is now read from inside a jar.
        JHelpViewer.main(new String[]{jar, "jhelp"});
        assertEquals(1, shownViewers());
        closeViewers();

        // A missing help set name prints a message and opens no window.
        assertTrue(printed(() -> JHelpViewer.main(new String[]{jar, "nohelp"})).contains("HelpSet nohelp not found"));
        assertTrue(printed(() -> JHelpViewer.main(new String[]{jar})).contains("Usage: java com.obdano.aurigadoc.JHelpViewer"));
        assertEquals(0, shownViewers());
    }

    static String printed(Runnable action) {
        // System.out is swapped for a buffer and restored in finally, even if the action throws.
        // Autoflush keeps println output in the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    void usageOnTooFewArguments() throws Exception {
        // Both tools exit on bad arguments, so they run in child JVMs.
        String[] chm = run("com.obdano.aurigadoc.util.CHMHelper");
        assertNotEquals("0", chm[0]);
        assertTrue(chm[1].contains("Usage: java CHMHelper"), chm[1]);
        String[] mht = run("com.obdano.aurigadoc.util.MHTCompiler", "page.html");
        assertNotEquals("0", mht[0]);
        assertTrue(mht[1].contains("Usage: java MHTCompiler"), mht[1]);
        // A single argument must not create the default archive in the working directory.
        assertFalse(new File("page.mht").exists());
    }
}
