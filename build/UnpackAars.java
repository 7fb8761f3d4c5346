/*
 * Copies the class files from the classes.jar inside each .aar of one folder into an output
 * folder. The inner jar is read as a stream, so it is never written to disk.
 */
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Unpacks the classes.jar of every AAR in args[0] into the class folder args[1]. */
public class UnpackAars {
    public static void main(String[] args) throws Exception {
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        Path out = Path.of(args[1]);
        // listFiles gives null when args[0] is not a readable directory, and then nothing is
        // unpacked.
        for (File aar : aars == null ? new File[0] : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry classes = zip.getEntry("classes.jar");
                if (classes == null) continue;
                try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(classes))) {
                    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                        Path target = out.resolve(e.getName()).normalize();
                        // Entries whose normalized path leaves the output folder, such as ../x,
                        // are skipped.
                        if (e.isDirectory() || !target.startsWith(out) || e.getName().startsWith("META-INF")) continue;
                        Files.createDirectories(target.getParent());
                        // Files.copy stops at the end of the current entry. An equal path from a
                        // later AAR overwrites the earlier copy.
                        Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
