/*
 * Stand-in for Oracle Help for Java's indexer, which no registry serves. It is
 * not that tool: it writes, for each word of the directory's HTML pages, a line
 * holding the word and the pages that hold it.
 */
package oracle.help.tools.index;

import com.obdano.aurigadoc.util.ADFileFilter;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Indexer {

    /**
     * args[0] is the directory to index, args[1] the index file to write.
     */
    public static void main(String[] args) throws Exception {
        Map<String, Set<String>> index = new TreeMap<>();
        File[] pages = new File(args[0]).listFiles(new ADFileFilter(".html"));
        for (File page : pages) {
            String text = new String(Files.readAllBytes(page.toPath()), "UTF-8").replaceAll("<[^>]*>", " ");
            for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
                if (!word.isEmpty()) {
                    index.computeIfAbsent(word, w -> new TreeSet<>()).add(page.getName());
                }
            }
        }
        PrintWriter out = new PrintWriter(args[1], "UTF-8");
        for (Map.Entry<String, Set<String>> entry : index.entrySet()) {
            out.println(entry.getKey() + " " + String.join(" ", entry.getValue()));
        }
        out.close();
    }
}
