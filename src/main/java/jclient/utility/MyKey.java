/*
 * Immutable holder for one key event: an int key value, a pressed flag and a nanoTime value, all
 * fixed at construction.
 */
package jclient.utility;

public class MyKey
{
	private final int key;
	private final boolean pressed;
	private final long nanoTime;

	public MyKey(int key,boolean pressed,long nanoTime)
	{
		this.key=key;
		this.pressed=pressed;
		this.nanoTime=nanoTime;
	}

	public int getKey()
	{
		return key;
	}

	public boolean getPressed()
	{
		return pressed;
	}

	public long getNanoTime()
	{
		return nanoTime;
	}
}
