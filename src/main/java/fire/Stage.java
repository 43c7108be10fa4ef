/*
 * Loads, scrolls and draws one stage at a time. loadStage unloads the previous stage, reads the
 * stage's map text into the frame, object, segment and block tables, then creates the background
 * and sprite images chosen by stageIndex. paint calls the painter for that stage, which tiles
 * background layers and draws objects by clipping cells out of an atlas image, all shifted by
 * scrollX and scrollY. followPlayer moves that camera from the player's position on each call, and
 * the painters use findIndex on the x-sorted objects table to pick what lies in view. Every table
 * and counter is static, so all Stage instances share the one loaded stage.
 */
package fire;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one stage at a time in static tables: frameBounds rows are {srcX, srcY, width, height}
 * inside an atlas image, and objects rows are {frame, x, y}.
 */
public class Stage {	

	/**
	 * Chooses the map file, the images and the painter; only 0 to 5 have cases, so any other value
	 * loads no images and paints nothing.
	 */
	static int stageIndex = 0;
	
	static int[][] frameBounds;
	static Image[] backgrounds;
	static int[][] objects;
	/**
	 * Rows {4-digit key, three 3-digit values, one digit}; column 0 must ascend for findIndex
	 * table 1.
	 */
	static int[][] segments;
	/**
	 * Rows {2-digit value, 4-digit key, 3-digit value, one digit}; column 1 must ascend for
	 * findIndex table 2.
	 */
	static int[][] blocks;
	
	/**
	 * Sprite sheets in slots 0 to 14; loadStage fills only the slots a stage uses and unload
	 * clears all of them.
	 */
	static Image[] images = new Image[15];
	
	/**
	 * Camera offset in map pixels; painters translate by its negation so that map coordinates land
	 * on the screen.
	 */
	static int scrollX;
	/**
	 * Set only for stage 0, and it can be negative there.
	 */
	static int scrollY;
	/**
	 * Number of sky strips drawn across the top in stages 0 and 1.
	 */
	static final int SLOT_COUNT = 8;
	/**
	 * Map width in pixels; followPlayer keeps scrollX no larger than mapWidth - 176, the screen
	 * width the painters assume.
	 */
	static int mapWidth;
	static int cachedIndex;
	/**
	 * Once set, followPlayer stops moving scrollX.
	 */
	static boolean atEnd;
	static boolean loaded;
	/**
	 * Bounds of the objects rows inside the last painted window, written by every painter; an
	 * empty range has firstVisible greater than lastVisible.
	 */
	static int firstVisible;
	static int lastVisible;
	static int pendingCount; 
	static int frameCounter; 
	static int tickCount;
	static int spriteCount;

	/**
	 * Binary search for the last row whose key is strictly below value; the keys must be in
	 * ascending order. The key is objects x (table 0), segments column 0 (table 1) or blocks
	 * column 1 (table 2). With objects x = 10, 50, 90: value 50 gives 0, value 5 gives -1, value
	 * 200 gives 2.
	 */
	public final int findIndex(int value, int table) {
		int lo = 0;
		int hi = 0;
		int mid = 0;
		switch (table) {
			case 0:
				hi = objects.length - 1;
				while (lo <= hi) {
					// Counts have at most three digits, so lo + hi stays far from overflow.
					mid = (lo + hi) >> 1;
					// Equal keys move hi left, so lo ends on the first row whose key is at least
					// value.
					if (value <= objects[mid][1]) {
						hi = mid - 1;
					} else {
						lo = mid + 1;
					}
				}
				break;
			case 1:
				hi = segments.length - 1;
				while (lo <= hi) {
					mid = (lo + hi) >> 1;
					if (value <= segments[mid][0]) {
						hi = mid - 1;
					} else {
						lo = mid + 1;
					}
				}
				break;
			case 2:
				hi = blocks.length - 1;
				while (lo <= hi) {
					mid = (lo + hi) >> 1;
					if (value <= blocks[mid][1]) {
						hi = mid - 1;
					} else {
						lo = mid + 1;
					}
				}
				break;
		}
		// Returns -1 when every key is at least value, and also for an unknown table number.
		int idx = lo - 1;
		return idx;
	}

