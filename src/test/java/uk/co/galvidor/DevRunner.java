package uk.co.galvidor;

import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test against the dev build: its manifest and resource apk. */
public class DevRunner extends RobolectricTestRunner
{
	public DevRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties()
	{
		Properties properties = new Properties();
		properties.setProperty("android_merged_manifest", "src/dev/AndroidManifest.xml");
		properties.setProperty("android_resource_apk", "target/res-dev.apk");
		return properties;
	}
}
