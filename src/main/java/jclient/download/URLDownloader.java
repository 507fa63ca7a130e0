/*
 * Copies the content of a URL into the temp folder and names the file with the text after the
 * URL's last slash, replacing any file already there under that name. getNomeFile stays null until
 * a copy succeeds.
 */
package jclient.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import jclient.SharedObjects;
import jclient.utility.FileUtility;

/**
 * Saves a URL in the temp folder under its last path segment.
 */
public class URLDownloader
{
  private final SharedObjects context;
  private final String url;
  private String nomeFile = null;

  public URLDownloader(SharedObjects context, String url)
  {
    this.context = context;
    this.url = url;
  }

  public void download() throws IOException
  {
    // With no slash, lastIndexOf gives -1, so the substring starts at 0 and the whole URL becomes
    // the name.
    String nome = url.substring(url.lastIndexOf('/') + 1);
    try (InputStream in = new URL(url).openStream())
    {
      Files.copy(in, Paths.get(FileUtility.getAbsoluteTmpPath(nome)), StandardCopyOption.REPLACE_EXISTING);
    }
    // This is set only after the copy, so an exception leaves the previous name in place.
    nomeFile = nome;
  }

  public String getNomeFile()
  {
    return nomeFile;
  }
}