	/**
	 * Drops all stage images and tables so a new stage can load; atEnd is cleared even when
	 * nothing was loaded.
	 */
	public final void unload() {
		if (backgrounds != null) {
			for (int i = 0; i < backgrounds.length; i++) {
				backgrounds[i] = null;
			}
			backgrounds = null;
			// Collection is requested after each group is released so that memory can be reclaimed
			// before the next stage's images are created.
			System.gc();
			frameBounds = null;
			objects = null;
			segments = null;
			blocks = null;
			System.gc();
			for (int j = 0; j < images.length; j++) {
				images[j] = null;
			}
			System.gc();
		}
		atEnd = false;
		loaded = false;
	}

	public final void loadStage() throws IOException {
		// Unloading first frees the previous stage's images before the new ones are created.
		unload();
		// Map errors are swallowed inside readMapFile, so images still load even when the tables
		// stay null.
		readMapFile();
		// The camera starts at the top-left corner of every stage.
		scrollX = 0;
		scrollY = 0;
		// Each stage fills only the sprite slots it uses. Slots not set here keep whatever they
		// held before, which is null after unload.
		switch (stageIndex) {
			case 0:
				backgrounds = new Image[2];
				for (int i = 0; i < backgrounds.length; i++) {
					// With i = 0 and 1 this builds bg00 and bg01.
					backgrounds[i] = Image.createImage("/image/bg0" + i + ".map");
				}
				mapWidth = 896;
				images[0] = Image.createImage("/image/sprite1.map");
				images[1] = Image.createImage("/image/sprite2.map");
				break;
			case 1:
				backgrounds = new Image[3];
				backgrounds[0] = Image.createImage("/image/bg00.map");
				for (int j = 1; j < 3; j++) {
					// j - 1 gives bg10 and bg11 for slots 1 and 2, after the shared bg00 in slot
					// 0.
					backgrounds[j] = Image.createImage("/image/bg1" + (j - 1) + ".map");
				}
				mapWidth = 1760;
				images[1] = Image.createImage("/image/sprite2.map");
				images[2] = Image.createImage("/image/sprite3.map");
				images[3] = Image.createImage("/image/sprite4.map");
				images[4] = Image.createImage("/image/sprite5.map");
				images[10] = Image.createImage("/image/boss1.map");
				break;
			case 2:
				backgrounds = new Image[1];
				backgrounds[0] = Image.createImage("/image/bg2.map");
				mapWidth = 1760;
				images[2] = Image.createImage("/image/sprite3.map");
				images[3] = Image.createImage("/image/sprite4.map");
				images[5] = Image.createImage("/image/sprite6.map");
				images[7] = Image.createImage("/image/sprite8.map");
				images[12] = Image.createImage("/image/boss2.map");
				break;
			case 3:
				backgrounds = new Image[1];
				backgrounds[0] = Image.createImage("/image/bg3.map");
				mapWidth = 1760;
				images[1] = Image.createImage("/image/sprite2.map");
				images[4] = Image.createImage("/image/sprite5.map");
				images[6] = Image.createImage("/image/sprite7.map");
				images[9] = Image.createImage("/image/sprite10.map");
				images[11] = Image.createImage("/image/boss3.map");
				break;
			case 4:
				backgrounds = new Image[1];
				backgrounds[0] = Image.createImage("/image/bg4.map");
				mapWidth = 1760;
				images[0] = Image.createImage("/image/sprite1.map");
				images[1] = Image.createImage("/image/sprite2.map");
				images[4] = Image.createImage("/image/sprite5.map");
				images[8] = Image.createImage("/image/sprite9.map");
				images[9] = Image.createImage("/image/sprite10.map");
				images[13] = Image.createImage("/image/boss4.map");
				break;
			case 5:
				backgrounds = new Image[3];
				for (int k = 0; k < 3; k++) {
					backgrounds[k] = Image.createImage("/image/bg5" + k + ".map");
				}
				mapWidth = 1760;
				images[1] = Image.createImage("/image/sprite2.map");
				images[2] = Image.createImage("/image/sprite3.map");
				images[3] = Image.createImage("/image/sprite4.map");
				images[4] = Image.createImage("/image/sprite5.map");
				images[8] = Image.createImage("/image/sprite9.map");
				images[14] = Image.createImage("/image/boss5.map");
				break;
		}
	}

