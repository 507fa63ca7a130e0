/*
 * Opens a TCP socket to the host and port of a CommunicationParameter and exchanges
 * newline-terminated Latin-1 lines over it. File transfers that follow a line use getInputStream
 * and getOutputStream. Line reads go through the same buffered stream, so bytes already buffered
 * stay available to a transfer. sendString is synchronized, so lines sent from different threads
 * do not interleave. Failures in sending and closing are logged rather than thrown.
 */
package jclient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import jclient.utility.MyLogger;

/**
 * A connection to the server: lines in Latin-1 ending in a newline, then the bytes of a transfer.
 */
public class CommunicationSocket
{
  private final CommunicationParameter communicationParameter;
  private final Socket socket;
  private final InputStream in;
  private final OutputStream out;

  public CommunicationSocket(CommunicationParameter communicationParameter) throws IOException
  {
    this.communicationParameter = communicationParameter;
    socket = new Socket(communicationParameter.getHost(), communicationParameter.getPort());
    in = new BufferedInputStream(socket.getInputStream());
    // The output stream is not buffered; sendString still flushes after each line.
    out = socket.getOutputStream();
  }

  public CommunicationParameter getCommunicationParameter()
  {
    return communicationParameter;
  }

  public synchronized void sendString(String s)
  {
    try
    {
      out.write(JUtility.convertiInLatin1(s).getBytes(StandardCharsets.ISO_8859_1));
      out.flush();
    }
    catch(IOException e)
    {
      MyLogger.log(getClass().getName(), Level.SEVERE, null, e);
    }
  }

  /**
   * The next line from the server without its newline; null once the server has closed.
   */
  public String riceviComando() throws IOException
  {
    // Bytes are gathered raw and decoded at the end, one Latin-1 character per byte.
    ByteArrayOutputStream riga = new ByteArrayOutputStream();
    int c;
    while((c = in.read()) != '\n')
    {
      if(c < 0)
      {
        // At end of stream a last line without a newline is still returned. For example, after
        // "OK" and a close, this gives "OK", and the next call gives null.
        return riga.size() > 0 ? riga.toString(StandardCharsets.ISO_8859_1) : null;
      }
      riga.write(c);
    }
    return riga.toString(StandardCharsets.ISO_8859_1);
  }

  public InputStream getInputStream()
  {
    return in;
  }

  public OutputStream getOutputStream()
  {
    return out;
  }

  public void close()
  {
    try
    {
      socket.close();
    }
    catch(IOException e)
    {
      MyLogger.log(getClass().getName(), Level.SEVERE, null, e);
    }
  }
}
