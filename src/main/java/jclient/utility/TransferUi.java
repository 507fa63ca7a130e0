/*
 * Runs small UI actions for a non-Swing thread on the event dispatch thread and waits for their
 * results. call wraps the work in a FutureTask, runs it directly when already on that thread and
 * queues it otherwise, then blocks until it is done. run, the dialog helpers and chooseFile all go
 * through call, while later only queues. Progress opens a non-modal wait dialog centered on the
 * main frame and updates or closes it through the same thread hop.
 */
package jclient.utility;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jclient.MyJDialog;
import jclient.SharedObjects;

/**
 * Esegue piccole interazioni invocate dal thread di trasferimento sul thread di Swing.
 */
public final class TransferUi {
	private TransferUi() {
	}

	public static <T> T call(Callable<T> operation) {
		FutureTask<T> task = new FutureTask<T>(operation);
		// Clears a pending interrupt so task.get does not fail at once; the flag is set again in
		// finally.
		boolean interrupted = Thread.interrupted();

		try {
			if (SwingUtilities.isEventDispatchThread()) {
				// Running in place on the event thread avoids waiting on a task queued behind the
				// caller itself.
				task.run();
			} else {
				SwingUtilities.invokeLater(task);
			}
			// An interrupt only causes a retry, so call always waits for the task to finish before
			// returning.
			while (true) {
				try {
					return task.get();
				} catch (InterruptedException ex) {
					interrupted = true;
				} catch (ExecutionException ex) {
					// A failure inside the operation comes back as an unchecked exception carrying
					// the operation's original cause.
					throw new IllegalStateException("Errore interfaccia trasferimento", ex.getCause());
				}
			}
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void run(Runnable operation) {
		call(() -> {
			operation.run();
			return null;
		});
	}

	public static void later(Runnable operation) {
		SwingUtilities.invokeLater(operation);
	}

	public static void showMessageDialog(Component parent, Object message) {
		run(() -> JOptionPane.showMessageDialog(parent, message));
	}

	public static void showMessageDialog(Component parent, Object message, String title, int type) {
		run(() -> JOptionPane.showMessageDialog(parent, message, title, type));
	}

	public static int showConfirmDialog(Component parent, Object message, String title, int options) {
		return call(() -> JOptionPane.showConfirmDialog(parent, message, title, options));
	}

	/**
	 * Restituisce il nome del file e la cartella selezionati nella FileDialog.
	 */
	public static String[] chooseFile(Frame owner, String title, int mode, String directory, String name) {
		return call(() -> {
			FileDialog dialog = new FileDialog(owner, title, mode);
			try {
				dialog.setDirectory(directory);
				if (name != null) {
					dialog.setFile(name);
				}
				dialog.setVisible(true);
				// The file element is null when the user cancels the dialog.
				return new String[] { dialog.getFile(), dialog.getDirectory() };
			} finally {
				dialog.dispose();
			}
		});
	}

	public static final class Progress {
		private MyJDialog dialog;
		private JOptionPane optionPane;
		private boolean disposed;

		public Progress(SharedObjects context, String message) {
			run(() -> {
				optionPane = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE,
						JOptionPane.DEFAULT_OPTION, null, new Object[0], null);
				dialog = new MyJDialog();
				try {
					dialog.setTitle("Attendere");
					dialog.setModal(false);
					dialog.setContentPane(optionPane);
					Rectangle bounds = context.getFrameInterfaccia().getBounds();
					int width = 350;
					int height = 200;
					// Centers the 350×200 dialog. Example: a frame at x=100 with width 1000 gives
					// x = 100 + (1000 − 350) / 2 = 425.
					dialog.setBounds(bounds.x + (bounds.width - width) / 2,
							bounds.y + (bounds.height - height) / 2, width, height);
					// The user cannot close the dialog; only dispose removes it.
					dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
					dialog.setResizable(false);
					dialog.setVisible(true);
				} catch (RuntimeException | Error ex) {
					// Disposes a partly built dialog before the error is passed on through call.
					dialog.dispose();
					throw ex;
				}
			});
		}

		public void setMessage(String message) {
			// Does not wait. The disposed check covers an update that arrives after dispose, and
			// both flag and pane are touched only on the event thread.
			later(() -> {
				if (!disposed) {
					optionPane.setMessage(message);
				}
			});
		}

		public void dispose() {
			run(() -> {
				// Repeated calls are harmless: only the first one disposes the dialog.
				if (!disposed) {
					disposed = true;
					dialog.dispose();
				}
			});
		}
	}
}
