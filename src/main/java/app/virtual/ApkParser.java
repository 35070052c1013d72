package app.virtual;

import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Native-code facts of an app: the ABIs its APK ships and the word size of its installed
 * libraries.
 */
public class ApkParser {

    public static class BaseSoInfo {
        private final boolean is32Bit;

        BaseSoInfo(boolean is32Bit) {
            this.is32Bit = is32Bit;
        }

        public boolean is32Bit() {
            return is32Bit;
        }
    }

    /** The ABI folder names under lib/ in the APK; empty when it has none or cannot be read. */
    public static Set<String> getAbis(String apkPath) {
        Set<String> abis = new HashSet<>();
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String[] parts = entries.nextElement().getName().split("/");
                if (parts.length > 2 && parts[0].equals("lib")) {
                    abis.add(parts[1]);
                }
            }
        } catch (IOException e) {
            // an unreadable APK declares no ABI
        }
        return abis;
    }

    public static boolean has64BitAbi(Set<String> abis) {
        // Any one 64-bit ABI is enough, and an empty set gives false.
        return abis.contains("arm64-v8a") || abis.contains("x86_64") || abis.contains("mips64");
    }

    /**
     * Reads the ELF class of the .so files in the app's nativeLibraryDir: with checkAll every
     * library is read and the app counts as 32-bit only when all are, otherwise the first decides.
     * Null when the folder holds no library.
     */
    public static BaseSoInfo getSoInfo(ApplicationInfo info, boolean checkAll) {
        // listFiles returns null when the folder is missing or cannot be listed.
        File[] libs = info.nativeLibraryDir == null ? null
                : new File(info.nativeLibraryDir).listFiles((dir, name) -> name.endsWith(".so"));
        if (libs == null || libs.length == 0) {
            return null;
        }
        // Starts true so the AND leaves it true only when every library read says 32-bit.
        boolean is32Bit = true;
        for (File lib : libs) {
            // A file shorter than five bytes, or one whose class byte is not 1, counts as not
            // 32-bit.
            byte[] header = new byte[5];
            try (InputStream in = new FileInputStream(lib)) {
                // EI_CLASS, byte 4 of the ELF header: 1 is 32-bit, 2 is 64-bit
                is32Bit &= in.read(header) == 5 && header[4] == 1;
            } catch (IOException e) {
                // A library that cannot be opened fails the whole call rather than being skipped.
                throw new UncheckedIOException(e);
            }
            // Without checkAll the first file listed decides, and listFiles gives no set order.
            if (!checkAll) {
                break;
            }
        }
        return new BaseSoInfo(is32Bit);
    }
}
