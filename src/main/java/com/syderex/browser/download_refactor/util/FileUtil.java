/*
 * Reads a whole file into memory and decodes it as UTF-8; I/O errors go to the caller.
 */
package com.syderex.browser.download_refactor.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
    public static String readFileToString(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
