/*
 * Resolves folders under the public download directory and picks file names that do not clash with
 * files already there.
 */
package com.syderex.browser.download_refactor.util;

import com.syderex.browser.download_refactor.DownloadEnvironment;

import java.io.File;

public class DownloadUtils {
    /** The public Downloads folder, or a sub folder of it; created when missing. */
    public static String getDownloadDir(String sub) {
        // A null sub gives the download directory itself.
        File dir = new File(DownloadEnvironment.getDownloadDirectory(), sub == null ? "" : sub);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** name itself when dir holds no such file, else name(1).ext, name(2).ext ... */
    public static String getUniqueFileName(String name, String dir) {
        if (!new File(dir, name).exists()) {
            return name;
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        // A dot counts only after the last slash and not as the name's first character, so ".bin"
        // keeps the whole name as its base and becomes ".bin(1)".
        String base = dot > slash + 1 ? name.substring(0, dot) : name;
        String ext = dot > slash + 1 ? name.substring(dot) : "";
        // The loop ends only on a free name, e.g. "song.mp3" with song.mp3 and song(1).mp3 present
        // yields "song(2).mp3".
        for (int i = 1; ; i++) {
            String candidate = base + "(" + i + ")" + ext;
            if (!new File(dir, candidate).exists()) {
                return candidate;
            }
        }
    }
}
