/*
 * Stand-in for Google Play services' DataBuffer: the items one load hands back.
 */
package com.google.android.gms.common.data;

import java.util.Collections;
import java.util.List;

public class DataBuffer<T>
{
	private List<T> mItems;

	public DataBuffer(List<T> pItems)
	{
		mItems = pItems;
	}

	public int getCount()
	{
		return mItems.size();
	}

	public T get(int pIndex)
	{
		return mItems.get(pIndex);
	}

	/** Releases the items; a closed buffer holds none. */
	public void close()
	{
		mItems = Collections.emptyList();
	}
}
