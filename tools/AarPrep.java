// Prepares Android libraries (AARs) and resources for a plain Maven build, with only the JDK.
// Run by the pom (exec-maven-plugin, generate-sources) as:  java tools/AarPrep.java key=value ...
//
//   main.aars=DIR        .aar files of the main scope (maven-dependency-plugin copy-dependencies)
//   test.aars=DIR        .aar files only the tests need (optional)
//   classes=DIR          classes.jar (and libs/*.jar) of main AARs are unpacked here (target/classes)
//   test.classes=DIR     the same for test AARs (target/test-classes)
//   manifest=FILE        the app's AndroidManifest.xml
//   res=DIR              the app's res folder (optional if missing)
//   assets=DIR           the app's assets folder (optional if missing)
//   r.out=DIR            where aapt writes R.java (app package + each AAR package whose classes use its R)
//   apk.out=FILE         resources APK written by aapt (Robolectric's android_resource_apk)
//   work=DIR             scratch folder (unpacked AAR res)
//   framework=FILE       framework-res.apk of Debian's android-framework-res (API 29)
//   aapt=CMD             aapt executable (default: aapt)
//   extra.packages=P:Q   optional: more packages to get an R class (by default, only AARs whose classes use their R)
//   src=DIR              the app's Java and Kotlin sources
//   left.out=FILE        first-commit source files left out of the build for now, one path under src per line
//   src.out=DIR          src less those files: the folder both compilers read
//   verbose=true         print the aapt command lines
//
// Debian's aapt is aapt v1 (Android 10). The older AndroidX set (appcompat 1.1 / core <= 1.6 / material 1.1)
// goes through it as published: no res repairs and no "android" id stub are needed.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Unpacks Android library archives, gathers their resource folders and packages, then runs aapt
 * once to produce R sources and a resources APK. main first parses every key=value argument into
 * the shared map a, which req, aars, run and the rest read, so that must happen before any other
 * call. When src is given, sources are copied first. Then the work folder is rebuilt, main AARs
 * are unpacked with their jars scanned for R references, and test AARs are unpacked without adding
 * resources or packages. The aapt command is assembled in a fixed order and run, and the R.java
 * files it writes lose their doc comments.
 */
