package jclient.cloudConnection;

import java.io.IOException;
import java.util.ArrayList;

import jclient.CommunicationSocket;

/**
 * The server's answer to CLOUD: one connection a line, up to an empty line. The chooser wakes the
 * threads waiting on it.
 */
public class CloudConnectionResponse
{
  private final ArrayList<CloudConnectionElement> arrayConnessioni = new ArrayList<>();

  public CloudConnectionResponse(CommunicationSocket socket) throws IOException
  {
    socket.sendString("\u0001CLOUD\n");
    String riga;
    while((riga = socket.riceviComando()) != null && !riga.isEmpty())
    {
      arrayConnessioni.add(new CloudConnectionElement(riga));
    }
  }

  public ArrayList<CloudConnectionElement> getArrayConnessioni()
  {
    return arrayConnessioni;
  }
}
