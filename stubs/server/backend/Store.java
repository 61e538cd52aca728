package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in backend's store: one table per plain data file in stubs/server/data/ (NAME.tsv, tab separated,
 * first line the column names, '#' lines are comments). The tables live in memory and the services change them
 * there; the files are only read at start. Days in the data are counted back from today (column "day": 0 is
 * today), so the car's recorded data always covers the days up to the day the backend runs.
 */
public class Store {
    private final Map<String, List<Map<String, String>>> tables = new TreeMap<>();

    public static Store load(Path dir) throws IOException {
        Store store = new Store();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.tsv")) {
            for (Path file : files) {
                String name = file.getFileName().toString().replaceFirst("\\.tsv$", "");
                store.tables.put(name, read(file));
            }
        }
        return store;
    }

    private static List<Map<String, String>> read(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] columns = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (columns == null) {
                columns = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /** The rows of a table, in file order; a table that no file holds is empty. */
    public synchronized List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The rows whose columns have the given values (pairs of column, value). */
    public synchronized List<Map<String, String>> where(String name, String... pairs) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : table(name)) {
            boolean match = true;
            for (int i = 0; i < pairs.length; i += 2) {
                match &= pairs[i + 1] != null && pairs[i + 1].equals(row.get(pairs[i]));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row whose columns have the given values, or null. */
    public synchronized Map<String, String> find(String name, String... pairs) {
        List<Map<String, String>> rows = where(name, pairs);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row made of pairs of column, value. */
    public synchronized Map<String, String> insert(String name, String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        table(name).add(row);
        return row;
    }

    public synchronized void delete(String name, String... pairs) {
        table(name).removeAll(where(name, pairs));
    }

    /** The date that lies the given number of days before today, as yyyy-MM-dd. */
    public static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** The date of a row's "day" column (days before today). */
    public static String day(Map<String, String> row) {
        return day(Integer.parseInt(row.get("day")));
    }

    @Override
    public String toString() {
        return "Store" + Arrays.toString(tables.keySet().toArray());
    }
}
