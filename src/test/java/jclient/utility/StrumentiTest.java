/*
 * Checks small utilities: font lookup, the XML log file, the tint image filter, the repaint
 * manager that reports Swing changes made off the event thread, and the file written by the focus
 * debugging thread.
 */
package jclient.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class StrumentiTest
{
  @Test
  void fontCercatiSenzaDistinguereLeMaiuscole()
  {
    // The lowercase dialog matches the logical font Dialog only if case is ignored.
    assertTrue(FontUtility.existsFont("dialog"));
    assertFalse(FontUtility.existsFont("Nessun font con questo nome"));
  }

  @Test
  void ilLogScriveNelSuoFile() throws Exception
  {
    // nanoTime makes the message unique, so records from earlier runs cannot match.
    String messaggio = "prova " + System.nanoTime();
    MyLogger.log("jclient.prova", Level.INFO, messaggio, new IllegalStateException("causa"));
    MyLogger.log("jclient.prova", Level.INFO, messaggio, null);
    String log = "";
    // Numbered copies of the log file are read too, so no record is missed.
    for(File f : new File(FileUtility.getAbsoluteTmpPath("LOGS")).listFiles((cartella, nome) -> nome.matches("JClientLogException(\\.\\d+)?")))
    {
      log += Files.readString(f.toPath());
    }
    // A SEVERE level appears before the message somewhere in the XML records.
    assertTrue(log.matches("(?s).*<level>SEVERE</level>.*<message>" + messaggio + "</message>.*"), log);
    // Splitting with limit -1 keeps trailing empty pieces, so the count of pieces minus one counts
    // the occurrences. Two messages give three pieces, which shows that both calls were written.
    assertEquals(2, log.split("<message>" + messaggio + "</message>", -1).length - 1, log);
  }

  @Test
  void ilFiltroCambiaIlColoreETieneLAlfa()
  {
    RGBTemaFilter filtro = new RGBTemaFilter(new Color(10, 20, 30));
    // Color (10, 20, 30) is 0x0A141E. The filter puts it under the input's alpha byte whatever the
    // pixel's position or colour, so alpha 0x80, 0xFF and 0x00 each stay as they were.
    assertEquals(0x800A141E, filtro.filterRGB(0, 0, 0x80FF0000));
    assertEquals(0x800A141E, filtro.filterRGB(1, 0, 0x80FF0000));
    assertEquals(0xFF0A141E, filtro.filterRGB(2, 0, 0xFF00FF00));
    assertEquals(0x000A141E, filtro.filterRGB(3, 0, 0x00FFFFFF));
  }

  @Test
  void repaintFuoriDalThreadDegliEventiSegnalato() throws Exception
  {
    JLabel etichetta = new JLabel("uno");
    JTextArea area = new JTextArea();
    JFrame frame = new JFrame();
    ByteArrayOutputStream segnalazioni = new ByteArrayOutputStream();
    PrintStream err = System.err;
    SwingUtilities.invokeAndWait(() ->
    {
      // The manager is installed on the event thread before the frame shows, so every repaint goes
      // through the checking manager.
      RepaintManager.setCurrentManager(new CheckingRepaintManager());
      frame.getContentPane().add(etichetta, "North");
      frame.getContentPane().add(area);
      frame.setSize(200, 100);
      frame.setVisible(true);
    });
    // System.err is captured only after setup, so anything printed while the frame was built is
    // not counted.
    System.setErr(new PrintStream(segnalazioni, true));
    try
    {
      SwingUtilities.invokeAndWait(() -> etichetta.setText("sul thread degli eventi"));
      // Appending to a text area off the event thread must not be reported.
      area.append("sicuro");
      assertEquals("", segnalazioni.toString());
      // Changing a label off the event thread must print a stack trace to System.err.
      etichetta.setText("fuori dal thread degli eventi");
      assertTrue(segnalazioni.toString().contains("java.lang.Exception: Stack trace"));
    }
    finally
    {
      System.setErr(err);
      SwingUtilities.invokeAndWait(() ->
      {
        frame.dispose();
        // Null puts the default repaint manager back for the tests that follow.
        RepaintManager.setCurrentManager(null);
      });
    }
  }

  @Test
  void ilThreadDelFocusScriveIlSuoFile() throws Exception
  {
    File file = new File(FileUtility.getTmpDir(), "DEBUGFOCUS.txt");
    file.delete();
    DebugFocusThread thread = new DebugFocusThread();
    // The thread is a daemon, so it cannot keep the JVM alive after the test.
    thread.setDaemon(true);
    thread.start();
    // Polls every 200 ms for up to 20 seconds until a FocusedWindow entry is written.
    long fine = System.currentTimeMillis() + 20000;
    while(!(file.exists() && Files.readString(file.toPath()).contains("FocusedWindow:")) && System.currentTimeMillis() < fine)
    {
      Thread.sleep(200);
    }
    String righe = Files.readString(file.toPath());
    assertTrue(righe.contains("FocusOwner: ") && righe.contains("PermanentFocusOwner: "), righe);
  }
}
