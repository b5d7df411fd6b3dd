// AarRes: makes AAR dependencies usable in a plain Maven build (no Android SDK, no Gradle).
// Run by exec-maven-plugin in generate-sources as: java build/AarRes.java <basedir> <android source dir>
// (<android source dir> holds AndroidManifest.xml, res/ and assets/; default <basedir>/src/main)
//  1. target/aar/main/*.aar (compile+runtime AARs) -> classes.jar + libs/*.jar unpacked into target/classes,
//     target/aar/test/*.aar (test-only AARs, e.g. androidx.test:monitor) -> target/test-classes.
//  2. each AAR's res/ is copied to target/aar-res/<aar>/res, rewritten so that Debian's aapt (v1, API 29
//     framework-res.apk) can link it: drop -vNN dirs with NN > 29, inline <macro>s, strip format= and
//     duplicates from android: attrs in declare-styleable, drop unknown android: attrs (e.g. android:lStar;
//     a styleable entry android:X becomes local attr android_X so R.styleable.*_android_X still exists),
//     extract inline <aapt:attr> into separate files, <id name=..> -> <item type="id">, N% <dimen> -> <item
//     type="dimen">, "@id/x" -> "@+id/x" (aapt1 rejects forward references).
//  3. runs aapt (-I framework-res.apk, --auto-add-overlay, --non-constant-id): R.java of the manifest package
//     and resource APK target/res.ap_; then, as Gradle does, one R.java per AAR package holding the symbols
//     of that AAR's R.txt with the ids aapt linked (target/R.txt), all into target/generated-sources/r.
//  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarRes {
  static final int FW_API = 29;
  static final String FW = "/usr/share/android-framework-res/framework-res.apk";
  static Set<String> fwAttrs;
  static final Set<String> unknownAttrs = new TreeSet<>();

  public static void main(String[] a) throws Exception {
    Path base = Paths.get(a.length > 0 ? a[0] : ".").toAbsolutePath().normalize();
    Path android = a.length > 1 ? Paths.get(a[1]).toAbsolutePath().normalize() : base.resolve("src/main");
    Path target = base.resolve("target"), resOut = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
    fwAttrs = frameworkAttrs();
    deleteTree(resOut); deleteTree(gen);
    Files.createDirectories(gen);
    List<String> resDirs = new ArrayList<>();
    Map<String, String> libSymbols = new LinkedHashMap<>(); // package -> R.txt of that AAR
    Set<String> seen = new HashSet<>();
    for (String scope : List.of("main", "test")) {
      Path dir = target.resolve("aar/" + scope);
      if (!Files.isDirectory(dir)) continue;
      Path classesOut = target.resolve(scope.equals("main") ? "classes" : "test-classes");
      List<Path> aars;
      try (Stream<Path> s = Files.list(dir)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
      for (Path aar : aars) {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        if (!seen.add(name)) continue;
        Path libRes = resOut.resolve(name).resolve("res");
        String[] pkgAndSymbols = unpack(aar, classesOut, libRes);
        if (Files.isDirectory(libRes)) { fixRes(libRes); resDirs.add(libRes.toString()); }
        if (pkgAndSymbols[0] != null && !pkgAndSymbols[1].isBlank()) libSymbols.merge(pkgAndSymbols[0], pkgAndSymbols[1], (x, y) -> x + "\n" + y);
      }
    }
    // local stand-ins for android: attrs missing from API 29 (keeps R.styleable.X_android_Y fields)
    if (!unknownAttrs.isEmpty()) {
      Path compat = resOut.resolve("_compat/res/values");
      Files.createDirectories(compat);
      StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
      for (String u : unknownAttrs) sb.append("  <attr name=\"android_").append(u).append("\" format=\"float|integer|string|reference|color|dimension|boolean|fraction\"/>\n");
      Files.writeString(compat.resolve("compat_attrs.xml"), sb.append("</resources>\n"));
      resDirs.add(compat.getParent().toString());
    }
    // material first: it overrides appcompat/core values, as in Gradle's dependency order
    resDirs.sort(Comparator.comparing((String s) -> !s.contains("/material-")));
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
        "--no-version-vectors", "-M", android.resolve("AndroidManifest.xml").toString(), "-I", FW,
        "-J", gen.toString(), "-F", target.resolve("res.ap_").toString(), "--output-text-symbols", target.toString()));
    Path appRes = android.resolve("res");
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    Path assets = android.resolve("assets");
    if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
    String manifestPkg = readPackage(Files.readString(android.resolve("AndroidManifest.xml")));
    int missing = writeLibraryRs(target.resolve("R.txt"), libSymbols, manifestPkg, gen);
    Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_resource_apk=" + target.resolve("res.ap_") + "\n"
        + "android_merged_manifest=" + android.resolve("AndroidManifest.xml") + "\n"
        + "android_custom_package=" + manifestPkg + "\n");
    System.out.println("[AarRes] " + resDirs.size() + " res dirs, R for " + (libSymbols.size() + 1) + " packages, "
        + missing + " library symbols not in the linked table (set to 0), unknown android attrs " + unknownAttrs);
  }

  static Set<String> frameworkAttrs() throws Exception {
    Process p = new ProcessBuilder("aapt", "dump", "resources", FW).redirectErrorStream(true).start();
    Set<String> s = new HashSet<>();
    Matcher m = Pattern.compile("spec resource 0x0101\\w{4} android:attr/(\\w+)").matcher(new String(p.getInputStream().readAllBytes()));
    while (m.find()) s.add(m.group(1));
    p.waitFor();
    if (s.size() < 1000) throw new IllegalStateException("cannot read attrs of " + FW);
    return s;
  }

  static String readPackage(String manifest) {
    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
    return m.find() ? m.group(1) : null;
  }

  /** Like Gradle: each AAR package gets an R class holding the symbols of its R.txt, with the ids linked by aapt. */
  static int writeLibraryRs(Path finalRtxt, Map<String, String> libSymbols, String appPkg, Path gen) throws IOException {
    Map<String, String> ids = new HashMap<>(); // "type name" -> value
    for (String l : Files.readAllLines(finalRtxt)) {
      String[] f = l.split(" ", 4);
      if (f.length == 4) ids.put(f[1] + " " + f[2], f[3]);
    }
    int missing = 0;
    for (Map.Entry<String, String> e : libSymbols.entrySet()) {
      if (e.getKey().equals(appPkg)) continue;
      Map<String, Set<String>> byType = new TreeMap<>();
      for (String l : e.getValue().split("\n")) {
        String[] f = l.trim().split(" ", 4);
        if (f.length < 4) continue;
        String v = ids.get(f[1] + " " + f[2]);
        if (v == null) { missing++; v = f[0].equals("int[]") ? "{ }" : "0"; }
        byType.computeIfAbsent(f[1], k -> new TreeSet<>()).add("    public static " + f[0] + " " + f[2] + " = " + v + ";");
      }
      StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
      byType.forEach((type, fields) -> sb.append("  public static final class ").append(type).append(" {\n")
          .append(String.join("\n", fields)).append("\n  }\n"));
      Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, sb.append("}\n"));
    }
    return missing;
  }

  /** Unpacks classes.jar and libs/*.jar into classesOut and res/ into resOut; returns {manifest package, R.txt}. */
  static String[] unpack(Path aar, Path classesOut, Path resOut) throws IOException {
    String pkg = null, symbols = "";
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.equals("AndroidManifest.xml")) pkg = readPackage(new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
        else if (n.equals("R.txt")) symbols = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
        else if (n.startsWith("res/")) {
          Path out = resOut.resolve(n.substring(4));
          Files.createDirectories(out.getParent());
          try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
        } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          try (ZipInputStream jar = new ZipInputStream(z.getInputStream(e))) {
            for (ZipEntry je; (je = jar.getNextEntry()) != null; ) {
              String jn = je.getName();
              if (je.isDirectory() || jn.equals("META-INF/MANIFEST.MF") || jn.startsWith("META-INF/versions/")) continue;
              Path out = classesOut.resolve(jn);
              Files.createDirectories(out.getParent());
              Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
          }
        }
      }
    }
    return new String[] {pkg, symbols};
  }

  static final Pattern VERSION_QUAL = Pattern.compile("-v(\\d+)$");
  static final Pattern MACRO = Pattern.compile("\\s*<macro name=\"(\\w+)\">([^<]*)</macro>");
  static final Pattern ANDROID_ATTR_DECL = Pattern.compile("<attr ([^>]*?)name=\"android:(\\w+)\"([^>]*?)/>");
  static final Pattern ANDROID_ITEM = Pattern.compile("\\s*<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>");
  static final Pattern ANDROID_XML_ATTR = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");
  static final Pattern STYLEABLE = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>");
  static final Pattern AAPT_ATTR = Pattern.compile("(?s)<aapt:attr name=\"([\\w:]+)\">\\s*((?:(?!<aapt:attr).)*?)\\s*</aapt:attr>");

  static void fixRes(Path res) throws IOException {
    List<Path> dirs;
    try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
    Map<String, String> macros = new HashMap<>();
    for (Path d : dirs) {
      Matcher v = VERSION_QUAL.matcher(d.getFileName().toString());
      if (v.find() && Integer.parseInt(v.group(1)) > FW_API) { deleteTree(d); continue; }
      if (!d.getFileName().toString().startsWith("values")) continue;
      for (Path f : xmlFiles(d)) {
        String t = Files.readString(f);
        Matcher m = MACRO.matcher(t);
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
        t = MACRO.matcher(t).replaceAll("");
        t = STYLEABLE.matcher(t).replaceAll(mr -> Matcher.quoteReplacement(fixStyleable(mr.group())));
        t = ANDROID_ITEM.matcher(t).replaceAll(mr -> fwAttrs.contains(mr.group(1)) ? Matcher.quoteReplacement(mr.group()) : "");
        t = t.replaceAll("<dimen name=\"(\\w+)\">([\\d.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>"); // fraction dimen
        t = t.replaceAll("<id name=\"(\\w+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>"); // aapt2-only shorthand
        Files.writeString(f, t);
      }
    }
    try (Stream<Path> s = Files.list(res)) { dirs = s.collect(Collectors.toList()); }
    for (Path d : dirs) for (Path f : xmlFiles(d)) {
      String t = Files.readString(f), o = t;
      for (int i = 0; i < 5 && t.contains("@macro/"); i++)
        t = Pattern.compile("@macro/(\\w+)").matcher(t).replaceAll(mr -> Matcher.quoteReplacement(macros.getOrDefault(mr.group(1), mr.group())));
      if (!d.getFileName().toString().startsWith("values")) {
        t = ANDROID_XML_ATTR.matcher(t).replaceAll(mr -> fwAttrs.contains(mr.group(1)) ? Matcher.quoteReplacement(mr.group()) : "");
        t = extractAaptAttrs(f, t);
        t = t.replace("=\"@id/", "=\"@+id/"); // aapt1 rejects forward references to ids declared later in the file
      }
      if (!t.equals(o)) Files.writeString(f, t);
    }
  }

  /** In a declare-styleable: no format= on android: attrs, no duplicates, unknown android:X -> local android_X. */
  static String fixStyleable(String block) {
    Set<String> names = new HashSet<>();
    Matcher m = ANDROID_ATTR_DECL.matcher(block);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String n = m.group(2), rep;
      if (!names.add(n)) rep = "";
      else if (fwAttrs.contains(n)) rep = "<attr name=\"android:" + n + "\"/>";
      else { unknownAttrs.add(n); rep = "<attr name=\"android_" + n + "\"/>"; }
      m.appendReplacement(sb, Matcher.quoteReplacement(rep));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /** aapt1 cannot compile inline <aapt:attr> resources: move each (innermost first) into its own file, as aapt2 does. */
  static String extractAaptAttrs(Path f, String t) throws IOException {
    String stem = f.getFileName().toString().replaceAll("\\.xml$", "");
    for (int i = 0; ; i++) {
      Matcher m = AAPT_ATTR.matcher(t);
      if (!m.find()) return t;
      String inner = m.group(2);
      String type = inner.matches("(?s)<(objectAnimator|animator|set|propertyValuesHolder).*") ? "animator" : "drawable";
      String name = stem + "__aapt_" + i;
      inner = inner.replaceFirst("^<([\\w-]+)", "<$1 xmlns:android=\"http://schemas.android.com/apk/res/android\"");
      Path out = f.getParent().getParent().resolve(type).resolve(name + ".xml");
      Files.createDirectories(out.getParent());
      Files.writeString(out, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + inner + "\n");
      int open = enclosingStartTag(t, m.start()), close = t.indexOf('>', open);
      String attr = " " + m.group(1) + "=\"@" + type + "/" + name + "\"";
      t = t.substring(0, m.start()) + t.substring(m.end());
      t = t.substring(0, close) + attr + t.substring(close);
    }
  }

  /** Offset of the start tag of the element that encloses position pos. */
  static int enclosingStartTag(String t, int pos) {
    Deque<Integer> stack = new ArrayDeque<>();
    Matcher tag = Pattern.compile("(?s)<!--.*?-->|<\\?.*?\\?>|</[^>]*>|<[^>]*?/>|<[^>]*>").matcher(t);
    while (tag.find() && tag.start() < pos) {
      String g = tag.group();
      if (g.startsWith("<!--") || g.startsWith("<?") || g.endsWith("/>")) continue;
      if (g.startsWith("</")) stack.pop(); else stack.push(tag.start());
    }
    return stack.peek();
  }

  static List<Path> xmlFiles(Path d) throws IOException {
    if (!Files.isDirectory(d)) return List.of();
    try (Stream<Path> s = Files.list(d)) { return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
}
