/*
 * Draws a fighting game's heads-up display: health bars, energy pips, a two-digit round timer,
 * name labels, portraits and the icon rows of move commands, all from three sprite sheets loaded
 * in the constructor. Callers feed values through setBarValues or updateHud, which turn 0..200
 * health into pixel widths in the static barLevels and move them toward their targets. paintHud
 * then draws whichever layout FightGame.mode selects from that shared state. A move element is an
 * int whose lowest set bit among 16..24 picks one icon and whose bits 25..27 add up to three
 * button icons. measureWidth, measureSlot, drawMoveCommand and paintHud each walk those bits in
 * the same order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All fields but the sprites, fightGame, barWidth, labelWidths, yOffset and mirrored are static,
 * so every instance shares bar levels, pip counts, shown digits, selected slots (-1 means none)
 * and the hold counter. barLevels holds pixel widths from 0 to barWidth. labelWidths is indexed by
 * character number, so paintHud needs getFighterCharacter to return 0..7.
 */
public final class StatusPanel {
	// 脏标志全部置位
	private static final int BAR_DIRTY = 16777215;

	// 边框深色
	private static final int UI_FRAME_COLOR_DARK = 3355443;

	// 边框浅色
	private static final int UI_FRAME_COLOR_LIGHT = 13421772;

	// 面板底色
	private static final int UI_PANEL_COLOR = 8490416;
	
	// 对战实例
	private FightGame fightGame;
	
	// 血条回升到目标后停留的帧数
	private static int targetHoldCount;
	
	// 能量格的最大数量
	public static int maxPips = 0;

	// 倒计时的“十位”数字位图
	public Sprite tensSprite;

	// 倒计时的“个位”数字位图
	public Sprite onesSprite;
	
	// 图标
	public Sprite iconSprite;
	
	// 角色名字位图
	public Sprite labelSprite;
	
	// 角色栏宽度
	private int barWidth;
	
	// 脏标志
	private static int dirtyFlags = 0;
	
	// 双方当前的能量格数量
	public static int[] pipCounts = {0, 0};
	
	// 记录自己和对手各自当前正在使用的招
	public static int[] selectedSlots = {-1, -1};
	
	// 角色名字的长度，单位像素
	private int[] labelWidths = {33, 30, 44, 34, 37, 37, 23, 19};
	
	// 角色血条的显示长度
	public static int[] barLevels = {0, 0};
	
	// 倒计时当前显示的两位数字
	public static int[] shownDigits = {0, 0};
	
	// 血条显示位置的垂直偏移，单位像素
	public int yOffset = 0;
	
	// 上次绘制招式时角色是否处于翻转状态
	public boolean mirrored = false;
	
	/**
	 * barWidth is the full length of one health bar in pixels. The frame sizes fix each sheet's
	 * layout: digits are 8x14, icons 12x12 and name labels 44x10 per frame.
	 */
	public StatusPanel(FightGame fightGame, int barWidth) {
		this.fightGame = fightGame;
		this.barWidth = barWidth;
		try {
			// Resources.load is called twice per image, once for the bytes and once for their
			// length. A failure is only printed, leaving any sprite not yet built null, so a later
			// call that paints it throws NullPointerException.
			Image digitImage = Image.createImage(Resources.load(65547), 0, Resources.load(65547).length);
			Image labelImage = Image.createImage(Resources.load(65543), 0, Resources.load(65543).length);
			Image iconImage = Image.createImage(Resources.load(65546), 0, Resources.load(65546).length);
			this.tensSprite = new Sprite(digitImage, 8, 14);
			this.onesSprite = new Sprite(digitImage, 8, 14);
			this.iconSprite = new Sprite(iconImage, 12, 12);
			this.labelSprite = new Sprite(labelImage, 44, 10);
		} catch (Exception e) {
			System.out.println("Failed loading image");
			e.printStackTrace();
		}
	}
	
