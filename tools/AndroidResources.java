import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step (generate-sources): puts the AARs' classes on the class path, compiles the app's and the
 * AARs' resources with Debian's aapt (v1) and writes the R classes and Robolectric's test config.
 * Args: buildDir appPackage [skipRPackages,comma-separated]. See BUILD.md in the shared folder.
 */
public class AndroidResources {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final int MAX_API = 29;
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    static Path build, base;
    static String appPackage;
    static Set<String> frameworkAttrs = new HashSet<>();
    static Map<String, String> macros = new HashMap<>();

    public static void main(String[] args) throws Exception {
        long t0 = System.currentTimeMillis();
        base = Paths.get("").toAbsolutePath();
        build = Paths.get(args[0]).toAbsolutePath();
        appPackage = args[1];
        Set<String> skipR = new HashSet<>(args.length > 2 ? Arrays.asList(args[2].split(",")) : List.of());
        Path android = build.resolve("android");
        deleteTree(android.resolve("res"));
        deleteTree(android.resolve("aar"));
        Files.createDirectories(android.resolve("res"));
        Path classes = build.resolve("classes"), testClasses = build.resolve("test-classes");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        List<Path> mainAars = list(build.resolve("aars/main"), ".aar");
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        List<Path> testAars = list(build.resolve("aars/test"), ".aar").stream()
                .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());

