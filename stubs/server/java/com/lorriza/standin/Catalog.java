// Stand-in for the app's servers: its own data (stubs/server/data/catalog.txt and the files beside it).
package com.lorriza.standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Catalog {
    static File dir() {
        return new File(System.getProperty("standin.dir", "target/standin"), "data");
    }

    /** The records of one kind, each without its kind. */
    static List<String[]> records(String kind) throws Exception {
        List<String[]> found = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(dir(), "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|", -1);
            if (!line.startsWith("#") && fields[0].equals(kind)) {
                String[] record = new String[fields.length - 1];
                System.arraycopy(fields, 1, record, 0, record.length);
                found.add(record);
            }
        }
        return found;
    }

    /** The first record of that kind whose first field is the key, or null. */
    static String[] find(String kind, String key) throws Exception {
        for (String[] r : records(kind)) if (r[0].equals(key)) return r;
        return null;
    }
}
