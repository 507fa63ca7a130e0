/*
 * Static file helpers for the client. They resolve a temp folder and a cache folder, keeping each
 * path in a static field once computed. Other helpers delete folder trees, extract zip archives
 * while rejecting entries that would land outside the target, and purge temp files older than two
 * days. There is also an inter-process lock taken through a ".lock" file, and a helper that
 * appends text to a fixed log file. The temp path depends on Constants.getCurrentOS(), while the
 * cache path always sits under SharedObjects' default directory.
 */
package jclient.utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jclient.Constants;
import jclient.SharedObjects;

public class FileUtility
{
	/**
	 * Lazy caches without synchronization. A path, once computed, is reused for the rest of the
	 * process; tempDir is set only once whole.
	 */
	private static boolean checked=false;
	private static String tempDir=null;
	private static boolean checkedCache=false;
	private static String cacheDir=null;

	/**
	 * Creates the temp folder on the first call, then appends file with no separator; this works
	 * because tempDir always ends with one. For example, "LOGS" becomes "<temp folder>LOGS".
	 */
	public static String getAbsoluteTmpPath (String file)
	{
		if (!checked)
		{
			checkTmpPath();
			checked=true;
		}

		return getTmpDir()+file;
	}

	public static String getAbsoluteCachePath (String file)
	{
		if (!checkedCache)
		{
			checkCachePath();
			checkedCache=true;
		}

		return getCacheDir()+file;
	}

	public static String getTmpDir()
	{
		// On later calls the folder is recreated if it was deleted. A single mkdir is used, so its
		// parent must exist. The first computation below does not create the folder.
		if (tempDir!=null)
		{
			File f=new File(tempDir);
			if (!f.exists())
				f.mkdir();
			return tempDir;
		}

		String dir;
		// When getCurrentOS returns 2, the temp folder sits under the default directory instead of
		// java.io.tmpdir.
		if (Constants.getCurrentOS() == 2)
			dir = SharedObjects.getDefaultDirectory() +  File.separator;
		else
		{
			dir = System.getProperty("java.io.tmpdir");
			// java.io.tmpdir may or may not end with a separator, so one is added when missing.
			if (!dir.endsWith(System.getProperty("file.separator")))
				dir=dir+ System.getProperty("file.separator");
		}
		// The stored path always ends with a separator, which getAbsoluteTmpPath relies on.
		tempDir=dir+Constants.CARTELLA_TEMP_JCLIENT+System.getProperty("file.separator");

		return tempDir;
	}

	public static boolean deleteCacheDir()
	{
		File f=new File(getCacheDir());
		return deleteDir(f);
	}

	/**
	 * Deletes depth first. listFiles gives null for a plain file or an unreadable folder, which
	 * ends the recursion. Only the top-level delete result is returned, and a child that fails to
	 * delete makes the parent's delete fail as well.
	 */
	public static boolean deleteDir (File dir)
	{
		File [] contents = dir.listFiles();
		if (contents!=null)
		{
			for (File f:contents)
				deleteDir(f);
		}

		return dir.delete();
	}

	/**
	 * Unlike getTmpDir, this never creates the folder; getAbsoluteCachePath does that once.
	 */
	public static String getCacheDir()
	{
		if (cacheDir!=null)
			return cacheDir;

		cacheDir=SharedObjects.getDefaultDirectory()+ File.separator+"cache"+File.separator;

		return cacheDir;
	}

	private static void checkTmpPath ()
	{
		File f=new File(getTmpDir());
		if (!f.exists())
			f.mkdir();
	}

	private static void checkCachePath ()
	{
		File f=new File(getCacheDir());
		if (!f.exists())
			f.mkdir();
	}