	/**
	 * This width must match what drawMoveCommand paints. Index 0 is the move type and is skipped. Per
	 * element: the first set bit of 16..23 adds 12 px, bit 24 adds 24 px, and each of bits 25..27
	 * adds 12 px, plus a 10 px separator if anything came before it. Every element adds a 6 px
	 * gap. Bits 16 and 25 give 12 + 10 + 12 + 6 = 40.
	 */
	private static int measureWidth(int[] move) {
		int width = 0;
		// Index 0 is the move type, so a one-element move measures 0.
		for (int i = 1; i < move.length; ++i) {
			boolean hasIconBefore = false;
			int mask = 65536;
			for (int bit = 0; bit < 9; ++bit) {
				if ((move[i] & mask) != 0) {
					if (bit < 8) {
						hasIconBefore = true;
						width += 12;
					} else if (bit == 8) {
						hasIconBefore = true;
						width += 24;
					}
					break;
				}
				mask <<= 1;
			}

			mask = 0x02000000;
			for (int bit = 0; bit < 3; ++bit) {
				if ((move[i] & mask) != 0) {
					if (hasIconBefore) {
						width += 10;
					}
					hasIconBefore = true;
					width += 12;
				}
				mask <<= 1;
			}
			width += 6;
		}
		return width;
	}

	public final void drawMoveCommand(Graphics graphics, int centerX, int y, int[] move) {
		// The row is centered on centerX: a measured width of 40 with centerX 120 starts at 100,
		// and each icon is then drawn 4 px right of drawX.
		int drawX = centerX - (measureWidth(move) >> 1);
		// move[1] is read unconditionally, so move needs at least two elements. forceForwardIcon
		// holds only when the first element is exactly bit 20 with nothing else set.
		boolean forceForwardIcon = move[1] == 0x00100000;
		// && binds tighter than ||, so type 1 always takes the special frame, and types 6, 7 and
		// 12 take it only with forceForwardIcon.
		boolean needsSpecialFrame = move[0] == 1 || move[0] == 6 && forceForwardIcon || move[0] == 7 && forceForwardIcon || move[0] == 12 && forceForwardIcon;

		for (int i = 1; i < move.length; ++i) {
			boolean hasIconBefore = false;
			int mask = 65536;
			for (int bit = 0; bit < 9; ++bit) {
				if ((move[i] & mask) != 0) {
					if (bit < 8) {
						// The special case uses base frame bit instead of bit + 12, and only for
						// the first icon from bits 16..23 in the whole move, because the flag is
						// cleared after it.
						if (needsSpecialFrame) {
							iconSprite.setFrame(bit);
							needsSpecialFrame = false;
						} else {
							iconSprite.setFrame(bit + 12);
						}
						iconSprite.setPosition(drawX + 4, y);
						iconSprite.paint(graphics);
						drawX += 12;
						hasIconBefore = true;
					} else if (bit == 8) {
						iconSprite.setFrame(14);
						iconSprite.setPosition(drawX + 4, y);
						iconSprite.paint(graphics);
						drawX += 12;
						iconSprite.setPosition(drawX + 4, y);
						iconSprite.paint(graphics);
						drawX += 12;
						hasIconBefore = true;
					}
					break;
				}
				mask <<= 1;
			}

			mask = 33554432;
			for (int bit = 0; bit < 3; ++bit) {
				if ((move[i] & mask) != 0) {
					if (hasIconBefore) {
						// Frame 20 is the separator, drawn 1 px left of the usual 4 px inset, and
						// it advances 10 px.
						iconSprite.setFrame(20);
						iconSprite.setPosition(drawX + 4 - 1, y);
						iconSprite.paint(graphics);
						drawX += 10;
					}
					// Bits 25, 26 and 27 map to frames 21, 22 and 23.
					iconSprite.setFrame(bit + 9 + 12);
					iconSprite.setPosition(drawX + 4, y);
					iconSprite.paint(graphics);
					drawX += 12;
					hasIconBefore = true;
				}
				mask <<= 1;
			}
			// The 6 px gap after each element keeps drawX in step with measureWidth, so the row
			// stays centered.
			drawX += 6;
		}
	}

	public final void setBarValues(int healthA, int healthB, int maxEnergy, int energyA, int energyB) {
		// Health is on a 0..200 scale: barWidth 90 and health 150 give 150 * 90 / 200 = 67 px.
		// Unlike updateHud, this sets the levels at once.
		barLevels[0] = healthA * barWidth / 200;
		barLevels[1] = healthB * barWidth / 200;
		// maxPips is how many pip slots paintHud draws per side, and the first pipCounts of them
		// are filled.
		maxPips = maxEnergy;
		pipCounts[0] = energyA;
		pipCounts[1] = energyB;
		dirtyFlags = BAR_DIRTY;
	}

