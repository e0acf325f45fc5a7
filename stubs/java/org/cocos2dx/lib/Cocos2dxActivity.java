/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity. The engine and its renderer are not part of
 * this project: this plain Activity only lets the game's Java layer run. There is no GL thread, so
 * runOnGLThread runs the task on the UI thread, and no renderer ever calls onSurfaceCreated.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxActivity extends Activity
{
	public void runOnGLThread(Runnable pRunnable)
	{
		runOnUiThread(pRunnable);
	}

	public void onSurfaceCreated(GL10 pGL10, EGLConfig pEGLConfig)
	{
	}
}
