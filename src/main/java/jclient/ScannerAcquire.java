/*
 * Runs scanimage once inside the constructor and waits for it. It then checks the exit code, the
 * output file and its size. Only on success is the result file written and isOk true. Each failure
 * is shown as an error dialog through the Sessione, the failed scan's dialog carrying everything
 * scanimage printed.
 */
package jclient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JOptionPane;

/**
 * Acquires one image with SANE's scanimage (device from SANE_DEFAULT_DEVICE) into the system temp
 * folder as nameServer.ext, and writes FILE=that name into resultFile.
 */
public class ScannerAcquire
{
  private boolean ok = false;

  public ScannerAcquire(SharedObjects context, String resultFile, String nameServer, String extension, long maxSize)
      throws IOException, InterruptedException
  {
    // Lowercases and strips a leading "." or "*.", e.g. "*.JPG" becomes "jpg"; an empty or null
    // extension falls back to png.
    String ext = extension == null ? "" : extension.trim().toLowerCase().replaceFirst("^\\*?\\.", "");
    if(ext.isEmpty())
    {
      ext = "png";
    }
    File immagine = new File(System.getProperty("java.io.tmpdir"), nameServer + "." + ext);
    // For a jpg extension the format is passed as jpeg, while the file keeps the .jpg suffix.
    Process p = new ProcessBuilder("scanimage", "--format=" + (ext.equals("jpg") ? "jpeg" : ext),
        "--output-file=" + immagine.getAbsolutePath()).redirectErrorStream(true).start();
    // Output is read to its end before waitFor, so the process cannot stall on a full pipe.
    String output = new String(p.getInputStream().readAllBytes());
    if(p.waitFor() != 0 || !immagine.exists())
    {
      context.getSessione().setMessageDialog(context.getSessione(), "Acquisizione non riuscita:\n" + output, "Errore", JOptionPane.ERROR_MESSAGE);
    }
    else if(immagine.length() > maxSize)
    {
      // The oversized image is removed and ok stays false.
      immagine.delete();
      context.getSessione().setMessageDialog(context.getSessione(), "Immagine troppo grande: oltre " + maxSize + " byte", "Errore", JOptionPane.ERROR_MESSAGE);
    }
    else
    {
      Files.write(Paths.get(resultFile), ("FILE=" + immagine.getName() + "\n").getBytes());
      ok = true;
    }
  }

  public boolean isOk()
  {
    return ok;
  }
}
