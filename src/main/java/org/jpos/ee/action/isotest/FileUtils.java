/*
 * Static wrappers over java.nio Files for copying and deleting; the private constructor blocks
 * instantiation.
 */
package org.jpos.ee.action.isotest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File copies and deletions of the console's service definitions.
 */
public class FileUtils {
    private FileUtils() {
    }

    public static void copyFile(File from, File to) throws IOException {
        // An existing target is overwritten.
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void deleteFile(File f) throws IOException {
        // Throws NoSuchFileException if f does not exist.
        Files.delete(f.toPath());
    }
}
