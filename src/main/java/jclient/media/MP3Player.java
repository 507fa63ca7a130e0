/*
 * Plays an MP3 from the client cache folder through a JavaFX MediaPlayer, either once or looping.
 * The constructor starts the JavaFX toolkit and marks the player ready. Play validates the file
 * and the environment, then waits on lockObject until any non-looping playback has finished before
 * it replaces the media player. The end, stall and stop callbacks clear isPlaying and wake those
 * waiters.
 */
package jclient.media;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

import jclient.SharedObjects;
import jclient.utility.FileUtility;

public class MP3Player {
 
  private SharedObjects context=null;
  /**
   * Set only when Platform.runLater did not throw; play refuses to start while it is false.
   */
  private boolean ready=false;
  
  volatile MediaPlayer mediaPlayer=null;
  boolean repeat=false;
  /**
   * True from just before mediaPlayer.play until a callback clears it; a pending play call blocks
   * while it is true.
   */
  private volatile boolean isPlaying;
  /**
   * Play waits on this separate monitor while still holding the instance lock, so callbacks and
   * stop can wake it without entering synchronized methods.
   */
  private final Object lockObject = new Object();
  
  public MP3Player(SharedObjects context) {
    this.context=context; 
    this.ready=false;
    isPlaying=false;
    
    // inizializza il toolkit JavaFX
    new JFXPanel();
    try {
      Platform.runLater(new Runnable() {
            @Override 
            public void run() {}
       });
       this.ready=true;
    }
    catch (Exception| NoClassDefFoundError e)
    { }
  }

  
  /**
   * Not synchronized, so that it can stop a playback that a play call is waiting for.
   */
  public void stop() {
    if (isPlaying)
      mediaPlayer.stop();
  }
  
  public synchronized void play(String nomeFile,boolean rep) {           
    // Only a looping playback is cut short here; a single playback is waited for further down.
    if (isPlaying && repeat)
    {
      // Its stopped callback would run later and clear the state of the new playback.
      mediaPlayer.setOnStopped(null);
      mediaPlayer.stop();
      isPlaying=false;
      repeat=false;
      synchronized (lockObject) {
        lockObject.notifyAll();
      }
    }
  
    if (!nomeFile.trim().toLowerCase().endsWith(".mp3")) {
      context.getSessione().setMessageDialog(context.getSessione(),"Impossibile riprodurre il file \""+nomeFile+"\"\nTipo di estensione non valida.","Errore",JOptionPane.ERROR_MESSAGE);
      return;
    }
   
    // Lexicographic check: "03.09" compares lower and is rejected, while "03.10" or "03.11"
    // passes.
    if (context.getSessione().getReleaseServer().compareToIgnoreCase("03.10")<0) {
      context.getSessione().setMessageDialog(context.getSessione(),"Impossibile riprodurre il file \""+nomeFile+"\"\nRelease jserver inferiore a \"03.10\".\nContattare la Esempio Srl.","Errore",JOptionPane.ERROR_MESSAGE);
      return;      
    }      
    
    String absPath = FileUtility.getAbsoluteCachePath(nomeFile);
    File file = new File(absPath);

    if (!file.exists()) {
      context.getSessione().setMessageDialog(context.getSessione(),"Impossibile riprodurre il file \""+nomeFile+"\"\nFile non presente nella cartella cache.\n(Verificare la configurazione del server)","Errore",JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    if (!ready) {
      context.getSessione().setMessageDialog(context.getSessione(),"Impossibile riprodurre il file \""+nomeFile+"\"\nVerificare la versione della JVM","Errore",JOptionPane.ERROR_MESSAGE);
      return;           
    }
    
    if (context.getClientParameter().isAudioEnabled())
    {         
      final Media hit = new Media(file.toURI().toString());  
      
      // attende la fine della riproduzione in corso
         try {
           synchronized (lockObject) {
             // The loop re-checks the flag after every wakeup. An interrupt only logs and then
             // proceeds, even if the previous sound is still playing.
             while (isPlaying)
               lockObject.wait();
           }
         } catch (InterruptedException ex) {
           Logger.getLogger(MP3Player.class.getName()).log(Level.SEVERE, null, ex);
         }
    
      // The old player is released before a new one takes over the field.
      if (mediaPlayer != null)
        mediaPlayer.dispose();
      mediaPlayer = new MediaPlayer(hit);   
      repeat=rep;
      
      
      mediaPlayer.setOnEndOfMedia(new Runnable() { 
           @Override
            public void run() {                
              // With an indefinite cycle count, the end of the media is not the end of playback,
              // so a looping sound keeps its state.
              if (!repeat) {
              isPlaying=false;
              repeat=false;
                  synchronized (lockObject) {
                    lockObject.notifyAll();
                  }
              }
           }
       });
      
      mediaPlayer.setOnStalled(new Runnable() { 
           @Override
            public void run() {                                  
              if (!repeat) {
                  isPlaying=false;
                  repeat=false;

                  synchronized (lockObject) {
                    lockObject.notifyAll();
                  }
              }
           }
       });
      
      mediaPlayer.setOnStopped(new Runnable() { 
           @Override
            public void run() {
                  // Unlike the other callbacks, this one clears the state even when looping, so
                  // stop() ends a loop for good.
                  isPlaying=false;
                  repeat=false;
                  
                  synchronized (lockObject) {
                    lockObject.notifyAll();
                  } 
           }
       });
   
      if (repeat)
        mediaPlayer.setCycleCount(Timeline.INDEFINITE);          
      
      // Set before play so that a concurrent stop() already sees an active playback.
      isPlaying=true;
      
      mediaPlayer.play();
    } 
  }    
  

}
