/*
 * Background thread that records focus state for debugging. It writes to DEBUGFOCUS.txt in the
 * client temp folder. After an initial 10-second pause it writes, once a second, a separator line
 * and then the focus owner, the permanent focus owner and the focused window, as reported by the
 * current FocusManager. The loop has no stopping condition of its own.
 */
package jclient.utility;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.logging.Level;

import javax.swing.FocusManager;

public class DebugFocusThread extends Thread
{
	public DebugFocusThread ()
	{
	}

	@Override
	public void run ()
	{
		try
		{
		    // FileWriter without append truncates any earlier DEBUGFOCUS.txt when the thread
		    // starts.
		    File f = new File(FileUtility.getTmpDir() + File.separator + "DEBUGFOCUS.txt");
			// Autoflush is on, so each println reaches the file at once and it can be read while
			// the thread runs.
			PrintWriter fileOut = new PrintWriter(new FileWriter(f),true);
			boolean ripeti=true;
			Thread.sleep(10000);
			while (ripeti)
			{
				// A per-iteration try keeps one failed read or write from ending the loop; such
				// errors go to standard output only.
				try
				{
					Thread.sleep(1000);
					fileOut.println("==============================================================================");

					final Component focusOwner = FocusManager.getCurrentManager().getFocusOwner();
					if (focusOwner!=null)
						fileOut.println("FocusOwner: "+focusOwner.getClass()+" "+focusOwner);
					else
						fileOut.println("FocusOwner: null");

	
					final Component permanentFocusOwner = FocusManager.getCurrentManager().getPermanentFocusOwner();
					if (permanentFocusOwner!=null)
						fileOut.println("PermanentFocusOwner: "+permanentFocusOwner.
														getClass()+" "+permanentFocusOwner);
					else
						fileOut.println("PermanentFocusOwner: null");

					final Window focusedWindow = FocusManager.getCurrentManager().getFocusedWindow();
					if (focusedWindow!=null)
						fileOut.println("FocusedWindow: "+focusedWindow.getClass()+" "+focusedWindow);
					else
						fileOut.println("FocusedWindow: null");
				}
				catch (Exception e)
				{
					System.out.println("EXception e"+e);
				}
			}
			fileOut.close();
		}
		catch (Exception e)
		{
			// Setup failures, such as the file not opening or the first sleep being interrupted,
			// end the thread and are logged through MyLogger.
			MyLogger.log(getClass().getName(), Level.SEVERE, null, e);
		}
	}
}
