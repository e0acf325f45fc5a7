/*
 * Stand-in for the expansion file opener of Google's APK expansion zip library
 * (com.android.vending.expansion.zipfile.APKExpansionSupport). A stand-in: only the member this
 * project uses. Opens the main and patch files that exist in the obb folder as one
 * ZipResourceFile, the patch's entries over the main's.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport
{
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException
	{
		ZipResourceFile zip = new ZipResourceFile();
		for (String name : new String[] { Helpers.getExpansionAPKFileName(ctx, true, mainVersion),
				Helpers.getExpansionAPKFileName(ctx, false, patchVersion) })
		{
			File file = new File(Helpers.getSaveFilePath(ctx), name);
			if (file.exists())
			{
				zip.addPatchFile(file.getPath());
			}
		}
		return zip;
	}
}
