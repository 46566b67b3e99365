/*
 * Finds a name absent from directory path by putting a counter in parentheses before the last
 * extension, counting up from 1 until File.exists is false; "a.txt" gives "a(1).txt", or
 * "a(2).txt" when that exists.
 */
package app.download.task;

import java.io.File;

public final class DefaultFileNameGenerator implements FileNameGenerator {
    @Override
    public final String generateName(String path, String name) {
        int dotIndex = name.lastIndexOf(".");
        int nameLen = name.length();
        String ext = "";
        if (dotIndex != -1) {
            ext = name.substring(dotIndex, nameLen);
        } else {
            dotIndex = nameLen;
        }
        String nameWithoutExt = name.substring(0, dotIndex);
        String newName = "";
        for (int i = 1; ; i++) {
            // With ext ".txt" and i = 1, len is 248, so a longer base is cut to 247 characters,
            // and the cut stays for later counters.
            int len = 253 - ext.length() - String.valueOf(i).length();
            if (nameWithoutExt.length() > len) {
                nameWithoutExt = nameWithoutExt.substring(0, len - 1);
            }
            newName = nameWithoutExt + "(" + i + ")" + ext;
            if (!new File(path, newName).exists()) {
                return newName;
            }
        }
    }
}
