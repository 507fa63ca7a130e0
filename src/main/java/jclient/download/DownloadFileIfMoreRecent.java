package jclient.download;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

import jclient.CommunicationSocket;
import jclient.SharedObjects;
import jclient.utility.FileUtility;
import jclient.utility.MyLogger;

/**
 * Brings a common file of the server into the cache folder when the server's copy is newer than
 * the one recorded in getInfoDownloadedFiles(); what it fetches is left executable.
 */
public class DownloadFileIfMoreRecent
{
  public DownloadFileIfMoreRecent(SharedObjects context, String name) throws DownloadException
  {
    long dataServer;
    try
    {
      CommunicationSocket socket = new CommunicationSocket(context.getCommunicationSocket().getCommunicationParameter());
      String risposta;
      try
      {
        socket.sendString("\u0001DATE " + name + "\n");
        risposta = socket.riceviComando();
      }
      finally
      {
        socket.close();
      }
      if(risposta == null)
      {
        throw new DownloadException("connessione chiusa dal server");
      }
      if(!risposta.startsWith("\u0001DATE "))
      {
        throw new DownloadException(risposta.substring(6).trim());
      }
      dataServer = Long.parseLong(risposta.substring(6).trim());
    }
    catch(IOException e)
    {
      throw new DownloadException(e.getMessage());
    }

    Properties info = context.getInfoDownloadedFiles();
    File file = new File(FileUtility.getAbsoluteCachePath(name));
    if(file.exists() && dataServer <= Long.parseLong(info.getProperty(name, "0")))
    {
      return;
    }
    Downloader downloader = new Downloader(context);
    downloader.trasferisci(name, "", file, null);
    if(downloader.getSwError())
    {
      throw new DownloadException(downloader.getMsgError());
    }
    file.setExecutable(true);
    info.setProperty(name, String.valueOf(dataServer));
    try
    {
      context.saveInfoDownloadedFiles();
    }
    catch(IOException e)
    {
      MyLogger.log(getClass().getName(), Level.SEVERE, null, e);
    }
  }
}