        readFrameworkAttrs();
        Map<String, List<String>> services = new TreeMap<>();
        List<String[]> libraries = new ArrayList<>(); // {package, R.txt path}
        List<Path> resDirs = new ArrayList<>();
        for (Path aar : mainAars) {
            Path dir = android.resolve("aar").resolve(stripExt(aar));
            unzip(aar, dir);
            extractClasses(dir, classes, services);
            Path rtxt = dir.resolve("R.txt");
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0 && pkg != null && !skipR.contains(pkg))
                libraries.add(new String[]{pkg, rtxt.toString()});
            if (Files.isDirectory(dir.resolve("res")) && list(dir.resolve("res"), "").size() > 0)
                resDirs.add(dir.resolve("res"));
        }
        writeServices(services, classes);
        Map<String, List<String>> testServices = new TreeMap<>();
        for (Path aar : testAars) {
            Path dir = android.resolve("aar").resolve(stripExt(aar));
            unzip(aar, dir);
            extractClasses(dir, testClasses, testServices);
        }
        writeServices(testServices, testClasses);

        // macros of all AARs first (material uses them across files)
        for (Path res : resDirs) collectMacros(res);
        List<Path> sDirs = new ArrayList<>();
        Path appRes = android.resolve("res/_app");
        boolean swap = false;
        if (Files.isDirectory(base.resolve("src/main/res"))) {
            copyTree(base.resolve("src/main/res"), appRes);
            swap = rewritePublicPins(appRes.resolve("values/public.xml"));
            sDirs.add(appRes);
        }
        resDirs.sort(Comparator.comparing(p -> p.getParent().getFileName().toString()));
        for (Path res : resDirs) {
            Path out = android.resolve("res").resolve(res.getParent().getFileName().toString());
            filterRes(res, out);
            sDirs.add(out);
        }
        Path compat = android.resolve("res/_compat/values");
        Files.createDirectories(compat);
        StringBuilder compatXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String a : placeholderAttrs) compatXml.append("  <attr name=\"").append(a).append("\" format=\"float\"/>\n");
        compatXml.append("</resources>\n");
        Files.writeString(compat.resolve("compat.xml"), compatXml);
        sDirs.add(compat.getParent());

        Path gen = build.resolve("generated-sources/aapt");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = android.resolve("resources.ap_");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", gen.toString(), "-F", apk.toString(), "--custom-package", appPackage,
                "--output-text-symbols", android.toString()));
        for (Path s : sDirs) { cmd.add("-S"); cmd.add(s.toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        Files.writeString(android.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        run(cmd);

        Path rJava = gen.resolve(appPackage.replace('.', '/')).resolve("R.java");
        Path rTxt = android.resolve("R.txt");
        if (swap) TypeSwap.apply(apk, rJava, rTxt, 0x01, 0x04);

        Map<String, String> finalIds = new HashMap<>();
        Map<String, String> finalArrays = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.split(" ", 4);
            if (p.length < 4) continue;
            (p[0].equals("int[]") ? finalArrays : finalIds).put(p[1] + " " + p[2], p[3]);
        }
        int missing = 0;
        List<Path> rSources = new ArrayList<>(List.of(rJava));
        Set<String> donePkgs = new HashSet<>(List.of(appPackage));
        for (String[] lib : libraries) {
            if (!donePkgs.add(lib[0])) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String line : Files.readAllLines(Paths.get(lib[1]))) {
                String[] p = line.split(" ", 4);
                if (p.length < 4) continue;
                StringBuilder sb = types.computeIfAbsent(p[1], k -> new StringBuilder());
                String key = p[1] + " " + p[2];
                if (p[0].equals("int[]")) {
                    String v = finalArrays.get(key);
                    if (v == null) { v = "{ }"; missing++; }
                    sb.append("    public static final int[] ").append(p[2]).append(" = ").append(v).append(";\n");
                } else {
                    String v = finalIds.get(key);
                    if (v == null) { v = "0"; missing++; }
                    sb.append("    public static final int ").append(p[2]).append(" = ").append(v).append(";\n");
                }
            }
            StringBuilder src = new StringBuilder("package " + lib[0] + ";\n\npublic final class R {\n");
            for (Map.Entry<String, StringBuilder> e : types.entrySet())
                src.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
            src.append("}\n");
            Path f = gen.resolve(lib[0].replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, src);
            rSources.add(f);
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        List<String> jargs = new ArrayList<>(List.of("-nowarn", "-encoding", "UTF-8", "-d", classes.toString(), "--release", "17"));
        for (Path p : rSources) jargs.add(p.toString());
        if (javac.run(null, null, null, jargs.toArray(new String[0])) != 0) throw new RuntimeException("javac of R classes failed");

        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + apk + "\n" + "android_custom_package=" + appPackage + "\n");
        deleteTree(build.resolve("aars"));
        System.out.println("[android-resources] " + mainAars.size() + " AARs, " + testAars.size() + " test AARs, "
                + (rSources.size() - 1) + " library R classes (" + missing + " symbols without resource), "
                + (System.currentTimeMillis() - t0) + " ms");
    }

    // ---- AAR contents -------------------------------------------------------------------

    static void extractClasses(Path aarDir, Path out, Map<String, List<String>> services) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.isRegularFile(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        jars.addAll(list(aarDir.resolve("libs"), ".jar"));
        for (Path jar : jars) {
            try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory() || n.equals("module-info.class") || n.endsWith("/module-info.class")) continue;
                    if (n.startsWith("META-INF/services/")) {
                        services.computeIfAbsent(n, k -> new ArrayList<>()).add(new String(zin.readAllBytes(), StandardCharsets.UTF_8));
                        continue;
                    }
                    if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")) continue;
                    Path t = out.resolve(n);
                    Files.createDirectories(t.getParent());
                    Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void writeServices(Map<String, List<String>> services, Path out) throws IOException {
        for (Map.Entry<String, List<String>> e : services.entrySet()) {
            Path t = out.resolve(e.getKey());
            Files.createDirectories(t.getParent());
            Files.writeString(t, String.join("\n", e.getValue()) + "\n");
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.isRegularFile(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    // ---- resource filters for aapt v1 (BUILD.md section 3) ------------------------------

    static Set<String> placeholderAttrs = new TreeSet<>();

    static void readFrameworkAttrs() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Pattern pat = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\S+?):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                Matcher m = pat.matcher(l);
                if (m.find()) frameworkAttrs.add(m.group(1));
            }
        }
        p.waitFor();
    }

    static int apiOf(String folder) {
        Matcher m = Pattern.compile("-v(\\d+)(?:-|$)").matcher(folder);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    static void collectMacros(Path res) throws Exception {
        for (Path dir : list(res, "")) {
            if (!dir.getFileName().toString().startsWith("values") || apiOf(dir.getFileName().toString()) > MAX_API) continue;
            for (Path f : list(dir, ".xml")) {
                Document d = parse(f);
                NodeList nl = d.getElementsByTagName("macro");
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    macros.put(e.getAttribute("name"), e.getTextContent().trim());
                }
            }
        }
    }

    static String inlineMacros(String s) {
        for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            s = sb.toString();
        }
        return s;
    }

    static void filterRes(Path res, Path out) throws Exception {
        for (Path dir : list(res, "")) {
            String folder = dir.getFileName().toString();
            if (apiOf(folder) > MAX_API || folder.startsWith("navigation")) continue; // aapt v1 has no navigation type
            Path od = out.resolve(folder);
            Files.createDirectories(od);
            for (Path f : list(dir, "")) {
                Path of = od.resolve(f.getFileName().toString());
                if (!f.toString().endsWith(".xml")) { Files.copy(f, of, StandardCopyOption.REPLACE_EXISTING); continue; }
                String text = inlineMacros(Files.readString(f));
                if (!folder.startsWith("values")) text = text.replace("\"@id/", "\"@+id/");
                Document d = parseString(text);
                if (folder.startsWith("values")) filterValues(d); else filterXmlAttrs(d.getDocumentElement());
                write(d, of);
            }
        }
    }

    static void filterValues(Document d) {
        Element root = d.getDocumentElement();
        for (Element e : children(root)) {
            String tag = e.getTagName();
            if (tag.equals("macro")) { root.removeChild(e); continue; }
            if (tag.equals("id")) { d.renameNode(e, null, "item"); e.setAttribute("type", "id"); continue; }
            if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                d.renameNode(e, null, "item"); e.setAttribute("type", "dimen"); continue;
            }
            if (tag.equals("declare-styleable")) {
                Set<String> seen = new HashSet<>();
                for (Element a : children(e)) {
                    String name = a.getAttribute("name");
                    if (!seen.add(name)) { e.removeChild(a); continue; }
                    if (name.startsWith("android:")) {
                        String an = name.substring(8);
                        a.removeAttribute("format");
                        for (Element c : children(a)) a.removeChild(c);
                        if (!frameworkAttrs.contains(an)) {
                            placeholderAttrs.add("android_" + an);
                            a.setAttribute("name", "android_" + an);
                        }
                    }
                }
            }
            if (tag.equals("style")) {
                for (Element item : children(e)) {
                    String name = item.getAttribute("name");
                    if (name.startsWith("android:") && !frameworkAttrs.contains(name.substring(8))) e.removeChild(item);
                }
            }
        }
    }

    static void filterXmlAttrs(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        List<String> drop = new ArrayList<>();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (ANDROID_NS.equals(a.getNamespaceURI()) && !frameworkAttrs.contains(a.getLocalName())) drop.add(a.getLocalName());
        }
        for (String n : drop) e.removeAttributeNS(ANDROID_NS, n);
        for (Element c : children(e)) filterXmlAttrs(c);
    }

    /** Pins asking for the attr type move to type 1 (aapt v1 insists), a pin asking for type 1 moves to 4. */
    static boolean rewritePublicPins(Path publicXml) throws Exception {
        if (!Files.isRegularFile(publicXml)) return false;
        Document d = parse(publicXml);
        boolean swap = false;
        for (Element e : children(d.getDocumentElement())) {
            if (!e.getTagName().equals("public") || !e.hasAttribute("id")) continue;
            long id = Long.decode(e.getAttribute("id"));
            int type = (int) ((id >> 16) & 0xff);
            if (e.getAttribute("type").equals("attr") && type != 1) {
                if (type != 4) throw new IllegalStateException("attr pins must ask for type 0x04: " + e.getAttribute("name"));
                e.setAttribute("id", String.format("0x%08x", (id & 0xff00ffffL) | 0x010000));
                swap = true;
            } else if (type == 1 && !e.getAttribute("type").equals("attr")) {
                e.setAttribute("id", String.format("0x%08x", (id & 0xff00ffffL) | 0x040000));
                swap = true;
            }
        }
        write(d, publicXml);
        return swap;
    }

    // ---- small helpers ------------------------------------------------------------------

    static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
        return out;
    }

    static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder();
    }

    static Document parse(Path p) throws Exception { return builder().parse(p.toFile()); }

    static Document parseString(String s) throws Exception {
        return builder().parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
    }

    static void write(Document d, Path out) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream os = Files.newOutputStream(out)) { t.transform(new DOMSource(d), new StreamResult(os)); }
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.getFileName().toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    static String stripExt(Path p) { String n = p.getFileName().toString(); return n.substring(0, n.lastIndexOf('.')); }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                Path t = dir.resolve(e.getName()).normalize();
                if (!t.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                Files.createDirectories(t.getParent());
                Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new RuntimeException("aapt failed");
        }
        for (String l : out.split("\n")) if (l.contains("rror") || l.contains("arning: ")) System.out.println(l);
    }
}

