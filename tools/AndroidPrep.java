/*
 * main runs its steps in a fixed order over static state that every helper shares.
 * readFrameworkAttrs fills frameworkAttrs first, because each copyRes and stripNewAttrs call
 * filters against it. The copyRes calls inside unpack and for the app then fill missingAttrs,
 * which is only written out afterwards as the res-compat file. The rewritten res folders, the
 * merged assets and the stripped manifest feed a single aapt run, and slimLibraryRs then rewrites
 * the R sources that run generated. The properties file points Robolectric at the unstripped
 * merged manifest and at the resource apk.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin in generate-sources (no Gradle and no Android SDK here):
 * unpacks the AARs that maven-dependency-plugin copied (classes onto the class path), copies app and
 * library res into a form Debian's aapt 1 reads, runs one aapt package command (R classes and the
 * resource apk with the assets inside) and writes the config Robolectric reads to find them.
 * Usage: java tools/AndroidPrep.java PROJECT_DIR
 */
public class AndroidPrep {
    /**
     * Set once at the start of main and read by the helpers; unpack, mergeManifests, slimLibraryRs
     * and linkHostTools all resolve their paths under these.
     */
    static Path base, target, android;
    /**
     * The same framework-res apk is dumped for its attr names and passed to aapt with -I, so the
     * names stripNewAttrs keeps are the ones aapt compiles against.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Holds names without the android: prefix; if it were empty, stripNewAttrs would drop every
     * android: attribute, which is why readFrameworkAttrs throws on an empty result.
     */
    static Set<String> frameworkAttrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        android = target.resolve("android");
        // Both output folders are cleared, so the resources, manifests or R sources of a library
        // dropped since the last run do not linger.
        deleteTree(android);
        deleteTree(target.resolve("generated-sources/aapt"));
        Files.createDirectories(android);
        // This must come before the first copyRes, including the ones inside unpack, because the
        // res rewrites consult frameworkAttrs.
        readFrameworkAttrs();

        List<Lib> libs = new ArrayList<>();
        // Only main AARs become Lib entries with res, assets and manifest; test AARs give only
        // their classes, into test-classes, and never reach aapt or the merged manifest.
        for (Path aar : list(target.resolve("aars/main"))) libs.add(unpack(aar, target.resolve("classes"), true));
        for (Path aar : list(target.resolve("aars/test"))) unpack(aar, target.resolve("test-classes"), false);

        Path resApp = android.resolve("res-app");
        Path appRes = base.resolve("src/main/res");
        // Without an app res folder an empty values folder is still made, since resApp is always
        // passed to aapt as the first -S.
        if (Files.isDirectory(appRes)) copyRes(appRes, resApp);
        else Files.createDirectories(resApp.resolve("values"));
        Path compat = android.resolve("res-compat/values");
        Files.createDirectories(compat);
        // This is written only here, after the app's and every library's copyRes, because each of
        // those calls adds to missingAttrs; each name X is declared as attr android_X, the name
        // that renameMissingStyleableAttrs gave it.
        Files.writeString(compat.resolve("android_compat_attrs.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + missingAttrs.stream().sorted().map(a -> "  <attr name=\"android_" + a + "\"/>\n").collect(Collectors.joining())
                + "</resources>\n");

        Path assets = android.resolve("assets");
        Files.createDirectories(assets);
        // Library assets are copied first and the app's last, so a file at the same relative path
        // in the app's assets overwrites the library's.
        for (Lib l : libs) if (l.assets != null) copyTree(l.assets, assets);
        if (Files.isDirectory(base.resolve("src/main/assets"))) copyTree(base.resolve("src/main/assets"), assets);

        // Robolectric gets the merged manifest exactly as the DOM transformer wrote it; aapt gets
        // a copy with the attributes framework-res lacks removed.
        Path merged = mergeManifests(libs);
        Files.writeString(android.resolve("AndroidManifest.xml"), stripNewAttrs(Files.readString(merged)));

