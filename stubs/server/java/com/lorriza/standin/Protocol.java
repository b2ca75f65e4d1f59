// Stand-in for the app's servers: what each request is answered, from the stand-in's own data.
package com.lorriza.standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Protocol {
    static final String EOF = "--EOF--";

    /** vin → device uid, as the notification server recorded them (command=vinUid). */
    public static final Map<String, String> vinUids = new ConcurrentHashMap<String, String>();

    /** Publication code → a newer version published since the catalog's (by a test). */
    public static final Map<String, String> newVersions = new ConcurrentHashMap<String, String>();

    /** The answer's bytes, or null for "not found". */
    static byte[] answer(String host, String path, Map<String, String> params) throws Exception {
        if (path.equals("/_mobile.php")) return text(documents(params));
        if (path.equals("/_mobileNotify.php")) return text(notifications(params));
        if (path.startsWith("/car_png/")) return file("car_png", path.substring("/car_png/".length()));
        if (path.startsWith("/pub/")) return archive(path.substring("/pub/".length()));
        if (path.startsWith("/ardb/")) return arArchive(path.substring("/ardb/".length()));
        return null;
    }

    /** _mobile.php: REPLYDATA;record;record--EOF--, or REPLYNULL. */
    static String documents(Map<String, String> params) throws Exception {
        String command = params.getOrDefault("command", "");
        List<String> records = new ArrayList<String>();
        switch (command) {
            case "vin": {
                String[] car = Catalog.find("vin", params.getOrDefault("in_vin", ""));
                records.add(car == null ? "INVALID" : String.join("|", Arrays.copyOfRange(car, 1, car.length)));
                break;
            }
            case "lang": {
                // in_prefix: the model code; in_pattern: eng.gear.opt
                for (String[] market : Catalog.records("market")) {
                    if (market[0].equals(params.get("in_prefix")) && market[1].equals(params.get("in_pattern"))) {
                        for (int i = 2; i < market.length; i++) {
                            String[] country = market[i].split("=", 2);
                            records.add(country[1] + "|" + country[0]);
                        }
                    }
                }
                break;
            }
            case "mnt2": {
                // pub_id: cat.eng.gear.opt.MY.MK; the plan of that category, for the country asked
                String cat = params.getOrDefault("pub_id", "").split("\\.")[0];
                List<String> rows = new ArrayList<String>();
                java.util.Set<String> labels = new java.util.HashSet<String>();
                for (String[] p : Catalog.records("plan")) {
                    if (!p[0].equals(cat)) continue;
                    rows.add(p[1] + "|" + p[2] + "|" + cat + "|" + params.getOrDefault("ctry_id", "0") + "|"
                            + String.join("|", Arrays.copyOfRange(p, 3, p.length)));
                    labels.addAll(Arrays.asList(p[7], p[8], p[9]));
                }
                for (String[] d : Catalog.records("diz"))
                    if (labels.contains(d[0])) records.add("DIZ|diz_mnt_label|('" + d[0] + "','" + d[1] + "','" + d[2] + "','')");
                records.addAll(rows);
                if (records.isEmpty()) records.add("NO_MNT_AVAILABLE");
                break;
            }
            case "publist": {
                // in_pattern: cat.eng.gear.opt.MY.MK.ctry
                String cat = params.getOrDefault("in_pattern", "").split("\\.")[0];
                for (String[] pub : Catalog.records("pub"))
                    if (pub[0].equals(cat)) records.add(String.join("|", Arrays.copyOfRange(pub, 1, pub.length)));
                break;
            }
            case "publang": {
                // in_pattern: cat.eng.gear.opt.MY.MK.ctry.TYPE.VIN
                String[] pattern = params.getOrDefault("in_pattern", "").split("\\.");
                for (String[] e : Catalog.records("edition"))
                    if (pattern.length > 7 && e[1].equals(pattern[0]) && e[2].equals(pattern[7]))
                        records.add(e[0] + "|" + e[2] + "|" + e[3] + "|" + e[4] + "|" + e[5]);
                break;
            }
            case "filename": {
                String[] e = Catalog.find("edition", params.getOrDefault("in_pub_code", ""));
                if (e != null) records.add("PUB_" + e[0] + "_" + version(e) + ".zip");
                break;
            }
            case "ardb":
                records.add("ARDB_" + Catalog.records("ar").get(0)[0] + ".zip");
                break;
            case "codelang": {
                String[] e = Catalog.find("edition", params.getOrDefault("in_code", ""));
                if (e != null) records.add(e[4]);
                break;
            }
            default:
                break;
        }
        return reply(records);
    }

    /** Each device registration the notification server got (command=deviceRegistration). */
    public static final List<Map<String, String>> devices = new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>();

    /** _mobileNotify.php: records what it is told; answers the tips in _mobile.php's framing. */
    static String notifications(Map<String, String> params) throws Exception {
        switch (params.getOrDefault("command", "")) {
            case "vinUid":
                vinUids.put(params.get("vin"), params.get("uid"));
                break;
            case "deviceRegistration":
                devices.add(new java.util.HashMap<String, String>(params));
                break;
            case "tips": {
                List<String> records = new ArrayList<String>();
                for (String[] tip : Catalog.records("tip")) records.add(tip[0] + "|" + tip[1]);
                return reply(records);
            }
            default:
                break;
        }
        return "OK";
    }

    static String version(String[] edition) {
        return newVersions.getOrDefault(edition[0], edition[6]);
    }

    /** PUB_<code>_<version>.zip, built from the edition's content folder, or null. */
    static byte[] archive(String name) throws Exception {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("PUB_([A-Z0-9]+)_([0-9]+)\\.zip").matcher(name);
        String[] e = m.matches() ? Catalog.find("edition", m.group(1)) : null;
        if (e == null || !version(e).equals(m.group(2))) return null;
        return zip("PUB_" + e[0] + "_" + version(e), new File(new File(Catalog.dir(), "pub"), e[7]), "imas_" + e[0] + ".sqlite");
    }

    /** ARDB_<version>.zip, the current AR content, or null. */
    static byte[] arArchive(String name) throws Exception {
        String version = Catalog.records("ar").get(0)[0];
        if (!name.equals("ARDB_" + version + ".zip")) return null;
        return zip("ARDB_" + version, new File(new File(Catalog.dir(), "ardb"), "content"), "imas_ardb.sqlite");
    }

    /**
     * A zip with the files of the content folder in the folder <root>/ (which has no entry of its
     * own, as in many archives), its database imas.sqlite renamed.
     */
    static byte[] zip(String root, File content, String dbName) throws Exception {
        File[] files = content.listFiles();
        if (files == null) return null;
        Arrays.sort(files);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (File f : files) {
                zip.putNextEntry(new java.util.zip.ZipEntry(root + "/" + (f.getName().equals("imas.sqlite") ? dbName : f.getName())));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String reply(List<String> records) {
        // the app reads line by line, adding a newline: the ";" keeps it out of the last item
        return records.isEmpty() ? "REPLYNULL;" : "REPLYDATA;" + String.join(";", records) + EOF;
    }

    /** A file of the data folder, or null; no path leaves the folder. */
    static byte[] file(String folder, String name) throws Exception {
        if (name.contains("..") || name.contains("/")) return null;
        File f = new File(new File(Catalog.dir(), folder), name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