	/**
	 * Any exception, including a missing file, ends reading silently. Tables not yet parsed stay
	 * null after unload.
	 */
	private final void readMapFile() {
		int lineNo = 1;
		try {
			// The stage number alone picks the file; a missing resource gives null, and the read
			// that follows throws into the catch below.
			InputStream in = getClass().getResourceAsStream("/map/" + stageIndex + ".txt");
			// Holds the bytes of the current record between carriage returns.
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int read;
			while ((read = in.read()) != -1) {
				// a line feed advances the line number, a carriage return ends the record
				if (read == 10) {
					lineNo++;
					continue;
				}
				if (read == 13) {
					// With CR LF endings the LF is counted only after the CR, so the nth record is
					// parsed with line number n.
					parseMapLine(line.toByteArray(), lineNo);
					line.reset();
					System.gc();
					continue;
				}
				line.write(read);
			}
			// A last record with no carriage return after it is never parsed.
			line.close();
			in.close();
			System.gc();
			return;
		} catch (Exception e) {
			return;
		}
	}

	// Records are fixed-width decimal digits; the shift sums multiply by 10, 100 and 1000.
	private final void parseMapLine(byte[] data, int lineNo) {
		// Only even line numbers hold data. Each table starts with a digit count and then
		// fixed-width records; "045" reads as 4*10+5 = 45.
		if (lineNo == 2) { 
			// ASCII digits minus 48 give 0 to 9. A record shorter than its count implies throws,
			// which readMapFile's catch turns into the end of reading, so later tables stay null.
			int count = data[0] - 48;
			// Two-digit count, then 12 digits per frame ((i<<3)+(i<<2) = 12i): three digits each
			// for srcX, srcY, width and height.
			frameBounds = new int[(count << 3) + (count << 1) + data[1] - 48][4];
			for (int i = 0; i < frameBounds.length; i++) {
				// Frame i starts at offset 2 + 12i, so frame 1's srcX digits are data[14..16].
				int hundreds = data[2 + (i << 3) + (i << 2)] - 48;
				int tens = data[3 + (i << 3) + (i << 2)] - 48;
				// Digits 0, 6, 4 give 0 + 60 + 4 = 64.
				frameBounds[i][0] = (hundreds << 6) + (hundreds << 5) + (hundreds << 2) + (tens << 3) + (tens << 1)
						+ data[4 + (i << 3) + (i << 2)] - 48;
				hundreds = data[5 + (i << 3) + (i << 2)] - 48;
				tens = data[6 + (i << 3) + (i << 2)] - 48;
				frameBounds[i][1] = (hundreds << 6) + (hundreds << 5) + (hundreds << 2) + (tens << 3) + (tens << 1)
						+ data[7 + (i << 3) + (i << 2)] - 48;
				hundreds = data[8 + (i << 3) + (i << 2)] - 48;
				tens = data[9 + (i << 3) + (i << 2)] - 48;
				frameBounds[i][2] = (hundreds << 6) + (hundreds << 5) + (hundreds << 2) + (tens << 3) + (tens << 1)
						+ data[10 + (i << 3) + (i << 2)] - 48;
				hundreds = data[11 + (i << 3) + (i << 2)] - 48;
				tens = data[12 + (i << 3) + (i << 2)] - 48;
				frameBounds[i][3] = (hundreds << 6) + (hundreds << 5) + (hundreds << 2) + (tens << 3) + (tens << 1)
						+ data[13 + (i << 3) + (i << 2)] - 48;
			}
			return;
		}
		if (lineNo == 4) { 
			int count = data[0] - 48;
			// Two-digit count, then 9 digits per object: a 2-digit frame, 4-digit x and 3-digit y.
			// x must ascend for findIndex.
			objects = new int[(count << 3) + (count << 1) + data[1] - 48][3];
			for (int i = 0; i < objects.length; i++) {
				// Object i starts at offset 2 + 9i, since (i<<3)+i is 9i.
				int tens = data[2 + (i << 3) + i] - 48;
				objects[i][0] = (tens << 3) + (tens << 1) + data[3 + (i << 3) + i] - 48;
				int thousands = data[4 + (i << 3) + i] - 48;
				int hundreds = data[5 + (i << 3) + i] - 48;
				tens = data[6 + (i << 3) + i] - 48;
				// 1024-16-8 = 1000, so "1234" gives 1000+200+30+4.
				objects[i][1] = (thousands << 10) - (thousands << 4) - (thousands << 3) + (hundreds << 6) + (hundreds << 5)
						+ (hundreds << 2) + (tens << 3) + (tens << 1) + data[7 + (i << 3) + i] - 48;
				hundreds = data[8 + (i << 3) + i] - 48;
				tens = data[9 + (i << 3) + i] - 48;
				objects[i][2] = (hundreds << 6) + (hundreds << 5) + (hundreds << 2) + (tens << 3) + (tens << 1)
						+ data[10 + (i << 3) + i] - 48;
			}
			return;
		}
		if (lineNo == 6) { 
			int count = data[0] - 48;
			// Two-digit count, then 14 digits per segment ((i<<4)-(i<<1) = 14i): 4+3+3+3 digits
			// and a final single digit.
			segments = new int[(count << 3) + (count << 1) + data[1] - 48][5];
			for (int i = 0; i < segments.length; i++) {
				// Column 0 is the key findIndex table 1 searches, so rows must ascend by it.
				int thousands = data[2 + (i << 4) - (i << 1)] - 48;
				int hundreds = data[3 + (i << 4) - (i << 1)] - 48;
				int tens = data[4 + (i << 4) - (i << 1)] - 48;
				segments[i][0] = (thousands << 10) - (thousands << 4) - (thousands << 3) + (hundreds << 6) + (hundreds << 5)
						+ (hundreds << 2) + (tens << 3) + (tens << 1) + data[5 + (i << 4) - (i << 1)] - 48;
				hundreds = data[6 + (i << 4) - (i << 1)] - 48;
				tens = data[7 + (i << 4) - (i << 1)] - 48;
				segments[i][1] = (hundreds << 6) + (hundreds << 5) + (hundreds << 2) + (tens << 3) + (tens << 1)
						+ data[8 + (i << 4) - (i << 1)] - 48;
				hundreds = data[9 + (i << 4) - (i << 1)] - 48;
				tens = data[10 + (i << 4) - (i << 1)] - 48;
				segments[i][2] = (hundreds << 6) + (hundreds << 5) + (hundreds << 2) + (tens << 3) + (tens << 1)
						+ data[11 + (i << 4) - (i << 1)] - 48;
				hundreds = data[12 + (i << 4) - (i << 1)] - 48;
				tens = data[13 + (i << 4) - (i << 1)] - 48;
				segments[i][3] = (hundreds << 6) + (hundreds << 5) + (hundreds << 2) + (tens << 3) + (tens << 1)
						+ data[14 + (i << 4) - (i << 1)] - 48;
				segments[i][4] = data[15 + (i << 4) - (i << 1)] - 48;
			}
			return;
		}
		if (lineNo == 8) { 
			// The count takes data[0..2], so "015" gives 15 blocks; records start at offset 3 +
			// 10i, since (i<<3)+(i<<1) is 10i.
			int countHundreds = data[0] - 48;
			int countTens = data[1] - 48;
			// Unlike the other tables, blocks take a three-digit count. Each record is 10 digits:
			// a 2-digit value, 4-digit key, 3-digit value and one digit.
			blocks = new int[(countHundreds << 6) + (countHundreds << 5) + (countHundreds << 2) + (countTens << 3)
					+ (countTens << 1) + data[2] - 48][4];
			for (int i = 0; i < blocks.length; i++) {
				int tens = data[3 + (i << 3) + (i << 1)] - 48;
				blocks[i][0] = (tens << 3) + (tens << 1) + data[4 + (i << 3) + (i << 1)] - 48;
				int thousands = data[5 + (i << 3) + (i << 1)] - 48;
				int hundreds = data[6 + (i << 3) + (i << 1)] - 48;
				tens = data[7 + (i << 3) + (i << 1)] - 48;
				// Column 1 is the key findIndex table 2 searches, so rows must ascend by it.
				blocks[i][1] = (thousands << 10) - (thousands << 4) - (thousands << 3) + (hundreds << 6) + (hundreds << 5)
						+ (hundreds << 2) + (tens << 3) + (tens << 1) + data[8 + (i << 3) + (i << 1)] - 48;
				hundreds = data[9 + (i << 3) + (i << 1)] - 48;
				tens = data[10 + (i << 3) + (i << 1)] - 48;
				blocks[i][2] = (hundreds << 6) + (hundreds << 5) + (hundreds << 2) + (tens << 3) + (tens << 1)
						+ data[11 + (i << 3) + (i << 1)] - 48;
				blocks[i][3] = data[12 + (i << 3) + (i << 1)] - 48;
			}
			return;
		}
	}

