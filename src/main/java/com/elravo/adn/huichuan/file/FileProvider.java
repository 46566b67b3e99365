package com.elravo.adn.huichuan.file;

/**
 * The client's own provider of content URIs for its downloaded APKs (authority
 * "<package>.adn.hc.fileProvider", paths in res/xml/adn_file_paths.xml), so the installer can read
 * them.
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
