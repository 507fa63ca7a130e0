package jclient.download;

/**
 * The server refused a file: it has no such file, or the key is not one it issued.
 */
public class DownloadException extends Exception
{
  private static final long serialVersionUID = 1L;

  public DownloadException(String message)
  {
    super(message);
  }
}