	public final void paint(Graphics g) {
		// The painter must match the images loadStage created for the same index, so stageIndex
		// must not change between loadStage and paint.
		switch (stageIndex) {
			case 0:
				paintStage0(g);
				break;
			case 1:
				paintStage1(g);
				break;
			case 2:
				paintStage2(g);
				break;
			case 3:
				paintStage3(g);
				break;
			case 4:
				paintStage4(g);
				break;
			case 5:
				paintStage5(g);
				break;
		}
	}

	/**
	 * Anchor 20 is TOP|LEFT. Each setClip plus offset draw shows only the width-by-height cell at
	 * (srcX, srcY) of the atlas. The last clip stays set on g after painting.
	 */
	private final void paintStage0(Graphics g) {
		for (int i = 0; i < SLOT_COUNT; i++) {
			// Sky strip repeated every 22 px in 8 slots, covering x 0 to 154 plus the image width.
			g.drawImage(backgrounds[0], (i << 4) + (i << 2) + (i << 1), 0, 20);
		}
		// The far layer scrolls at a quarter of scrollX and the near layer at half, for parallax.
		// Each translate is undone before the next layer.
		int offsetX = scrollX >> 2;
		int offsetY = scrollY >> 2;
		g.translate(-offsetX, -offsetY);
		// First 64 px tile column under the left edge in layer space: scrollX 400 gives offsetX
		// 100 and start 1, so columns 1 to 4 cover x 64 to 319.
		int start = offsetX >> 6;
		// 4 tiles of 64 px span 256 px, enough to cover the 176 px screen from any tile-aligned
		// start.
		for (int col = start; col < 4 + start; col++) {
			g.setClip(col << 6, 155, frameBounds[1][2], frameBounds[1][3]);
			g.drawImage(backgrounds[1], (col << 6) - frameBounds[1][0], 155 - frameBounds[1][1], 20);
		}
		g.translate(offsetX, offsetY);
		offsetX = scrollX >> 1;
		offsetY = scrollY >> 1;
		g.translate(-offsetX, -offsetY);
		start = offsetX >> 6;
		for (int col = start; col < 4 + start; col++) {
			g.setClip(col << 6, 175, frameBounds[0][2], frameBounds[0][3]);
			g.drawImage(backgrounds[1], (col << 6) - frameBounds[0][0], 175 - frameBounds[0][1], 20);
		}
		g.translate(offsetX, offsetY);
		g.translate(-scrollX, -scrollY);
		// Ground tiles step 24 px, but start divides by frame 4's width, so the two agree only
		// while that frame is 24 px wide.
		start = scrollX / frameBounds[4][2];
		// 10 tiles at a 24 px stride span 240 px of ground.
		for (int col = start; col < start + 10; col++) {
			g.setClip((col << 4) + (col << 3), 174, frameBounds[4][2], frameBounds[4][3]);
			g.drawImage(backgrounds[1], (col << 4) + (col << 3) - frameBounds[4][0], 174 - frameBounds[4][1], 20);
		}
		// Object x must lie in [scrollX-64, scrollX+176). The 64 px margin lets objects that start
		// left of the screen still be drawn.
		firstVisible = findIndex(scrollX - 64, 0) + 1;
		lastVisible = findIndex(scrollX + 176, 0);
		// With objects x = 10, 50, 90 and scrollX 0, firstVisible is findIndex(-64)+1 = 0 and
		// lastVisible is findIndex(176) = 2, so all three are drawn; when none lie in range the
		// loop draws nothing.
		for (int i = firstVisible; i <= lastVisible; i++) {
			g.setClip(objects[i][1], objects[i][2], frameBounds[objects[i][0]][2], frameBounds[objects[i][0]][3]);
			g.drawImage(backgrounds[1], objects[i][1] - frameBounds[objects[i][0]][0], objects[i][2] - frameBounds[objects[i][0]][1], 20);
		}
		// Undoes the camera translate so g leaves with its original origin.
		g.translate(scrollX, scrollY);
	}

