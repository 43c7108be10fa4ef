/*
 * Checks that the high score table outlives a restart of the MIDlet: the default table is stored
 * and shown, then a score of 7 entered as ACE ranks third and is read back after another restart.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;

import org.junit.Test;

public class ScoresTest {

	static String table() {
		return Arrays.toString((String[]) getStatic("GameCanvas", "scoreNames"))
				+ Arrays.toString((int[]) getStatic("GameCanvas", "scoreValues"));
	}

	static void restart() throws Exception {
		// UP then FIRE picks the item that quits the MIDlet, as the await on it shows; FIRE is
		// only pressed, and start(false) keeps the record store.
		key(UP);
		press(FIRE);
		await("the exit", () -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
		start(false);
		await("main menu", () -> i("screen") == 3, 10000);
	}

	@Test
	public void theDefaultTableIsStoredShownAndARankingScoreKept() throws Exception {
		toMenu();
		restart();
		assertEquals("[***, ***, ***, ***, ***][10, 8, 6, 4, 2]", table());
		for(int n = 0; n < 3; n++)
			key(DOWN);
		key(FIRE);
		assertEquals("the table screen", 7, i("screen"));
		key(SOFT_RIGHT);

		set("menuSelection", 0);
		newGame(0);
		set("player.hitCount", 7);
		LivesTest.gameOver();
		key(SOFT_RIGHT);
		await("name entry", () -> get(game, "nameField") != null, 2000);
		((TextField) get(game, "nameField")).setString("ACE");
		command("confirmCommand");
		await("the main menu", () -> current() == game && i("screen") == 3, 2000);
		assertEquals("[***, ***, ACE, ***, ***][10, 8, 7, 6, 4]", table());
		restart();
		assertEquals("[***, ***, ACE, ***, ***][10, 8, 7, 6, 4]", table());
	}
}
