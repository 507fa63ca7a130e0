/*
 * Logging helper plus caller-location lookups. log sends records through java.util.logging to one
 * shared file handler in the temp folder. __FILE__ and __LINE__ read the current thread's stack
 * and return the class.method and the line number of a frame a few levels down.
 */
package jclient.utility;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MyLogger
{
	private static String dirTemp="LOGS";
	private static String nomeFile="JClientLogException";
	private static FileHandler fh=null;

	/**
	 * One handler, opened at the first call, appends to LOGS/JClientLogException in the temp folder;
	 * each logger gets it once. Then logs at SEVERE whatever level is passed.
	 */
	public static synchronized void log (String name,Level level,String message,Throwable thrown)
	{
		try
		{
			if (fh==null)
			{
				// getAbsoluteTmpPath creates the temp folder first, so the single mkdir of LOGS
				// has a parent.
				File dir=new File(FileUtility.getAbsoluteTmpPath(dirTemp));
				if (!dir.exists())
					dir.mkdir();
				File file=new File(FileUtility.getAbsoluteTmpPath(dirTemp+File.separator+nomeFile));

				fh=new FileHandler(file.getAbsolutePath(), true);
			}
			// Without this check, repeated calls would attach the handler again and each record
			// would be written more than once.
			if (!Arrays.asList(Logger.getLogger(name).getHandlers()).contains(fh))
				Logger.getLogger(name).addHandler(fh);
		}
		catch (IOException ex1) 
		{
			// If handler setup fails, the setup error and the record still go to the logger's
			// other handlers.
			Logger.getLogger(name).log(Level.SEVERE, null, ex1);
		}
		catch (SecurityException ex1) 
		{
			Logger.getLogger(name).log(Level.SEVERE, null, ex1);
		}

		Logger.getLogger(name).log(Level.SEVERE, message, thrown);
	}

	public static String __FILE__ ()
	{
		String ret="";

		try
		{
			final Thread curr = Thread.currentThread();
			final Map <Thread,StackTraceElement[]> hash = Thread.getAllStackTraces();
			final StackTraceElement[] vettSte = hash.get(curr);

			// Takes the frame at index 3 of the array; any failure, such as a shorter stack,
			// yields the empty string.
			StackTraceElement ste = vettSte[3];

			String className=ste.getClassName();
			String methodName=ste.getMethodName();

			ret=className+"."+methodName;

		}
		catch (Exception e)
		{
		}

		return ret;
	}


	/**
 	*Il numero della riga del codice in cui si trova questa chiamata
 	**/
	public static int __LINE__ ()
	{
		int line=0;
		try
		{
			final Thread curr = Thread.currentThread();
			final Map <Thread,StackTraceElement[]> hash = Thread.getAllStackTraces();
			final StackTraceElement[] vettSte = hash.get(curr);
	
			// Same frame as __FILE__; on any failure the result stays 0.
			StackTraceElement ste = vettSte[3];

			line=ste.getLineNumber();

		}
		catch (Exception e)
		{
		}

		return line;
	}
}