	private final void paintStage1(Graphics g) {
		for (int i = 0; i < SLOT_COUNT; i++) {
			g.drawImage(backgrounds[0], (i << 4) + (i << 2) + (i << 1), 0, 20);
		}
		// This layer moves at half speed and has no vertical offset, so scrollY does not affect
		// it.
		int offsetX = scrollX >> 1;
		g.translate(-offsetX, 0);
		int start = offsetX >> 6;
		for (int i = start; i < 4 + start; i++) {
			g.setClip(i << 6, 102, frameBounds[0][2], frameBounds[0][3]);
			g.drawImage(backgrounds[2], (i << 6) - frameBounds[0][0], 102 - frameBounds[0][1], 20);
		}
		g.translate(offsetX, 0);
		g.translate(-scrollX, -scrollY);
		// Panels sit at (i<<7)+(i<<6) = 192i; scrollX 400 gives start 2, so panels are drawn at
		// 384 and 576.
		start = scrollX / 192;
		// Panels of 192 px; two cover any 176 px window.
		for (int i = start; i < start + 2; i++) {
			g.setClip((i << 7) + (i << 6), 0, 192, 174);
			// Drawn with no source offset, so the whole image is placed and the clip limits it to
			// 192 by 174.
			g.drawImage(backgrounds[1], (i << 7) + (i << 6), 0, 20);
		}
		start = scrollX / frameBounds[3][2];
		for (int i = start; i < start + 10; i++) {
			g.setClip((i << 4) + (i << 3), 174, frameBounds[3][2], frameBounds[3][3]);
			g.drawImage(backgrounds[2], (i << 4) + (i << 3) - frameBounds[3][0], 174 - frameBounds[3][1], 20);
		}
		firstVisible = findIndex(scrollX - 64, 0) + 1;
		lastVisible = findIndex(scrollX + 176, 0);
		// Every object is tested here rather than only the firstVisible..lastVisible range. Those
		// fields are still updated above.
		for (int i = 0; i < objects.length; i++) {
			// An object is drawn when any part of its frame width overlaps the range scrollX to
			// scrollX + 176.
			if (objects[i][1] + frameBounds[objects[i][0]][2] >= scrollX && objects[i][1] <= scrollX + 176) {
				g.setClip(objects[i][1], objects[i][2], frameBounds[objects[i][0]][2], frameBounds[objects[i][0]][3]);
				g.drawImage(backgrounds[2], objects[i][1] - frameBounds[objects[i][0]][0], objects[i][2] - frameBounds[objects[i][0]][1], 20);
			}
		}
		g.translate(scrollX, scrollY);
	}

