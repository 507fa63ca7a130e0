package jclient;

/**
 * Where the server listens, and its release as the login answer gave it.
 */
public class CommunicationParameter
{
  private final String host;
  private final int port;
  private String releaseServer = "";

  public CommunicationParameter(String host, int port)
  {
    this.host = host;
    this.port = port;
  }

  public String getHost()
  {
    return host;
  }

  public int getPort()
  {
    return port;
  }

  public String getReleaseServer()
  {
    return releaseServer;
  }

  public void setReleaseServer(String releaseServer)
  {
    this.releaseServer = releaseServer;
  }
}
