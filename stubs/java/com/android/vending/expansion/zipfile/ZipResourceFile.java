/*
 * Stand-in for the zip reader of Google's APK expansion zip library
 * (com.android.vending.expansion.zipfile.ZipResourceFile). A stand-in: only the members this
 * project uses, read through java.util.zip. A file added later wins over an entry of the same name.
 * It counts the entry streams left open (openStreams), the file handles a device would hold.
 */
package com.android.vending.expansion.zipfile;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile
{
	public static final class ZipEntryRO
	{
		public final String mFileName;
		public final long mCompressedLength;
		final ZipFile mZipFile;
		final ZipEntry mEntry;

		ZipEntryRO(ZipFile zipFile, ZipEntry entry)
		{
			mZipFile = zipFile;
			mEntry = entry;
			mFileName = entry.getName();
			mCompressedLength = entry.getCompressedSize();
		}
	}

	private final Map<String, ZipEntryRO> mEntries = new LinkedHashMap<>();
	private static int sOpenStreams;

	/** How many entry streams are open now. */
	public static int openStreams()
	{
		return sOpenStreams;
	}

	void addPatchFile(String zipFileName) throws IOException
	{
		ZipFile zipFile = new ZipFile(zipFileName);
		for (ZipEntry entry : java.util.Collections.list(zipFile.entries()))
		{
			mEntries.put(entry.getName(), new ZipEntryRO(zipFile, entry));
		}
	}

	public ZipEntryRO[] getAllEntries()
	{
		return mEntries.values().toArray(new ZipEntryRO[0]);
	}

	/** Null for a name that no file holds. */
	public InputStream getInputStream(String assetPath) throws IOException
	{
		ZipEntryRO entry = mEntries.get(assetPath);
		if (entry == null)
		{
			return null;
		}
		sOpenStreams++;
		return new FilterInputStream(entry.mZipFile.getInputStream(entry.mEntry))
		{
			private boolean mClosed;

			@Override
			public void close() throws IOException
			{
				if (!mClosed)
				{
					mClosed = true;
					sOpenStreams--;
				}
				super.close();
			}
		};
	}
}
