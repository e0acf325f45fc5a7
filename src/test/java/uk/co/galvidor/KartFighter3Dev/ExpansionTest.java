/*
 * Checks the dev build's expansion-file manager, used through its statics, from finding obb files
 * on disk through download state and progress to moving and extracting their contents. setUp
 * clears the manager's singleton, its filesReady and downloadFailed flags and the running
 * downloader service, builds the activity and creates the app's obb folder on external storage.
 * put() writes test files into that folder. told() drains the main looper before filtering the
 * game log to download messages, so the manager's posted calls have reached the game when it
 * returns.
 */
package uk.co.galvidor.KartFighter3Dev;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.galvidor.KartFighter3Dev.APKExpansionFileManager.*;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.stream.Collectors;
import java.util.zip.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import uk.co.galvidor.Host;

@RunWith(uk.co.galvidor.DevRunner.class)
public class ExpansionTest
{
	/**
	 * The versions in these names, 9 and 16, are the ones the version getters are expected to
	 * return.
	 */
	static final String MAIN = "main.9.uk.co.galvidor.KartFighter3Dev.obb", PATCH = "patch.16.uk.co.galvidor.KartFighter3Dev.obb";
	File obb;

	@Before
	public void start() throws Exception
	{
		INSTANCE = null;
		filesReady = downloadFailed = false;
		DownloaderService.sRunning = null;
		Host.prepare();
		Robolectric.buildActivity(KartFighter3.class).setup();
		obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/uk.co.galvidor.KartFighter3Dev");
		obb.mkdirs();
	}

