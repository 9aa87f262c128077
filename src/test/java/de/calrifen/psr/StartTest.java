/*
 * Starts the launcher activity under Robolectric and prints its title and the visible texts of its
 * view tree to standard output. It then expects the empty-repository message to be among those
 * texts.
 */
package de.calrifen.psr;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.calrifen.psr.repository.RepositorySelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app: runs the launcher activity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherShowsTheRepositoryList()
	{
		RepositorySelectionActivity launcher = AppDriver.launcher();
		// The title goes first, on its own line, and is followed by the indented view texts.
		StringBuilder screen = new StringBuilder(launcher.getTitle() + "\n");
		print(launcher.getWindow().getDecorView(), screen);
		System.out.println(screen);
		assertTrue(screen.toString().contains(launcher.getString(R.string.repository_empty)));
	}

	/**
	 * Depth-first walk: a view that is not VISIBLE is skipped together with all of its children,
	 * so hidden parts add nothing. Each TextView with non-empty text adds one indented line, and a
	 * ViewGroup's children are visited in child order.
	 */
	private static void print(View view, StringBuilder screen)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			screen.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), screen);
	}
}
