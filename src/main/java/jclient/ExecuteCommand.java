package jclient;

import java.io.IOException;

import javax.swing.JOptionPane;

import jclient.utility.TransferUi;

public class ExecuteCommand
{
  /**
   * Runs the program with its arguments; with output, waits for it and shows the user what it
   * printed.
   */
  public static void exec(SharedObjects context, String[] comando, boolean output) throws IOException
  {
    ProcessBuilder pb = new ProcessBuilder(comando).redirectErrorStream(true);
    if(!output)
    {
      pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      return;
    }
    String testo = new String(pb.start().getInputStream().readAllBytes());
    TransferUi.showMessageDialog(context.getSessione(), testo, comando[0], JOptionPane.INFORMATION_MESSAGE);
  }
}
