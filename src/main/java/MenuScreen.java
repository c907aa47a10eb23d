/*
 * Drives a table-driven menu: loadMenu unpacks a resource into packed int entries, paint scrolls
 * and draws the menu that holds the selected entry, and handleKey runs that entry's action and
 * moves the selection. Each entry keeps a type in bits 26 and up, a visible flag 0x1000000, a
 * selectable flag 0x2000000, a menu start flag 0x800000, a menu end flag 0x400000, a target entry
 * index in bits 8 to 15 and a text id in the low byte. The table and the selection are static and
 * shared by every instance. handleKey reads scrollBase, which only paint computes, and updateLocks
 * needs the table already loaded.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {

    private GameCanvas owner;
    /**
     * Number of menu rows shown at once; paint and handleKey size the scroll window with it.
     */
    public static int visibleRows;
    /**
     * Scratch buffer that getRowPosition fills; paint reads a row's x and y from its first two
     * slots.
     */
    public static short[] coords = new short[3+22];
    /**
     * Text of the list row drawn just before the current one; paint redraws it on that row after
     * drawing the highlight for the selected row, then clears it at the end of the paint.
     */
    private String lastLabel;
    /**
     * Last selectable entry of the current menu, found by paint.
     */
    private int lastSelectable = 0;
    /**
     * First entry paint draws; paint also uses it as its cursor while walking the entries, so
     * after a paint it holds the last visible entry.
     */
    private int scrollIndex = 0;
    /**
     * Level numbers that updateLocks keeps hidden even when reached; -1 matches no level from 0 to
     * 11.
     */
    public static int[] lockedItems = {
        -1
    };
    /**
     * All menus in one table; each menu is a run of entries from one with the start flag to one
     * with the end flag.
     */
    static int[] menuData;
    /**
     * Table index of the highlighted entry.
     */
    static int selectedIndex = 0;
    /**
     * Entry the right soft key goes back to when GameCanvas.backMode is 2 or 29.
     */
    public int returnIndex;
    /**
     * paint draws the entries only while this is set; reset clears it.
     */
    public boolean visible;
    /**
     * Set by markPending; it changes the text paint shows for entry 88 and makes the next
     * confirmation start the game or open the demo link instead of erasing saved data.
     */
    private boolean pendingSelect = false;
    private int scrollLimit;
    /**
     * Position of the last list row paint drew; lastY stays 0 until a row has been drawn, which
     * keeps the lower indicator from being drawn.
     */
    private int lastX;
    private int lastY;
    /**
     * First selectable entry of the current menu, set by paint; handleKey turns a level row into a
     * level number with it.
     */
    int scrollBase;

    public MenuScreen(GameCanvas canvas) {
        scrollIndex = 0;
        pendingSelect = false;
        owner = canvas;

    }

    /**
     * Shows and enables the level rows at GameCanvas.LEVELS + 0 to 11 up to highestLevel by
     * setting both the visible and selectable bits, and clears both bits for higher levels and for
     * those in lockedItems. Example: highestLevel 2 unlocks rows 0 to 2 and locks rows 3 to 11.
     */
    public static void updateLocks() {
        for (int i = 0; i <= 11; i++) {
            if (i <= GameCanvas.highestLevel) {
                boolean flag = false;
                for (int j = 0; j < lockedItems.length; j++) {
                    if (i == lockedItems[j]) {
                        flag = true;
                    }
                }
                if (flag == false) {
                    menuData[GameCanvas.LEVELS + i] |= 0x3000000;
                    System.out.println("unlocking " + i);
                } else {
                    // 0xfcffffff keeps every bit except the visible and selectable flags.
                    menuData[GameCanvas.LEVELS + i] &= 0xfcffffff;
                }
            } else {
                System.out.println("locking " + i);
                menuData[GameCanvas.LEVELS + i] &= 0xfcffffff;
            }
        }

    }

    /**
     * Draws the background, then the menu holding selectedIndex, scrolled so the selection is on
     * screen. It first finds the menu's first selectable, last visible and last selectable
     * entries, then picks the first row to show and walks the visible entries from there, drawing
     * at most visibleRows list rows besides centred entries.
     */
    public final void paint(Graphics g) {
        owner.drawBackground(g);
        // && binds tighter than ||, so needsRepaint alone forces this redraw, while loading
        // progress or fullRedraw only count outside state 1.
        if (owner.needsRepaint || (owner.loadProgress > 0 || owner.fullRedraw) && GameCanvas.gameState != 1) {
            if (GameCanvas.gameState != 102) {
                owner.sprites[0].draw(g, 0, 0, 0);
            }
            // Once loading has finished, menu frame 0 is drawn; while it is under way,
            // drawFrameRegion is used instead.
            if (owner.loadProgress == owner.loadTotal) {
                owner.drawFrame(g, owner.menuFrames, 0, 0, 0, 0);
            }
            if (owner.loadProgress < owner.loadTotal) {
                owner.drawFrameRegion(g, owner.menuFrames, 1025, 22, 0, 0, 0);
            }
            owner.needsRepaint = false;
        }

        scrollIndex = selectedIndex;
        lastSelectable = scrollIndex;
        int j = scrollIndex;
        int k = scrollIndex;
        scrollBase = selectedIndex;
        int k1;
        // findPrev moves to the nearest earlier selectable entry of the same menu and returns its
        // input when there is none, so repeating it until the index stops changing lands on the
        // menu's first selectable entry.
        do {
            k1 = scrollBase;
            scrollBase = findPrev(scrollBase, 0x2000000);
        } while (k1 != scrollBase);

       if(owner.fullRedraw){
          owner.fullRedraw = false;
       }

        // find the last visible and the last selectable entry of this menu
        while (true) {
            // Both results start at the selection, so entries before it never count; the scan
            // stops on the entry carrying the end flag, after that entry's own flags have been
            // read.
            if ((menuData[k] & 0x1000000) != 0) {
                j = k;
            }
            if ((menuData[k] & 0x2000000) != 0) {
                lastSelectable = k;
            }
            if ((menuData[k] & 0x400000) != 0) {
                break;
            }
            k++;
        }

        scrollLimit = owner.maxScroll < scrollLimit ? owner.maxScroll : scrollLimit;

        lastX = coords[0];
        g.setColor(0, 0, 255);
        
        // When the selection lies visibleRows or more entries past scrollBase, the window ends on
        // it; otherwise it starts at scrollBase. Example: scrollBase 10, visibleRows 4,
        // selectedIndex 15 gives 15 - 4 + 1 = 12, so entries 12 to 15 are shown.
        scrollIndex = (selectedIndex - scrollBase)>=visibleRows ? selectedIndex -scrollBase - visibleRows+1+ scrollBase : scrollBase;

        // Each non-selectable entry inside the window moves its start up by one; the loop bound
        // also uses scrollIndex, so the window end moves up with it.
        for (int l = scrollIndex; l < scrollIndex + visibleRows && l < menuData.length; l++) {
            if ((menuData[l] & 0x2000000) == 0) {
                if (l < scrollIndex + visibleRows) {
                    scrollIndex--;
                }
            }
        }

        // Back up to a visible entry, since drawing starts at scrollIndex and only visible entries
        // produce rows.
        while (scrollIndex > 0 && (menuData[scrollIndex] & 0x1000000) == 0) {
            scrollIndex--;
        }

        // Near the end of the menu the start is pulled back to lastSelectable - visibleRows, then
        // kept no higher than scrollBase. Example: lastSelectable 14, visibleRows 4, scrollIndex
        // 12 gives 15 > 14, so the start becomes 10.
        if (scrollIndex + (visibleRows - 1) > lastSelectable) {
            
                        scrollIndex = lastSelectable - visibleRows;
        }
              if (scrollIndex < scrollBase) scrollIndex = scrollBase; // Make sure visible menu is not over scrolled

        boolean temp = false;

        // l1 counts the entries walked so far and picks the list row each one goes on.
        int l1 = 0;
        if (visible) {
            // Frame 2 is drawn only when the selection is not the menu's first selectable entry.
            if (selectedIndex != scrollBase) {
                owner.drawFrame(g, owner.menuFrames, 2, 120, coords[1] + GameCanvas.fontHeight + (GameCanvas.fontHeight >> 1), 0);
            }

            do {
                int entry = menuData[scrollIndex];

                // The shift keeps the sign, so an entry with bit 31 set gets a negative type and
                // falls to the default case.
                int type = entry>>(32-6);

                row:
                if ((entry & 0x1000000) != 0) {
                    // Demo mode shows text 70 in place of text 38.
                    int j1 = entry & 0xff;
                    
                    if (owner.demoEnabled != false && j1 == 38) {
                        j1 = 70;
                    }
                   
                    String s = owner.getText(j1);

                    // The listed types draw their text unchanged as a list row; type 1 adds the on
                    // or off text; type 7 is drawn centred on row 0 and skips the list row; any
                    // other type is not drawn at all.
                    switch (type) {
                        case 0:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            break;

                        case 1:
                            s = s + " " + (GameCanvas.soundOn ? owner.getText(99) : owner.getText(100));
                            break;

                        case 7:
                            // While a selection is pending, entry 88 shows text 69 when the demo
                            // is enabled with a link, otherwise the upsell text when one is set,
                            // otherwise its own text.
                            if (j1 == 88 && pendingSelect && owner.upsellText != null && owner.upsellText.length() > 0) {
                                s = owner.upsellText;
                            }


                            if (j1 != 88 || !pendingSelect) {
                                owner.getRowPosition(0, 0, 0,coords, true, 0);
                                // These entries sit at row position 0, while list rows start at 1.
                                owner.drawText(g, s, coords[0], coords[1], Graphics.TOP | Graphics.HCENTER);
                            } else if (owner.demoEnabled != false && owner.demoUrl.length() > 0) {
                                s = owner.getText(69);
                            }

                            owner.getRowPosition(0, 0, 0, coords, true, 0);
                            owner.drawText(g, s, coords[0], coords[1], Graphics.TOP | Graphics.HCENTER);

                            // centred entries are not drawn as a list row
                            break row;

                        default:
                            break row;
                    }


                    // Only the first visibleRows entries walked get a list row, but l1 still grows
                    // for centred entries and the rest.
                    if (l1 < visibleRows) {
     
                        owner.getRowPosition(0, 0, 0, coords, true, l1 + 1);
                        lastY = coords[1];
                        lastX = coords[0];
                        // The selected row gets highlight frame 1 at the left edge, and the
                        // previous row's text is then drawn again at its own row position.
                        if (scrollIndex == selectedIndex) {
                            owner.drawFrame(g, owner.menuFrames, 1, 0, lastY, 0);
                            if (lastLabel != null && selectedIndex != scrollBase) {
                                owner.getRowPosition(0, 0, 0, coords, true, l1);
                                owner.drawText(g, lastLabel, coords[0], coords[1], Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        owner.drawText(g, s, lastX, lastY, Graphics.TOP | Graphics.LEFT);
                        owner.setTextStyle(owner.textStyle);
                        lastLabel = s;
                    }
                }

                // The walk goes on until the last visible entry, stepping with findNext to the
                // next visible one, so hidden entries are skipped.
                if (scrollIndex < j) {
                    temp = true;
                } else {
                    temp = false;
                }

                if (temp == true) {
                    scrollIndex = findNext(scrollIndex, 0x1000000);
                }
                l1++;
            } while (temp == true);

            // Frame 3 is drawn below the last drawn row only when selectable entries remain after
            // the selection and a row has been drawn.
            if (selectedIndex < lastSelectable && lastY != 0) {
                owner.drawFrame(g, owner.menuFrames, 3, 120, lastY + GameCanvas.fontHeight + (GameCanvas.fontHeight >> 1), 0);
            }
            // Cleared so the next paint does not redraw a label left from this one.
            lastLabel = null;
        }
    }

    /**
     * Resets indicators 0 to 3 to their starting values, gives indicators 2 and 3 a delay of 1000
     * and hides the menu until visible is set again.
     */
    public final void reset() {
        owner.setIndicator(0, 1025, 0);
        owner.setIndicator(1, 1025, 7);
        owner.setIndicator(2, 1025, 3);
        owner.setIndicator(3, 1025, 4);
        owner.setIndicatorDelay(2, 1000);
        owner.setIndicatorDelay(3, 1000);
        visible = false;
    }

    /**
     * Each four bytes of resource 0x3002 become one entry, most significant byte first; bytes past
     * the last multiple of four are dropped. Example: bytes 07 00 05 26 give 0x07000526, a type 1
     * entry with both flags set, target 5 and text id 38.
     */
    public final void loadMenu() {
        byte data[] = owner.loadResource(0x3002);
        menuData = new int[data.length >> 2];
        System.out.println("MENU IS   -------- " + menuData.length);
        for (int i = menuData.length - 1; i >= 0; i--) {
            int j = i << 2;
            menuData[i] = ((data[j] & 0xff) << 24) + ((data[j + 1] & 0xff) << 16) + ((data[j + 2] & 0xff) << 8) + (data[j + 3] & 0xff);
        }

    }

    /* @param startIndex index from which to start looking
    @param mask a flag of what to look for
    @return index of the next entry of the same menu that has the flag,
            or startIndex if there is none */
    private static int findNext(int startIndex, int mask) {
        // The index is advanced before it is tested, so startIndex itself never matches; the flag
        // test comes before the end test, so the end entry is returned when it has the flag.
        int i = startIndex;
        while (startIndex < menuData.length && (menuData[startIndex] & 0x400000) == 0) {
            startIndex++;
            if ((menuData[startIndex] & mask) != 0) {
                return startIndex;
            }
            if ((menuData[startIndex] & 0x400000) != 0) {
                return i;
            }
        }

        return i;
    }

    /* @param startIndex index from which to start looking
    @param mask a flag of what to look for
    @return index of the previous entry of the same menu that has the flag,
            or startIndex if there is none */
    private static int findPrev(int startIndex, int mask) {
        // Steps back one entry per pass unless already on the start entry, stopping on the first
        // earlier entry with the flag, or on a start entry without it with i left at startIndex.
        // Example: from 12, with 11 unselectable and 10 selectable, it returns 10.
        int i = startIndex;
        do {
            if ((menuData[startIndex] & 0x800000) == 0) {
                startIndex--;
                if ((menuData[startIndex] & mask) != 0) {
                    i = startIndex;
                }
            }
            if ((menuData[startIndex] & 0x800000) != 0 && (menuData[startIndex] & mask) == 0) {
                break;
            }
        } while ((menuData[startIndex] & mask) == 0);
        return i;
    }

    /**
     * Runs the selected entry's action for the given key, using the numbers
     * AppConfig.loadKeyMappings uses as key map indices: 1 up, 6 down, 8 select, 27 left soft key,
     * 29 right soft key. It then moves the selection for up and down, handles back and level
     * completion, and when the target has changed it lands on a selectable entry and notifies the
     * canvas.
     */
    public final void handleKey(int key) {
        int nextIndex = selectedIndex;

        int feature = (menuData[selectedIndex]);
        int menuFeature = (feature>>26);
        // Bits 8 to 15 hold the target entry index used to navigate.
        int menuAction = ((feature >> 8) & 0xff);

        switch (menuFeature) {
            case 0: // go to another menu, or start a new game
                if (key == 8 || key == 27) {
                    // While no level beyond the first has been reached, choosing the level menu
                    // starts level 0 at once instead of opening the list.
                    if (menuAction == GameCanvas.LEVELS && GameCanvas.highestLevel == 0) {
                        GameCanvas.currentLevel = 0;
                        owner.levelId = GameCanvas.levelIds[0];
                        owner.changeState(GameCanvas.playState, GameCanvas.playState, 80, 80);
                        GameCanvas.gameState = 1;
                        owner.prepareGame();
                        owner.soundPlayer.stopPlayer();
                        owner.inMenu = false;
                        owner.newGame = true;
                    } else {
                        nextIndex = menuAction;
                    }
                }
                break;
            case 5: // pick a level
                if (key == 8 || key == 27) {
                    // The level number is the row's distance from the menu's first selectable
                    // entry, so it relies on the level rows following each other from scrollBase.
                    // Example: scrollBase 40 and selection 43 give level 3.
                    GameCanvas.currentLevel = selectedIndex - scrollBase;
                    owner.levelSelect = false;
                    owner.levelId = GameCanvas.levelIds[GameCanvas.currentLevel];
                    owner.changeState(GameCanvas.playState, GameCanvas.playState, 80, 80);
                    GameCanvas.gameState = 1;
                    owner.inMenu = false;
                    owner.prepareGame();
                    owner.startLevel();
                }
                break;
            case 11: // confirmation entry
                // Select or the left soft key performs the confirmed action; the right soft key
                // only moves on to the target entry.
                if (key == 8 || key == 27|| key == 29) {
                    if(key != 29)
                    {
                        if (pendingSelect == true) {                            
                            // With a pending selection, the demo either opens its link and exits,
                            // when the demo type is redirect, or the game is prepared and marked
                            // as started.
                            if (AppConfig.redirectDemo){
                                
                                owner.openUrl(owner.demoUrl);
                                owner.exitGame();
                            }
                            else {
                            owner.prepareGame();
                            AppConfig.gameStarted = true;
                            }
                        } else {
                            // Without a pending selection, record 2 is overwritten with 12 zero
                            // bytes and record 1 is reset and reloaded.
                            byte filedata[] = new byte[12];
                            BaseCanvas.saveRecord(2, filedata);
                            owner.resetRecord(1);
                            owner.loadRecord(1);
                        }                    
                    }

                    nextIndex = menuAction;
                    // After a pending confirmation the menu goes back to entry 0 and the pending
                    // flag is cleared.
                    if (pendingSelect == true) {
                        nextIndex = 0;
                        pendingSelect = false;
                    }

                }
                break;

            case 10:
                if (key == 8 || key == 27) {
                    owner.changeState(GameCanvas.playState, GameCanvas.playState, 80, 80);
                }
                break;

            case 9: // resume
                if (key == 8 || key == 27) {
                    // Unpausing restores the game state saved in previousState.
                    owner.setPaused(false);
                    GameCanvas.gameState = owner.previousState;
                    owner.resumed = true;
                    owner.showMenu(0, 1);
                }
                break;

            case 3:
                if (key == 8 || key == 27) {
                    if (GameCanvas.gameState == 102) {
                        owner.fromPause = true;
                    }

                    owner.alternateMode = false;
                    owner.modeChosen = true;
                    owner.changeState(GameCanvas.playState, GameCanvas.playState, 80, 80);
                }
                break;

            case 4:
                if (key == 8 || key == 27) {
                    owner.alternateMode = true;
                    owner.modeChosen = true;
                    owner.changeState(GameCanvas.playState, GameCanvas.playState, 80, 80);
                }
                break;

            case 1: // sound on/off
                if (key == 8 || key == 27) {
                    // The new setting is read back from the player into GameCanvas.soundOn, which
                    // paint uses for the on or off text.
                    owner.soundPlayer.setEnabled(!owner.soundPlayer.isEnabled());
                    GameCanvas.soundOn = owner.soundPlayer.isEnabled();
                    if (GameCanvas.gameState == 80) {
                        owner.showMenu(0, 0);
                    } else {
                        owner.showMenu(0, 1);
                    }
                }
                break;

            case 8: // exit
                if (key == 8 || key == 27) {
                    owner.exitGame();
                }
                // The right soft key sets the selection to entry 29 before the back handling below
                // runs.
                if (key == 29) {
                    selectedIndex = 29;
                }
                break;


            default:
                break;

        }
        // Any key except 0 asks for a repaint.
        if (key != 0) {
            owner.needsRepaint = true;
        }
        if (key == 1) {
            // Up moves to the previous selectable entry of the menu.
            int previous = nextIndex;
            nextIndex = findPrev(nextIndex, 0x2000000);
            int hidden = 0;
            int top = nextIndex;
            int k2;
            do {
                k2 = top;
                // Each pass calls findPrev on scrollBase, so top settles on the second pass at the
                // value returned for scrollBase.
                top = findPrev(scrollBase, 0x2000000);
            } while (k2 != top);
            if (nextIndex != previous) {
                // hidden counts entries without the visible flag from top up to the new selection,
                // widening the range that still counts as the first screen.
                for (int l1 = top; l1 < nextIndex && l1 < menuData.length; l1++) {
                    if ((menuData[l1] & 0x1000000) == 0) {
                        hidden++;
                    }
                }

                // Indicator 1 changes only while the new selection lies within visibleRows - 1
                // rows plus the hidden entries. Example: scrollBase 10, visibleRows 4, one hidden
                // entry, nextIndex 12 gives 2 < 4, so it changes.
                if (nextIndex - scrollBase < visibleRows - 1 + hidden) {
                    owner.setIndicator(1, 1025, 8);
                }
                owner.setIndicator(2, 1025, 3);
            }
        }
        if (key == 6) {
            int previous = nextIndex;
            int top = nextIndex = findNext(nextIndex, 0x2000000);
            int hidden = 0;
            int l2;
            do {
                l2 = top;
                top = findPrev(scrollBase, 0x2000000);
            } while (l2 != top);
            if (nextIndex != previous) {
                for (int i2 = top; i2 < nextIndex && i2 < menuData.length; i2++) {
                    if ((menuData[i2] & 0x1000000) == 0) {
                        hidden++;
                    }
                }

                // Down uses visibleRows + hidden as the bound, one more than up.
                if (nextIndex - scrollBase < visibleRows + hidden) {
                    owner.setIndicator(1, 1025, 9);
                }
                owner.setIndicator(3, 1025, 4);
            }
        }
        // Runs on any call, key 0 included, once the level is complete: selection, level number
        // and level id all advance by one, highestLevel rises with them, and the next level
        // starts.
        if (owner.levelComplete) {
            selectedIndex++;
            if (++GameCanvas.currentLevel > GameCanvas.highestLevel) {
                GameCanvas.highestLevel = GameCanvas.currentLevel;
            }
            owner.levelId++;
            GameCanvas.gameState = 1;
            owner.levelStarted = true;
            owner.inMenu = false;
            owner.startLevel();
        }
        if (key == 29 && menuFeature != 11) {
            // The right soft key goes back to returnIndex or to the pause menu depending on
            // backMode; confirmation entries are left out because their own case already set the
            // target.
            if (GameCanvas.backMode == 2 || GameCanvas.backMode == 29) {
                nextIndex = returnIndex;
            } else if (GameCanvas.backMode == 1) {
                nextIndex = GameCanvas.PAUSE_MENU;
            }
        } else if (key == 27 && menuFeature == 0 && GameCanvas.menuMode == 0) {
            if (menuAction != GameCanvas.LEVELS || GameCanvas.currentLevel != 0) {
                nextIndex = menuAction;
            }
        }
        if (selectedIndex != nextIndex) {
            selectedIndex = nextIndex;
            // A target that is not selectable is replaced by the next selectable entry after it;
            // if there is none the target is kept.
            if ((menuData[selectedIndex] & 0x2000000) == 0) {
                selectedIndex = findNext(nextIndex, 0x2000000);
            }
            owner.onSelectionChanged();
        }
    }

    /**
     * Marks a pending selection when select or the left soft key is pressed on an entry with text
     * id 5 or 69; the flag stays set until a confirmation entry clears it.
     */
    public final void markPending(int i) {
        if (i == 8 || i == 27) {
            int j = menuData[selectedIndex];
            owner.needsRepaint = true;
            int k;

            k = j & 0xff;
            switch (k) {
                case 5:
                case 69:
                    pendingSelect = true;
                    break;
            }

        }
    }
}
