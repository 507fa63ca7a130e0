/*
 * Checks FileUtility's folder layout, zip extraction, file locking across processes and the
 * cleanup of old temporary files, using real folders on this machine. Temporary data lives under
 * java.io.tmpdir/jclient_tmp, and the cache and default folder under user.home/jclient. The lock
 * test starts a second JVM, because only another process can show that the lock is seen from
 * outside.
 */
package jclient.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jclient.SharedObjects;

class FileUtilityTest
{
  @Test
  void cartellaTemporaneaECache()
  {
    String tmp = System.getProperty("java.io.tmpdir");
    assertEquals(new File(tmp, "jclient_tmp/x.txt").getPath(), new File(FileUtility.getAbsoluteTmpPath("x.txt")).getPath());
    assertTrue(new File(FileUtility.getTmpDir()).isDirectory());
    assertEquals(new File(System.getProperty("user.home"), "jclient/cache/y.mp3").getPath(), FileUtility.getAbsoluteCachePath("y.mp3"));
    assertTrue(new File(FileUtility.getCacheDir()).isDirectory());
    assertEquals(new File(System.getProperty("user.home"), "jclient").getPath(), SharedObjects.getDefaultDirectory());
  }

  /**
   * Builds archivio.zip in the given folder, with a.txt holding uno and a second entry under the
   * given name holding due. Each call overwrites the previous archive.
   */
  private static File zip(File cartella, String voce) throws Exception
  {
    File zip = new File(cartella, "archivio.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
    {
      out.putNextEntry(new ZipEntry("a.txt"));
      out.write("uno".getBytes());
      out.putNextEntry(new ZipEntry(voce));
      out.write("due".getBytes());
    }
    return zip;
  }

  @Test
  void unzipNellaCartellaEVoceCheNeEsceRifiutata() throws Exception
  {
    File cartella = Files.createTempDirectory("zip").toFile();
    File dest = new File(cartella, "dest");
    dest.mkdir();
    // unzip takes the destination with a trailing separator and returns true when every entry is
    // extracted.
    assertTrue(FileUtility.unzip(zip(cartella, "b.txt").getPath(), dest.getPath() + File.separator));
    assertEquals("due", Files.readString(new File(dest, "b.txt").toPath()));
    // An entry inside a subfolder creates that subfolder within the destination.
    assertTrue(FileUtility.unzip(zip(cartella, "sotto/c.txt").getPath(), dest.getPath() + File.separator));
    assertEquals("due", Files.readString(new File(dest, "sotto/c.txt").toPath()));
    // An entry whose path leads out of the destination makes unzip return false, and nothing is
    // written outside.
    assertFalse(FileUtility.unzip(zip(cartella, "../fuori.txt").getPath(), dest.getPath() + File.separator));
    assertFalse(new File(cartella, "fuori.txt").exists());

    // deleteDir removes the folder with all its contents: the archive, dest and its subfolder.
    assertTrue(FileUtility.deleteDir(cartella));
    assertFalse(cartella.exists());
  }

  @Test
  void ilLockResisteAUnSecondoProcesso() throws Exception
  {
    File cartella = Files.createTempDirectory("lock").toFile();
    FileLock lock = FileUtility.lockFile(cartella.getPath(), "sessione");
    assertNotNull(lock);
    // A separate headless JVM on the same classpath is needed, because overlapping FileChannel
    // locks within one JVM throw an exception instead of reporting a held lock.
    Process secondo = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
        "-cp", System.getProperty("java.class.path"), SecondoProcesso.class.getName(), cartella.getPath()).start();
    // In the second process, lockFile returns null and prints libero=false, which means the first
    // process's lock holds.
    assertEquals("libero=false", new String(secondo.getInputStream().readAllBytes()).trim());
    lock.release();
  }

  /**
   * Entry point for the second process: it tries the same lock and prints whether it got it.
   */
  public static class SecondoProcesso
  {
    public static void main(String[] args)
    {
      System.out.println("libero=" + (FileUtility.lockFile(args[0], "sessione") != null));
    }
  }

  @Test
  void vecchiFileTemporaneiCancellatiLaCartellaResta() throws Exception
  {
    File tmp = new File(FileUtility.getTmpDir());
    File sotto = new File(tmp, "vecchi");
    sotto.mkdirs();
    File vecchio = new File(sotto, "vecchio.txt");
    File recente = new File(tmp, "recente.txt");
    Files.writeString(vecchio.toPath(), "v");
    Files.writeString(recente.toPath(), "r");
    // Three days in milliseconds: 3 × 24 × 3600 × 1000 = 259200000.
    long treGiorniFa = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
    assertTrue(vecchio.setLastModified(treGiorniFa));
    assertTrue(recente.setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L));
    // The subfolder goes although it was just created, because its only file is old. The
    // one-day-old file stays, so the age limit lies between one and three days.
    FileUtility.deleteOldTemporaryFile();
    // This returns only after the tasks already queued on the event thread have run, so any
    // deletion posted there is done before the checks.
    SwingUtilities.invokeAndWait(() -> {});
    assertFalse(sotto.exists());
    assertTrue(recente.exists());
    try (Stream<Path> tutti = Files.walk(tmp.toPath()))
    {
      // Ages every remaining entry, including the temporary folder itself.
      tutti.forEach(p -> p.toFile().setLastModified(treGiorniFa));
    }
    FileUtility.deleteOldTemporaryFile();
    SwingUtilities.invokeAndWait(() -> {});
    assertFalse(recente.exists());
    assertTrue(tmp.isDirectory());
  }
}
