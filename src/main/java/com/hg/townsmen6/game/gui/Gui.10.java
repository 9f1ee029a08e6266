package com.hg.townsmen6.game.gui;

import com.hg.townsmen6.HG;
import com.hg.townsmen6.game.logic.Bldg;
import com.hg.townsmen6.game.logic.Eco;
import com.hg.townsmen6.game.logic.Fight;
import com.hg.townsmen6.sound.Sound;

public class Gui {

	private static int guiCursorLineIndex = 0;
	
	/**
	 * gui_clicked will be true if cursor is over current window
	 */
	public static boolean gui_clicked = false;
	private static int gui_dragDistanceX = 0;
	private static int gui_dragX = 0;
	public static int windowW;
	public static int windowX;
	public static int windowY;
	public static Bldg clickBldg = null;

	/**
	 * Measures the header and body with a null graphics context. The body height is the row
	 * height: row 0 starts at yOffs and row 1 directly below it.
	 */
	private static boolean guiFight_onPointerPressed(boolean pressed, int x, int y) {
		int yOffs = windowY;
		yOffs += Widgets.drawHeader(null, windowX, yOffs, windowW);
		int lineW = Widgets.drawBody(null, windowX, yOffs, windowW);
		int yOffs2 = yOffs + lineW;

		// reset drag logic
		gui_clicked = false;
		gui_dragDistanceX = 0;
		gui_dragX = x;

		int temp = guiCursorLineIndex;

		// set dragged arrow
		if (checkBounds(x, y, windowX, yOffs, windowW, lineW)) {
			if (pressed) {
				guiCursorLineIndex = 0;
			}
			if (pressed || temp == guiCursorLineIndex) {
				gui_clicked = true;
			}
		} else if (checkBounds(x, y, windowX, yOffs2, windowW, lineW)) {
			if (pressed) {
				guiCursorLineIndex = 1;
			}
			if (pressed || temp == guiCursorLineIndex) {
				gui_clicked = true;
			}
		}

		if (pressed && gui_clicked) {

			// A press on the row that is already selected changes its amount. A press on the other
			// row only selects it and refreshes the tooltip.
			if (temp == guiCursorLineIndex) {
				int tempOffsetX = HG.getOffset("OFFSET_WINDOW_LEFT_X");
				int itemWidth = HG.getOffset("OFFSET_BLOCK_BASE_WIDTH")
						+ HG.getOffset("OFFSET_ITEM_SPACING_X");
				int lineWidth = windowX + tempOffsetX + itemWidth;
				int wdiff = lineWidth - windowX;
				int sliderWidth = windowW - wdiff
						- HG.getOffset("OFFSET_WINDOW_RIGHT_X");
				int x2 = x - (windowX + tempOffsetX + itemWidth);
				// At most 5 units, and never more than the stock for the selected row.
				int amount = Math.min(
						5,
						Eco.getStockAmount(guiCursorLineIndex == 0 ? 786432 : 851968));
				int currentAmount = 0;

				// dispatch onPressed event according to result above
				if (amount == 0) {
					return true;
				} else {
					int currentPos = 0;
					if (clickBldg.fight != null) {
						currentPos = guiCursorLineIndex == 0 ? clickBldg.fight.propagandies_inbound
								.size()
								: clickBldg.fight.soldiers_inbound.size();
						currentAmount = currentPos;
					}
					if (x >= windowX
							+ HG.getOffset("OFFSET_WINDOW_LEFT_X")
							&& x <= lineWidth) {
						// left border
						amount = 0;
					} else if (x >= lineWidth + sliderWidth
							&& x <= lineWidth
									+ sliderWidth
									+ HG.getOffset("OFFSET_WINDOW_RIGHT_X")) {
						// right border: keep the maximum amount
					} else {
						if (x > lineWidth
								&& x < lineWidth + sliderWidth) {
							// in slider area
							int clicked = x2 / (sliderWidth / 5) + 1;
							if (clicked <= currentPos) {
								// Clicking the step equal to the current count lowers it by one.
								// With 3 assigned, clicking step 3 gives 2.
								if (currentAmount - clicked < 1) {
									clicked--;
								}
							}
							amount = Math.min(amount, clicked);
						} else {
							// outside the line: keep current amount
							amount = currentAmount;
						}
					}
					// A fight exists before the handlers below use clickBldg.fight. With no fight,
					// currentAmount is 0, so amount 0 makes no change.
					if (amount > 0) {
						if (clickBldg.fight == null) {
							// now start new fight
							clickBldg.fight = new Fight(clickBldg);
							guiCursorLineIndex = temp;
							setToolTip(getStaticCursorTooltip());
						}
					}

					if (guiCursorLineIndex == 0) {
						guiFight_onPropagandieClicked(currentAmount, amount);
					} else {
						guiFight_onSoldierClicked(currentAmount, amount);
					}
				}
			} else {
				setToolTip(getStaticCursorTooltip());
			}
		}
		return false;
	}

	private static boolean guiFight_onPointerMoved(int x, int y, int x2, int y2) {
		if (gui_clicked) {
			gui_dragDistanceX += (x - gui_dragX);
			gui_dragX = x;

			// Each 40 pixels of horizontal drag sends one key step and restarts the count.
			if (gui_dragDistanceX < -40) {
				gui_dragDistanceX = 0;
				keyPressed(3, false, false);
			} else if (gui_dragDistanceX > 40) {
				gui_dragDistanceX = 0;
				keyPressed(4, false, false);
			}
		}
		return false;
	}

	private static void guiFight_onSoldierClicked(int current, int next) {
		int diff = next - current;
		if (diff == 0) {
			return;
		}

		if (diff > 0) {
			// Adds or removes one unit at a time until the count matches. The sound plays only
			// when the count changes.
			while (next > current) {
				next--;
				clickBldg.fight.addSoldier();
			}
		} else if (diff < 0) {
			while (next < current) {
				next++;
				clickBldg.fight.removeSoldier(false);
			}
		}
		Sound.play(30);
	}

	private static void guiFight_onPropagandieClicked(int currentAmount, int newAmount) {
		int diff = newAmount - currentAmount;

		if (diff == 0) {
			return;
		}

		if (diff > 0) {
			while (newAmount > currentAmount) {
				newAmount--;
				clickBldg.fight.addPropagandie();
			}
		} else if (diff < 0) {
			while (newAmount < currentAmount) {
				newAmount++;
				clickBldg.fight.removePropagandie(false);
			}
		}
		Sound.play(30);
	}

	public static boolean checkBounds(int x, int y, int x2, int y2, int w,
			int h) {
		return x >= x2 && x <= x2 + w && y >= y2 && y <= y2 + h;
	}

	private static final void logMessage(String s) {

	}

	private static int dotProduct(int x1, int y1, int x2, int y2) {
		// returns 0 if vectors are perpendicular
		return x1 * x2 + y1 * y2;
	}

	// maps a building type to the id of its menu
	private static int getMenuForBuilding(int buildingType) {
		switch (buildingType) {
		case 0:
			return 28;
		case 1: 
			return 27;
		case 2:
			return 26;
		case 3:
			return 32;
		case 4:
			return 24;
		case 5:
			return 35;
		case 6:
			return 37;
		case 7:
			return 33;
		case 8: 
			return 34;
		case 9:
			return 25;
		case 10:
			return 29;
		case 11:
			return 30;
		case 12:
			return 23;
		case 13:
			return 36;
		case 14:
			return 38;
		// Any unlisted building type gets menu 22.
		default:
			return 22;
		}
	}

}