	private final void paintStage2(Graphics g) {
		// Filled before the translate, so this 176 by 120 band stays fixed on the screen at y 35.
		g.setColor(33, 16, 33);
		g.fillRect(0, 35, 176, 120);
		g.translate(-scrollX, -scrollY);
		// scrollX 100 gives start 3, so columns run from x 96 to 320.
		int start = scrollX >> 5;
		// 7 columns of 32 px give 224 px, covering the screen plus one partial column.
		for (int i = start; i < start + 7; i++) {
			g.setClip(i << 5, 0, frameBounds[0][2], frameBounds[0][3]);
			g.drawImage(backgrounds[0], (i << 5) - frameBounds[0][0],  0 - frameBounds[0][1], 20);
			// Each column draws two cells: frame 0 at the top and frame 1 at y 154.
			g.setClip(i << 5, 154, frameBounds[1][2], frameBounds[1][3]);
			g.drawImage(backgrounds[0], (i << 5) - frameBounds[1][0], 154 - frameBounds[1][1], 20);
		}
		start = scrollX >> 7;
		// Frame 10 repeats at 128i + 30, once for the current 128 px block and once for the next.
		for (int i = start; i < start + 2; i++) {
			g.setClip((i << 7) + 30, 44, frameBounds[10][2], frameBounds[10][3]);
			g.drawImage(backgrounds[0], (i << 7) + 30 - frameBounds[10][0], 44 - frameBounds[10][1], 20);
		}
		firstVisible = findIndex(scrollX - 100, 0) + 1;
		lastVisible = findIndex(scrollX + 176, 0);
		for (int i = 0; i < objects.length; i++) {
			g.setClip(objects[i][1], objects[i][2], frameBounds[objects[i][0]][2], frameBounds[objects[i][0]][3]);
			g.drawImage(backgrounds[0], objects[i][1] - frameBounds[objects[i][0]][0], objects[i][2] - frameBounds[objects[i][0]][1], 20);
		}
		g.translate(scrollX, scrollY);
	}

