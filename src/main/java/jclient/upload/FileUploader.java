package jclient.upload;

import java.awt.FileDialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import jclient.CommunicationSocket;
import jclient.JTrasferDialog;
import jclient.ScannerAcquire;
import jclient.SharedObjects;
import jclient.download.URLDownloader;
import jclient.utility.FileUtility;
import jclient.utility.MyLogger;
import jclient.utility.TransferUi;

public class FileUploader implements UploaderListener {    
    private Uploader uploader = null;
    private String pathClient = null;
    private String nameClient = null;
    private String pathServer = null;
    private String nameServer = null;
    private String urlToDownload = null;
    // utilizzato per l'upload di multifile
    private String dirClient = null;    
    private JTrasferDialog uploaderDialog = null;
    private SharedObjects context;
    private String extension;
    private boolean forzato;
    private long maxSize;
    private boolean isMultifile = false;
    // upload di directory: cancellare i file del client a upload riuscito
    private boolean delete = false;
    
    // costruttore specifico per interfaccia grafica con scelta file
    public FileUploader(SharedObjects context, String pathServer, String nameServer, String extension, boolean forzato) {
        this.context = context;
        this.pathServer = pathServer;
        this.nameServer = nameServer;
        this.extension = extension;
        this.forzato = forzato;
    }
    
    public FileUploader(SharedObjects context, String pathServer, String dirClient) {
        this.context = context;
        this.pathServer = pathServer;
        this.isMultifile = true;
        this.dirClient = dirClient.trim();
    }
    
    /**
     *
     * @param delete Determina se cancellare i file dopo l'upload
     */
    public void uploadDirectory(boolean delete) {
        CommunicationSocket communicationSocket = context.getCommunicationSocket();
        if(dirClient == null || dirClient.length() == 0) {
            if(!isMultifile)
                TransferUi.showMessageDialog(context.getSessione(),
                        "Errore: manca l'indicazione della directory di cui fare l'upload\n",
                        "Attenzione", JOptionPane.ERROR_MESSAGE);
            communicationSocket.sendString("\u0001ABORTED\n");
            return;
        }
        // controllo se la directory e' completamente specificata o meno
        if(!dirClient.contains(File.separator)) {
            dirClient = System.getProperty("user.home")+File.separator+dirClient;
        }
        File dir = new File(dirClient);
        if(!dir.exists()) {
            TransferUi.showMessageDialog(context.getSessione(), "Errore: la directory di cui fare l'upload non esiste\n"
                    + dir + "\n", "Attenzione", JOptionPane.ERROR_MESSAGE);
            communicationSocket.sendString("\u0001ABORTED\n");
            return;
        }
        try {            
            TransferUi.Progress progress = new TransferUi.Progress(context, "Compressione file per trasferimento  ");
            File f;
            try {
                f = File.createTempFile("multifile", ".tmp");
                File folder = new File(dirClient);
                File[] listOfFiles = folder.listFiles();    
                // scrittura del file per il trasferimento al server
                // struttura file: <lunghezzanome;dimensione>nome seguito dal contenuto (solo i file)
                try (FileOutputStream fos = new FileOutputStream(f.getAbsolutePath())) {
                    for(int i = 0; i < listOfFiles.length; i++) {
                        if(i % 10 == 0)
                            progress.setMessage("Compressione file per trasferimento " + i + " / " + listOfFiles.length);
                        if(listOfFiles[i].isFile()) {
                            String nome = listOfFiles[i].getName();
                            long size = listOfFiles[i].length();
                            String intestazione = "<" + nome.length() + ";" + size + ">" + nome;
                            fos.write(intestazione.getBytes());
                            // lettura bytes da file in memoria
                            Path path = Paths.get(dirClient + File.separator + nome);
                            byte[] fileContent = Files.readAllBytes(path);
                            fos.write(fileContent);
                        }
                    }
                }
            }
            finally {
                progress.dispose();
            }
            f.deleteOnExit();
            // preparazione per altro upload (riprendo per comodita' le variabili normali)
            nameServer = f.getName();
            // informo il server che l'upload e' consentito
            communicationSocket.sendString("\u0001OK " + nameServer + "\n");
            // il server puo' rispondere "OK" oppure "EXISTS"
            String risposta = communicationSocket.riceviComando();
            if(risposta.equals("\u0001EXISTS")) {
                communicationSocket.sendString("\u0001REWRITE " + nameServer + "\n");
            }
            // ora faccio l'upload effettivo
            this.delete = delete;
            sendFile(f.getAbsolutePath(), null);
        }
        catch(Exception e) {
            TransferUi.showMessageDialog(null, "Errore upload (creazione multifile temporaneo):\n" + e.getMessage());
            communicationSocket.sendString("\u0001ABORTED\n");
        }
    }
    
