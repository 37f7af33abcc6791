import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes values/public.xml into a copy of res/: every resource that res/ defines and that R.java
 * (or a class of hard-coded ids) numbers is pinned to that number, so that the numbers the code
 * holds are the ones aapt gives. Ids that layouts create with @+id are declared in values too,
 * since aapt only pins what values define. Usage: java PublicXml.java RES_COPY JAVA_SRC
 */
public class PublicXml {
    /** The classes of hard-coded ids beside R, with the resource type they hold. */
    static final String[][] ID_CLASSES = {
        {"com/beltenor/mechrevo/android/R.java", ""}, {"com/beltenor/common/R.java", ""},
        {"app/screen/DrawableResIds.java", "drawable"}, {"app/screen/LayoutResIds.java", "layout"},
        {"app/screen/ViewResIds.java", "id"}, {"update/DrawableIds.java", "drawable"},
        {"update/LayoutIds.java", "layout"}, {"update/StringIds.java", "string"},
        {"update/StyleIds.java", "style"}, {"update/ViewIds.java", "id"},
        {"scanner/res/BeepRawIds.java", "raw"}, {"scanner/res/ScanDrawableIds.java", "drawable"},
        {"scanner/res/ScanIds.java", "id"}, {"scanner/res/ScanLayoutIds.java", "layout"},
        {"res/ColorResources.java", "color"},
        {"res/AttrResources.java", "attr"},
    };

    public static void main(String[] args) throws IOException {
        Path res = Path.of(args[0]), src = Path.of(args[1]);
        Map<String, Long> ids = new TreeMap<>();
        Pattern cls = Pattern.compile("static final class (\\w+)");
        Pattern num = Pattern.compile("(\\w+)\\s*=\\s*(\\d{10})\\s*;");
        for (String[] c : ID_CLASSES) {
            Path f = src.resolve(c[0]);
            if (!Files.exists(f)) continue;
            String type = c[1];
            for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                Matcher m = cls.matcher(line);
                if (m.find() && c[1].isEmpty()) type = m.group(1);
                m = num.matcher(line);
                if (m.find()) ids.putIfAbsent(type + "/" + m.group(1), Long.parseLong(m.group(2)));
            }
        }
        Map<String, Boolean> defined = new TreeMap<>();
        Map<String, Boolean> newIds = new TreeMap<>();
        Pattern value = Pattern.compile("<(string|color|dimen|style|integer|bool|array|string-array|integer-array|plurals|attr)\\s+name=\"([\\w.]+)\"");
        Pattern item = Pattern.compile("<item\\s+type=\"(\\w+)\"\\s+name=\"(\\w+)\"");
        Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String dir = f.getParent().getFileName().toString(), name = f.getFileName().toString();
                String type = dir.split("-")[0];
                if (name.equals("public.xml") || name.equals("ids_pinned.xml")) continue;
                String text = name.endsWith(".xml") ? Files.readString(f, StandardCharsets.UTF_8) : "";
                if (type.equals("values")) {
                    Matcher m = value.matcher(text);
                    while (m.find()) {
                        String t = m.group(1).endsWith("array") ? "array" : m.group(1);
                        defined.put(t + "/" + m.group(2).replace('.', '_'), true);
                    }
                    m = item.matcher(text);
                    while (m.find()) defined.put(m.group(1) + "/" + m.group(2), true);
                } else {
                    defined.put(type + "/" + name.substring(0, name.indexOf('.')), true);
                }
                Matcher m = plusId.matcher(text);
                while (m.find()) newIds.put(m.group(1), true);
            }
        }
        StringBuilder idXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : newIds.keySet()) {
            if (defined.putIfAbsent("id/" + id, true) == null) idXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String key : defined.keySet()) {
            Long id = ids.get(key);
            if (id == null) continue;
            String[] p = key.split("/");
            String original = p[0].equals("style") ? styleName(res, p[1]) : p[1];
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", p[0], original, id));
        }
        Files.createDirectories(res.resolve("values"));
        Files.writeString(res.resolve("values/ids_pinned.xml"), idXml.append("</resources>\n"));
        Files.writeString(res.resolve("values/public.xml"), pub.append("</resources>\n"));
    }

    /** A style named with dots in res (Theme.App) stands in R with underscores (Theme_App). */
    static String styleName(Path res, String rName) throws IOException {
        try (Stream<Path> files = Files.walk(res.resolve("values"))) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Matcher m = Pattern.compile("<style\\s+name=\"([\\w.]+)\"").matcher(Files.readString(f));
                while (m.find()) if (m.group(1).replace('.', '_').equals(rName)) return m.group(1);
            }
        }
        return rName;
    }
}
