/*
 * Replaces Camera.takePicture under Robolectric so that the callbacks fire at once, in the
 * device's order, and the JPEG callback gets picture.
 */
package com.braroria.lae;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera is a device the app does not hold: under Robolectric its picture is empty. A test that
 * takes a photo sets {@link #picture} to a small JPEG, and the shutter hands it to the app as the
 * device would. Use with {@code @Config(shadows = ShadowPhotoCamera.class)}.
 */
@Implements(Camera.class)
public class ShadowPhotoCamera extends ShadowCamera {

	/**
	 * Static, so it is shared by every camera; a test sets it before the shutter is pressed.
	 */
	public static byte[] picture;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		// Shutter, then raw (with no data), then JPEG, as on a device; a null callback is skipped.
		if (shutter != null)
			shutter.onShutter();
		if (raw != null)
			raw.onPictureTaken(null, null);
		if (jpeg != null)
			jpeg.onPictureTaken(picture, null);
	}
}