public class AarPrep {
    static Map<String, String> a = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Each argument is split at its first '=', so a value may itself contain '=', as in
        // extra.packages=a=b, and a repeated key keeps its last value.
        for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        // Giving src makes left.out and src.out required as well; req throws if either is missing.
        if (a.containsKey("src")) copySources(Paths.get(req("src")), Paths.get(req("left.out")), Paths.get(req("src.out")));
        Path work = Paths.get(req("work"));
        // Wiping work first means res left from an AAR that is no longer in the dependency folder
        // cannot reach aapt.
        deleteTree(work);
        Files.createDirectories(work);
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : aars("main.aars")) {
            // Only a trailing ".aar" is cut, so appcompat-1.1.0.aar unpacks into
            // aar/appcompat-1.1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = work.resolve("aar").resolve(name);
            String pkg = unpackAar(aar, Paths.get(req("classes")), out);
            // an R class is generated only for libraries whose code uses their R (keeps javac/kotlinc fast)
            if (pkg != null && !packages.contains(pkg)) packages.add(pkg);
            if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res"));
        }
        // The list may be separated by colons, commas or whitespace; splitting an empty string
        // gives one empty item, which the isEmpty check skips.
        for (String p : a.getOrDefault("extra.packages", "").split("[:,\\s]+"))
            if (!p.isEmpty() && !packages.contains(p)) packages.add(p);
        for (Path aar : aars("test.aars")) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // The package returned for a test AAR is ignored and its res folder is never passed to
            // aapt, so test AARs only add classes.
            unpackAar(aar, Paths.get(req("test.classes")), work.resolve("test-aar").resolve(name));
        }
        List<Path> appRes = new ArrayList<>();
        if (a.containsKey("res") && Files.isDirectory(Paths.get(a.get("res")))) appRes.add(Paths.get(a.get("res")));
        String appPkg = manifestPackage(Paths.get(req("manifest")));
        // The manifest package already gets its R from -M, so it is kept out of the
        // --extra-packages list.
        packages.remove(appPkg);

        String aapt = a.getOrDefault("aapt", "aapt");
        List<String> includes = new ArrayList<>(List.of("-I", req("framework")));
        Path rOut = Paths.get(req("r.out"));
        // rOut is emptied so R.java files for packages no longer listed do not linger next to the
        // new ones.
        deleteTree(rOut);
        Files.createDirectories(rOut);
        Path apk = Paths.get(req("apk.out"));
        Files.createDirectories(apk.getParent());
        // -m makes aapt put R.java in package folders under -J, -f overwrites an existing APK, and
        // --auto-add-overlay lets later -S folders add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", req("manifest"), "-J", rOut.toString(), "-F", apk.toString()));
        for (Path r : appRes) cmd.addAll(List.of("-S", r.toString()));   // first -S wins: app before libraries
        // Library folders follow the sorted AAR file order, so which library wins a clash is the
        // same on every run.
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        if (a.containsKey("assets") && Files.isDirectory(Paths.get(a.get("assets")))) cmd.addAll(List.of("-A", a.get("assets")));
        cmd.addAll(includes);
        run(cmd);
        // This must come after run, because aapt rewrites R.java with its comments on every run.
        stripComments(rOut);
        System.out.println("[AarPrep] R for " + appPkg + " + " + packages.size() + " library packages, "
                + resDirs.size() + " library res folders -> " + rOut + " and " + apk);
    }

    static void copySources(Path src, Path listFile, Path out) throws IOException {
        Set<String> left = new HashSet<>();
        // A missing list file leaves nothing out; blank lines and lines starting with '#' are
        // skipped, and the rest are trimmed.
        if (Files.isRegularFile(listFile))
            for (String l : Files.readAllLines(listFile)) if (!l.isBlank() && !l.startsWith("#")) left.add(l.trim());
        deleteTree(out);
        int n = 0;
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Separators are turned into '/' so the relative path can match list entries on
                // any platform, e.g. app/src/Main.kt.
                String rel = src.relativize(p).toString().replace('\\', '/');
                if (left.contains(rel)) continue;
                Path t = out.resolve(rel);
                Files.createDirectories(t.getParent());
                // No replace option is needed because out was deleted just above.
                Files.copy(p, t);
                n++;
            }
        }
        // The left-out count is the number of list entries, including any that match no file.
        System.out.println("[AarPrep] " + n + " source files built, " + left.size() + " left out (" + listFile.getFileName() + ")");
    }

    static String req(String k) {
        String v = a.get(k);
        if (v == null) throw new IllegalArgumentException("missing argument " + k + "=...");
        return v;
    }

    static List<Path> aars(String key) throws IOException {
        // A missing key or a path that is not a directory yields no AARs rather than an error.
        if (!a.containsKey(key) || !Files.isDirectory(Paths.get(a.get(key)))) return List.of();
        try (Stream<Path> s = Files.list(Paths.get(a.get(key)))) {
            // Sorting fixes the unpack order, which also decides which jar's copy of a class is
            // kept.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    // classes.jar and libs/*.jar go into classesDir; res/ and AndroidManifest.xml into out.
    // Returns the AAR's package if its classes reference that package's R class, else null.
    static String unpackAar(Path aar, Path classesDir, Path out) throws IOException {
        Files.createDirectories(classesDir);
        try (ZipFile z = new ZipFile(aar.toFile())) {
            String pkg = null;
            ZipEntry me = z.getEntry("AndroidManifest.xml");
            if (me != null) {
                Files.createDirectories(out);
                try (InputStream in = z.getInputStream(me)) { Files.copy(in, out.resolve("AndroidManifest.xml"), StandardCopyOption.REPLACE_EXISTING); }
                pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
            }
            // The needle is the internal name prefix of the R nested classes, e.g. package
            // androidx.core gives "androidx/core/R$", matching R$id or R$string in class bytes.
            byte[] rRef = pkg == null ? null : (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.UTF_8);
            boolean usesR = false;
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Entries other than jars and res/ are not unpacked.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // |= still runs unjar for every jar, so all classes are unpacked even after an
                    // R reference has been found.
                    try (InputStream in = z.getInputStream(e)) { usesR |= unjar(in, classesDir, rRef); }
                } else if (n.startsWith("res/")) {
                    Path t = out.resolve(n);
                    Files.createDirectories(t.getParent());
                    try (InputStream in = z.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
            return usesR ? pkg : null;
        }
    }

    static boolean unjar(InputStream in, Path dir, byte[] needle) throws IOException {
        boolean found = false;
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Manifest, module descriptors and signature files are not copied, since several jars
            // are unpacked into the same folder.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                    || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
            Path t = dir.resolve(n).normalize();
            // An entry whose normalized path leaves dir, e.g. through "..", is skipped.
            if (!t.startsWith(dir)) continue;
            Files.createDirectories(t.getParent());
            byte[] b = zin.readAllBytes();
            // Files.write overwrites, so a class present in two jars keeps the copy unpacked last.
            Files.write(t, b);
            // Searching stops after the first hit, but the remaining entries are still written.
            if (!found && needle != null && n.endsWith(".class") && indexOf(b, needle) >= 0) found = true;
        }
        return found;
    }

    static int indexOf(byte[] h, byte[] n) {
        outer:
        for (int i = 0; i <= h.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.isRegularFile(manifest)) return null;
        // Only a double-quoted package attribute inside the first manifest tag matches, and DOTALL
        // lets the tag span several lines; a missing file or no match yields null.
        Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL)
                .matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    // aapt writes long javadoc for every styleable: dropping it makes R.java ~10x smaller and javac faster
    static void stripComments(Path rOut) throws IOException {
        // The lazy match removes each javadoc block on its own, with the whitespace after it,
        // instead of everything from the first to the last one.
        Pattern doc = Pattern.compile("/\\*\\*.*?\\*/\\s*", Pattern.DOTALL);
        try (Stream<Path> s = Files.walk(rOut)) {
            for (Path p : s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList()))
                Files.writeString(p, doc.matcher(Files.readString(p)).replaceAll(""));
        }
    }


    // runs aapt; drops its "ResourceType W" and "Package not found for resource #01..." noise
    static void run(List<String> cmd) throws IOException, InterruptedException {
        // Any value other than "true", ignoring case, leaves the command unprinted.
        if (Boolean.parseBoolean(a.getOrDefault("verbose", "false"))) System.out.println("[AarPrep] " + String.join(" ", cmd));
        // Merging stderr into stdout lets one reader drain all output, so aapt cannot stall on a
        // full stderr pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        List<String> kept = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            // All output is read before waitFor, so the process is never left blocked writing
            // while this waits for it.
            for (String l; (l = r.readLine()) != null; ) if (!l.contains("ResourceType W") && !l.contains("Package not found for resource #01") && !l.isBlank()) kept.add(l);
        }
        int rc = p.waitFor();
        kept.forEach(l -> System.out.println("[aapt] " + l));
        // The kept lines are printed before the exit code is checked, so aapt's own messages
        // appear above the failure.
        if (rc != 0) throw new IllegalStateException("aapt failed (exit " + rc + "): " + String.join(" ", cmd));
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order lists children before their folders, so each folder is already empty
            // when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
