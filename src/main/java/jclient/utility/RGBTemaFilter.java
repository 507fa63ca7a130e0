/*
 * Image filter that recolors every pixel to one fixed color while keeping each pixel's own alpha,
 * so shapes keep their outline and transparency.
 */
package jclient.utility;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class RGBTemaFilter extends RGBImageFilter
{
	private Color filterColor=null,lastColor;
	private int lastRGB=-1;

	public RGBTemaFilter (Color c)
	{
		// Allowed because the output depends only on rgb, not on x or y, so the palette can be
		// filtered instead of each pixel.
		canFilterIndexColorModel = true;
		filterColor=c;
	}

	@Override
	public int filterRGB (int x,int y,int rgb)
	{
		// A one-entry cache: a run of identical input pixels reuses the last result.
		if (lastRGB==rgb && lastColor!=null)
		{
			return lastColor.getRGB();
		}

		Color current=new Color(rgb,true);
		lastRGB=rgb;
		lastColor=new Color(filterColor.getRed(),filterColor.getGreen(),filterColor.getBlue(),current.getAlpha());
		return lastColor.getRGB();
	}
}
