/*
 * Plays one long run on stage 0 with enemies removed: running both ways while the camera follows,
 * crouching, the plain, diagonal and long jumps landing back at y 120, dropping through a one-way
 * platform at y 72, and being held at x 670 by a crate even after turning away from it.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MovingTest {

	static void landed() throws Exception {
		await("landing", () -> i("player.state") == 0, 5000);
	}

	@Test
	public void runsCrouchesJumpsAndDropsThroughAPlatform() throws Exception {
		toMenu();
		newGame(0);
		// An empty blocks table keeps enemies from spawning and interrupting the moves.
		setStatic("Stage", "blocks", new int[0][4]);
		press(RIGHT);
		await("a run right", () -> i("player.posX") > 90, 5000);
		assertEquals(1, i("player.state"));
		release(RIGHT);
		landed();
		assertTrue("the view follows", (Integer) getStatic("Stage", "scrollX") > 0);
		int x = i("player.posX");
		press(LEFT);
		await("a run left", () -> i("player.posX") < x - 10, 5000);
		assertEquals(0, i("player.facing"));
		release(LEFT);
		landed();

		key(DOWN);
		assertEquals("crouch", 2, i("player.state"));
		assertEquals(133, i("player.posY"));
		key(UP);
		await("a jump from the crouch", () -> i("player.posY") < 100, 2000);
		landed();
		assertEquals(120, i("player.posY"));

		key(UP);
		await("a jump", () -> i("player.state") == 3, 2000);
		landed();
		int before = i("player.posX");
		// Two quick UP presses turn a jump into state 4, which carries the player, still facing
		// left, more than 40 px back.
		key(UP);
		key(UP);
		assertEquals("a diagonal jump", 4, i("player.state"));
		landed();
		assertTrue(i("player.posX") < before - 40);
		key(49);
		await("a long jump", () -> i("player.state") == 5, 2000);
		landed();
		assertEquals(120, i("player.posY"));

		set("player.facing", 1);
		press(RIGHT);
		await("under the platform", () -> i("player.posX") >= 185, 10000);
		release(RIGHT);
		landed();
		key(UP);
		await("on the one-way platform", () -> i("player.state") == 0 && i("player.posY") == 72, 5000);
		assertEquals(1, i("player.platformType"));
		// DOWN twice while standing on the platform starts the drop through it.
		key(DOWN);
		key(DOWN);
		await("dropping through", () -> i("player.state") == 10, 2000);
		landed();
		assertEquals(120, i("player.posY"));

		press(RIGHT);
		await("the crate", () -> i("player.posX") >= 660, 15000);
		// Holding RIGHT for another half second shows that the position stays at 670.
		Thread.sleep(500);
		assertEquals("the crate stops the run", 670, i("player.posX"));
		release(RIGHT);
		landed();
		set("player.airTime", 2);
		set("player.facing", 0);
		set("player.state", 1);
		landed();
		assertEquals("turning away from the crate stays before it", 670, i("player.posX"));
	}
}
