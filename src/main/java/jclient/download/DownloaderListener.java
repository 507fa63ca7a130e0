/*
 * Called on the download thread after each transfer ends, whether it failed or not.
 */
package jclient.download;

public interface DownloaderListener
{
  void onDownloadTerminated();
}
