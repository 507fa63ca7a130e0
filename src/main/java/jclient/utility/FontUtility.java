/*
 * Checks whether a font family with the given name is installed, comparing case-insensitively
 * against every family the local graphics environment reports.
 */
package jclient.utility;

import java.awt.GraphicsEnvironment;

public class FontUtility
{
	public static boolean existsFont (String name)
	{
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] familynames = env.getAvailableFontFamilyNames();
	
		for (int i=0;i<familynames.length;i++)
		{
			if (familynames[i].equalsIgnoreCase(name))
				return true;
		}
	
		return false;
	}
}