        // Libraries with the largest R.txt come first; aapt takes the first match among -S folders
        // from left to right, so after the app's res these win name clashes, and the same order
        // sets the order of --extra-packages.
        libs.sort((a, b) -> Long.compare(b.rSize, a.rSize));
        // -m writes R.java into package folders under -J, and --auto-add-overlay lets later -S
        // folders add resources that earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", android.resolve("AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-A", assets.toString(), "-J", target.resolve("generated-sources/aapt").toString(),
                "-F", android.resolve("resources.ap_").toString(), "-S", resApp.toString()));
        Set<String> pkgs = new LinkedHashSet<>();
        for (Lib l : libs) {
            if (l.res != null) { cmd.add("-S"); cmd.add(l.res.toString()); }
            // A library whose R.txt is missing or empty, or whose manifest gave no package, gets
            // no R of its own.
            if (l.rSize > 0 && l.pkg != null) pkgs.add(l.pkg);
        }
        cmd.add("-S"); cmd.add(android.resolve("res-compat").toString());
        // These three packages get an R regardless of their libraries' R.txt; the set drops
        // duplicates and keeps first-seen order.
        pkgs.addAll(List.of("butterknife", "com.yalantis.ucrop", "com.karumi.dexter"));
        cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs));
        Files.createDirectories(target.resolve("generated-sources/aapt"));
        // The command is saved before aapt runs, so the failure message can name a file that
        // reproduces the run.
        Files.writeString(android.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed; command in " + android.resolve("aapt-command.txt"));

        slimLibraryRs();

        linkHostTools();

        // Written under test-classes so that it sits on the test class path at com/android/tools.
        Path cfg = target.resolve("test-classes/com/android/tools");
        Files.createDirectories(cfg);
        Files.writeString(cfg.resolve("test_config.properties"),
                "android_merged_manifest=" + merged + "\n"
                + "android_resource_apk=" + android.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.recode.woodruff\n");
    }

    /**
     * aapt writes the same full R into every extra package. The app R keeps the fields; each library R
     * becomes subclasses of its inner classes, since field resolution walks superclasses.
     */
    static void slimLibraryRs() throws IOException {
        Path gen = target.resolve("generated-sources/aapt");
        Path appR = gen.resolve("com/recode/woodruff/R.java");
        // Only the nested classes match this text, because the outer R is declared without static;
        // removing their final lets the library R classes extend them.
        String app = Files.readString(appR).replace("public static final class ", "public static class ");
        Files.writeString(appR, app);
        List<String> inner = new ArrayList<>();
        Matcher m = Pattern.compile("public static class (\\w+) \\{").matcher(app);
        while (m.find()) inner.add(m.group(1));
        List<Path> rs;
        try (Stream<Path> s = Files.walk(gen)) { rs = s.filter(p -> p.getFileName().toString().equals("R.java") && !p.equals(appR)).collect(Collectors.toList()); }
        for (Path r : rs) {
            // The package comes from the folder path; for example, com/example/lib/R.java under
            // gen gives com.example.lib.
            String pkg = gen.relativize(r.getParent()).toString().replace(File.separatorChar, '.');
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // Each nested class of a library R is empty and extends the app's; compiled library
            // code reading com.example.lib.R.id.x then finds x on the app's R.id, which holds the
            // same values because aapt wrote one set.
            for (String c : inner) sb.append("    public static final class ").append(c).append(" extends com.recode.woodruff.R.").append(c).append(" {}\n");
            Files.writeString(r, sb.append("}\n").toString());
        }
    }

    /**
     * A plain version of the manifest merger: the libraries' components, meta-data and permissions
     * join the app's manifest (as in an Android build), so that Robolectric finds their components
     * and meta-data (Firebase's component registrars, WorkManager's services).
     */
    static Path mergeManifests(List<Lib> libs) throws Exception {
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so that getAttributeNS finds android:name and tools:node.
        f.setNamespaceAware(true);
        String ns = "http://schemas.android.com/apk/res/android", tools = "http://schemas.android.com/tools";
        org.w3c.dom.Document app = f.newDocumentBuilder().parse(base.resolve("src/main/AndroidManifest.xml").toFile());
        org.w3c.dom.Element appRoot = app.getDocumentElement();
        // The app manifest must contain an application element; the first one found receives every
        // library component.
        org.w3c.dom.Element application = (org.w3c.dom.Element) appRoot.getElementsByTagName("application").item(0);
        for (Lib l : libs) {
            Path m = android.resolve("aar/" + l.name + "/AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            // The placeholder is replaced as plain text before parsing; any other ${...}
            // placeholder is left as it is.
            String text = Files.readString(m).replace("${applicationId}", "com.recode.woodruff");
            org.w3c.dom.Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            for (org.w3c.dom.Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof org.w3c.dom.Element)) continue;
                org.w3c.dom.Element e = (org.w3c.dom.Element) n;
                // At the top level only uses-permission and application are taken; other top-level
                // elements of a library manifest, and the library application's own attributes,
                // are not merged.
                if (e.getTagName().equals("uses-permission")) mergeInto(appRoot, e, app, ns, tools);
                if (!e.getTagName().equals("application")) continue;
                for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof org.w3c.dom.Element) mergeInto(application, (org.w3c.dom.Element) c, app, ns, tools);
            }
        }
        Path out = android.resolve("AndroidManifest-merged.xml");
        javax.xml.transform.TransformerFactory.newInstance().newTransformer()
                .transform(new javax.xml.transform.dom.DOMSource(app), new javax.xml.transform.stream.StreamResult(out.toFile()));
        return out;
    }

    static void mergeInto(org.w3c.dom.Element parent, org.w3c.dom.Element e, org.w3c.dom.Document doc, String ns, String tools) {
        // A library element marked tools:node="remove" is skipped along with all its children.
        if ("remove".equals(e.getAttributeNS(tools, "node"))) return;
        // getAttributeNS gives an empty string when android:name is absent, so unnamed elements of
        // one tag match each other; for example, a library's intent-filter under an activity the
        // app also declares merges into the app's first intent-filter there.
        String name = e.getAttributeNS(ns, "name");
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element && ((org.w3c.dom.Element) n).getTagName().equals(e.getTagName())
                    && name.equals(((org.w3c.dom.Element) n).getAttributeNS(ns, "name"))) {
                // On a match the library element's attributes are ignored, so the app's values
                // win; only its child elements are merged, by the same rule.
                for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof org.w3c.dom.Element) mergeInto((org.w3c.dom.Element) n, (org.w3c.dom.Element) c, doc, ns, tools);
                return;
            }
        }
        // importNode is needed because a node parsed into the library's Document cannot be
        // appended to the app's Document directly; true copies the whole subtree.
        parent.appendChild(doc.importNode(e, true));
    }

    /**
     * The PATH the test JVM gets (surefire's environmentVariables): the host's tools, but not the
     * host's su, busybox or magisk, which an Android device doesn't have and which RootBeer looks
     * for on the PATH (the host's su would make the app refuse to start as on a rooted phone).
     */
    static void linkHostTools() throws IOException {
        Path dir = target.resolve("host-tools");
        deleteTree(dir);
        Files.createDirectories(dir);
        // Falls back to /usr/bin:/bin when PATH is unset; folders are walked in PATH order.
        for (String d : System.getenv().getOrDefault("PATH", "/usr/bin:/bin").split(":")) {
            File[] files = new File(d).listFiles();
            // listFiles gives null for a folder that does not exist or cannot be read.
            if (files == null) continue;
            for (File f : files) {
                String n = f.getName();
                Path link = dir.resolve(n);
                // A name that is already linked is skipped, so, as on a shell PATH, the first
                // folder holding a tool wins; isFile follows symlinks, so symlinked executables
                // are included.
                if (n.equals("su") || n.equals("busybox") || n.equals("magisk") || !f.isFile() || !f.canExecute() || Files.exists(link, LinkOption.NOFOLLOW_LINKS)) continue;
                Files.createSymbolicLink(link, f.toPath().toAbsolutePath());
            }
        }
    }

    /**
     * name is the AAR's file name without .aar; res is the rewritten res-fixed folder and assets
     * the raw extracted folder, each null when absent; rSize is R.txt's size in bytes, or 0
     * without one.
     */
    static class Lib { String name, pkg; Path res, assets; long rSize; }

    static Lib unpack(Path aar, Path classesOut, boolean withRes) throws IOException {
        Lib lib = new Lib();
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        lib.name = name;
        Path dir = android.resolve("aar/" + name);
        Files.createDirectories(classesOut);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // classes.jar and every jar under libs/ unpack into one shared class folder, so a
                // class file present in several jars ends up as the copy written last.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unzipJar(in, classesOut); }
                } else if (withRes && (n.startsWith("res/") || n.startsWith("assets/") || n.equals("R.txt") || n.equals("AndroidManifest.xml"))) {
                    Path out = dir.resolve(n);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
        }
        // Test AARs stop here; their Lib carries only a name, and main discards it.
        if (!withRes) return lib;
        Path r = dir.resolve("R.txt");
        lib.rSize = Files.exists(r) ? Files.size(r) : 0;
        Path m = dir.resolve("AndroidManifest.xml");
        if (Files.exists(m)) {
            // Takes the first package="..." text in the manifest, found by regex rather than by
            // XML parsing.
            Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
            if (mm.find()) lib.pkg = mm.group(1);
        }
        if (Files.isDirectory(dir.resolve("res"))) {
            // aapt later reads res-fixed, the copy rewritten by copyRes, not the raw res folder.
            lib.res = dir.resolve("res-fixed");
            copyRes(dir.resolve("res"), lib.res);
        }
        if (Files.isDirectory(dir.resolve("assets"))) lib.assets = dir.resolve("assets");
        return lib;
    }

    static void unzipJar(InputStream in, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // Each jar's META-INF is left out, so the manifests and signature files of several
            // jars do not overwrite one another in the shared class folder.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path p = out.resolve(e.getName()).normalize();
            // An entry whose normalized path leads outside the output folder, such as one starting
            // with ../, is skipped.
            if (!p.startsWith(out.normalize())) continue;
            Files.createDirectories(p.getParent());
            Files.copy(zin, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Matches a folder whose qualifiers include -vNN; for example, values-night-v31 gives 31 and
     * drawable-hdpi-v4 gives 4, while a folder with no version does not match.
     */
    static final Pattern VNN = Pattern.compile(".*-v(\\d+)(-.*)?$");
    /**
     * Maps macro names to values from the res folder being copied; it is cleared at the start of
     * each copyRes, so one library's macros never apply to another's files.
     */
    static Map<String, String> macros = new HashMap<>();
    /**
     * Unlike macros, this is never cleared; it gathers, sorted, the android attr names missing
     * from framework-res across every copyRes of the run.
     */
    static Set<String> missingAttrs = new TreeSet<>();

    /** Copies a res folder, rewriting what aapt 1 (API 29) can't read. */
    static void copyRes(Path from, Path to) throws IOException {
        deleteTree(to);
        macros.clear();
        List<Path> files;
        try (Stream<Path> s = Files.walk(from)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            // A first pass over all values XML collects the macros, so a reference resolves even
            // when its macro is defined in another file or a later one.
            if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = VNN.matcher(folder);
            // Files in folders qualified v30 or higher are not copied at all; for example,
            // values-v31 is dropped while values-v29 is kept.
            if (v.matches() && Integer.parseInt(v.group(1)) >= 30) continue;
            Path out = to.resolve(from.relativize(f));
            Files.createDirectories(out.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING); continue; }
            String x = Files.readString(f, StandardCharsets.UTF_8);
            if (folder.startsWith("values")) {
                // Both <id name="x"/> and <id name="x"></id> become <item type="id" name="x"/>.
                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                x = x.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                x = x.replaceAll("(?s)<macro name=\"[^\"]+\">[^<]*</macro>", "");
                // The format is removed from android: attr declarations, in either attribute
                // order; for example, <attr name="android:x" format="color"/> becomes <attr
                // name="android:x"/>. This must come before renameMissingStyleableAttrs, whose
                // pattern needs the tag to close right after the name.
                x = x.replaceAll("(<attr[^>]*name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"", "$1");
                x = x.replaceAll("(<attr\\s+format=\"[^\"]*\"\\s+)(name=\"android:)", "<attr $2");
                // A percent dimen becomes a fraction item; for example, <dimen
                // name="w">50%</dimen> becomes <item name="w" type="dimen"
                // format="fraction">50%</item>.
                x = x.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                x = renameMissingStyleableAttrs(x);
            } else {
                // Outside values, every ="@id/ reference becomes ="@+id/; for example,
                // layout_below="@id/title" then also declares title.
                x = x.replace("=\"@id/", "=\"@+id/");
            }
            x = inlineMacros(x);
            x = stripNewAttrs(x);
            Files.writeString(out, x, StandardCharsets.UTF_8);
        }
    }

    static String inlineMacros(String x) {
        // At most five passes run, so a macro whose value names another macro resolves through up
        // to five levels; an unknown name is written back unchanged, so text still holding @macro/
        // simply uses up the five passes.
        for (int i = 0; i < 5 && x.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(x);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
            m.appendTail(sb);
            x = sb.toString();
        }
        return x;
    }

    /** A framework attr inside a styleable that framework-res lacks becomes a local android_X attr. */
    static String renameMissingStyleableAttrs(String x) {
        // Matches any <attr name="android:X"> or <attr name="android:X"/> in a values file,
        // whether inside a styleable or not.
        Matcher m = Pattern.compile("<attr name=\"android:([A-Za-z0-9_]+)\"(\\s*/>|>)").matcher(x);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String a = m.group(1);
            if (frameworkAttrs.contains(a)) m.appendReplacement(sb, Matcher.quoteReplacement(m.group(0)));
            else { missingAttrs.add(a); m.appendReplacement(sb, Matcher.quoteReplacement("<attr name=\"android_" + a + "\"" + m.group(2))); }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Drops android: XML attributes and style items newer than the framework-res aapt compiles against. */
    static String stripNewAttrs(String x) {
        // Removes any android:X="..." attribute on any element, together with its leading
        // whitespace, when X is not a framework attr; main also applies this to the manifest that
        // aapt gets.
        Matcher m = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"").matcher(x);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group(0)) : "");
        m.appendTail(sb);
        x = sb.toString();
        // Style items for such attrs are removed whole, value and closing tag included; (?s) lets
        // the lazy .*? span lines.
        m = Pattern.compile("(?s)<item name=\"android:([A-Za-z0-9_]+)\"[^>]*>.*?</item>").matcher(x);
        sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group(0)) : "");
        m.appendTail(sb);
        return sb.toString();
    }

    static void readFrameworkAttrs() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // All output is read before waitFor so that aapt cannot block on a full pipe; stderr is
        // merged in, and the exit code is not checked, only whether any attr was found.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+)").matcher(out);
        while (m.find()) frameworkAttrs.add(m.group(1));
        if (frameworkAttrs.isEmpty()) throw new IllegalStateException("no attrs read from " + FRAMEWORK);
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder gives no AARs; the rest are sorted by path, so the unpack order, which
        // decides the last-written class and asset copies and the manifest merge order, is the
        // same on every run.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(f).toString());
                Files.createDirectories(out.getParent());
                Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each entry before its parent folder, so every folder is already
            // empty when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
