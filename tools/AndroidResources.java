/*
 * Prepares Android resources for a JVM build that uses aapt v1. It unzips the AARs found under the
 * build folder, copies their jar classes into the main or test class folder, and rewrites the AAR
 * and app resource XML into a form aapt v1 accepts. aapt then packs everything into one resource
 * APK and writes the app's R class and R.txt, and each library package gets its own R class built
 * from that R.txt. The static fields carry state between steps: main sets base and target first,
 * frameworkAttrs must be loaded and macros collected before any patchRes call, and
 * localAttrsDeclared spans every folder patched in one run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): puts the classes of every AAR on the class path,
 * patches the AARs' resources for Debian's aapt v1, compiles the app's and the AARs' resources into one resource
 * APK, writes the R classes of the app and of each library package, and writes Robolectric's test_config.properties.
 * Arguments: project dir, build dir, framework-res.apk, aapt command.
 */
public class AndroidResources {
    static Path base, target;
    /**
     * Attribute names the framework APK defines; patchRes renames or drops any android: attribute
     * that is not in this set.
     */
    static Set<String> frameworkAttrs;
    /**
     * Maps a macro name to its trimmed body, taken from every AAR values folder; a later
     * definition with the same name replaces an earlier one.
     */
    static final Map<String, String> macros = new HashMap<>();
    /**
     * Non-framework android: attributes already declared with a format under their android_ name,
     * so only the first styleable to use one declares the format and later ones just reference it.
     */
    static final Set<String> localAttrsDeclared = new HashSet<>();

