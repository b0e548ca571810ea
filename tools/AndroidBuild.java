/*
 * Turns the AAR dependencies and the project's own resources into compiled classes, a packaged
 * resource file and R sources, using only the JDK and an external aapt binary. main works in a
 * fixed order. It first unpacks jars. It then gathers the framework's public attributes and the
 * macros from every AAR. Each AAR's res is rewritten under target/aar-res, and every referenced id
 * is declared in one extra values file. aapt then packages all of it and writes R.txt, which
 * writeLibraryR needs, so R generation can only follow a successful aapt run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build, run by exec-maven-plugin in generate-sources (JDK only).
 * 1. Unzips each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
 *    target/test-classes), where Maven's class paths already look.
 * 2. Copies each AAR's res/, filtered so that Debian's aapt (API 29) accepts it, and packages
 *    src/main/res with them into target/resources.ap_.
 * 3. Writes each library's R class from the AAR's R.txt with the ids aapt gave; the R classes this
 *    project commits (com.kl.accelerator, androidx.recyclerview) are pinned by res/values/public.xml
 *    and not written again.
 * 4. Writes com/android/tools/test_config.properties for Robolectric.
 * Usage: java tools/AndroidBuild.java <project dir>
 */
public class AndroidBuild {
    /**
     * Compared with the manifest package attribute of each AAR in writeLibraryR; on a match no
     * R.java is generated for that AAR.
     */
    static final Set<String> COMMITTED_R = Set.of("com.kl.accelerator", "androidx.recyclerview");
    /**
     * Used both as aapt's -I include and as the input to the dump, so the public attribute list
     * matches the framework that the packaging step compiles against.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Normalizing once makes every derived path absolute, including the paths written into the
        // Robolectric properties.
        Path base = Paths.get(args[0]).toAbsolutePath().normalize();
        Path target = base.resolve("target");
        List<Path> mainAars = aars(target.resolve("aars/main"));
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // An AAR found in both folders is matched by file name and treated as main only, so its
        // classes are not also unpacked into test-classes.
        List<Path> testAars = aars(target.resolve("aars/test")).stream()
                .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());
        extractAll(mainAars, target.resolve("classes"));
        extractAll(testAars, target.resolve("test-classes"));

        Set<String> publicAttrs = frameworkPublicAttrs();
        Path resRoot = target.resolve("aar-res");
        // aar-res is rebuilt on every run, so resources from AARs that are no longer present do
        // not linger; class extraction relies on stamps instead.
        deleteTree(resRoot);
        Map<String, String> macros = new HashMap<>();
        // Macros from all main AARs are gathered before any copying, so a reference in one AAR can
        // resolve to a macro defined in another; duplicate names keep the value from the AAR that
        // comes later in sorted order.
        for (Path aar : mainAars) collectMacros(aar, macros);
        List<Path> resDirs = new ArrayList<>();
        Set<String> idRefs = new TreeSet<>();
        // The TreeSet sorts and deduplicates the @id/ references found in the project's res and in
        // every copied AAR res.
        scanIdRefs(base.resolve("src/main/res"), idRefs);
        for (Path aar : mainAars) {
            Path out = resRoot.resolve(aar.getFileName().toString().replace(".aar", "")).resolve("res");
            if (copyRes(aar, out, publicAttrs, macros)) {
                resDirs.add(out);
                scanIdRefs(out, idRefs);
            }
        }
        // Declaring every referenced id here gives each @id/ reference a definition, whichever AAR
        // or project file uses it.
        Path ids = resRoot.resolve("zz-ids/res/values/ids.xml");
        Files.createDirectories(ids.getParent());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : idRefs) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(ids, sb.append("</resources>\n").toString());
        resDirs.add(ids.getParent().getParent());

        Path symbols = target.resolve("aapt-symbols");
        Path assets = target.resolve("assets");
        Files.createDirectories(symbols);
        Files.createDirectories(assets);
        Files.createDirectories(target.resolve("aapt-gen"));
        // -m with -J writes R.java into aapt-gen, -F writes the packaged resources, and
        // --output-text-symbols writes the R.txt that writeLibraryR reads. The project's res is
        // the first -S, and the AAR dirs and the id dir follow in the order they were added.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "--min-sdk-version", "24", "--target-sdk-version", "34",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", target.resolve("aapt-gen").toString(), "-F", target.resolve("resources.ap_").toString(),
                "-A", assets.toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path d : resDirs) { cmd.add("-S"); cmd.add(d.toString()); }
        cmd.add("--output-text-symbols");
        cmd.add(symbols.toString());
        // aapt's output goes straight to this console; a nonzero exit stops the build before any R
        // source or properties file is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        writeLibraryR(mainAars, symbols.resolve("R.txt"), target.resolve("generated-sources/r"));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_custom_package=com.kl.accelerator\n");
    }

    /**
     * Results are sorted by path, which fixes the order for macro overwrites, -S arguments and R
     * merging; a missing folder gives an empty list rather than an error.
     */
    static List<Path> aars(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Unzips classes.jar and libs/*.jar of each AAR; a stamp file skips AARs already done. */
    static void extractAll(List<Path> aars, Path out) throws IOException {
        Files.createDirectories(out);
        for (Path aar : aars) {
            // The stamp lives inside the output tree, so cleaning that tree forces extraction
            // again; an AAR replaced under the same file name is skipped while its stamp remains.
            Path stamp = out.resolve("META-INF/aar/" + aar.getFileName() + ".done");
            if (Files.exists(stamp)) continue;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        // Each inner jar is read as a nested zip stream, so it is never written to
                        // disk.
                        try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
                            for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                                // Skips directory entries and META-INF signature or manifest files
                                // such as META-INF/X.SF or META-INF/MANIFEST.MF; other META-INF
                                // content is copied.
                                if (c.isDirectory() || c.getName().startsWith("META-INF/") && c.getName().matches(".*\\.(SF|RSA|DSA|MF)")) continue;
                                Path f = out.resolve(c.getName()).normalize();
                                // An entry whose normalized path leaves out, such as ../x.class,
                                // is dropped.
                                if (!f.startsWith(out)) continue;
                                Files.createDirectories(f.getParent());
                                // When several jars hold the same file, the one written last wins.
                                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            }
            // The stamp is written only after every entry has been copied, so a failure partway
            // leaves no stamp and the AAR is processed again on the next run.
            Files.createDirectories(stamp.getParent());
            Files.writeString(stamp, "");
        }
    }