	private final void paintStage3(Graphics g) {
		g.translate(-scrollX, -scrollY);
		// scrollX 224 with a 112 px frame 0 gives start 2, so columns are drawn at 224, 336 and
		// 448.
		int start = scrollX / frameBounds[0][2];
		for (int i = start; i < start + 3; i++) {
			for (int j = 0; j < 2; j++) {
				// Columns every 112 px ((i<<7)-(i<<4)); the two rows sit at y 16 and 112 (96
				// apart).
				g.setClip((i << 7) - (i << 4), 16 + (j << 6) + (j << 5), frameBounds[0][2], frameBounds[0][3]);
				// Frame 0 is drawn with no source offset, so it must sit at the atlas origin for
				// the clip to show it.
				g.drawImage(backgrounds[0], (i << 7) - (i << 4), 16 + (j << 6) + (j << 5), 20);
			}
			g.setClip((i << 7) - (i << 4), 160, frameBounds[1][2], frameBounds[1][3]);
			g.drawImage(backgrounds[0], (i << 7) - (i << 4) - frameBounds[1][0], 160 - frameBounds[1][1], 20);
		}
		start = scrollX >> 6;
		// Frame 2 repeats every 64 px along the top; five columns span 320 px.
		for (int i = start; i < start + 5; i++) {
			g.setClip(i << 6, 0, frameBounds[2][2], frameBounds[2][3]);
			g.drawImage(backgrounds[0], (i << 6) - frameBounds[2][0], -frameBounds[2][1], 20);
		}
		firstVisible = findIndex(scrollX - 112, 0) + 1;
		lastVisible = findIndex(scrollX + 176, 0);
		for (int i = 0; i < objects.length; i++) {
			g.setClip(objects[i][1], objects[i][2], frameBounds[objects[i][0]][2], frameBounds[objects[i][0]][3]);
			g.drawImage(backgrounds[0], objects[i][1] - frameBounds[objects[i][0]][0], objects[i][2] - frameBounds[objects[i][0]][1], 20);
		}
		g.translate(scrollX, scrollY);
	}

	private final void paintStage4(Graphics g) {
		g.setColor(0);
		// Filled before the translate, so the black band covers the top 30 px of the screen
		// whatever the camera does.
		g.fillRect(0, 0, 176, 30);
		g.translate(-scrollX, -scrollY);
		// scrollX 300 gives start 2, so columns are drawn at 290, 435 and 580.
		int start = scrollX / 145;
		for (int i = start; i < start + 3; i++) {
			// Columns every 145 px (i+128i+16i). This clip is tall enough for frames 0 and 1
			// stacked.
			g.setClip(i + (i << 7) + (i << 4), 30, frameBounds[0][2], frameBounds[0][3] + frameBounds[1][3]);
			g.drawImage(backgrounds[0], i + (i << 7) + (i << 4) - frameBounds[0][0], 30 - frameBounds[0][1], 20);
			g.setClip(i + (i << 7) + (i << 4), 142, frameBounds[1][2], frameBounds[1][3]);
			g.drawImage(backgrounds[0], i + (i << 7) + (i << 4) - frameBounds[1][0], 142 - frameBounds[1][1], 20);
		}
		start = scrollX >> 6;
		// Frame 2 tiles every 64 px at y 192; four tiles span 256 px.
		for (int i = start; i < start + 4; i++) {
			g.setClip(i << 6, 192, frameBounds[2][2], frameBounds[2][3]);
			g.drawImage(backgrounds[0], (i << 6) - frameBounds[2][0], 192 - frameBounds[2][1], 20);
		}
		firstVisible = findIndex(scrollX - 145, 0) + 1;
		lastVisible = findIndex(scrollX + 176, 0);
		for (int h = firstVisible; h <= lastVisible; h++) {
			g.setClip(objects[h][1], objects[h][2], frameBounds[objects[h][0]][2], frameBounds[objects[h][0]][3]);
			g.drawImage(backgrounds[0], objects[h][1] - frameBounds[objects[h][0]][0], objects[h][2] - frameBounds[objects[h][0]][1], 20);
		}
		g.translate(scrollX, scrollY);
	}

