/*
 * Opens help and about from the menu and checks that scrolling stays between 0 and the text length
 * minus 10 shown lines, and that the right soft key returns to the menu with the scroll reset.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest {

	@Test
	public void helpAndAboutScrollWithinTheirTextAndReturn() throws Exception {
		toMenu();
		int helpEnd = ((String[]) getStatic("GameCanvas", "helpText")).length - 10;
		key(DOWN);
		key(FIRE);
		assertEquals(5, i("screen"));
		key(UP);
		assertEquals(0, i("scrollOffset"));
		for(int n = 0; n < helpEnd + 3; n++)
			key(DOWN);
		assertEquals(helpEnd, i("scrollOffset"));
		key(SOFT_RIGHT);
		assertEquals(3, i("screen"));
		assertEquals(0, i("scrollOffset"));

		for(int n = 0; n < 3; n++)
			key(DOWN);
		key(FIRE);
		assertEquals(6, i("screen"));
		for(int n = 0; n < 8; n++)
			key(DOWN);
		assertEquals("15 lines, 10 shown", 5, i("scrollOffset"));
		key(UP);
		assertEquals(4, i("scrollOffset"));
		key(SOFT_RIGHT);
		assertEquals(3, i("screen"));
	}
}