/**
 * Swaps two type ids (e.g. 0x01 and 0x04) of package 0x7f in an aapt v1 resources apk, its R.java and R.txt:
 * aapt v1 always gives attr type 1, while pinned ids in the code expect attr at another type id.
 */
class TypeSwap {
    static int ta, tb;

    static int swapId(int v) {
        if ((v >>> 24) != 0x7f) return v;
        int t = (v >> 16) & 0xff;
        if (t == ta) return (v & 0xff00ffff) | (tb << 16);
        if (t == tb) return (v & 0xff00ffff) | (ta << 16);
        return v;
    }

    static void apply(Path apk, Path rJava, Path rTxt, int a, int b) throws IOException {
        ta = a; tb = b;
        Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
        try (ZipFile zf = new ZipFile(apk.toFile()); ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(zf.entries())) {
                byte[] data = zf.getInputStream(e).readAllBytes();
                String n = e.getName();
                if (n.equals("resources.arsc")) data = arsc(data);
                else if (n.endsWith(".xml") && data.length > 8 && data[0] == 0x03 && data[1] == 0x00) data = xml(data);
                ZipEntry ne = new ZipEntry(n);
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    ne.setMethod(ZipEntry.STORED);
                    ne.setSize(data.length);
                    ne.setCompressedSize(data.length);
                    ne.setCrc(crc.getValue());
                }
                zout.putNextEntry(ne);
                zout.write(data);
                zout.closeEntry();
            }
        }
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
        for (Path p : List.of(rJava, rTxt)) {
            Matcher m = Pattern.compile("0x7f([0-9a-f]{2})([0-9a-f]{4})").matcher(Files.readString(p));
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, String.format("0x%08x", swapId((int) Long.parseLong("7f" + m.group(1) + m.group(2), 16))));
            m.appendTail(sb);
            Files.writeString(p, sb);
        }
    }

    static void value(ByteBuffer bb, int off) {
        int type = bb.get(off + 3) & 0xff;
        if (type == 0x01 || type == 0x02 || type == 0x07 || type == 0x08) bb.putInt(off + 4, swapId(bb.getInt(off + 4)));
    }

    static byte[] arsc(byte[] data) {
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int headerSize = bb.getShort(2) & 0xffff;
        int pos = headerSize;
        while (pos < data.length) {
            int type = bb.getShort(pos) & 0xffff, size = bb.getInt(pos + 4);
            if (type == 0x0200 && bb.getInt(pos + 8) == 0x7f) pkg(bb, pos, size);
            pos += size;
        }
        return data;
    }

    static void pkg(ByteBuffer bb, int start, int size) {
        int hdr = bb.getShort(start + 2) & 0xffff;
        int typeStrings = bb.getInt(start + 12 + 256);
        swapPoolEntries(bb, start + typeStrings, ta - 1, tb - 1);
        int pos = start + hdr;
        while (pos < start + size) {
            int type = bb.getShort(pos) & 0xffff, csize = bb.getInt(pos + 4), chdr = bb.getShort(pos + 2) & 0xffff;
            if (type == 0x0202 || type == 0x0201) {
                int id = bb.get(pos + 8) & 0xff;
                if (id == ta) bb.put(pos + 8, (byte) tb); else if (id == tb) bb.put(pos + 8, (byte) ta);
            }
            if (type == 0x0201) {
                if ((bb.get(pos + 9) & 0xff) != 0) throw new IllegalStateException("sparse type chunk not supported");
                int count = bb.getInt(pos + 12), entriesStart = bb.getInt(pos + 16);
                for (int i = 0; i < count; i++) {
                    int off = bb.getInt(pos + chdr + i * 4);
                    if (off == -1) continue;
                    int e = pos + entriesStart + off;
                    int esize = bb.getShort(e) & 0xffff, flags = bb.getShort(e + 2) & 0xffff;
                    if ((flags & 0x0001) != 0) { // complex: map entry
                        bb.putInt(e + 8, swapId(bb.getInt(e + 8)));
                        int n = bb.getInt(e + 12);
                        int m = e + esize;
                        for (int j = 0; j < n; j++, m += 12) {
                            bb.putInt(m, swapId(bb.getInt(m)));
                            value(bb, m + 4);
                        }
                    } else value(bb, e + esize);
                }
            }
            pos += csize;
        }
    }

    static void swapPoolEntries(ByteBuffer bb, int pool, int i, int j) {
        int hdr = bb.getShort(pool + 2) & 0xffff;
        int oi = pool + hdr + i * 4, oj = pool + hdr + j * 4;
        int vi = bb.getInt(oi);
        bb.putInt(oi, bb.getInt(oj));
        bb.putInt(oj, vi);
    }

    static byte[] xml(byte[] data) {
        ByteBuffer bb = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int pos = bb.getShort(2) & 0xffff;
        while (pos < data.length) {
            int type = bb.getShort(pos) & 0xffff, hdr = bb.getShort(pos + 2) & 0xffff, size = bb.getInt(pos + 4);
            if (type == 0x0180) {
                for (int p = pos + hdr; p < pos + size; p += 4) bb.putInt(p, swapId(bb.getInt(p)));
            } else if (type == 0x0102) {
                int ext = pos + hdr;
                int attrStart = bb.getShort(ext + 8) & 0xffff, attrSize = bb.getShort(ext + 10) & 0xffff, attrCount = bb.getShort(ext + 12) & 0xffff;
                for (int k = 0; k < attrCount; k++) value(bb, ext + attrStart + k * attrSize + 12);
            } else if (type == 0x0104) {
                value(bb, pos + hdr + 4);
            }
            pos += size;
        }
        return data;
    }
}