    public void uploadFileScelto() {
        boolean abort = false;
        boolean okNome = false;
        
        // controllo del parametro extension
        if(extension != null && extension.length() > 0) {
            if(extension.startsWith("*"))
                extension = extension.substring(1);
            if(!extension.startsWith("."))
                extension = "." + extension;
        }
        else {
            extension = null;
            forzato = false;
        }

        CommunicationSocket communicationSocket = context.getCommunicationSocket();
        
        while(!okNome && !abort) {
            String selected[] = TransferUi.chooseFile(context.getFrameInterfaccia(), 
                    "Scegliere un file", FileDialog.LOAD, context.getLastPath(), 
                    (extension != null ? "*"+extension : nameClient));
                        
            nameClient = selected[0];
            pathClient = selected[1];
            context.setLastPath(pathClient);

            if(nameClient == null || pathClient == null)
                abort = true;
            
            if(abort) {
                communicationSocket.sendString("\u0001ABORTED\n");
                return;
            }
            
            // controllo estensione del file dato
            if(forzato && !nameClient.endsWith(extension)) {
                TransferUi.showMessageDialog(context.getSessione(), "File con estensione non valida.\n", 
                        "Attenzione", JOptionPane.ERROR_MESSAGE);
                continue;
            }
            
            File f = new File(pathClient, nameClient);
            if(f.exists()) {
                communicationSocket.sendString("\u0001OK " + nameClient + "\n");
                try {
                    String risposta = communicationSocket.riceviComando();
                    if(risposta.equals("\u0001OK"))
                        okNome = true;
                    if(risposta.equals("\u0001EXISTS")) {
                        int ret = TransferUi.showConfirmDialog(context.getSessione(), 
                                nameClient + "\n" + "File gia' presente sul server. "
                                + "Si desidera sovrascriverlo?", "Attenzione", JOptionPane.YES_NO_OPTION);
                        if(ret == JOptionPane.YES_OPTION) {
                            okNome = true;
                            communicationSocket.sendString("\u0001REWRITE " + nameClient + "\n");
                        }
                    }
                }
                catch(Exception e) {
                    MyLogger.log(this.getClass().getName(), Level.SEVERE, null, e);
                    TransferUi.showMessageDialog(context.getSessione(), "Errore comunicazione con il server\n" + e.getMessage(), 
                            "Attenzione", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            else
                TransferUi.showMessageDialog(context.getSessione(), "Nome file non valido", "Attenzione", JOptionPane.ERROR_MESSAGE);
        }
        String fileClient = pathClient + File.separator + nameClient;
        sendFile(fileClient, null);
    }
    
    // costruttore specifico per upload da URL
    public FileUploader(SharedObjects context, String pathServer, String nameServer, 
            String urlToDownload, boolean forzato, boolean isURL) {
        this.context = context;
        this.pathServer = pathServer;
        this.nameServer = nameServer;
        this.urlToDownload = urlToDownload;
        this.forzato = forzato;
    }
    
    public void uploadFromURL() {
        CommunicationSocket communicationSocket = context.getCommunicationSocket();
        // devo prima scaricare la URL
        try {
            URLDownloader ud = new URLDownloader(context, urlToDownload);
            ud.download();
            if(ud.getNomeFile() == null) {
                communicationSocket.sendString("\u0001ABORTED\n");
                return;
            }
        }
        catch(FileNotFoundException e) {
            MyLogger.log(this.getClass().getName(), Level.SEVERE, null, e);
            TransferUi.showMessageDialog(context.getSessione(), "URL non trovata:\n" + e.getMessage());
            // non ci sono tentativi di upload, blocco
            communicationSocket.sendString("\u0001ABORTED\n");
            return;            
        }
        catch(UnknownHostException e) {
            MyLogger.log(this.getClass().getName(), Level.SEVERE, null, e);
            // non ci sono tentativi di upload, blocco
            communicationSocket.sendString("\u0001ABORTED\n");
            return;
        }
        catch(Exception e) {
            MyLogger.log(this.getClass().getName(), Level.SEVERE, null, e);
            TransferUi.showMessageDialog(context.getSessione(), "Errore:\n" + e);
            communicationSocket.sendString("\u0001ABORTED\n");
            return;
        }
        boolean okNome = false;
        // separazione nome file (nameClient e' temporaneo)
        int ind = urlToDownload.lastIndexOf('/');
        if(ind > 0)
            nameClient = urlToDownload.substring(ind+1);
        else
            nameClient = urlToDownload;
        File f = new File(FileUtility.getAbsoluteTmpPath(nameClient));
        if(f.exists()) {
            communicationSocket.sendString("\u0001OK " + nameClient + "\n");
            try {
                String risposta = communicationSocket.riceviComando();
                if(risposta.equals("\u0001OK"))
                    okNome = true;
                if(risposta.equals("\u0001EXISTS")) {
                    int ret = 0;
                    if(!forzato)
                        ret = TransferUi.showConfirmDialog(context.getSessione(), 
                                nameClient + "\n" + "File gia' presente sul server. "
                                + "Si desidera sovrascriverlo?", "Attenzione", JOptionPane.YES_NO_OPTION);
                    if(forzato || ret == JOptionPane.YES_OPTION) {
                        okNome = true;
                        communicationSocket.sendString("\u0001REWRITE " + nameClient + "\n");
                    }
                    else
                        communicationSocket.sendString("\u0001ABORTED\n");                    
                }
            }
            catch(Exception e) {
                MyLogger.log(this.getClass().getName(), Level.SEVERE, null, e);
                TransferUi.showMessageDialog(context.getSessione(), "Errore comunicazione con il server\n" + e.getMessage(), 
                        "Attenzione", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if(okNome) {
            // nameClient e' temporaneo, nameServer definito in precedenza
            String fileClient = FileUtility.getAbsoluteTmpPath(nameClient);
            sendFile(fileClient, null);
        }
            
    }
    
    // costruttore specifico per acquisizione da scanner
    public FileUploader(SharedObjects context, String pathServer, String nameServer, String extension,
            boolean forzato, long maxSize) {
        this.context = context;
        this.pathServer = pathServer;
        this.nameServer = nameServer;
        this.extension = extension;
        this.forzato = forzato;
        this.maxSize = maxSize;
    }
    
    public void uploadFromScanner() {
        nameClient = null;        
        // file dove scrivere il nome del file creato dallo scanner
        File f = new File(FileUtility.getAbsoluteTmpPath("" + System.currentTimeMillis()));
        f.deleteOnExit();

        CommunicationSocket communicationSocket = context.getCommunicationSocket();

        try {
            ScannerAcquire sa = new ScannerAcquire(context, f.getAbsolutePath(), nameServer, extension, maxSize);
            // controllo se l'esecuzione e' andata a buon fine o no
            if(!sa.isOk()) {
                communicationSocket.sendString("\u0001ABORTED\n");
                return;
            }
            try {
                BufferedReader fileIn = new BufferedReader(new FileReader(f));
                String strLine = null;
                do {
                    strLine = fileIn.readLine();
                    if(strLine != null) {
                        String key = "FILE";
                        if(strLine.startsWith(key))
                            nameClient = strLine.substring(key.length()+1);
                    }
                } while(strLine != null);
                fileIn.close();
            }
            catch(Exception e) {
                MyLogger.log(this.getClass().getName(), Level.SEVERE, null, e);
                communicationSocket.sendString("\u0001ABORTED\n");
                return;
            }
        }
        catch(Exception e) {
            MyLogger.log(this.getClass().getName(), Level.SEVERE, null, e);
            TransferUi.showMessageDialog(context.getSessione(),
                    "Impossibile acquisire l'immagine:\n" + e.getMessage());
            communicationSocket.sendString("\u0001ABORTED\n");
            return;
        }
        
        if(nameClient == null) {
            TransferUi.showMessageDialog(context.getSessione(), "Impossibile acquisire l'immagine.");
            communicationSocket.sendString("\u0001ABORTED\n");
            return;
        }
        
        String tmpDir = System.getProperty("java.io.tmpdir");
        if(!tmpDir.endsWith(System.getProperty("file.separator"))) {
            tmpDir = tmpDir + System.getProperty("file.separator");
        }
        f = new File(tmpDir + nameClient);
        f.deleteOnExit();
        
        boolean okNome = false;
        if(f.exists()) {
            communicationSocket.sendString("\u0001OK " + nameClient + "\n");
            try {
                String risposta = communicationSocket.riceviComando();
                if(risposta.equals("\u0001OK")) {
                    okNome = true;
                }
                if(risposta.equals("\u0001EXISTS")) {
                    int ret = 0;
                    if(!forzato)
                        ret = TransferUi.showConfirmDialog(context.getSessione(), 
                                nameClient + "\n" + "File gia' presente sul server. "
                                + "Si desidera sovrascriverlo?", "Attenzione", JOptionPane.YES_NO_OPTION);
                    if(forzato || ret == JOptionPane.YES_OPTION) {
                        okNome = true;
                        communicationSocket.sendString("\u0001REWRITE " + nameClient + "\n");
                    }
                    else {
                        communicationSocket.sendString("\u0001ABORTED\n");
                    }
                }
            }
            catch(Exception e) {
                MyLogger.log(this.getClass().getName(), Level.SEVERE, null, e);
                TransferUi.showMessageDialog(context.getSessione(),
                        "Errore comunicazione con il server\n" + e.getMessage(),
                        "Attenzione", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if(okNome) {
            String fileClient = f.getAbsolutePath();
            // estensione ricavata dal nome del file acquisito
            int ind = fileClient.lastIndexOf('.');
            if(ind >= 0)
                extension = fileClient.substring(ind+1);
            else
                extension = null;
            sendFile(fileClient, extension);
        }
    }
    
    private void sendFile(String fileClient, String extension) {
        if(nameServer == null)
            nameServer = nameClient;
        if(extension != null)
            nameServer = nameServer + '.' + extension;
        
        uploaderDialog = new JTrasferDialog(context, "Invio file in corso", nameClient);
        uploader = new Uploader(context, isMultifile);
        uploader.addUploaderListener(this);
        uploader.upload(fileClient, pathServer, nameServer, uploaderDialog);
    }
    
    @Override
    public void onUploadTerminated() {
        if(uploaderDialog != null) {
            uploaderDialog.dispose();
        }
        CommunicationSocket communicationSocket = context.getCommunicationSocket();
        if(uploader.getSwError()) {
            communicationSocket.sendString("\u0001NOT DONE\n");
            TransferUi.showMessageDialog(context.getSessione(), uploader.getMsgError());
        }
        else {
            if(delete) {
                File dir = new File(dirClient);
                File[] contents = dir.listFiles();
                if(contents != null) {
                    for (File fil : contents) {
                        if(fil.isFile()) {
                            fil.delete();
                        }
                    }
                }
            }
            communicationSocket.sendString("\u0001DONE\n");
        }
    }
    
}
