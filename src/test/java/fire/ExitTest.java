/*
 * UP from the first item wraps to the last menu item; firing it must stop the run loop and then
 * make the emulator drop this MIDlet.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import org.microemu.MIDletBridge;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitFromTheMenuEndsTheMIDlet() throws Exception {
		toMenu();
		key(UP);
		press(FIRE);
		await("the run loop to stop", () -> !(Boolean) get(game, "running"), 2000);
		await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
	}
}