	/**
	 * Only modes 1, 2 and 3 do anything; in any other mode every field, pip counts included, stays
	 * unchanged. tens and ones are replaced by the timer digits whenever the timer is not
	 * negative.
	 */
	public final void updateHud(int tens, int ones, int healthA, int healthB, int energyA, int energyB) {
		FightGame.getDefaultInstance();
		switch (FightGame.getMode()) {
			case 1:
			case 2:
			case 3:
				// The timer counts frames at 30 per second. roundTime 1234 gives 41.1 s, shown as
				// 4 and 1. A negative timer leaves the caller's digits unchanged.
				float remainSecs = MatchState.roundTime / 30.0F;
				if (remainSecs >= 0.0F) {
					tens = (int) remainSecs / 10;
					ones = (int) remainSecs % 10;
				}

				int targetWidthA = healthA * barWidth / 200;
				int targetWidthB = healthB * barWidth / 200;
				
				// Frames change only when a digit does, and each digit value is used directly as
				// its sprite frame.
				if (tens != shownDigits[0] || ones != shownDigits[1]) {
					tensSprite.setFrame(tens);
					onesSprite.setFrame(ones);
					shownDigits[0] = tens;
					shownDigits[1] = ones;
					dirtyFlags |= 1;
				}

				// Bars drain 2 px per call and are clamped onto the target: level 80 with target
				// 75 goes 78, 76, 75. Only player B's bar in mode 3 ever rises here, so any other
				// bar below its target stays there until setBarValues or resetBars.
				if (barLevels[0] > targetWidthA && barLevels[0] > 0) {
					barLevels[0] -= 2;
					if (barLevels[0] < targetWidthA) {
						barLevels[0] = targetWidthA;
					}
				}
				dirtyFlags |= 2;
				
				if (barLevels[1] > targetWidthB && barLevels[1] > 0) {
					barLevels[1] -= 2;
					if (barLevels[1] < targetWidthB) {
						barLevels[1] = targetWidthB;
					}
				}

				FightGame.getDefaultInstance();
				if(FightGame.getMode() == 3) {
					// In mode 3 player B's bar refills 3 px per call toward its target and is
					// capped at barWidth.
					if(barLevels[1] < targetWidthB) {
						barLevels[1] += 3;
						
						if(barLevels[1] > 200 * barWidth / 200) {
							barLevels[1] = 200 * barWidth / 200;
						}
					}
					
					// 血条停在目标位置一段时间后，对手血量回满
					if(barLevels[1] == targetWidthB) {
						// The static counter must reach 12 consecutive calls at the target. The
						// 12th call sets fighter 1's health to 200 and restarts the count, and any
						// call off target resets it.
						targetHoldCount++;
						if (targetHoldCount> 6 + 5) {
							FightGame.getDefaultInstance().fighters[1].currentHealth = 200;
							targetHoldCount = 0;
						}
					} else {
						targetHoldCount = 0;
					}
				}
				
				dirtyFlags |= 4;
				// Pip counts are copied as given, with no stepping.
				pipCounts[0] = energyA;
				pipCounts[1] = energyB;
				break;
		}
	}

	/**
	 * Both bars jump to full width, barWidth.
	 */
	public final void resetBars() {
		barLevels[0] = 200 * barWidth / 200;
		barLevels[1] = 200 * barWidth / 200;
	}
	
