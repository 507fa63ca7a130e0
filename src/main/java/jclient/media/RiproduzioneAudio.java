package jclient.media;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jclient.SharedObjects;
import jclient.utility.FileUtility;

/** Facciata unica per la riproduzione audio: se nei parametri del jclient
 * e' configurata una riga di comando per un player esterno, il file viene
 * riprodotto attraverso di essa. Se la riga non e' valorizzata, il file non
 * esiste oppure il player esterno non e' avviabile, i suoni passano invece
 * attraverso il riproduttore interno [MP3Player].
 *
 * <p>Nella riga di comando il nome del file audio va indicato con il
 * segnaposto {@code %f}; i segmenti tra doppi apici formano un unico
 * argomento. */
public final class RiproduzioneAudio {
  
  /** Ridirezione unica per i flussi di uscita e diagnostica del player esterno,
   * verso il nulldevice del sistema ({@code NUL} su Windows, {@code /dev/null}
   * altrove). */
  private static final ProcessBuilder.Redirect SCARTA=
      ProcessBuilder.Redirect.to(new File(System.getProperty("os.name","").startsWith("Windows") ? "NUL" : "/dev/null"));
  
  private RiproduzioneAudio() {
    // utility
  }
  
  /** Riproduce il file audio indicato. La ripetizione viene applicata solo
   * dal player interno.
   *
   * @param context contesto condiviso, fornisce la configurazione del player
   * @param nomeFile nome relativo al file audio (relativo alla cartella {@code cache})
   * @param ripeti {@code true} per riprodurre in loop, {@code false} altrimenti
   */
  public static void play(SharedObjects context,String nomeFile,boolean ripeti) {
    if (!context.getClientParameter().isAudioEnabled())
      return;
    String percorso=FileUtility.getAbsoluteCachePath(nomeFile);
    String comando=context.getClientParameter().getSuffixCommandTemplate(percorso);
    // The external player is used only when the command is non-blank, the file exists and the
    // process starts. Otherwise the internal player runs and shows its own error dialogs. The loop
    // flag reaches only the internal player.
    if (comando!=null && comando.trim().length()>0 && new File(percorso).exists() && avviaComandoEsterno(comando,percorso))
      return;
    final MP3Player player=context.getMP3Player();
    if (player!=null)
      player.play(nomeFile,ripeti);
  }
  
  /** Interrompe l'eventuale riproduzione in corso sul player interno; un
   * player esterno gia' avviato non viene interrotto.
   *
   * @param context contesto condiviso
   */
  public static void stop(SharedObjects context) {
    final MP3Player player=context.getMP3Player();
    if (player!=null)
      player.stop();
  }
  
  /** Avvia il player esterno con la sua riga di comando, in modalita'
   * fire-and-forget: lo stdin del processo viene immediatamente chiuso,
   * mentre i flussi di uscita e diagnostica vengono buttati sul nulldevice.
   *
   * @param comando riga di riproduzione con il segnaposto {@code %f}
   * @param percorso percorso assoluto del file audio
   * @return {@code true} se il player e' stato avviato, {@code false} altrimenti
   */
  private static boolean avviaComandoEsterno(String comando,String percorso) {
    List<String> argomenti=dividiArgomenti(comando);
    if (argomenti.isEmpty())
      return false;
    // The placeholder is replaced after splitting, so a path with spaces stays one argument:
    // player %f -q with /cache/a b.mp3 gives [player, /cache/a b.mp3, -q].
    for (int i=0;i<argomenti.size();i++)
      argomenti.set(i,argomenti.get(i).replace("%f",percorso));
    final ProcessBuilder pb=new ProcessBuilder(argomenti);
    pb.redirectOutput(SCARTA);
    pb.redirectError(SCARTA);
    try {
      final Process processo=pb.start();
      // The process is not waited for. Closing its stdin gives end of input to a player that reads
      // from it.
      processo.getOutputStream().close();
      return true;
    }
    catch (IOException e) {
      return false;
    }
    catch (SecurityException e) {
      return false;
    }
  }
  
  /** Scompone la riga di comando in argomenti separati dagli spazi, trattando
   * i segmenti tra doppi apici come un unico argomento.
   *
   * @param comando riga di comando sorgente
   * @return elenco degli argomenti (vuoto se la riga contiene solo spazi)
   */
  private static List<String> dividiArgomenti(String comando) {
    // Double quotes toggle grouping and are dropped from the result. An unclosed quote extends to
    // the end of the line.
    final List<String> argomenti=new ArrayList<>();
    StringBuilder corrente=new StringBuilder();
    boolean traApici=false;
    boolean presente=false;
    for (int i=0;i<comando.length();i++) {
      final char c=comando.charAt(i);
      if (c=='"') {
        traApici=!traApici;
        // Counting a quote as content lets "" produce an empty argument: a "" b gives [a, , b].
        presente=true;
      }
      else if (Character.isWhitespace(c) && !traApici) {
        // Runs of whitespace add nothing, so a line of only spaces yields an empty list.
        if (presente) {
          argomenti.add(corrente.toString());
          corrente.setLength(0);
          presente=false;
        }
      }
      else {
        corrente.append(c);
        presente=true;
      }
    }
    if (presente)
      argomenti.add(corrente.toString());
    return argomenti;
  }
  
}
