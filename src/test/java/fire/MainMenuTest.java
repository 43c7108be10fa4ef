/*
 * Walks the main menu: UP from item 0 wraps to 5 and DOWN wraps back, the number keys 8 and 2 also
 * move the selection, and FIRE, the left soft key or key 5 open the chosen item.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {

	@Test
	public void upAndDownWrapAndSelectOpensTheChosenItem() throws Exception {
		toMenu();
		key(UP);
		assertEquals(5, i("menuSelection"));
		key(DOWN);
		assertEquals(0, i("menuSelection"));
		key(DOWN);
		key(56);
		assertEquals(2, i("menuSelection"));
		key(FIRE);
		assertFalse("the sound item toggles sound", (Boolean) get(game, "soundOn"));
		key(50);
		key(FIRE);
		assertEquals("help", 5, i("screen"));
		key(SOFT_RIGHT);
		key(DOWN);
		key(DOWN);
		key(SOFT_LEFT);
		assertEquals("scores", 7, i("screen"));
		key(SOFT_RIGHT);
		key(DOWN);
		key(53);
		assertEquals("about", 6, i("screen"));
	}
}
