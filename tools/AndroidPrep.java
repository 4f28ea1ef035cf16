/*
 * Unpacks Android AAR archives for a build. main reads "--key=value" options and extracts every
 * AAR's class jars into one classes directory. In "resources" mode it then stages each AAR's res
 * tree, merges all assets, runs aapt package and writes a trimmed R.java for each library package.
 * The library R classes come from the R.txt that aapt writes for the app, so aapt must succeed
 * before writeLibraryR runs. The work, assets and gen directories are deleted first, so their
 * contents come only from the current run.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by exec-maven-plugin as a single-file Java program (java tools/AndroidPrep.java ...).
 * Maven cannot unpack AARs itself (plexus-archiver has no 'aar' unarchiver), so this does it:
 *
 *   classes  --aars=DIR --classes=DIR
 *       every DIR/*.aar: classes.jar and libs/*.jar extracted into --classes.
 *   resources --aars=DIR --classes=DIR --work=DIR --assets=DIR --app-assets=DIR --manifest=FILE
 *             --app-res=DIR --framework=APK --gen=DIR --apk=FILE [--aapt=aapt]
 *       as above, plus each AAR's res/ to WORK/<aar>/res, assets merged into --assets (app's own win),
 *       then aapt package: the app's R.java and the compiled resources apk (.ap_) that Robolectric reads,
 *       and an R.java for every AAR package that has resources (its R.txt's symbols, the app's ids).
 */
public class AndroidPrep {
    /**
     * Group 1 captures the package attribute's value. The reluctant [^>]*? cannot cross a '>', so
     * the match stays inside the opening manifest tag.
     */
    static final Pattern PACKAGE = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    public static void main(String[] args) throws Exception {
        if (args.length == 0) throw new IllegalArgumentException("usage: classes|resources --key=value...");
        Map<String, String> opt = new HashMap<>();
        // args[0] is the mode, and every later argument must contain '='. substring(2, eq) drops
        // two leading characters, so "--aars=target/aars" gives key "aars" and value
        // "target/aars". An argument without '=' makes eq -1 and substring throws. A repeated key
        // keeps its last value.
        for (String a : Arrays.copyOfRange(args, 1, args.length)) {
            int eq = a.indexOf('=');
            opt.put(a.substring(2, eq), a.substring(eq + 1));
        }
        List<Path> aars = list(Paths.get(need(opt, "aars")));
        Path classes = Paths.get(need(opt, "classes"));
        Files.createDirectories(classes);
        // Extraction runs in every mode; any mode other than "resources" stops after this step.
        for (Path aar : aars) extractClasses(aar, classes);
        System.out.println("[AndroidPrep] classes of " + aars.size() + " AARs -> " + classes);
        if (args[0].equals("resources")) resources(aars, opt);
    }

