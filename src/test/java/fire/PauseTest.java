/*
 * Pauses a running game with the left soft key and walks the pause menu through continue, help and
 * sound off, then checks that losing the display pauses the game and releases the music, and that
 * the last choice returns to the main menu.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest {

	static int music() {
		Player p = (Player) getStatic("GameCanvas", "music");
		// -1 means there is no Player at all, as after the music is released.
		return p == null ? -1 : p.getState();
	}

	@Test
	public void theMenuKeyPausesAndEachItemWorks() throws Exception {
		toMenu();
		newGame(0);
		key(SOFT_LEFT);
		assertEquals(9, i("screen"));
		assertEquals("music stops", Player.PREFETCHED, music());
		key(FIRE);
		assertEquals("continue", 8, i("screen"));
		assertEquals(Player.STARTED, music());

		// 53 is the keypad 5 code; the steps after it expect it to open the pause menu again.
		key(53);
		key(DOWN);
		key(FIRE);
		assertEquals("help", 5, i("screen"));
		key(SOFT_RIGHT);
		assertEquals(9, i("screen"));
		key(DOWN);
		key(FIRE);
		assertFalse("sound off", (Boolean) get(game, "soundOn"));
		key(SOFT_RIGHT);
		assertEquals(8, i("screen"));
		assertEquals("silent on resume", Player.PREFETCHED, music());

		display().setCurrent(new Form("call"));
		await("the pause on losing the display", () -> i("screen") == 9, 2000);
		assertEquals(-1, music());
		display().setCurrent((javax.microedition.lcdui.Displayable) game);
		await("the music rebuilt", () -> music() == Player.PREFETCHED, 2000);

		key(UP);
		key(FIRE);
		assertEquals("back to the main menu", 3, i("screen"));
		assertEquals(0, getStatic("Stage", "stageIndex"));
		assertNull(getStatic("Stage", "backgrounds"));
	}
}
