/*
 * Callback an Uploader calls after its transfer ends, success or failure.
 */
package jclient.upload;

public interface UploaderListener
{
  /**
   * Runs on the Uploader thread; getSwError tells the outcome.
   */
  void onUploadTerminated();
}
