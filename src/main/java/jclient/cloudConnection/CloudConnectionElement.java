/*
 * Parses one line of the server's CLOUD answer into its four fields.
 */
package jclient.cloudConnection;

/**
 * One connection the server offers, from a line "company|environment|release|port".
 */
public class CloudConnectionElement
{
  private final String companyName;
  private final String environment;
  private final String release;
  private final int tcpPort;

  public CloudConnectionElement(String riga)
  {
    // The -1 limit keeps empty fields, so "a||b|9000" gives an empty environment, not a shifted
    // port.
    String[] campi = riga.split("\\|", -1);
    companyName = campi[0];
    environment = campi[1];
    release = campi[2];
    // The port is trimmed, e.g. " 9000" gives 9000; a non-numeric port throws
    // NumberFormatException.
    tcpPort = Integer.parseInt(campi[3].trim());
  }

  public String getCompanyName()
  {
    return companyName;
  }

  public String getEnvironment()
  {
    return environment;
  }

  public String getRelease()
  {
    return release;
  }

  public int getTcpPort()
  {
    return tcpPort;
  }
}
