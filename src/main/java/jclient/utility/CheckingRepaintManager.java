/*
 * Reports Swing updates made off the event dispatch thread on components that are already showing.
 * Each dirty-region and invalidation request is checked first and then always passed on to the
 * standard RepaintManager, so nothing is blocked. When the check fails, the current thread's stack
 * is scanned and a stack dump is printed. The dump is skipped if a jclient class called one of a
 * fixed list of Swing methods treated as callable from any thread, or if any frame comes from
 * ImageFetcher.java.
 */
package jclient.utility;

import java.awt.Component;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class CheckingRepaintManager extends RepaintManager{

    @Override

    public synchronized void addDirtyRegion(JComponent c, int x, int y, int w, int h) 
	{
		// The check runs before super, so the dump shows the offending call while the request is
		// still being queued.
		checkEDTRule(c);
		super.addDirtyRegion(c, x, y, w, h);
    }
	@Override
	public synchronized void addInvalidComponent (JComponent invalidComponent)
	{
		checkEDTRule(invalidComponent);
		super.addInvalidComponent (invalidComponent);
	}

	/**
	 * Only reports and never throws, so a violation is visible on standard error but does not
	 * change painting.
	 */
	protected void checkEDTRule (Component component)
	{
        if (violatesEDTRule(component))
		{
			boolean ignore=false;
			final Thread curr = Thread.currentThread();
			// The map holds the stack of every live thread, and only the current thread's entry is
			// used.
			final Map <Thread,StackTraceElement[]> hash = Thread.getAllStackTraces();
			final StackTraceElement[] vettSte = hash.get(curr);

			// Starting at 1 pairs each frame with the one above it (stePre, the callee), and the
			// loop stops at the first match.
			for (int i=1;i<vettSte.length && !ignore;i++)
			{
				StackTraceElement stePre=vettSte[i-1];
				StackTraceElement steCur=vettSte[i];
				// Example: a jclient class calling JTextArea.append off the event thread puts a
				// JTextArea.java append frame right above the jclient frame, so no dump is
				// printed.
				if (isJClientClass(steCur.getClassName()) && 
					isThreadSafeMethods (stePre.getFileName(),stePre.getMethodName()))
					ignore=true;
				if ("ImageFetcher.java".equals(steCur.getFileName()))
					ignore=true;
			}

			if (!ignore)
			{
   				Thread.dumpStack();
			}

        }
	}


	/**
	 * Returns true when the frame's class is Component or a subclass; Class.forName throws if the
	 * class cannot be loaded.
	 */
	protected boolean isLiableToEDTRule (StackTraceElement element)throws Exception
	{
		return Component.class.isAssignableFrom(Class.forName(element.getClassName()));
	}

    /**
     * Components that are not showing yet do not count, so building a UI off the event thread
     * before it is displayed is not reported.
     */
    protected boolean violatesEDTRule (Component component)
	{
        return !SwingUtilities.isEventDispatchThread() && component.isShowing();
    }


	/**
	 * Matches on source file name plus method name, not on class, so any class compiled from one
	 * of these files matches.
	 */
	private boolean isThreadSafeMethods (String fileName,String method)
	{
		if (   (fileName.equals("Component.java")&&method.equals("repaint"))  ||
			(fileName.equals("JEditorPane.java")&&method.equals("replaceSelection")) ||
			(fileName.equals("JEditorPane.java")&&method.equals("setText")) ||

			(fileName.equals("JTextArea.java")&&method.equals("append")) ||
			(fileName.equals("JTextArea.java")&&method.equals("insert")) ||
			(fileName.equals("JTextArea.java")&&method.equals("replaceRange")) ||

			(fileName.equals("JTextComponent.java")&&method.equals("replaceSelection")) ||
			(fileName.equals("JTextComponent.java")&&method.equals("setText")) ||

			(fileName.equals("JTextPane.java")&&method.equals("insertComponent")) ||
			(fileName.equals("JTextPane.java")&&method.equals("insertIcon")) ||
			(fileName.equals("JTextPane.java")&&method.equals("insertLogicalStyle")) ||
			(fileName.equals("JTextPane.java")&&method.equals("replaceSelection")) ||
			(fileName.equals("JTextPane.java")&&method.equals("setCharacterAttributes")) ||
			(fileName.equals("JTextPane.java")&&method.equals("setParagraphAttributes")) ||

			(fileName.equals("PlainDocument.java")&&method.equals("setText")) )
		{
			//la repaint del Component e' threadSafe
			return true;
		}

		return false;
	}

	/**
	 * A plain prefix test, so any class whose fully qualified name begins with "jclient" counts.
	 */
	private boolean isJClientClass (String classe)
	{
		if (classe.startsWith("jclient"))
			return true;

		return false;
	}
}