	/**
	 * Makes a file of exactly size bytes in the obb folder; entries, given as name then content
	 * pairs, must come in pairs.
	 */
	File put(String name, long size, String... entries) throws Exception
	{
		File file = new File(obb, name);
		try (RandomAccessFile sparse = new RandomAccessFile(file, "rw"))
		{
			sparse.setLength(size);
		}
		// With entries, the file is rewritten as a zip holding them, so size no longer matters;
		// with none, the resource is null, which try-with-resources skips closing, and the sized
		// empty file stays.
		try (ZipOutputStream out = entries.length > 0 ? new ZipOutputStream(new FileOutputStream(file)) : null)
		{
			for (int i = 0; i < entries.length; i += 2)
			{
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes());
			}
		}
		return file;
	}

	static List<String> told()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return Host.gameLog().stream().filter(msg -> msg.startsWith("nativeDownload")).collect(Collectors.toList());
	}

	@Test
	public void versionsAndExactSizes() throws Exception
	{
		assertEquals("9", getMainExpansionFileVersion());
		assertEquals("16", getPatchExpansionFileVersion());
		File main = put(MAIN, 107208402L);
		File patch = put(PATCH, 35707317L);
		assertFalse(mainExpansionFileExists() || patchExpansionFileExists());
		assertTrue(main.exists() && patch.exists());
		// 107208402 (one byte short) and 35707317 (one byte over) are refused while 107208403 and
		// 35707316 pass, so existence means an exact size match.
		put(MAIN, 107208403L);
		put(PATCH, 35707316L);
		assertTrue(mainExpansionFileExists() && patchExpansionFileExists());
	}

	@Test
	public void getExpansionFilesWithMainFile() throws Exception
	{
		put(MAIN, 107208403L);
		// With a main file of the right size the game hears of completion and no downloader
		// service starts.
		getExpansionFiles();
		assertEquals(List.of("nativeDownloadCompleted"), told());
		assertTrue(hasFinishedDownloading());
		assertNull(DownloaderService.sRunning);
	}

	@Test
	public void withoutMainFileRefusedLicenceFailsTheDownloadThenPauseAndContinue()
	{
		List<Integer> heard = new ArrayList<>();
		INSTANCE = new APKExpansionFileManager()
		{
			@Override
			public void onDownloadStateChanged(int newState)
			{
				heard.add(newState);
				super.onDownloadStateChanged(newState);
			}
		};
		// The flag is set before the call and reads false right after it, so getExpansionFiles
		// clears it; the refused licence then arrives on the looper as STATE_FAILED_UNLICENSED and
		// sets it again.
		downloadFailed = true;
		getExpansionFiles();
		assertFalse(hasDownloadFailed());
		assertEquals(List.of("nativeDownloadFailed"), told());
		assertEquals(List.of(STATE_FAILED_UNLICENSED), heard);
		assertTrue(hasDownloadFailed());
		assertFalse(hasFinishedDownloading());
		DownloaderService service = DownloaderService.sRunning;
		// The running service must be the app's subclass, started with the release licence key
		// string, the app's alarm receiver and leave to download over cellular.
		assertTrue(service instanceof ExpansionDownloaderService);
		assertEquals("YOUR_RELEASE_LICENSE_PUBLIC_KEY", service.mLicenceKey);
		assertEquals(ExpansionAlarmReceiver.class.getName(), service.mAlarmReceiver);
		assertEquals(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR, service.mFlags);

		sharedManager().requestPauseDownload();
		sharedManager().requestContinueDownload();
		// Drains the looper so each request has reached the service before the counts are read.
		told();
		assertEquals(1, service.mPauseRequests);
		assertEquals(1, service.mContinueRequests);
	}

	@Test
	public void progressAndStates()
	{
		APKExpansionFileManager manager = sharedManager();
		// Total 107208403 bytes, done 53603201, 90000 ms left, speed 1.024: 53603201 × 100 /
		// 107208403 is 49.999, shown truncated as 49%; dividing by 1048576 gives 51.12 and 102.24
		// MB; 90000 ms is 01:30; the range is the plain ratio.
		manager.onDownloadProgress(new DownloadProgressInfo(107208403L, 53603201L, 90000L, 1.024f));
		assertEquals(List.of("49%", "51.12MB / 102.24MB", "1.00", "01:30", "0.49999067"),
				List.of(getProgressBarPercent(), getDownloadInMB(), getDownloadSpeed(),
						getDownloadTimeRemaining(), getDownloadProgressBarRange()));
		for (int state : new int[] { STATE_PAUSED_ROAMING, STATE_PAUSED_NEED_WIFI, STATE_PAUSED_WIFI_DISABLED,
				STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION, STATE_PAUSED_NEED_CELLULAR_PERMISSION,
				STATE_PAUSED_NETWORK_UNAVAILABLE })
		{
			manager.onDownloadStateChanged(state);
		}
		// None of the paused states sets either flag.
		assertFalse(hasDownloadFailed() || hasFinishedDownloading());
		for (int state : new int[] { STATE_FAILED_SDCARD_FULL, STATE_FAILED, STATE_FAILED_FETCHING_URL })
		{
			// Cleared before each state so each one is shown to set the flag by itself.
			downloadFailed = false;
			manager.onDownloadStateChanged(state);
			assertTrue(hasDownloadFailed());
		}
		manager.onDownloadStateChanged(STATE_COMPLETED);
		assertTrue(hasFinishedDownloading());
		// Only the three failures and the completion reach the game; the paused states send
		// nothing.
		assertEquals(List.of("nativeDownloadFailed", "nativeDownloadFailed", "nativeDownloadFailed",
				"nativeDownloadCompleted"), told());
	}

	@Test
	public void migrateMoveAndExtract() throws Exception
	{
		File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		// Deleting the folder first shows that prepareToMigrateExpansionFiles creates it again.
		files.delete();
		prepareToMigrateExpansionFiles();
		assertTrue(files.isDirectory());
		put(MAIN, 0, "a/x", "main x", "b/y", "main y");
		// b/y sits in both zips; the patch's copy is the one that ends up in y.
		put(PATCH, 0, "b/y", "patch y");
		// Entries land under the last part of their name, so a/x is written as x in the files
		// folder.
		moveExpansionFiles();
		new File(files, "a").mkdir();
		// Extracting one named entry writes it at its full path, inside the a folder made just
		// before.
		checkAndExtractFile("a/x");
		assertEquals("main x patch y main x", Files.readString(new File(files, "x").toPath()) + " "
				+ Files.readString(new File(files, "y").toPath()) + " " + Files.readString(new File(files, "a/x").toPath()));
		// A name in neither zip is expected to return without throwing.
		checkAndExtractFile("a/missing");
	}

	@Test
	public void alarmRestartsTheDownloadService() throws Exception
	{
		// The alarm starts the app's downloader service, which must end in STATE_FAILED_UNLICENSED
		// with a notification that opens KartFighter3.
		new ExpansionAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		told();
		DownloaderService service = DownloaderService.sRunning;
		assertTrue(service instanceof ExpansionDownloaderService);
		assertEquals(STATE_FAILED_UNLICENSED, service.mState);
		assertEquals(KartFighter3.class.getName(),
				shadowOf(service.mNotificationClient).getSavedIntent().getComponent().getClassName());
	}
}
