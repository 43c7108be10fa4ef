/*
 * Covers losing lives: the helpers set the state a final hit leaves, and the tests check re-entry
 * beside the camera with full health, the landing height, the game-over screen and its music,
 * continuing with restored lives, and giving up to the menu or to name entry when the score ranks.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class LivesTest {

	/**
	 * The state a hit leaves when it takes the last health point.
	 */
	static void lastHealthLost() {
		set("player.pendingState", 0);
		set("player.health", 0);
		set("player.state", 11);
	}

	static void gameOver() throws Exception {
		set("player.lives", 0);
		lastHealthLost();
		await("the game-over screen", () -> i("screen") == 10, 5000);
	}

	@Test
	public void aLostLifeReentersAndTheLastEndsTheGame() throws Exception {
		toMenu();
		newGame(0);
		// An empty blocks table keeps enemies from spawning and changing health during the waits.
		setStatic("Stage", "blocks", new int[0][4]);
		lastHealthLost();
		await("the re-entry", () -> i("player.state") == 8, 5000);
		assertEquals(1, i("player.lives"));
		assertEquals(5, i("player.health"));
		assertEquals((Integer) getStatic("Stage", "scrollX") + 60, i("player.posX"));
		await("the landing", () -> i("player.state") == 0, 5000);
		assertEquals(120, i("player.posY"));
		lastHealthLost();
		await("the second re-entry", () -> i("player.lives") == 0 && i("player.state") == 0, 5000);
		lastHealthLost();
		await("the game-over screen", () -> i("screen") == 10, 5000);
		await("the game-over music", () -> getStatic("GameCanvas", "music") != null, 2000);
	}

	@Test
	public void continueResumesAndGivingUpLeadsToNameEntryOrTheMenu() throws Exception {
		toMenu();
		newGame(0);
		gameOver();
		key(FIRE);
		assertEquals(8, i("screen"));
		// Continuing restores two lives after game over left none.
		assertEquals(2, i("player.lives"));
		await("the landing", () -> i("player.state") == 0, 5000);

		gameOver();
		key(SOFT_RIGHT);
		await("the main menu", () -> i("screen") == 3, 2000);
		assertSame(game, current());
		// Giving up with a score that does not rank also stops the music.
		assertNull(getStatic("GameCanvas", "music"));

		newGame(0);
		set("player.hitCount", 7);
		gameOver();
		key(SOFT_RIGHT);
		await("name entry", () -> current() instanceof Form, 2000);
		assertEquals(2, getStatic("GameCanvas", "newScoreRank"));
	}
}