    /** android attributes that API 29's framework-res makes public. */
    static Set<String> frameworkPublicAttrs() throws Exception {
        // stderr is merged into the stream read below, so its lines are consumed too and simply
        // fail to match.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Pattern spec = Pattern.compile("spec resource 0x\\w+ android:attr/(\\w+): flags=0x(\\w+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                // Keeps the name only when bit 0x40000000 is set in the spec flags:
                // flags=0x40000000 keeps the attribute and flags=0x00000000 drops it.
                if (m.find() && (Long.parseLong(m.group(2), 16) & 0x40000000L) != 0) attrs.add(m.group(1));
            }
        }
        p.waitFor();
        return attrs;
    }

    /**
     * Only matches a macro whose body is plain text; a body that contains a tag is not matched.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");

    static void collectMacros(Path aar, Map<String, String> macros) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                // Every values folder is scanned, qualified ones included, so macros from all
                // configurations land in one map.
                if (!e.getName().startsWith("res/values") || !e.getName().endsWith(".xml")) continue;
                Matcher m = MACRO.matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    /**
     * Finds an API-level qualifier such as -v31 in layout-v31 or values-night-v31; the trailing
     * group makes the digits end at a dash or the end of the name.
     */
    static final Pattern NEW_QUALIFIER = Pattern.compile("-v(\\d+)(-|$)");

    /** Copies the AAR's res/ with what aapt 1 can't read taken out or rewritten; false if it has none. */
    static boolean copyRes(Path aar, Path out, Set<String> publicAttrs, Map<String, String> macros) throws IOException {
        boolean any = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (!n.startsWith("res/") || e.isDirectory()) continue;
                String dir = n.substring(4, n.lastIndexOf('/'));
                Matcher q = NEW_QUALIFIER.matcher(dir);
                // Whole folders for API 30 and above are skipped, so values-v30 and layout-v31 are
                // dropped while values-v29 is copied.
                if (q.find() && Integer.parseInt(q.group(1)) >= 30) continue;
                Path f = out.resolve(n.substring(4));
                Files.createDirectories(f.getParent());
                byte[] data = zip.getInputStream(e).readAllBytes();
                if (n.endsWith(".xml")) {
                    // Only folders whose names start with values get the values-only rewrites.
                    // Other XML gets only macro inlining and attribute filtering, and non-XML
                    // files are copied byte for byte.
                    String xml = filterXml(new String(data, StandardCharsets.UTF_8), dir.startsWith("values"), publicAttrs, macros);
                    data = xml.getBytes(StandardCharsets.UTF_8);
                }
                Files.write(f, data);
                any = true;
            }
        }
        return any;
    }

    /**
     * quoteReplacement keeps any $ or backslash in the produced text literal, so it is never read
     * as a group reference.
     */
    static String replaceAll(String s, Pattern p, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Matches a style item for an android: attribute, either self-closing or with a body; DOTALL
     * with the lazy .*? lets a body span lines but stops at the first closing tag.
     */
    static final Pattern ITEM = Pattern.compile("<item name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);
    /**
     * Matches a self-closing attr declaration that names an android: attribute, keeping the text
     * around the name so the whole declaration can be replaced.
     */
    static final Pattern ATTR = Pattern.compile("<attr ([^>]*?)name=\"android:(\\w+)\"([^>]*?)/>");
    /**
     * The leading whitespace is part of the match, so removing an attribute leaves no extra space;
     * xmlns:android is never matched because android: must follow whitespace.
     */
    static final Pattern ANDROID_ATTRIBUTE = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");
    static final Pattern ID = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");
    static final Pattern MACRO_REF = Pattern.compile("@macro/(\\w+)");

    static String filterXml(String xml, boolean values, Set<String> publicAttrs, Map<String, String> macros) {
        // Macro references are inlined first, and unknown names are left as they are, so the later
        // patterns see the resolved text.
        xml = replaceAll(xml, MACRO_REF, m -> macros.getOrDefault(m.group(1), m.group()));
        // An XML attribute such as android:foo="1" whose name is not in publicAttrs is removed
        // from every XML file, not just values files.
        xml = replaceAll(xml, ANDROID_ATTRIBUTE, m -> publicAttrs.contains(m.group(1)) ? m.group() : "");
        if (!values) return xml;
        // Macro definitions are removed, because their uses were inlined above.
        xml = MACRO.matcher(xml).replaceAll("");
        xml = replaceAll(xml, ITEM, m -> publicAttrs.contains(m.group(1)) ? m.group() : "");
        // A kept attr is reduced to a bare reference, so any format or other attributes on the
        // declaration are dropped.
        xml = replaceAll(xml, ATTR, m -> publicAttrs.contains(m.group(2)) ? "<attr name=\"android:" + m.group(2) + "\"/>" : "");
        xml = ID.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
        // A dimen whose text ends in %, such as 50%, becomes a fraction-format item with the same
        // text.
        xml = PERCENT_DIMEN.matcher(xml).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        return xml;
    }

    /**
     * A + or : directly before the @ rules out the match, so @+id/ declarations are not collected
     * as references.
     */
    static final Pattern ID_REF = Pattern.compile("(?<![+:])@id/(\\w+)");

    static void scanIdRefs(Path res, Set<String> ids) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = ID_REF.matcher(Files.readString(f, StandardCharsets.UTF_8));
                while (m.find()) ids.add(m.group(1));
            }
        }
    }

    /**
     * Splits a line such as "int id title 0x7f0a0001" or "int[] styleable View { 0x1, 0x2 }" into
     * kind, type, name and the rest as the value.
     */
    static final Pattern R_LINE = Pattern.compile("(int(?:\\[\\])?) (\\w+) (\\w+) (.*)");

    /** One library's R entries: type -> name -> value text, styleables kept in their R.txt order. */
    static class RTable {
        /**
         * TreeMaps keep types and names sorted, so the generated R lists its members in a stable
         * order.
         */
        final Map<String, Map<String, String>> plain = new TreeMap<>();
        final Map<String, List<String[]>> styleables = new LinkedHashMap<>();   // array -> [attr, index]
        /**
         * Holds each array's original attr ids, indexed by the index numbers stored in styleables.
         */
        final Map<String, String[]> arrayIds = new HashMap<>();
    }

    static RTable readR(Path file) throws IOException {
        RTable t = new RTable();
        // Index lines are attached to the most recent int[] whose name plus an underscore prefixes
        // theirs; lines that fit no array are ignored.
        String current = null;
        for (String line : Files.readAllLines(file)) {
            Matcher m = R_LINE.matcher(line.trim());
            if (!m.matches()) continue;
            String type = m.group(2), name = m.group(3), value = m.group(4);
            if (type.equals("styleable")) {
                if (m.group(1).equals("int[]")) {
                    current = name;
                    t.styleables.computeIfAbsent(name, k -> new ArrayList<>());
                    // "{ 0x1010034, 0x7f040001 }" gives two strings, while "{}" or "{ }" gives an
                    // empty array.
                    String inner = value.replaceAll("[{}\\s]", "");
                    t.arrayIds.put(name, inner.isEmpty() ? new String[0] : inner.split(","));
                } else if (current != null && name.startsWith(current + "_")) {
                    // For array View, the line View_android_id 0 is stored as [android_id, 0].
                    t.styleables.get(current).add(new String[]{name.substring(current.length() + 1), value});
                }
            } else {
                t.plain.computeIfAbsent(type, k -> new TreeMap<>()).put(name, value);
            }
        }
        return t;
    }

    static void writeLibraryR(List<Path> aars, Path appSymbols, Path outDir) throws IOException {
        // app holds the ids aapt actually assigned; each library id is replaced by the app id with
        // the same type and name, or kept when the app has none.
        RTable app = readR(appSymbols);
        Map<String, List<RTable>> byPackage = new TreeMap<>();
        // readR reads from a path, so each R.txt is first copied into one reused temp file.
        Path tmp = Files.createTempFile("R", ".txt");
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry rtxt = zip.getEntry("R.txt"), manifest = zip.getEntry("AndroidManifest.xml");
                // AARs with no manifest or with a missing or empty R.txt get no R class.
                if (rtxt == null || manifest == null || rtxt.getSize() == 0) continue;
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(manifest).readAllBytes(), StandardCharsets.UTF_8));
                if (!m.find() || COMMITTED_R.contains(m.group(1))) continue;
                Files.copy(zip.getInputStream(rtxt), tmp, StandardCopyOption.REPLACE_EXISTING);
                // Several AARs can share a package, and their tables are merged into one R below.
                byPackage.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(readR(tmp));
            }
        }
        Files.delete(tmp);
        // Clearing the output removes R classes for packages that are no longer present.
        deleteTree(outDir);
        for (Map.Entry<String, List<RTable>> e : byPackage.entrySet()) {
            Map<String, Map<String, String>> plain = new TreeMap<>();
            Map<String, String> arrays = new TreeMap<>();
            Map<String, Integer> indexes = new TreeMap<>();
            for (RTable lib : e.getValue()) {
                lib.plain.forEach((type, names) -> names.forEach((name, value) -> {
                    String v = app.plain.getOrDefault(type, Map.of()).getOrDefault(name, value);
                    plain.computeIfAbsent(type, k -> new TreeMap<>()).put(name, v);
                }));
                lib.styleables.forEach((array, attrs) -> {
                    String[] oldIds = lib.arrayIds.get(array);
                    List<long[]> ids = new ArrayList<>();   // [new id, position in attrs]
                    for (int i = 0; i < attrs.size(); i++) {
                        String attr = attrs.get(i)[0];
                        int oldIndex = Integer.parseInt(attrs.get(i)[1]);
                        // An index beyond the old array falls back to id 0.
                        String old = oldIndex < oldIds.length ? oldIds[oldIndex] : "0";
                        // Framework attributes (android_ prefix) keep their original id; the
                        // others take the app's attr id, or the old id if the app has none.
                        String v = attr.startsWith("android_") ? old
                                : app.plain.getOrDefault("attr", Map.of()).getOrDefault(attr, old);
                        // Long.decode reads the 0x-prefixed hex text.
                        ids.add(new long[]{Long.decode(v), i});
                    }
                    // The array is sorted by new id, and each index constant becomes its attr's
                    // new position. For example, new ids 0x7f040005 and 0x10100d0 at positions 0
                    // and 1 give { 0x10100d0, 0x7f040005 }, with indexes 1 and 0.
                    ids.sort(Comparator.comparingLong(x -> x[0]));
                    StringBuilder sb = new StringBuilder("{ ");
                    for (int i = 0; i < ids.size(); i++) {
                        sb.append(i > 0 ? ", " : "").append("0x").append(Long.toHexString(ids.get(i)[0]));
                        indexes.put(array + "_" + attrs.get((int) ids.get(i)[1])[0], i);
                    }
                    arrays.put(array, sb.append(" }").toString());
                });
            }
            // Values are written as they appear in the text, so hex ids stay hex in the source.
            StringBuilder src = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            plain.forEach((type, names) -> {
                src.append("  public static final class ").append(type).append(" {\n");
                names.forEach((name, v) -> src.append("    public static final int ").append(name).append(" = ").append(v).append(";\n"));
                src.append("  }\n");
            });
            if (!arrays.isEmpty()) {
                src.append("  public static final class styleable {\n");
                arrays.forEach((name, v) -> src.append("    public static final int[] ").append(name).append(" = ").append(v).append(";\n"));
                // Index constants are written after all the arrays, inside the same styleable
                // class.
                indexes.forEach((name, v) -> src.append("    public static final int ").append(name).append(" = ").append(v).append(";\n"));
                src.append("  }\n");
            }
            Path f = outDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, src.append("}\n").toString());
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
