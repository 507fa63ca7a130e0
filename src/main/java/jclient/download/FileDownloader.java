package jclient.download;

import java.awt.FileDialog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import jclient.Constants;
import jclient.ExecuteCommand;
import jclient.JTrasferDialog;
import jclient.SharedObjects;
import jclient.Starter;
import jclient.utility.FileUtility;
import jclient.utility.MyLogger;
import jclient.utility.TransferUi;

public final class FileDownloader implements DownloaderListener{

    private Downloader downloader = null;
    private String comando = null;
    private JTrasferDialog downloaderDialog = null;
    private ArrayList<DownloaderListener> vettoreListener = new ArrayList<DownloaderListener>(10);
    private static int downloadCounter = 0;
    private static final Object objMutex = new Object();
    private SharedObjects context;

    private boolean deleteOnServer = false, deleteOnExit = false;
    private int numeroTentativo = 0;

    private boolean silentMode = false;
    private String nomeOrigine, pathProposto, nomeProposto, keyForDownload;

    public FileDownloader(SharedObjects context, String nameOrigine, String pathProposto, String nomeProposto, String keyForDownload){
        this.context = context;
        this.nomeOrigine = nameOrigine;
        this.pathProposto = pathProposto;
        this.nomeProposto = nomeProposto;
        this.keyForDownload = keyForDownload;
    }

    public void setDeleteOnServer(boolean status){
        deleteOnServer = status;
    }

    public void setDeleteOnExit(boolean status){
        deleteOnExit = status;
    }

    public void setSilentMode(boolean status){
        silentMode = status;
    }

    public void setNumeroTentativo(int num){
        numeroTentativo = num;
    }
    
    public void setComando(String comando){
        this.comando = comando;
    }
    
    public void download() {
        String fileDestinationName = null;
        String pathDestination = null;
        File dir, f;
        boolean abort = false;

        if (numeroTentativo == 3) {
            if (!pathProposto.contains(File.separator)) {
                pathProposto = System.getProperty("user.home") + File.separator + pathProposto;
            }
            dir = new File(pathProposto);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                f = File.createTempFile("multifile", ".tmp", new File(pathProposto));
                nomeProposto = f.getName();
                fileDestinationName = f.getAbsolutePath();
                pathDestination = pathProposto;
            } catch (Exception e) {
                TransferUi.showMessageDialog(null, "Errore download (creazione multifile temporaneo):\n" + e.getMessage());
                return;
            }
        } else if(numeroTentativo == 2) {
            dir = new File(pathProposto);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            f = new File(pathProposto, nomeProposto);
            fileDestinationName = f.getAbsolutePath();
            pathDestination = pathProposto;
        } else if (comando == null || comando.equals("*")) {
            boolean okPathProposto = false;
            if (pathProposto != null) {
                int currentOS = Constants.getCurrentOS();
                if (currentOS == 0) {
                    String pathPropostoLower = pathProposto.toLowerCase();
                    if (pathPropostoLower.length() > 1 && pathPropostoLower.charAt(0) >= 'a' && pathPropostoLower.charAt(0) <= 'z'
                            && pathPropostoLower.charAt(1) == ':') {
                        okPathProposto = true;
                    }
                    if (pathProposto.indexOf('\\') != -1) {
                        okPathProposto = true;
                    }
                } else {
                    if (pathProposto.indexOf('/') != -1) {
                        okPathProposto = true;
                    }
                }
            }
            String[] selected = TransferUi.chooseFile(null, "Salva con nome",
                    FileDialog.SAVE,
                    okPathProposto ? pathProposto : this.context.getLastPath(), nomeProposto);
            fileDestinationName = selected[0];
            pathDestination = selected[1];
            this.context.setLastPath(pathDestination);
            if (fileDestinationName == null || pathDestination == null) {
                abort = true;
            }
        } else if (comando.equals("start") && nomeProposto != null) {
            fileDestinationName = this.nomeProposto;
        }