	/**
	 * Numbers 0..11 paint the single frame with that index. 12 to 15 paint two or three of frames
	 * 9, 10 and 11, spaced 10 px apart, so 14 draws 9, 10 and 11 at x, x + 10 and x + 20. Numbers
	 * above 15 paint nothing, and a negative number gives a negative frame, which Sprite.setFrame
	 * rejects. damageColor shifts every frame up 12 into the second bank.
	 */
	public final void drawNumber(int number, int x, int y, boolean damageColor, Graphics g) {
		int frameOffset = 0;
		if(damageColor) {
			frameOffset = 12;
		}
		
		if(number < 12) {
			iconSprite.setFrame(number + frameOffset);
			iconSprite.setPosition(x, y);
			iconSprite.paint(g);
		} else if(number == 12) {
			iconSprite.setFrame(9 + frameOffset);
			iconSprite.setPosition(x, y);
			iconSprite.paint(g);
			iconSprite.setFrame(11 + frameOffset);
			iconSprite.setPosition(x + 10, y);
			iconSprite.paint(g);
		} else if(number == 13) {
			iconSprite.setFrame(10 + frameOffset);
			iconSprite.setPosition(x, y);
			iconSprite.paint(g);
			iconSprite.setFrame(11 + frameOffset);
			iconSprite.setPosition(x + 10, y);
			iconSprite.paint(g);
		} else if(number == 14) {
			iconSprite.setFrame(9 + frameOffset);
			iconSprite.setPosition(x, y);
			iconSprite.paint(g);
			iconSprite.setFrame(10 + frameOffset);
			iconSprite.setPosition(x + 10, y);
			iconSprite.paint(g);
			iconSprite.setFrame(11 + frameOffset);
			iconSprite.setPosition(x + 20, y);
			iconSprite.paint(g);
		} else if(number == 15) {
			iconSprite.setFrame(9 + frameOffset);
			iconSprite.setPosition(x, y);
			iconSprite.paint(g);
			iconSprite.setFrame(10 + frameOffset);
			iconSprite.setPosition(x + 10, y);
			iconSprite.paint(g);
		}
	}

