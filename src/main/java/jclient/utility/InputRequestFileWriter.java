/*
 * Writes one input request line, made of a timestamp, a type character, a position and a scroll
 * flag, to the file named in the client parameters. The new content goes to a sibling ".tmp" file
 * that is then moved over the target, so a reader sees either the old content or the whole new
 * line.
 */
package jclient.utility;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import jclient.SharedObjects;

/**
 * Scrive in modo atomico la richiesta di input nel file configurato.
 */
public final class InputRequestFileWriter {

	/**
	 * Scrive timestamp, tipo input, coordinata e scroll nel file configurato.
	 */
	public static void write(SharedObjects context, char type, double positionPercent, boolean scroll)
			throws IOException {
		String inputRequestFile = context.getClientParameter().getInputRequestFile();
		// A missing or blank file name turns the write into a no-op.
		if (inputRequestFile == null || inputRequestFile.trim().isEmpty()) {
			return;
		}

		Path target = Paths.get(inputRequestFile);
		Path temp = Paths.get(inputRequestFile + ".tmp");
		long timestamp = System.currentTimeMillis();
		// Locale.ROOT keeps a dot as the decimal mark. Example: type 'K', 37.5 and true give
		// "<millis>,K,37.50,true" followed by the line separator.
		String content = String.format(Locale.ROOT,
				"%d,%c,%.2f,%b%n",
				timestamp,
				type,
				positionPercent,
				scroll);

		Files.write(temp, content.getBytes(StandardCharsets.UTF_8));
		try {
			Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (AtomicMoveNotSupportedException ex) {
			Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
