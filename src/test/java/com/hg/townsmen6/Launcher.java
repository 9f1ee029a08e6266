/*
 * Reads the file named by -Dscript line by line and turns each step into a GameHost call. After
 * each step it prints the line, a note and host.status(). Blank lines and lines starting with '#'
 * are skipped. It stops at the end of the script or once the app has ended, and then closes the
 * host.
 */
package com.hg.townsmen6;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the game as a user does and plays the script that -Dscript names, one step a line:
 * wait N (frames) or wait Nms, tap X Y, drag X1 Y1 X2 Y2, key CODE (a number or a KeyEvent name
 * without KEYCODE_), menu (lists the options menu) or menu N (chooses item N), pause, resume,
 * shot NAME (target/shots/NAME.png). While a dialog shows, taps and keys go to it and shots draw it
 * over the screen. After each step it prints the game's status; the script ends with the app. -Dextra=NAME
 * starts Main with the boolean extra NAME set. Not one of the tests: the README's start command
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void play() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The extra is always set to true, under the name given.
		if (System.getProperty("extra") != null) {
			intent.putExtra(System.getProperty("extra"), true);
		}
		GameHost host = GameHost.start(intent);
		System.out.println("start: " + host.status());
		for (String line : Files.readAllLines(new File(System.getProperty("script")).toPath())) {
			// A blank line splits into one empty word, which the check below skips.
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			String note = "";
			switch (w[0]) {
			case "wait":
				// Whole frames by integer division: "300ms" is 5 frames, and "50ms" is none.
				host.frames(w[1].endsWith("ms") ? Integer.parseInt(w[1].replace("ms", "")) / GameHost.FRAME_MILLIS
						: Integer.parseInt(w[1]));
				break;
			case "tap":
				host.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "drag":
				host.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				break;
			case "key":
				// Digits are used as the key code itself; a name such as BACK becomes
				// KEYCODE_BACK.
				host.key(w[1].matches("\\d+") ? Integer.parseInt(w[1]) : KeyEvent.keyCodeFromString("KEYCODE_" + w[1]));
				break;
			case "menu":
				// A fresh menu each time, filled by Main's own callbacks as the system would fill
				// it.
				Menu menu = new RoboMenu(host.main);
				host.main.onCreateOptionsMenu(menu);
				host.main.onPrepareOptionsMenu(menu);
				if (w.length > 1) {
					// An index outside the menu throws and ends the run.
					MenuItem item = menu.getItem(Integer.parseInt(w[1]));
					note = " chose '" + item.getTitle() + "'";
					host.main.onOptionsItemSelected(item);
					host.frames(1);
				} else {
					for (int i = 0; i < menu.size(); i++) {
						note += " [" + i + "] " + menu.getItem(i).getTitle();
					}
				}
				break;
			case "pause":
				host.controller.pause();
				host.frames(1);
				break;
			case "resume":
				host.controller.resume();
				host.frames(1);
				break;
			case "shot":
				note = " -> " + host.save(new File("target/shots/" + w[1] + ".png"));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + line);
			}
			System.out.println(line.trim() + note + ": " + host.status());
			// No further steps run once Main is finishing.
			if (host.ended()) {
				break;
			}
		}
		host.close();
	}
}
