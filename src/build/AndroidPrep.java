import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Android build step for a plain-Maven project, run in generate-sources by exec-maven-plugin as
 * {@code java src/build/AndroidPrep.java key=value ...} (JDK 11+ single-file source launch, no
 * compile step, no dependencies but the JDK and Debian's aapt).
 *
 * <ol>
 *   <li>explodes every AAR listed by dependency:build-classpath (includeTypes=aar) into
 *       target/android/aar/NAME/;
 *   <li>extracts classes.jar and libs/*.jar of each AAR into target/classes (test-scope AARs into
 *       target/test-classes), so javac, surefire and Robolectric see them;
 *   <li>copies each AAR's res/ with fixes for aapt v1 (macros, &lt;id&gt; tags, fraction dimens,
 *       android: attr formats in styleables, forward @id refs, -vNN folders newer than the
 *       framework-res.apk that aapt links against);
 *   <li>runs aapt: R.java for the app, resources.ap_ (binary resources and assets for Robolectric) and
 *       R.txt; then writes R.java for each library package from the library's own R.txt, with the
 *       app's (non-final) ids;
 *   <li>writes com/android/tools/test_config.properties into target/test-classes.
 * </ol>
 */
public class AndroidPrep {
  static Map<String, String> opt = new LinkedHashMap<>();

  static String opt(String k) {
    String v = opt.get(k);
    if (v == null) throw new IllegalArgumentException("missing argument " + k + "=...");
    return v;
  }

  public static void main(String[] args) throws Exception {
    for (String a : args) {
      int i = a.indexOf('=');
      opt.put(a.substring(0, i), a.substring(i + 1));
    }
    Path work = Path.of(opt("work"));
    Path classes = Path.of(opt("classes"));
    Path testClasses = Path.of(opt("testClasses"));
    Path gen = Path.of(opt("gen"));
    Path manifest = Path.of(opt("manifest")).toAbsolutePath();
    Path appRes = Path.of(opt("res"));
    String aapt = opt.getOrDefault("aapt", "aapt");
    int frameworkSdk = Integer.parseInt(opt.getOrDefault("frameworkSdk", "29"));
    long t0 = System.nanoTime();

    // up to date? inputs: the arguments, this tool, the AAR lists, manifest, res/ and assets/
    StringBuilder fp = new StringBuilder(String.join("\n", args));
    List<Path> inputs = new ArrayList<>(List.of(Path.of(opt("self")), Path.of(opt("mainAars")),
        Path.of(opt("testAars")), manifest));
    inputs.addAll(allFiles(appRes));
    if (opt.containsKey("assets")) inputs.addAll(allFiles(Path.of(opt.get("assets"))));
    for (Path p : inputs) {
      if (Files.exists(p)) fp.append('\n').append(p).append(' ').append(Files.size(p)).append(' ')
          .append(Files.getLastModifiedTime(p).toMillis());
    }
    Path stamp = work.resolveSibling(work.getFileName() + ".stamp");
    Path sentinel = classes.resolve(".android-prep"), testSentinel = testClasses.resolve(".android-prep");
    if (Files.exists(stamp) && Files.readString(stamp).equals(fp.toString())
        && Files.exists(sentinel) && Files.exists(testSentinel)) {
      System.out.println("AndroidPrep: up to date");
      return;
    }
    Files.deleteIfExists(stamp);

    deleteTree(work);
    deleteTree(gen);
    Files.createDirectories(gen);

    // 1+2. explode AARs, extract their classes (test-only AARs into test-classes)
    List<Path> mainAars = readPathList(Path.of(opt("mainAars")));
    List<Path> testAars = readPathList(Path.of(opt("testAars")));
    testAars.removeAll(mainAars);
    List<Path> libDirs = new ArrayList<>();
    java.util.Set<String> names = new java.util.HashSet<>();
    for (Path aar : concat(mainAars, testAars)) {
      boolean test = testAars.contains(aar);
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      for (int i = 2; !names.add(name); i++) name = name.replaceFirst("~\\d+$", "") + "~" + i;
      Path out = work.resolve("aar").resolve(name);
      unzip(aar, out);
      Path dest = test ? testClasses : classes;
      List<Path> jars = new ArrayList<>();
      if (Files.exists(out.resolve("classes.jar"))) jars.add(out.resolve("classes.jar"));
      if (Files.isDirectory(out.resolve("libs"))) {
        try (Stream<Path> s = Files.list(out.resolve("libs"))) {
          s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
      }
      for (Path jar : jars) unzipClasses(jar, dest);
      if (!test) libDirs.add(out);
    }

    // 3. res fixes for aapt v1
    Map<String, String> macros = new TreeMap<>();
    Pattern macroDef = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    for (Path lib : libDirs) {
      for (Path f : xmlFiles(lib.resolve("res"))) {
        Matcher m = macroDef.matcher(Files.readString(f));
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
      }
    }
    List<Path> libRes = new ArrayList<>();
    Pattern vNN = Pattern.compile("-v(\\d+)(?:-|$)");
    for (Path lib : libDirs) {
      Path res = lib.resolve("res");
      if (!Files.isDirectory(res)) continue;
      Path fixed = work.resolve("res").resolve(lib.getFileName().toString());
      try (Stream<Path> s = Files.list(res)) {
        for (Path typeDir : s.sorted().collect(Collectors.toList())) {
          String dn = typeDir.getFileName().toString();
          Matcher m = vNN.matcher(dn);
          if (m.find() && Integer.parseInt(m.group(1)) > frameworkSdk) continue; // aapt can't link it
          try (Stream<Path> fs = Files.list(typeDir)) {
            for (Path f : fs.collect(Collectors.toList())) {
              Path to = fixed.resolve(dn).resolve(f.getFileName().toString());
              Files.createDirectories(to.getParent());
              if (f.toString().endsWith(".xml")) {
                String t = Files.readString(f);
                Files.writeString(to, fixXml(t, dn.startsWith("values"), macros));
              } else {
                Files.copy(f, to);
              }
            }
          }
        }
      }
      libRes.add(fixed);
    }

    // library packages that have an R (non-empty R.txt): pkg -> "type name" -> "int" | "int[]"
    Map<String, TreeMap<String, String>> byPackage = new TreeMap<>();
    String appPackage = packageOf(manifest);
    for (Path lib : libDirs) {
      Path rtxt = lib.resolve("R.txt");
      if (!Files.exists(rtxt) || Files.size(rtxt) == 0) continue;
      String pkg = packageOf(lib.resolve("AndroidManifest.xml"));
      if (pkg.equals(appPackage)) continue;
      TreeMap<String, String> keys = byPackage.computeIfAbsent(pkg, k -> new TreeMap<>());
      for (String line : Files.readAllLines(rtxt)) {
        String[] p = line.split(" ", 4);
        if (p.length == 4) keys.put(p[1] + " " + p[2], p[0]);
      }
    }
    // libraryR=extraPackages: let aapt write a full copy of the app R into every library package
    // (aapt --extra-packages); default libraryR=rtxt: small per-library R from its own R.txt
    boolean extraPackages = opt.getOrDefault("libraryR", "rtxt").equals("extraPackages");

    // 4. aapt: optional framework extras (android: attrs newer than framework-res.apk)
    // constant ids for the app's R: its code switches on R.id values
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay",
        "--no-version-vectors", "-m", "-J", gen.toString(),
        "--output-text-symbols", work.toString(), "-M", manifest.toString(),
        "-I", opt("frameworkRes")));
    String extras = opt.getOrDefault("frameworkExtraAttrs", "");
    if (!extras.isBlank()) cmd.addAll(List.of("-I", frameworkExtras(work, extras, aapt).toString()));
    if (extraPackages) cmd.addAll(List.of("--extra-packages", String.join(":", byPackage.keySet())));
    cmd.addAll(List.of("-S", appRes.toString()));
    for (Path r : libRes) cmd.addAll(List.of("-S", r.toString()));
    // assets: aapt v1 takes one -A, so merge the libraries' assets/ and then the app's on top
    Path assets = work.resolve("assets");
    for (Path lib : libDirs) copyTree(lib.resolve("assets"), assets);
    if (opt.containsKey("assets")) copyTree(Path.of(opt.get("assets")), assets);
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
    Path apk = work.resolve("resources.ap_").toAbsolutePath();
    cmd.addAll(List.of("-F", apk.toString()));
    run(cmd);
    int libraryPackages = byPackage.size();
    if (extraPackages) byPackage.clear();

    // 5. R.java for every library package, holding the symbols listed in its own R.txt
    Map<String, String> appSymbols = new LinkedHashMap<>(); // "type name" -> "int ..." line
    for (String line : Files.readAllLines(work.resolve("R.txt"))) {
      String[] p = line.split(" ", 4);
      if (p.length == 4) appSymbols.put(p[1] + " " + p[2], line);
    }
    int missing = 0;
    TreeSet<String> missingSymbols = new TreeSet<>();
    for (var e : byPackage.entrySet()) {
      Map<String, List<String>> byType = new TreeMap<>();
      for (var k : e.getValue().entrySet()) {
        String key = k.getKey();
        String type = key.substring(0, key.indexOf(' '));
        String line = appSymbols.get(key);
        String field;
        if (line != null) {
          String[] p = line.split(" ", 4);
          field = p[0].equals("int[]")
              ? "public static int[] " + p[2] + " = " + p[3] + ";"
              : "public static int " + p[2] + " = " + p[3] + ";";
        } else {
          // symbol only defined in a skipped -vNN folder: keep the field so code links
          missing++;
          missingSymbols.add(key);
          String name = key.substring(key.indexOf(' ') + 1);
          field = k.getValue().equals("int[]")
              ? "public static int[] " + name + " = {};"
              : "public static int " + name + " = 0;";
        }
        byType.computeIfAbsent(type, x -> new ArrayList<>()).add(field);
      }
      StringBuilder sb = new StringBuilder("/* generated by AndroidPrep from R.txt */\npackage ")
          .append(e.getKey()).append(";\n\npublic final class R {\n");
      for (var t : byType.entrySet()) {
        sb.append("  public static final class ").append(t.getKey()).append(" {\n");
        for (String f : t.getValue()) sb.append("    ").append(f).append('\n');
        sb.append("  }\n");
      }
      sb.append("}\n");
      Path rJava = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(rJava.getParent());
      Files.writeString(rJava, sb);
    }

    Files.write(work.resolve("missing-symbols.txt"), missingSymbols);

    // 6. tell Robolectric where the binary resources are
    Properties p = new Properties();
    p.setProperty("android_merged_manifest", manifest.toString());
    p.setProperty("android_resource_apk", apk.toString());
    p.setProperty("android_custom_package", appPackage);
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    try (Writer w = Files.newBufferedWriter(cfg)) {
      p.store(w, "written by src/build/AndroidPrep.java");
    }
    Files.writeString(stamp, fp);
    Files.writeString(sentinel, "");
    Files.writeString(testSentinel, "");
    System.out.printf("AndroidPrep: %d AARs, %d res folders, %d macros inlined, R for %s + %d library"
        + " packages (%d symbols not found), %s in %d ms%n", libDirs.size(), libRes.size(),
        macros.size(), appPackage, libraryPackages, missing, apk,
        (System.nanoTime() - t0) / 1_000_000);
  }

  static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  static final Pattern MACRO_DEF = Pattern.compile("[ \\t]*<macro name=\"[^\"]+\">[^<]*</macro>\\s*\\n?");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Pattern ANDROID_ATTR_FORMAT =
      Pattern.compile("<attr ((?:[a-z]+=\"[^\"]*\"\\s+)*)format=\"[^\"]*\"(\\s+name=\"android:)");
  static final Pattern ANDROID_ATTR_FORMAT2 =
      Pattern.compile("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"");
  static final Pattern FRACTION_DIMEN =
      Pattern.compile("<dimen name=\"([^\"]+)\">\\s*([-0-9.]+%p?)\\s*</dimen>");

  static String fixXml(String t, boolean values, Map<String, String> macros) {
    if (values) {
      t = MACRO_DEF.matcher(t).replaceAll("");
      // aapt v1 knows <item type="id">, not the <id> shorthand
      t = ID_TAG.matcher(t).replaceAll("<item type=\"id\" name=\"$1\"/>");
      // a styleable may only reference android: attrs, not (re)declare their format
      t = ANDROID_ATTR_FORMAT.matcher(t).replaceAll("<attr $1$2");
      t = ANDROID_ATTR_FORMAT2.matcher(t).replaceAll("$1");
      // aapt v1 rejects fractions in <dimen>
      t = FRACTION_DIMEN.matcher(t).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
    } else {
      // aapt v1 wants an id declared (@+id) before a plain @id reference to it
      t = t.replace("\"@id/", "\"@+id/");
    }
    // aapt2 macros: inline them (a macro may refer to another one)
    for (int i = 0; i < 5 && t.contains("@macro/"); i++) {
      t = MACRO_REF.matcher(t).replaceAll(m -> {
        String v = macros.get(m.group(1));
        if (v == null) throw new IllegalStateException("unknown macro " + m.group());
        return Matcher.quoteReplacement(v);
      });
    }
    return t;
  }

  /** A tiny "android" package (-x gives it id 0x01) with attrs that framework-res.apk lacks. */
  static Path frameworkExtras(Path work, String extras, String aapt) throws Exception {
    Path dir = work.resolve("framework-extras");
    Files.createDirectories(dir.resolve("res/values"));
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    StringBuilder sb = new StringBuilder("<resources>\n");
    try (URLClassLoader cl = new URLClassLoader(new URL[] {Path.of(opt("androidAll")).toUri().toURL()}, null)) {
      Class<?> attr = Class.forName("android.R$attr", false, cl);
      for (String e : extras.split(",")) {
        String[] nf = e.trim().split(":");
        int id = attr.getField(nf[0]).getInt(null); // the real id, from android-all's android.R
        sb.append(String.format("  <attr name=\"%s\" format=\"%s\"/>\n  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n",
            nf[0], nf[1], nf[0], id));
      }
    }
    Files.writeString(dir.resolve("res/values/values.xml"), sb.append("</resources>\n"));
    Path apk = dir.resolve("framework-extras.apk");
    run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
        "-S", dir.resolve("res").toString(), "-F", apk.toString()));
    return apk;
  }

  static String packageOf(Path manifest) throws IOException {
    Matcher m = Pattern.compile("\\bpackage=\"([^\"]+)\"").matcher(Files.readString(manifest));
    if (!m.find()) throw new IllegalStateException("no package in " + manifest);
    return m.group(1);
  }

  static void run(List<String> cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    List<String> out;
    try (InputStream in = p.getInputStream()) {
      out = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
          // harmless noise from linking against two "android" packages
          .filter(l -> !l.contains("is beyond type entryCount") && !l.contains("entry count inconsistent"))
          .collect(Collectors.toList());
    }
    int rc = p.waitFor();
    out.forEach(System.out::println);
    if (rc != 0) throw new IllegalStateException("failed (" + rc + "): " + String.join(" ", cmd));
  }

  static List<Path> allFiles(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.walk(dir)) {
      return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
    }
  }

  static List<Path> xmlFiles(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.walk(dir)) {
      return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
    }
  }

  static void unzip(Path zip, Path out) throws IOException {
    try (ZipFile z = new ZipFile(zip.toFile())) {
      for (ZipEntry e : java.util.Collections.list(z.entries())) {
        if (e.isDirectory()) continue;
        Path to = out.resolve(e.getName()).normalize();
        if (!to.startsWith(out)) throw new IOException("bad entry " + e.getName());
        Files.createDirectories(to.getParent());
        try (InputStream in = z.getInputStream(e)) {
          Files.copy(in, to);
        }
      }
    }
  }

  static void unzipClasses(Path jar, Path dest) throws IOException {
    try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")) continue;
        Path to = dest.resolve(n).normalize();
        if (!to.startsWith(dest)) throw new IOException("bad entry " + n);
        Files.createDirectories(to.getParent());
        try (OutputStream o = Files.newOutputStream(to)) {
          zin.transferTo(o);
        }
      }
    }
  }

  /** A file written by dependency:build-classpath: absolute paths joined by the path separator. */
  static List<Path> readPathList(Path file) throws IOException {
    List<Path> out = new ArrayList<>();
    if (!Files.exists(file)) return out;
    for (String p : Files.readString(file).trim().split(java.io.File.pathSeparator)) {
      if (!p.isBlank()) out.add(Path.of(p.trim()));
    }
    return out;
  }

  static List<Path> concat(List<Path> a, List<Path> b) {
    List<Path> out = new ArrayList<>(a);
    out.addAll(b);
    return out;
  }

  static void copyTree(Path from, Path to) throws IOException {
    if (!Files.isDirectory(from)) return;
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path t = to.resolve(from.relativize(f).toString());
        Files.createDirectories(t.getParent());
        Files.copy(f, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }
}
