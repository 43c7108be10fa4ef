/*
 * Plays a game that ends with 9 points, which ranks second in the table these tests expect, then
 * checks the name entry form: an empty or blank name brings an alert and returns to the form
 * without touching the table, cancel leaves the rank at -1, and a padded name is stored trimmed.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class NameEntryTest {

	static void nameEntry() throws Exception {
		toMenu();
		newGame(0);
		set("player.hitCount", 9);
		LivesTest.gameOver();
		key(SOFT_RIGHT);
		await("name entry", () -> current() instanceof Form, 2000);
	}

	@Test
	public void anEmptyOrBlankNameShowsTheAlertAndBackSavesNothing() throws Exception {
		nameEntry();
		for(String name : new String[] { "", "   " }) {
			((TextField) get(game, "nameField")).setString(name);
			command("confirmCommand");
			await("the alert", () -> current() instanceof Alert, 2000);
			// Slot 1 still holds 8 while the alert shows, so the refused name recorded nothing.
			assertEquals(8, ((int[]) getStatic("GameCanvas", "scoreValues"))[1]);
			await("the form again", () -> current() instanceof Form, 5000);
		}
		command("cancelCommand");
		await("the main menu", () -> current() == game && i("screen") == 3, 2000);
		assertEquals(8, ((int[]) getStatic("GameCanvas", "scoreValues"))[1]);
		assertEquals(-1, getStatic("GameCanvas", "newScoreRank"));

		nameEntry();
		((TextField) get(game, "nameField")).setString(" BO ");
		command("confirmCommand");
		await("the main menu", () -> current() == game && i("screen") == 3, 2000);
		// The spaces around " BO " are dropped.
		assertEquals("BO", ((String[]) getStatic("GameCanvas", "scoreNames"))[1]);
		assertEquals(9, ((int[]) getStatic("GameCanvas", "scoreValues"))[1]);
	}
}