        if (!abort) {

            if (!this.silentMode) {
                this.downloaderDialog = new JTrasferDialog(this.context, "Ricezione file in corso", this.nomeOrigine);
            }
            this.downloader = new Downloader(this.context);
            this.downloader.setDeleteServerFileAfterDownload(this.deleteOnServer);
            this.downloader.addDownloaderListener(this);

            incrementDownloadCounter();
            if (numeroTentativo == 2 || numeroTentativo == 3) {
                this.downloader.download(this.nomeOrigine, this.keyForDownload, fileDestinationName, this.downloaderDialog, this.deleteOnExit, this.numeroTentativo);
            } else if (comando == null || comando.equals("*")) {
                this.downloader.download(this.nomeOrigine, this.keyForDownload, pathDestination, fileDestinationName, this.downloaderDialog);
            } else if (comando.equals("start")) {
                this.downloader.download(this.nomeOrigine, this.keyForDownload, fileDestinationName, this.downloaderDialog, this.deleteOnExit, this.numeroTentativo);
            } else if (this.pathProposto != null) {
                this.downloader.download(this.nomeOrigine, this.keyForDownload, pathProposto, this.nomeOrigine, this.downloaderDialog);
            } else {
                this.downloader.download(this.nomeOrigine, this.keyForDownload, this.downloaderDialog, this.deleteOnExit, this.numeroTentativo);
            }
        }
    }  

    public void addDownloaderListener(DownloaderListener listener){
        vettoreListener.add(listener);
    }

    public String getDestinationFile(){
        return downloader.getDestinationFile();
    }

    private void notifyListener(){
        DownloaderListener listener;
        for(int i=0; i<vettoreListener.size(); i++){
            listener = vettoreListener.get(i);
            listener.onDownloadTerminated();
        }
    }

    @Override
    public void onDownloadTerminated() {
        if (SwingUtilities.isEventDispatchThread()) {
            Thread completion = new Thread(this::onDownloadTerminated, "FileDownloader-completion");
            completion.setPriority(Thread.NORM_PRIORITY);
            completion.start();
            return;
        }

        boolean erroreDownload = this.downloader.getSwError();
        String msgError = this.downloader.getMsgError();
        try {
            if (this.downloaderDialog != null)
                this.downloaderDialog.dispose();
        } catch (Exception e) {
            MyLogger.log(getClass().getName(), Level.SEVERE, null, e);
        }
        decrementDownloadCounter();
        if (this.numeroTentativo == 3) {
            try {
                TransferUi.Progress progressDialog = new TransferUi.Progress(this.context, "Estrazione file compressi in corso   0% ");
                try {
                    int progresso = 0;
                    int last_progresso = 0;

                    String absPath = this.pathProposto + File.separator + this.nomeProposto;
                    Path path = Paths.get(absPath);
                    byte[] vettOrig = Files.readAllBytes(path);

                    int posNext = 0;
                    while (posNext < vettOrig.length) {
                        progresso = (int) (posNext * 100.0 / vettOrig.length);
                        if (progresso != last_progresso) {
                            progressDialog.setMessage("Estrazione file compressi in corso " + progresso + " %");
                            last_progresso = progresso;
                        }
                        posNext = this.creaFile(vettOrig, posNext);
                    }

                    File file = new File(absPath);
                    file.delete();
                } finally {
                    progressDialog.dispose();
                }
            } catch (IOException | RuntimeException ex) {
                Logger.getLogger(FileDownloader.class.getName()).log(Level.SEVERE, null, ex);
                new File(this.pathProposto, this.nomeProposto).delete();
                erroreDownload = true;
                msgError = "Errore download (estrazione file compressi):\n" + ex.getMessage();
            }
        }
        synchronized (objMutex){
            objMutex.notifyAll();
        }
        if(!this.vettoreListener.isEmpty()){
            this.notifyListener();
        }else{
            String comandoExec = null;
            if (erroreDownload) {
                TransferUi.showMessageDialog(this.context.getSessione(), msgError);
            }else if(this.comando != null && !comando.equals("*")){
                comandoExec = this.comando + " " + this.downloader.getDestinationFile();
                try {
                    String strArray[] = null;
                    int ind = 0;
                    if(this.comando.equals("u_winprt")){
                        if(this.context.getCommunicationSocket().getCommunicationParameter().getReleaseServer().compareToIgnoreCase("02.04")>= 0){
                            String[] vettoreStringhe = {"u_winprt.exe", "blfont.0", "blfont.1", "blfont.2", "blfont.3", "blfont.4", "blfont.5", "blfont.6", "blfont.7", "blfont.8", "blfont.9"};
                            this.context.getInfoDownloadedFiles();
                            String file = FileUtility.getCacheDir();
                            this.context.setU_winprtPath(file);
                            file += vettoreStringhe[0];
                            boolean downloaded = true;
                            for(int i=0; i<vettoreStringhe.length; i++) {
                                try {
                                    new DownloadFileIfMoreRecent(this.context, vettoreStringhe[i]);
                                } catch(DownloadException e){
                                    if(i!=0)
                                        break;
                                    File fil = new File("c:\\programmi\\bielle\\u_winprt.exe");
                                    if(fil.exists()){
                                        downloaded = false;
                                        file = "c:\\programmi\\bielle\\u_winprt.exe";
                                        this.context.setU_winprtPath("c:\\programmi\\bielle\\");
                                    }else{
                                        this.context.setU_winprtPath("");
                                        TransferUi.showMessageDialog(null, "Errore download:\n" + e.getMessage()+"\n (non disponibile neanche in \"c:\\programmi\\bielle\\\")");
                                        return;
                                    }
                                }
                            }
                            int num_arg = 3;
                            if(downloaded)
                                num_arg+=2;
                            if(this.context.getLocalPrinter()!=null)
                                num_arg+=2;
                            if(this.context.isPreview())
                                num_arg++;
                            strArray = new String[num_arg];
                            ind = 0;
                            strArray[ind++] = file;
                            strArray[ind++] = "-f";
                            strArray[ind++] = this.downloader.getDestinationFile();
                            if(downloaded){
                                strArray[ind++] = "-p";
                                strArray[ind++] = FileUtility.getCacheDir();
                            }
                            if(this.context.getLocalPrinter()!=null){
                                strArray[ind++] = "-s";
                                strArray[ind++] = this.context.getLocalPrinter();
                            }
                            if(this.context.isPreview())
                                strArray[ind++] = "-PREVIEW";
                            if(this.context.getLocalPrinter()!=null){
                                this.context.setLocalPrinter(null, false);
                            }
                        }else{
                            strArray = new String[3];
                            ind = 0;
                            strArray[ind++] = "c:\\programmi\\bielle\\u_winprt";
                            strArray[ind++] = "-f";
                            strArray[ind++] = this.downloader.getDestinationFile();
                            this.context.setU_winprtPath("c:\\programmi\\bielle\\");
                        }
                        StringBuilder buf = new StringBuilder(50);
                        for(int i=0; i<strArray.length; i++){
                            if (i!=0)
                                buf.append(" ");
                            buf.append(strArray[i]);
                        }
                        comandoExec = buf.toString();
                        boolean output = true;
                        if(this.context.getClientParameter().isNoOutputWinPrint())
                            output = false;
                        ExecuteCommand.exec(context, strArray, output);
                    }else if(this.comando.equals("start")){
                        synchronized(objMutex){
                            while(downloadCounter>0){
                                try{
                                    objMutex.wait();
                                }catch(InterruptedException e){
                                    MyLogger.log(getClass().getName(), Level.SEVERE, null, e);
                                }
                            }
                        }
                        Starter starter = new Starter(this.context, this.downloader.getDestinationFile(), false);
                        try{
                            starter.run();
                        }catch(IOException e){
                            MyLogger.log(getClass().getName(), Level.SEVERE, null, e);
                            TransferUi.showMessageDialog(null, "Errore esecuzione "+ starter.getComandoExec() +"\n" + e.getMessage());
                        }
                    }else if(this.comando.equals("null")){
                        // nothing to execute
                    }else{
                        strArray = new String[2];
                        strArray[ind++] = this.comando;
                        strArray[ind++] = this.downloader.getDestinationFile();
                        ExecuteCommand.exec(this.context, strArray, true);
                    }
                }catch(IOException e){
                    MyLogger.log(getClass().getName(), Level.SEVERE, null, e);
                    TransferUi.showMessageDialog(this.context.getSessione(), "Errore esecuzione "+ comandoExec +"\n" + e.getMessage());
                }
            }
        }
    }
    
    // Extracts one entry "<nameSize;fileSize>" + name + content from the multifile buffer
    // and returns the position of the next entry.
    private int creaFile(byte[] vettByte, int start) throws FileNotFoundException, IOException {
        int end = start;
        int indSep = -1;
        if (vettByte[start] != '<') {
            throw new RuntimeException("Formato file non valido. Atteso \"<\" al byte " + start);
        }
        
        while (end < vettByte.length && vettByte[end] != '>') {
            if (vettByte[end] == ';') {
                indSep = end;
            }
            end++;
        }
        if (indSep == -1) {
            throw new RuntimeException("Formato file non valido. Impossibile trovare \";\" dal byte " + start);
        }
        if (end >= vettByte.length) {
            throw new RuntimeException("Formato file non valido. Impossibile trovare \">\" dal byte " + start);
        }
        
        String strSizeName = new String(vettByte, start+1, indSep - start - 1);
        String strSizeFile = new String(vettByte, indSep+1, end - indSep - 1);
        
        int sizeName = Integer.parseInt(strSizeName);
        int sizeFile = Integer.parseInt(strSizeFile);
        
        String nomeFile = new String(vettByte, end+1, sizeName);
        byte[] contenuto = Arrays.copyOfRange(vettByte, end+1+sizeName, end+1+sizeName+sizeFile);
        
        File destinazione = new File(this.pathProposto + File.separator + nomeFile);
        if (!isInsideFolder(new File(this.pathProposto), destinazione)) {
            throw new IOException("Nome file non valido nel multifile: " + nomeFile);
        }
        
        try (FileOutputStream fos = new FileOutputStream(destinazione)) {
            fos.write(contenuto);
        }
        
        return end + sizeName+sizeFile+1;
    }
    
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String basePath = folder.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }
    
    public boolean getSwError(){
        if(this.downloader != null){
            return this.downloader.getSwError();
        }else
            return false;
    }
    
    public String getMsgError(){
        if(this.downloader != null){
            return this.downloader.getMsgError();
        }else
            return null;
    }
    
    private synchronized static void incrementDownloadCounter(){
        downloadCounter++;
    }
    
    private synchronized static void decrementDownloadCounter(){
        downloadCounter--;
    }
    
    public static int getDownloadCounter(){
        return downloadCounter;
    }
    
}
