/*
 * Shared by the stand-ins of Chainway's and Urovo's device SDKs, which let the app run without
 * the handheld; on a real handheld the vendor's jar takes their place and this class is unused.
 *
 * The tags "in range" come from one plain text file whose path is the system property
 * uhf.tags.file. One tag a line: EPC, optional TID, RSSI in dBm, separated by whitespace or
 * commas, e.g. "E2801160600002069A4D1234 -52" or
 * "E2801160600002069A4D1234 E200341201234567 -60.5". EPC and TID are hex.
 * Blank lines and lines starting with # are ignored; other malformed lines are skipped, with a
 * warning on stderr once per change of the file. With the property unset or the file missing,
 * no tag is in range.
 */
package stubs.uhf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class TagFile {

    public static final String PROPERTY = "uhf.tags.file";

    private static final Pattern SEPARATOR = Pattern.compile("[\\s,]+");
    private static final Pattern HEX = Pattern.compile("[0-9A-Fa-f]+");
    private static final Pattern NUMBER = Pattern.compile("[-+]?\\d+(\\.\\d+)?");

    /** Path, time and size of the file last warned about, so each version is warned about once. */
    private static volatile String warned;

    /** One tag of the file. EPC and TID are upper case; tid is null when the line has none. */
    public static final class Tag {
        public final String epc;
        public final String tid;
        public final double rssi;

        Tag(String epc, String tid, double rssi) {
            this.epc = epc;
            this.tid = tid;
            this.rssi = rssi;
        }
    }

    private TagFile() {
    }

    /** Reads the file anew on every call, so edits take effect at the next read. */
    public static List<Tag> read() {
        String path = System.getProperty(PROPERTY);
        if (path == null || path.trim().isEmpty()) return Collections.emptyList();
        File file = new File(path.trim());
        if (!file.isFile()) return Collections.emptyList();

        String version = file.getPath() + "|" + file.lastModified() + "|" + file.length();
        boolean warn = !version.equals(warned);
        warned = version;
        List<Tag> tags = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            int number = 0;
            while ((line = in.readLine()) != null) {
                number++;
                line = line.replace("\uFEFF", "").trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                Tag tag = parse(line);
                if (tag == null) {
                    if (warn) {
                        System.err.println(
                                "uhf stand-in: skipping " + file + ":" + number + ": " + line);
                    }
                } else {
                    tags.add(tag);
                }
            }
        } catch (IOException e) {
            if (warn) System.err.println("uhf stand-in: cannot read " + file + ": " + e);
        }
        return tags;
    }

    /** The first tag of the file with this EPC (case-insensitive), or null. */
    public static Tag find(String epc) {
        if (epc == null) return null;
        String wanted = epc.trim();
        for (Tag tag : read()) {
            if (tag.epc.equalsIgnoreCase(wanted)) return tag;
        }
        return null;
    }

    private static Tag parse(String line) {
        String[] parts = SEPARATOR.split(line);
        if (parts.length < 2 || parts.length > 3) return null;
        String epc = parts[0];
        String tid = parts.length == 3 ? parts[1] : null;
        String rssi = parts[parts.length - 1];
        if (!HEX.matcher(epc).matches()) return null;
        if (tid != null && !HEX.matcher(tid).matches()) return null;
        if (!NUMBER.matcher(rssi).matches()) return null;
        return new Tag(
                epc.toUpperCase(Locale.ROOT),
                tid == null ? null : tid.toUpperCase(Locale.ROOT),
                Double.parseDouble(rssi));
    }
}
