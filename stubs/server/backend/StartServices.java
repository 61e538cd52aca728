package backend;

import java.net.URI;
import java.util.Map;

/** The start's pages on port 8080 beside the version check: the download of a released version's package. */
public class StartServices {
    static void add(Backend b) {
        // GET /4s_web/download/FILE: the package of the version in data/versions.tsv whose url names FILE
        // (here its version row as text); a file that no version names is 404
        b.page("/4s_web/download/", query -> {
            for (Map<String, String> row : b.store.table("versions")) {
                if (URI.create(row.get("url")).getPath().equals(query.get("path"))) {
                    return "version\t" + row.get("version") + "\nnotes\t" + row.get("notes") + "\n";
                }
            }
            return null;
        });
    }
}