    public static void main(String[] a) throws Exception {
        base = Paths.get(a[0]).toAbsolutePath();
        target = Paths.get(a[1]).toAbsolutePath();
        String framework = a[2], aapt = a[3];
        // Main AARs come first, so in the loops below their resource folders and R symbols are
        // handled before the test AARs'.
        List<Path> mainAars = unpack("main", target.resolve("classes"));
        List<Path> testAars = unpack("test", target.resolve("test-classes"));
        frameworkAttrs = frameworkAttrs(aapt, framework);

        List<Path> resDirs = new ArrayList<>();
        for (Path aar : concat(mainAars, testAars)) {
            Path res = aar.resolve("res");
            // A res folder that is missing or empty is left out of the aapt input.
            if (Files.isDirectory(res)) try (Stream<Path> s = Files.list(res)) { if (s.findAny().isPresent()) resDirs.add(res); }
        }
        // Macros are gathered before any file is patched, because patchRes both deletes the
        // definitions and expands references to them.
        for (Path res : resDirs) collectMacros(res);
        Path appRes = target.resolve("aapt/app-res");
        // The app's resources are patched in a fresh copy under the build folder, so src/main/res
        // is never rewritten; the copy from a previous run is removed first.
        deleteTree(appRes);
        if (Files.isDirectory(base.resolve("src/main/res"))) copyTree(base.resolve("src/main/res"), appRes);
        else Files.createDirectories(appRes);
        for (Path res : concat(List.of(appRes), resDirs)) patchRes(res);

        Path gen = target.resolve("generated-sources/aapt");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path apk = target.resolve("app-res.apk");
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "--max-res-version", "29", "-M", manifest.toString(), "-I", framework));
        for (Path res : concat(List.of(appRes), resDirs)) { cmd.add("-S"); cmd.add(res.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        // --output-text-symbols writes R.txt into target/aapt, and the final ids are read from it
        // just below.
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", target.resolve("aapt").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        String appPackage = attr(read(manifest), "package");
        Map<String, String> appSymbols = symbols(target.resolve("aapt/R.txt"));
        Map<String, Set<String>> libraries = new TreeMap<>();
        for (Path aar : concat(mainAars, testAars)) {
            Path rtxt = aar.resolve("R.txt"), man = aar.resolve("AndroidManifest.xml");
            // An AAR without a manifest, or with an empty or missing R.txt, is skipped and gets no
            // R class.
            if (!Files.exists(rtxt) || !Files.exists(man) || Files.size(rtxt) == 0) continue;
            String pkg = attr(read(man), "package");
            // The app's own package is skipped because aapt already wrote that R class through -J.
            if (pkg == null || pkg.equals(appPackage)) continue;
            // AARs that share a package merge their symbol sets into one R class.
            libraries.computeIfAbsent(pkg, k -> new TreeSet<>()).addAll(symbols(rtxt).keySet());
        }
        for (Map.Entry<String, Set<String>> lib : libraries.entrySet()) writeR(gen, lib.getKey(), lib.getValue(), appSymbols);

        // Robolectric's test_config.properties goes into the test class folder and points at the
        // manifest, resource APK and package used above.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + appPackage + "\n");
    }

    static <T> List<T> concat(List<T> x, List<T> y) {
        List<T> r = new ArrayList<>(x);
        r.addAll(y);
        return r;
    }

    /** Unzips each copied AAR, drops stale folders and copies the AARs' classes into the given class folder. */
    static List<Path> unpack(String scope, Path classes) throws IOException {
        Path dir = target.resolve("aar").resolve(scope);
        Files.createDirectories(dir);
        Path list = target.resolve("aar").resolve(scope + "-classes.lst");
        // The list holds every class file copied on the previous run; deleting those files first
        // keeps classes of an AAR that is no longer present out of the class folder.
        if (Files.exists(list)) for (String f : Files.readAllLines(list)) Files.deleteIfExists(Paths.get(f));
        Set<String> current = new TreeSet<>();
        try (Stream<Path> s = Files.list(dir)) {
            s.filter(f -> f.toString().endsWith(".aar")).forEach(f -> current.add(f.getFileName().toString().replaceAll("\\.aar$", "")));
        }
        try (Stream<Path> s = Files.list(dir)) {
            // Folders left from AARs that are not present on this run are removed.
            for (Path f : s.collect(Collectors.toList())) if (Files.isDirectory(f) && !current.contains(f.getFileName().toString())) deleteTree(f);
        }
        List<Path> out = new ArrayList<>();
        List<String> copied = new ArrayList<>();
        Files.createDirectories(classes);
        for (String name : current) {
            Path folder = dir.resolve(name), aar = dir.resolve(name + ".aar");
            deleteTree(folder);
            unzip(aar, folder, null, null);
            // The .aar is deleted after unpacking, so on the next run its folder counts as stale
            // unless the .aar is copied in again.
            Files.delete(aar);
            out.add(folder);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(folder.resolve("classes.jar"))) jars.add(folder.resolve("classes.jar"));
            if (Files.isDirectory(folder.resolve("libs")))
                try (Stream<Path> s = Files.list(folder.resolve("libs"))) { s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add); }
            // Entries from later jars overwrite earlier ones in the class folder; the jar
            // manifest, module descriptors and versioned classes are left out.
            for (Path jar : jars) unzip(jar, classes, copied, e -> !e.equals("META-INF/MANIFEST.MF")
                    && !e.endsWith("module-info.class") && !e.startsWith("META-INF/versions/"));
        }
        Files.write(list, copied);
        return out;
    }

    static void unzip(Path zip, Path to, List<String> record, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (keep != null && !keep.test(e.getName()))) continue;
                Path f = to.resolve(e.getName()).normalize();
                // Entries whose normalised path lands outside the destination, such as ../x, are
                // skipped.
                if (!f.startsWith(to)) continue;
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                if (record != null) record.add(f.toString());
            }
        }
    }

    static Set<String> frameworkAttrs(String aapt, String framework) throws Exception {
        Path cache = target.resolve("aapt/framework-attrs.txt");
        // The dump is cached in the build folder and reused for as long as that file exists.
        if (!Files.exists(cache)) {
            Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
            Set<String> names = new TreeSet<>();
            // stderr is merged into stdout and the whole output is read before waitFor, so the
            // process cannot stall on a full pipe.
            Matcher m = Pattern.compile("android:attr/(\\w+):").matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) names.add(m.group(1));
            if (p.waitFor() != 0) throw new IllegalStateException("aapt dump failed");
            Files.createDirectories(cache.getParent());
            Files.write(cache, names);
        }
        return new HashSet<>(Files.readAllLines(cache));
    }

    /**
     * The leading whitespace is part of the match, so removing a definition also removes its
     * indentation.
     */
    static final Pattern MACRO = Pattern.compile("\\s*<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);

    static void collectMacros(Path res) throws IOException {
        for (Path f : xmlFiles(res)) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    static final Pattern ID = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable[^>]*>.*?</declare-styleable>", Pattern.DOTALL);
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\s[^>]*?name=\"android:(\\w+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
    static final Pattern ANDROID_ITEM = Pattern.compile("\\s*<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>");
    static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");

    /** Rewrites aapt2-only syntax and post-API-29 attributes into what aapt v1 reads. */
    static void patchRes(Path res) throws IOException {
        for (Path f : xmlFiles(res)) {
            String t = read(f), o = t;
            if (f.getParent().getFileName().toString().startsWith("values")) {
                t = ID.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
                t = MACRO.matcher(t).replaceAll("");
                // Example: <dimen name="w">50%</dimen> becomes <item name="w" type="dimen"
                // format="fraction">50%</item>.
                t = PERCENT_DIMEN.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                // Inside a styleable, a framework attribute keeps only its name and loses any
                // format or body. An unknown one such as android:foo becomes android_foo, declared
                // with a broad format the first time in the run and as a bare reference after
                // that.
                t = replace(STYLEABLE, t, s -> replace(ANDROID_ATTR, s.group(), m -> {
                    String n = m.group(1);
                    if (frameworkAttrs.contains(n)) return "<attr name=\"android:" + n + "\"/>";
                    return localAttrsDeclared.add(n) ? "<attr name=\"android_" + n + "\" format=\"float|integer|color|reference|string|boolean|dimension\"/>"
                            : "<attr name=\"android_" + n + "\"/>";
                }));
                // Style items that set an unknown android attribute are removed whole, together
                // with their leading whitespace.
                t = replace(ANDROID_ITEM, t, m -> frameworkAttrs.contains(m.group(1)) ? m.group() : "");
            } else {
                // Turning @id/ references into @+id/ lets aapt v1 create an id that no values file
                // declares.
                t = t.replace("\"@id/", "\"@+id/");
                // Unknown android:x="..." attributes are dropped together with the whitespace
                // before them.
                t = replace(ANDROID_XML_ATTR, t, m -> frameworkAttrs.contains(m.group(1)) ? m.group() : "");
            }
            // Up to five passes expand macros whose bodies contain further @macro/ references;
            // names missing from macros stay as written, so a file with only unknown names stops
            // after five passes.
            for (int i = 0; i < 5 && t.contains("@macro/"); i++)
                t = replace(Pattern.compile("@macro/([\\w.]+)"), t, m -> macros.getOrDefault(m.group(1), m.group()));
            // A file is written only when patching changed it.
            if (!t.equals(o)) Files.writeString(f, t);
        }
    }

    static String replace(Pattern p, String s, java.util.function.Function<MatchResult, String> f) {
        Matcher m = p.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(f.apply(m.toMatchResult())));
        m.appendTail(b);
        return b.toString();
    }

    /** R.txt lines keyed by "type name" (e.g. "id foo", "styleable Foo"), valued by the whole line. */
    static Map<String, String> symbols(Path rtxt) throws IOException {
        Map<String, String> r = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] w = line.split(" ", 4);
            // Example: the line "int id foo 0x7f0a0001" is keyed "id foo"; lines with fewer than
            // four words are skipped.
            if (w.length == 4) r.put(w[1] + " " + w[2], line);
        }
        return r;
    }

    static void writeR(Path gen, String pkg, Set<String> keys, Map<String, String> app) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String k : keys) {
            String[] tn = k.split(" ");
            String line = app.get(k);
            String decl;
            if (line != null) {
                String[] w = line.split(" ", 4);
                // Example: the app line "int[] styleable Foo { 0x0101, 0x7f01 }" gives public
                // static int[] Foo = new int[]{ 0x0101, 0x7f01 };.
                decl = "public static " + w[0] + " " + w[2] + " = " + (w[0].equals("int[]") ? "new int[]" + w[3] : w[3]) + ";";
            } else decl = tn[0].equals("styleable") && !tn[1].contains("_") ? "public static int[] " + tn[1] + " = {};"
                    : "public static int " + tn[1] + " = 0;";
            types.computeIfAbsent(tn[0], t -> new StringBuilder()).append("    ").append(decl).append('\n');
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        // The TreeMap emits the nested type classes in alphabetical order.
        types.forEach((t, b) -> src.append("  public static final class ").append(t).append(" {\n").append(b).append("  }\n"));
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src.append("}\n"));
    }

    static String attr(String xml, String name) {
        // Returns the first match in the document, or null when there is none.
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]+)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
    }

    static String read(Path f) throws IOException { return Files.readString(f, StandardCharsets.UTF_8); }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(f).toString());
                // Files.walk lists a folder before its contents, so each directory exists before
                // files are copied into it.
                if (Files.isDirectory(f)) Files.createDirectories(t);
                else Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (Stream<Path> s = Files.walk(d)) {
            // Reverse path order puts children before their parent, so each directory is empty by
            // the time it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
