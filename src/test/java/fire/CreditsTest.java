/*
 * Checks the credits: scrolling stops at the end of creditsText, FIRE returns to the menu with
 * stage 0 selected when the score ranks nowhere, and a score of 20 opens name entry at rank 0.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class CreditsTest {

	/**
	 * The fade-out after stage 5 opens the credits this way.
	 */
	static void credits(int score) throws Exception {
		toMenu();
		newGame(5);
		set("player.hitCount", score);
		set("scrollOffset", 0);
		set("screen", 11);
	}

	@Test
	public void creditsScrollAndEndInNameEntryOrTheMenu() throws Exception {
		credits(0);
		// The last scroll position is the text length minus the 10 lines shown; two extra DOWN
		// presses show that it stops there.
		int end = ((String[]) getStatic("GameCanvas", "creditsText")).length - 10;
		for(int n = 0; n < end + 2; n++)
			key(DOWN);
		assertEquals(end, i("scrollOffset"));
		key(UP);
		assertEquals(end - 1, i("scrollOffset"));
		key(FIRE);
		assertEquals("no rank: the menu", 3, i("screen"));
		assertEquals(0, getStatic("Stage", "stageIndex"));

		credits(20);
		key(53);
		await("name entry", () -> current() instanceof Form, 2000);
		assertEquals(0, getStatic("GameCanvas", "newScoreRank"));
	}
}
