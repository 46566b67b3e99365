/*
 * Picks a file name for a directory path and a requested name.
 */
package app.download.task;

public interface FileNameGenerator {
    String generateName(String path, String name);
}
