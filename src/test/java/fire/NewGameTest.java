/*
 * Starts stage 0 from the main menu and checks the loaded map, the player's floor height, that the
 * music plays and that the HUD draws its colours.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void loadsStageZeroShowsTheHudAndStartsTheMusic() throws Exception {
		toMenu();
		newGame(0);
		assertEquals(0, getStatic("Stage", "stageIndex"));
		assertEquals(896, getStatic("Stage", "mapWidth"));
		assertEquals(2, ((int[][]) getStatic("Stage", "blocks")).length);
		assertEquals("player on the floor", 120, i("player.posY"));
		Player music = (Player) getStatic("GameCanvas", "music");
		assertEquals(Player.STARTED, music.getState());
		// The pause gives the game time to paint a frame before pixels are read.
		Thread.sleep(300);
		assertEquals("lives strip", 0x00ff00, pixel(78, 3));
		assertEquals("score digit", 0xffff00, pixel(163, 15));
		assertEquals("energy digit", 0x00ffff, pixel(110, 15));
	}
}