	private final void paintStage5(Graphics g) {
		g.translate(-scrollX, -scrollY);
		int start = scrollX >> 6;
		for (int i = start; i < start + 4; i++) {
			// The whole of backgrounds[0] is drawn every 64 px and clipped to 64 by 32.
			g.setClip(i << 6, 0, 64, 32);
			g.drawImage(backgrounds[0], i << 6, 0, 20);
		}
		// scrollX 300 gives start 2, so columns are drawn at 288, 432 and 576.
		start = scrollX / 144;
		for (int i = start; i < start + 3; i++) {
			for (int j = 0; j < 2; j++) {
				// Columns every 144 px; the rows sit at y 32 and 159 (127 apart, matching the clip
				// height).
				g.setClip((i << 7) + (i << 4), 32 + (j << 7) - j, 144, 127);
				g.drawImage(backgrounds[1], (i << 7) + (i << 4), 32 + (j << 7) - j, 20);
			}
		}
		// scrollX 400 gives start 2, so strips are drawn at 318, 477 and 636.
		start = scrollX / 159;
		for (int i = start; i < start + 3; i++) {
			// Columns every 159 px (128+32-1), matching the clip width.
			g.setClip((i << 7) + (i << 5) - i, 189, 159, 19);
			g.drawImage(backgrounds[2], (i << 7) + (i << 5) - i, 189, 20);
		}
		firstVisible = findIndex(scrollX - 95, 0) + 1;
		lastVisible = findIndex(scrollX + 176, 0);
		for (int i = firstVisible; i <= lastVisible; i++) {
			g.setClip(objects[i][1], objects[i][2], frameBounds[objects[i][0]][2], frameBounds[objects[i][0]][3]);
			// Objects are cut from backgrounds[2], the same image as the floor strip.
			g.drawImage(backgrounds[2], objects[i][1] - frameBounds[objects[i][0]][0], objects[i][2] - frameBounds[objects[i][0]][1], 20);
		}
		g.translate(scrollX, scrollY);
	}

	/**
	 * Moves the camera toward keeping the player 30 px from the left edge when direction is 1, and
	 * 116 px otherwise. Each call moves the camera speed+8 px, or snaps to the player when close.
	 */
	public final void followPlayer(PlayerSprite player) {
		if (!atEnd) {
			if (player.facing == 1) {
				// airTime sets the step here: with posX 200, scrollX 100 and airTime 4 the gap is
				// 96, so scrollX grows by 12 per call until the gap falls to 30 or less, then
				// snaps to 170.
				if (player.posX - scrollX - player.airTime > 30) {
					scrollX += player.airTime + 8;
				} else {
					scrollX = player.posX - 30;
				}
			} else if (player.posX - scrollX + player.airTime < 116) {
				scrollX -= player.airTime + 8;
			} else {
				scrollX = player.posX - 116;
			}
			// The clamps run before the atEnd test so that the right edge is matched exactly.
			if (scrollX < 0) {
				scrollX = 0;
			}
			// Clamped to [0, mapWidth-176]; with mapWidth 896 the largest scrollX is 720.
			if (scrollX > mapWidth - 176) {
				scrollX = mapWidth - 176;
			}
			// Once the right edge is reached, horizontal following stops until unload clears
			// atEnd.
			if (scrollX >= mapWidth - 176) {
				atEnd = true;
			}
		}
		// Only stage 0 scrolls vertically. Player posY below 64 gives a negative scrollY, so the
		// view moves up with the player.
		if (stageIndex == 0) {
			if (player.posY < 64) {
				scrollY = player.posY - 64;
			} else {
				scrollY = 0;
			}
		}
	}
}
