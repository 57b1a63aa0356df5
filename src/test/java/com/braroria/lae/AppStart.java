/*
 * Renders the login screen without a device. AppRunner.start() builds it, and the decor view is
 * measured and laid out at exactly 480×800. Its visible texts are printed depth-first, and the
 * same view is drawn into a bitmap saved as a PNG.
 */
package com.braroria.lae;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.braroria.lae.activity.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): builds the launcher activity with the app's Application class on a
 * device whose SD card is mounted, prints the texts on the screen and saves target/start.png.
 * Not part of the normal test run: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		LoginActivity activity = AppRunner.start();
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force the 480×800 size whatever the content asks for; layout must follow
		// before draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Screen: " + activity.getClass().getName());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// A spinner with no selected item prints nothing, because Spinner is not a TextView.
		if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null)
			System.out.println("  [" + ((Spinner) view).getSelectedItem() + "]");
		else if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Empty text prints the hint in parentheses instead.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println("  " + shown);
		}
		// A spinner's own children are not walked, so its selected item is not printed twice.
		if (view instanceof ViewGroup && !(view instanceof Spinner))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
