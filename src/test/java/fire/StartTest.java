/*
 * Starts a fresh phone and records each change of screen until the main menu (3) appears,
 * expecting only the two splashes 1 and 2 before it, then the canvas showing with its menu images
 * loaded.
 */
package fire;

import static fire.Phone.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void showsBothSplashesThenTheMainMenu() throws Exception {
		start(true);
		List<Integer> seen = new ArrayList<Integer>();
		long end = System.currentTimeMillis() + 10000;
		while(System.currentTimeMillis() < end && !seen.contains(3)) {
			int s = i("screen");
			if(seen.isEmpty() || seen.get(seen.size() - 1) != s)
				seen.add(s);
			Thread.sleep(20);
		}
		assertEquals("[1, 2, 3]", seen.toString());
		assertSame(game, current());
		assertNotNull(get(game, "backgroundImage"));
		assertNotNull(get(game, "selectImage"));
	}
}