	/**
	 * Entry names are appended straight to outputFolder, so it needs a trailing separator to act
	 * as a folder; the entries' folders are created. Returns false on any error, and entries
	 * already written stay on disk.
	 */
	public static boolean unzip(String zipFile, String outputFolder)
	{
	
		Enumeration<? extends ZipEntry> e ;
		int BUFFER = 2048;
	
		try (ZipFile zipfile = new ZipFile(zipFile))
		{
			e = zipfile.entries();
			// The base folder is computed once and used to check every entry.
			File baseDir = getUnzipBaseDir(outputFolder);
		
			while(e.hasMoreElements())
			{
		        ZipEntry entry = e.nextElement();
				File target = new File(outputFolder+entry.getName());
				// The check compares canonical paths. Example: outputFolder "/out/" with entry
				// "../x" gives canonical "/x", which does not start with "/out/", so the
				// IOException makes unzip return false.
				if (!isInsideDir(baseDir, target))
				{
					throw new IOException("Voce zip fuori dalla cartella di destinazione: "+entry.getName());
				}
				if (entry.isDirectory())
				{
					target.mkdirs();
					continue;
				}
				// Creates the parent folders for files whose folder entry comes later or is
				// missing from the archive.
				target.getParentFile().mkdirs();
         		int count;
         		byte data[] = new byte[BUFFER];
				try (BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
					BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(target), BUFFER))
				{
					// Copies in chunks of up to 2048 bytes until read returns -1 at the end of the
					// entry.
					while ((count = is.read(data, 0, BUFFER)) != -1)
					{
					    dest.write(data, 0, count);
					}
				}
			}
			return true;
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
			return false;
		}
    }

	/**
	 * Without a trailing separator, outputFolder acts as a name prefix. For example, "/out/pre"
	 * plus "a.txt" gives "/out/prea.txt", so the parent "/out" is the base. An empty prefix means
	 * the current folder.
	 */
	private static File getUnzipBaseDir (String outputFolder)
	{
		if (outputFolder.isEmpty())
			return new File(".");
		if (outputFolder.endsWith(File.separator) || outputFolder.endsWith("/"))
			return new File(outputFolder);
		return new File(outputFolder).getAbsoluteFile().getParentFile();
	}

	private static boolean isInsideDir (File baseDir, File target) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator stops a base of "/out" from accepting "/outer/file".
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return target.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Queued on the event dispatch thread, so the purge happens after this call returns.
	 */
	public static void deleteOldTemporaryFile ()
	{
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() 
			{
				File file=new File(getTmpDir());
				deleteFileRecursively(file);
			}

			private void deleteFileRecursively (File file)
			{
				if (file.isDirectory())
				{
					for (File f:file.listFiles())
						deleteFileRecursively(f);
	
					// Tested after the recursion, so a subfolder emptied in this same pass is
					// removed too. The temp root itself is always kept.
					if (file.listFiles().length==0 && 
						!file.getAbsolutePath().equals(new File(getTmpDir()).getAbsolutePath()))
							file.delete();
				}
				else
				{
					// cancella i file modificati piu' di due giorni fa
					long diff = new Date().getTime() - file.lastModified();
					// 172800000 ms is 2 × 24 × 3600 × 1000, that is two days since the last
					// modification.
					if (diff>172800000L)
						file.delete();
				}
			}
		});
	}

	/**
	 * Returns a valid FileLock on path/nomeFile.lock, or null after showing an error dialog or
	 * after the tries run out. The lock stays held while its channel is open.
	 */
	public static FileLock lockFile (String path,String nomeFile)
	{
		String absPath=path;
		if (!absPath.endsWith(System.getProperty("file.separator")))
			absPath=absPath+ System.getProperty("file.separator");
		absPath=absPath+nomeFile;
		File file = new File(absPath+".lock");
		FileChannel fileChannel=null;


		FileLock fileLock=null;
		boolean loccato=false;
		try 
		{
			// Append mode leaves any existing lock file content intact and creates the file when
			// it is missing.
			fileChannel= new FileOutputStream(file,true).getChannel();
		}
		catch (FileNotFoundException ex1) 
		{
			// The open is retried once after createNewFile; if that also fails, an error dialog is
			// shown and null is returned.
			try 
			{
				file.createNewFile();
				fileChannel= new FileOutputStream(file,true).getChannel();
			} 
			catch (IOException ex2) 
			{
				MyLogger.log("FileUtility", Level.SEVERE, null, ex1);
				JOptionPane.showMessageDialog(null, "Impossibile creare il file di lock per la sincronizzazione di\n"
							+absPath +"\n"+ex2.getMessage(), "Errore", JOptionPane.ERROR_MESSAGE);
				return fileLock;
			}
		}

		//lokkare il file
		if (fileChannel!=null)
		{
			int count = 0;
			// Up to 10 tries with 200 ms pauses, about 2 s in all. tryLock returns null while
			// another process holds the lock, and after the last try the channel is closed. A lock
			// already held in this JVM throws and ends the attempt.
			while(!loccato && count < 10)
			{
				count++;
				try 
				{
					fileLock=fileChannel.tryLock();
				} 
				catch(Exception ex1) 
				{
					MyLogger.log("FileUtility", Level.SEVERE, null, ex1);
      		  		JOptionPane.showMessageDialog(null, "Impossibile loccare il file\n"
							+absPath +"\n"+ex1.getMessage(), "Errore", JOptionPane.ERROR_MESSAGE);
					return fileLock;
				}

      			if(fileLock != null && fileLock.isValid()) 
				{
					loccato=true;
        		} 
				else 
				{
					try 
					{
          				Thread.sleep(200);
        			} 
					catch (InterruptedException ex1) 
					{
						MyLogger.log("FileUtility", Level.SEVERE, null, ex1);
          			}
        		}

				
			}

			if (!loccato)
			{
				try
				{
					fileChannel.close();
				}
				catch (IOException ex1)
				{
					MyLogger.log("FileUtility", Level.SEVERE, null, ex1);
				}
			}
		}

		return fileLock;
	}

	/**
	 * Appends one line per call to a fixed absolute path, opening and closing the file each time;
	 * errors are only printed.
	 */
	public static void writeLog (String str)
	{
		try
		{
			File file = new File ("/tmp/user01.log");
			FileWriter fr = new FileWriter (file,true);
			fr.write(str+"\n");
			fr.close();
		}
		catch (Exception e)
		{
			System.out.println ("Eccezione "+e.getMessage());
		}
	}
}