    static void resources(List<Path> aars, Map<String, String> opt) throws Exception {
        Path work = Paths.get(need(opt, "work"));
        Path assets = Paths.get(need(opt, "assets"));
        deleteTree(work);
        deleteTree(assets);
        Files.createDirectories(assets);
        List<String> resDirs = new ArrayList<>();
        Map<String, String> rTxtByPackage = new TreeMap<>();   // library package -> its R.txt
        for (Path aar : aars) {
            // "foo-1.0.aar" becomes staging directory WORK/foo-1.0.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = work.resolve(name);
            boolean hasRes = false;
            String pkg = null;
            String rTxt = "";
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory()) continue;
                    String n = e.getName();
                    if (n.startsWith("res/")) {
                        copy(zip, e, dir.resolve(n));
                        hasRes = true;
                    } else if (n.startsWith("assets/")) {
                        // AARs are visited in sorted order, so a later AAR's asset replaces an
                        // earlier one with the same path. The app's assets are copied afterwards
                        // and replace both.
                        copy(zip, e, assets.resolve(n.substring("assets/".length())));
                    } else if (n.equals("AndroidManifest.xml")) {
                        String xml = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        Matcher m = PACKAGE.matcher(xml);
                        if (!m.find()) throw new IllegalStateException("no package in manifest of " + aar);
                        pkg = m.group(1);
                    } else if (n.equals("R.txt")) {
                        rTxt = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                    }
                }
            }
            // Only AARs that contain res/ entries get an -S directory, so aapt is never pointed at
            // a missing folder.
            if (hasRes) resDirs.add(dir.resolve("res").toString());
            // If two AARs declare the same package, their R.txt texts are joined, and
            // writeLibraryR keeps one declaration per type and name.
            if (pkg != null && !rTxt.isBlank()) rTxtByPackage.merge(pkg, rTxt, String::concat);
        }
        Path appAssets = Paths.get(need(opt, "app-assets"));
        if (Files.isDirectory(appAssets)) copyTree(appAssets, assets);

        Path gen = Paths.get(need(opt, "gen"));
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = Paths.get(need(opt, "apk"));
        // toAbsolutePath keeps getParent non-null when --apk is a bare file name.
        Files.createDirectories(apk.toAbsolutePath().getParent());

        List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors",
                "-M", need(opt, "manifest"),
                "-I", need(opt, "framework")));
        Path appRes = Paths.get(need(opt, "app-res"));
        // The app's res goes before every library dir. --auto-add-overlay lets resources that only
        // a library defines be added rather than rejected.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); } // first -S wins
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        Path symbols = work.resolve("app-symbols");
        Files.createDirectories(symbols);
        cmd.addAll(List.of("-A", assets.toString(), "-J", gen.toString(), "-F", apk.toString(),
                "--output-text-symbols", symbols.toString()));
        System.out.println("[AndroidPrep] " + String.join(" ", cmd));
        // inheritIO sends aapt's output to the build log, and waitFor blocks until aapt exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);
        // One R class per library package, holding only the symbols listed in that AAR's R.txt, with the
        // app's final ids (what the Android Gradle plugin does). aapt's --extra-packages would instead
        // copy the app's complete R (~21k lines) into each of ~45 packages: 54 MB of Java, +6 s of javac.
        Map<String, String> app = readSymbols(symbols.resolve("R.txt"));
        // TreeMap iteration writes packages in name order, so repeated runs emit the same files.
        for (Map.Entry<String, String> lib : rTxtByPackage.entrySet()) {
            writeLibraryR(lib.getKey(), lib.getValue(), app, gen);
        }
        System.out.println("[AndroidPrep] R.java for the app and " + rTxtByPackage.size() + " library packages -> "
                + gen + "; resources -> " + apk);
    }

    /** R.txt lines: "int type name 0x7f010000" or "int[] styleable Name { 0x..., 0x... }". Key "type name". */
    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> map = new HashMap<>();
        // Lines with fewer than four fields, such as blank lines, are skipped. A repeated key
        // keeps its last line.
        for (String line : Files.readAllLines(rTxt)) {
            // A limit of 4 keeps a styleable array intact as the fourth field. "int[] styleable
            // Foo { 0x1, 0x2 }" maps key "styleable Foo" to "int[] { 0x1, 0x2 }".
            String[] f = line.trim().split(" ", 4);
            if (f.length == 4) map.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        return map;
    }

    /**
     * Builds a package's R class from the library's symbol names, taking each symbol's Java type
     * and value from the app's table.
     */
    static void writeLibraryR(String pkg, String rTxt, Map<String, String> app, Path gen) throws IOException {
        Map<String, Map<String, String>> byType = new TreeMap<>();   // type -> name -> declaration
        // \R splits on \n, \r\n or any other line break, so R.txt files from any platform parse
        // the same way.
        for (String line : rTxt.split("\\R")) {
            String[] f = line.trim().split(" ", 4);
            if (f.length != 4) continue;
            String key = f[1] + " " + f[2];
            String v = app.get(key);
            // Every library symbol must exist in the app's table, otherwise the whole build stops.
            if (v == null) throw new IllegalStateException(pkg + ": " + key + " is not in the app's resource table");
            // The library's own id is discarded. "int attr foo 0x7f010000" with an app entry "int
            // 0x7f03012a" emits "public static final int foo = 0x7f03012a;".
            String[] tv = v.split(" ", 2);
            byType.computeIfAbsent(f[1], t -> new TreeMap<>())
                    .put(f[2], "        public static final " + tv[0] + " " + f[2] + " = " + tv[1] + ";\n");
        }
        StringBuilder java = new StringBuilder("/* Generated by tools/AndroidPrep.java from the AAR's R.txt. */\n")
                .append("package ").append(pkg).append(";\n\npublic final class R {\n    private R() {}\n");
        // Nested TreeMaps sort inner classes by type and fields by name, so the generated file is
        // stable.
        for (Map.Entry<String, Map<String, String>> t : byType.entrySet()) {
            java.append("    public static final class ").append(t.getKey()).append(" {\n        private ")
                    .append(t.getKey()).append("() {}\n");
            t.getValue().values().forEach(java::append);
            java.append("    }\n");
        }
        java.append("}\n");
        // Package "com.example.lib" is written to GEN/com/example/lib/R.java, the same layout aapt
        // -m uses for the app's R.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.toString());
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing directory yields no AARs. The sorted order decides which AAR wins when two
        // contain the same class or asset path.
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void extractClasses(Path aar, Path out) throws IOException {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Nested jars are read straight from the AAR as streams, without being written to
                // disk first.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry j; (j = jar.getNextEntry()) != null; ) {
                            // Each jar's manifest is left out of the merged class directory.
                            if (j.isDirectory() || j.getName().equals("META-INF/MANIFEST.MF")) continue;
                            Path target = out.resolve(j.getName()).normalize();
                            // After normalize, an entry such as "../x" resolves outside out and is
                            // rejected.
                            if (!target.startsWith(out)) throw new IOException("bad entry " + j.getName());
                            Files.createDirectories(target.getParent());
                            // Files.copy reads only the current entry from the ZipInputStream. A
                            // class in a later jar replaces an earlier one with the same name.
                            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
    }

    static void copy(ZipFile zip, ZipEntry e, Path target) throws IOException {
        Files.createDirectories(target.getParent());
        try (InputStream in = zip.getInputStream(e)) {
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                // Files.walk yields a directory before its contents, so each target directory
                // exists before files are copied into it.
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    /**
     * Returns the option's value, or fails with the "--key=" form the caller should have passed.
     */
    static String need(Map<String, String> opt, String key) {
        String v = opt.get(key);
        if (v == null) throw new IllegalArgumentException("missing --" + key + "=");
        return v;
    }
}