	/**
	 * Mode 0 draws move lists and portraits, 1 and 2 the two-bar HUD, 3 one list and one bar, and
	 * 4 a single list driven by trainingState and comboStep. Any other mode draws nothing, and a
	 * null Graphics returns at once.
	 */
	public final void paintHud(Graphics g) {
		if (g == null) {
			return;
		}

		g.getClipWidth();
		dirtyFlags = BAR_DIRTY;
		switch (FightGame.mode) {
			case 0:
				yOffset = 0;
				// In this layout the timer sprites are placed but not painted.
				tensSprite.setPosition(112, 4 + yOffset + 1);
				onesSprite.setPosition(120, 4 + yOffset + 1);

				// Player 1's list is drawn only while a slot is selected and GameCore.pauseEnabled
				// holds. Each element with bit 28 clear takes a 16 px row starting at cell height
				// + 14, left-aligned at x 4, and elements with bit 28 set take no row.
				if (selectedSlots[0] != -1 && GameCore.pauseEnabled) {
					// Bit 20 of stateFlags mirrors icons: frame 12 + j becomes 12 + (8 - j), so j
					// 1 shows frame 19 and j 7 shows frame 13, while j 0 is unchanged.
					boolean flip = (fightGame.fighters[0].stateFlags & 0x00100000) != 0;
					int rowOffsetY = 0;
					for (int i = 0; i < FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[0].characterNumber, selectedSlots[0]).length; i++) {
						int rowWidth = 0;
						int command;
						if (((command = FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[0].characterNumber, selectedSlots[0])[i]) & 0x10000000) == 0) {
							int mask = 65536;
							int footY = rowOffsetY + 4 + GameCore.cells[0].height + 10;
							rowOffsetY += 16;
							for (int j = 0; j < 9; j++) {
								if ((command & mask) != 0) {
									if (j < 8) {
										if(flip && j > 0) {
											iconSprite.setFrame( (8 - j) + 12);
										} else {
											iconSprite.setFrame(j + 12);
										}
										iconSprite.setPosition(4, footY);
										iconSprite.paint(g);
										rowWidth += 12;
									} else if (j == 8) {
										iconSprite.setFrame(14);
										iconSprite.setPosition(4, footY);
										iconSprite.paint(g);
										rowWidth += 12;
										iconSprite.setPosition(16, footY);
										iconSprite.paint(g);
										rowWidth += 12;
									}
									break;
								}
								mask <<= 1;
							}
							int buttonMask = 33554432;

							for (int j = 0; j < 3; j++) {
								if ((FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[0].characterNumber, selectedSlots[0])[i] & buttonMask) != 0) {
									if (rowWidth != 0) {
										iconSprite.setFrame(20);
										iconSprite.setPosition(rowWidth + 4 - 1, footY);
										iconSprite.paint(g);
										rowWidth += 10;
									}
									iconSprite.setFrame(j + 9 + 12);
									iconSprite.setPosition(rowWidth + 4, footY);
									iconSprite.paint(g);
									rowWidth += 12;
								}
								buttonMask <<= 1;
							}
						}
					}
				}
				// Player 2's list is right-aligned: measureSlot counts each icon and separator as
				// one 12 px slot, so one bit-16 icon plus one button gives 3 slots and x = 229 -
				// 36 = 193.
				if (selectedSlots[1] != -1 && GameCore.pauseEnabled) {
					boolean flip = (fightGame.fighters[1].stateFlags & 0x00100000) != 0;
					int length = FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[1].characterNumber, selectedSlots[1]).length;
					int rowOffsetY = 0;
					for (int i = 0; i < length; i++) {
						int command;
						if (((command = FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[1].characterNumber, selectedSlots[1])[i]) & 0x10000000) == 0) {
							// measureSlot rereads the button bits from fighters[1]'s sequence at
							// index i, which is the same element as command.
							int slotCount = measureSlot(command, i);
							int x = 229 - slotCount * 12;
							int mask = 65536;
							int footY = rowOffsetY + 4 + GameCore.cells[0].height + 10;
							rowOffsetY += 16;
							for (int j = 0; j < 9; j++) {
								if ((command & mask) != 0) {
									if (j < 8) {
										if(flip && j > 0) {
											iconSprite.setFrame( (8 - j) + 12);
										} else {
											iconSprite.setFrame(j + 12);
										}
										iconSprite.setPosition(x + 4, footY);
										iconSprite.paint(g);
										x += 12;
									} else if (j == 8) {
										iconSprite.setFrame(14);
										iconSprite.setPosition(x + 4, footY);
										iconSprite.paint(g);
										x += 12;
										iconSprite.setPosition(x + 4, footY);
										iconSprite.paint(g);
										x += 12;
									}
									break;
								}
								mask <<= 1;
							}
							int buttonMask = 33554432;
							for (int j = 0; j < 3; j++) {
								if ((FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[1].characterNumber, selectedSlots[1])[i] & buttonMask) != 0) {
									// slotCount is the element's whole slot count, fixed before drawing,
									// not a running width. So the separator rule here differs from
									// player 1's rowWidth != 0 test.
									if (slotCount >= 2) {
										iconSprite.setFrame(20);
										iconSprite.setPosition(x + 4 - 1, footY);
										iconSprite.paint(g);
										x += 10;
									}
									iconSprite.setFrame(j + 9 + 12);
									iconSprite.setPosition(x + 4, footY);
									iconSprite.paint(g);
									x += 12;
								}
								buttonMask <<= 1;
							}
						}
					}
				}
				if (GameCore.pauseEnabled) {
					// Portraits sit at (5,5) and at x = 235 minus the cell width, each inside a
					// black inner and a light outer rectangle. characterToCell maps a character
					// number to its cell.
					GameCore.cells[GameCore.characterToCell[fightGame.fighters[0].characterNumber]].draw(g, 5,  5);
					g.setColor(0);
					g.drawRect(5, 5, GameCore.cells[0].width - 3, GameCore.cells[0].height - 2);
					g.setColor( UI_FRAME_COLOR_LIGHT);
					g.drawRect(4, 4, GameCore.cells[0].width - 1, GameCore.cells[0].height);
					int x = 235 - GameCore.cells[0].width;
					GameCore.cells[GameCore.characterToCell[fightGame.fighters[1].characterNumber]].paintTransformed(g,  2, x - 1, 5);
					g.setColor(0);
					g.drawRect(x + 1, 5, GameCore.cells[0].width - 3, GameCore.cells[0].height - 2);
					g.setColor(UI_FRAME_COLOR_LIGHT);
					g.drawRect(x, 4, GameCore.cells[0].width - 1, GameCore.cells[0].height);
				}
				break;
			case 1:
			case 2:
				// Layouts 1 and 2 sit 8 px lower than the others.
				yOffset = 8;
				tensSprite.setPosition(112, 4 + yOffset + 1);
				onesSprite.setPosition(120, 4 + yOffset + 1);

				if (FightGame.mode != 3) {
					g.setColor(UI_FRAME_COLOR_DARK);
					// The timer box is a dark frame, a white edge and the panel fill, with the
					// digits painted over it at x 112 and 120.
					g.fillRect(109, 4 + yOffset, 21, 16);
					g.setColor(16777215);
					g.fillRect(112, 4 + yOffset + 2, 19, 14);
					g.setColor(UI_PANEL_COLOR);
					g.fillRect(111, 4 + yOffset + 2, 18, 13);
					tensSprite.paint(g);
					onesSprite.paint(g);
				}

				if (FightGame.mode != 3) {
					g.setColor(UI_FRAME_COLOR_DARK);
					// Player 1's bar is anchored at x 105 and grows leftward: green covers
					// barLevels[0] px ending at 105, and red fills the lost part toward 105 -
					// barWidth. With barWidth 90 and level 60, green spans 45..105 and red spans
					// 15..45. A darker strip covers the top rows of each color.
					g.fillRect(103 - barWidth, 4 + yOffset, barWidth + 3, 10);
					g.setColor(16777215);
					g.fillRect(105 - barWidth, 4 + yOffset + 2, barWidth + 1, 8);
					if (barLevels[0] > 0) {
						g.setColor(65280);
						g.fillRect(105 - barLevels[0], 4 + yOffset + 2, barLevels[0], 7);
						g.setColor(32512);
						g.fillRect(105 - barLevels[0], 4 + yOffset + 2, barLevels[0], 2);
					}
					g.setColor(16711680);
					g.fillRect(105 - barWidth, 4 + yOffset + 2, barWidth - barLevels[0], 7);
					g.setColor(8323072);
					g.fillRect(105 - barWidth, 4 + yOffset + 2, barWidth - barLevels[0], 3);
					// Pips step 8 px leftward from x 100. Indexes below pipCounts[0] are filled
					// red, and the rest are drawn empty.
					for (int i = 0; i < maxPips; i++) {
						if (i < pipCounts[0]) {
							g.setColor(16777215);
							g.fillRect(100 - i * 8, 4 + yOffset + 12, 5, 5);
							g.setColor(16711680);
							g.fillRect(100 - i * 8 + 1, 4 + yOffset + 12 + 1, 4, 4);
						} else {
							g.setColor(UI_FRAME_COLOR_DARK);
							g.fillRect(100 - i * 8, 4 + yOffset + 12, 5, 5);
							g.setColor(UI_PANEL_COLOR);
							g.fillRect(100 - i * 8 + 1, 4 + yOffset + 12 + 1, 4, 4);
						}
					}
				}

				g.setColor(UI_FRAME_COLOR_DARK);
				// Player 2's bar mirrors player 1's from x 135: red for the lost part starts at
				// 135 + barLevels[1], and green runs from 135 for barLevels[1] px.
				g.fillRect(133, 4 + yOffset, barWidth + 3, 10);
				g.setColor(16777215);
				g.fillRect(135, 4 + yOffset + 2, barWidth + 1, 8);
				g.setColor(16711680);
				g.fillRect(135 + barLevels[1], 4 + yOffset + 2, barWidth - barLevels[1], 7);
				g.setColor(8323072);
				g.fillRect(135 + barLevels[1], 4 + yOffset + 2, barWidth - barLevels[1], 3);
				if (barLevels[1] > 0) {
					g.setColor(65280);
					g.fillRect(135, 4 + yOffset + 2, barLevels[1], 7);
					g.setColor(32512);
					g.fillRect(135, 4 + yOffset + 2, barLevels[1], 2);
				}
				if (FightGame.mode != 3) {
					// Player 2's pips start at x 135 and step 8 px rightward.
					for (int i = 0; i < maxPips; i++) {
						if (i < pipCounts[1]) {
							g.setColor(16777215);
							g.fillRect(135 + i * 8, 4 + yOffset + 12, 5, 5);
							g.setColor(16711680);
							g.fillRect(135 + i * 8 + 1, 4 + yOffset + 12 + 1, 4, 4);
						} else {
							g.setColor(UI_FRAME_COLOR_DARK);
							g.fillRect(135 + i * 8, 4 + yOffset + 12, 5, 5);
							g.setColor(UI_PANEL_COLOR);
							g.fillRect(135 + i * 8 + 1, 4 + yOffset + 12 + 1, 4, 4);
						}
					}
				}

				// The label frame is the character number, and each name is centered over its bar
				// using labelWidths. (barWidth - w) >> 1 groups that way because shift ranks below
				// minus. barWidth 90 and width 33 give x 43 on the left and 134 + 90 - 33 - 28 =
				// 163 on the right.
				labelSprite.setFrame(fightGame.getFighterCharacter(0));
				labelSprite.setPosition(105 - barWidth + (barWidth - labelWidths[fightGame.getFighterCharacter(0)] >> 1), 1);
				labelSprite.paint(g);
				labelSprite.setFrame(fightGame.getFighterCharacter(1));
				labelSprite.setPosition(134 + barWidth - labelWidths[fightGame.getFighterCharacter(1)] - (barWidth - labelWidths[fightGame.getFighterCharacter(1)] >> 1), 1);
				labelSprite.paint(g);
				break;
			case 3:
				// This layout shows only player 1's list, from y 4 with no pause check, using the
				// base bank: icons 0..7, frame 2 twice for bit 24, separator 8 and buttons 9..11.
				yOffset = 0;
				tensSprite.setPosition(112, 4 + yOffset + 1);
				onesSprite.setPosition(120, 4 + yOffset + 1);
				if (selectedSlots[0] != -1) {
					boolean flip = (fightGame.fighters[0].stateFlags & 0x00100000) != 0;
					int rowOffsetY = 0;
					for (int i = 0; i < FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[0].characterNumber, selectedSlots[0]).length; i++) {
						int command;
						if (((command = FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[0].characterNumber, selectedSlots[0])[i]) & 0x10000000) == 0) {
							int mask = 65536;
							int rowWidth = 0;
							int footY = rowOffsetY + 4;
							rowOffsetY += 16;
							for (int j = 0; j < 9; j++) {
								if ((command & mask) != 0) {
									if (j < 8) {
										if(flip && j > 0) {
											iconSprite.setFrame( (8 - j));
										} else {
											iconSprite.setFrame(j);
										}
										iconSprite.setPosition(4, footY);
										iconSprite.paint(g);
										rowWidth += 12;
									} else if (j == 8) {
										iconSprite.setFrame(2);
										iconSprite.setPosition(4, footY);
										iconSprite.paint(g);
										rowWidth += 12;
										iconSprite.setPosition(4 + 12, footY);
										iconSprite.paint(g);
										rowWidth += 12;
									}
									break;
								}
								mask <<= 1;
							}
							int buttonMask = 33554432;
							for (int j = 0; j < 3; j++) {
								if ((FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[0].characterNumber, selectedSlots[0])[i] & buttonMask) != 0) {
									if (rowWidth != 0) {
										iconSprite.setFrame(8);
										iconSprite.setPosition(rowWidth + 4 - 1, footY);
										iconSprite.paint(g);
										rowWidth += 10;
									}
									iconSprite.setFrame(j + 9);
									iconSprite.setPosition(rowWidth + 4, footY);
									iconSprite.paint(g);
									rowWidth += 12;
								}
								buttonMask <<= 1;
							}
						}
					}
				}
				// Only player 2's bar is drawn, anchored 8 px from a 240 px right edge, so
				// barWidth 90 puts its frame at x 142.
				g.setColor(UI_FRAME_COLOR_DARK);
				g.fillRect(240 - barWidth - 8, 4, barWidth + 3, 10);
				g.setColor(16777215);
				g.fillRect(240 - barWidth - 8 + 2, 4 + 2, barWidth + 1, 8);
				g.setColor(16711680);
				g.fillRect(240 - barWidth - 8 + 2 + barLevels[1], 4 + 2, barWidth - barLevels[1], 7);
				g.setColor(8323072);
				g.fillRect(240 - barWidth - 8 + 2 + barLevels[1], 4 + 2, barWidth - barLevels[1], 3);
				if (barLevels[1] > 0) {
					g.setColor(65280);
					g.fillRect(240 - barWidth - 8 + 2, 4 + 2, barLevels[1], 7);
					g.setColor(32512);
					g.fillRect(240 - barWidth - 8 + 2, 4 + 2, barLevels[1], 2);
				}
				break;
			case 4:
				yOffset = 0;
				tensSprite.setPosition(112, 4 + yOffset + 1);
				onesSprite.setPosition(120, 4 + yOffset + 1);
				// Nothing is drawn while trainingState is 2.
				if (FightGame.trainingState != 2) {
					// Text 16 appears only for character 1 at round 16, or for character 5 at
					// round 21 outside trainingState 1.
					if ((fightGame.fighters[0].characterNumber == 1 && MatchState.round == 16) || (fightGame.fighters[0].characterNumber == 5 && MatchState.round == 21 && FightGame.trainingState != 1)) {
						fightGame.drawSmall(g, GameCore.textAt(16), 44,  20, 20);
					}

					boolean flip = (fightGame.fighters[0].stateFlags & 0x00100000) != 0;
					// While trainingState is 1, the facing is frozen at the last value drawn.
					if (FightGame.getTrainingState() == 1) {
						flip = mirrored;
					}
					mirrored = flip;

					// The list starts 20 px lower when FightGame.isOpponentShown() holds.
					int listOffsetY = FightGame.isOpponentShown() ? 20 : 0;
					int hiddenCount = 0;
					// MatchState.round serves as the move index here.
					for (int i = 0; i < FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[0].characterNumber, MatchState.round).length; i++) {
						int command;
						if (((command = FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[0].characterNumber, MatchState.round)[i]) & 0x10000000) != 0) {
							// An element with bit 28 set is still drawn, but hiddenCount rises
							// first, so it lands on the row of the element before it. With element
							// 1 hidden, both elements use y 4 plus listOffsetY.
							hiddenCount++;
						}
						
						// Elements below comboStep use the base frames, and later ones use the +12
						// bank; with comboStep 2, elements 0 and 1 are drawn from the base bank.
						int semiTransparentOff = 12;
						if (FightGame.comboStep > i) {
							semiTransparentOff = 0;
						}
						
						int rowWidth = 0;
						int mask = 65536;
						int cellY = listOffsetY + 16 * i + 4 - hiddenCount * 16;
						
						for (int j = 0; j < 9; j++) {
							if ((command & mask) != 0) {
								if (j < 8) {
									if(flip && j > 0) {
										iconSprite.setFrame( (8 - j) + semiTransparentOff);
									} else {
										iconSprite.setFrame(j + semiTransparentOff);
									}	
									iconSprite.setPosition(4, cellY);
									iconSprite.paint(g);
									rowWidth += 12;
								} else if (j == 8) {
									// Bit 24 uses frame 2 twice, shifted by the same bank offset.
									iconSprite.setFrame(2 + semiTransparentOff);
									iconSprite.setPosition(4, cellY);
									iconSprite.paint(g);
									rowWidth += 12;
									iconSprite.setPosition(4 + 12, cellY);
									iconSprite.paint(g);
									rowWidth += 12;
								}
								break;
							}
							mask <<= 1;
						}
						
						int buttonMask = 33554432;
						for (int j = 0; j < 3; j++) {
							if ((FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[0].characterNumber, MatchState.round)[i] & buttonMask) != 0) {
								if (rowWidth != 0) {
									iconSprite.setFrame(8 + semiTransparentOff);
									iconSprite.setPosition(rowWidth + 4 - 1, cellY);
									iconSprite.paint(g);
									rowWidth += 10;
								}
								iconSprite.setFrame(j + 9 + semiTransparentOff);
								iconSprite.setPosition(rowWidth + 4, cellY);
								iconSprite.paint(g);
								rowWidth += 12;
							}
							buttonMask <<= 1;
						}
					}
				}
				break;
				
			default:
				break;
		}
		// The flags are cleared after every layout, so a bit set by updateHud lasts only until the
		// next paint.
		dirtyFlags = 0;
	}
	
	/**
	 * Counts 12 px slots for player 2's right alignment: 1 for an icon from bits 16..23, 2 for bit
	 * 24, and per button 1 more, plus 1 for a separator once anything came before. move supplies
	 * only the icon bits, while the button bits are reread from fighters[1]'s sequence for
	 * selectedSlots[1] at index, so index must point at that same element.
	 */
	private static int measureSlot(int move, int index) {
		int count = 0;
		int mask = 65536;
		for (int bit = 0; bit < 9; ++bit) {
			if ((move & mask) != 0) {
				if (bit < 8) {
					++count;
				} else if (bit == 8) {
					count += 2;
				}
				break;
			}
			mask <<= 1;
		}
		int buttonMask = 33554432;
		for (int bit = 0; bit < 3; ++bit) {
			if ((FightGame.getMoveSequence(FightGame.getDefaultInstance().fighters[1].characterNumber, selectedSlots[1])[index] & buttonMask) != 0) {
				if (count != 0) {
					++count;
				}
				++count;
			}
			buttonMask <<= 1;
		}
		return count;
	}
}
