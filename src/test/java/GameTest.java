/*
 * Each test starts the MIDlet again through Emulator.start, drives it with key presses, and then
 * checks four things: the GameCanvas and MenuScreen statics, the record store, and the strings and
 * regions that a Recorder saw painted. start(true) drops the saved records, so each test begins
 * from nothing. start(false) keeps the records, which shows what survives a restart. waitFor is
 * used where the game loop thread, not the key handler, makes the change: starting a level,
 * showing the demo's end, or reaching state 80.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The player's jobs, each through the started MIDlet. */
public class GameTest extends Emulator {

    /**
     * Indexes into BaseCanvas.keyMap, not device codes; press turns each into the mapped code
     * before calling keyPressed.
     */
    static final int UP = 1, DOWN = 6, SELECT = 8, LEFT_SOFT = 27, BACK = 29;

    @Test
    public void startsIntoTheMainMenu() throws Exception {
        start(true);
        // start returns only at gameState 80, and the loop leaves state 0 only after loadProgress
        // reaches loadTotal, so loading is complete here.
        assertEquals(canvas.loadTotal, canvas.loadProgress);
        Recorder g = paint();
        assertTrue(g.texts.contains("Main menu") && g.texts.contains("Play") && g.texts.contains("Sound On"));
        // The selection bar is the menu frame cut at source 0, 20. The up arrow, cut at 0, 40,
        // shows only once the list has scrolled.
        assertTrue("selection bar", g.drew(0, 20));
        assertFalse("up arrow", g.drew(0, 40));
    }

    @Test
    public void descriptorKeyCodesReplaceTheDefaults() throws Exception {
        start(true);
        // With the default map, -2 moves down to entry 1.
        canvas.keyPressed(-2);
        assertEquals(1, MenuScreen.selectedIndex);
        start(true, "glu-dk: 56", "glu-selk: 53");
        // After the remap, -2 matches no game key, so keyPressed returns before the menu sees it.
        canvas.keyPressed(-2);
        assertEquals(0, MenuScreen.selectedIndex);
        canvas.keyPressed(56);
        canvas.keyPressed(53);
        assertEquals(1, GameCanvas.gameState);
    }

    @Test
    public void upAndDownScrollAndSkipHiddenEntries() throws Exception {
        start(true);
        // Up at the first entry stays there; the list does not wrap.
        press(UP);
        assertEquals(0, MenuScreen.selectedIndex);
        press(DOWN);
        // Slots 1 to 3 are painted at the bottom centre, left and right (x = width / 2, 20, width
        // - 20). The test reads the frame the menu set in each slot, not pixels.
        assertEquals(9, canvas.indicatorFrames[1]);
        assertEquals(4, canvas.indicatorFrames[3]);
        press(UP);
        assertEquals(8, canvas.indicatorFrames[1]);
        assertEquals(3, canvas.indicatorFrames[2]);
        press(DOWN, DOWN, DOWN, DOWN);
        assertEquals(4, MenuScreen.selectedIndex);
        Recorder g = press(DOWN);
        // The constructor cleared bits 0x3000000 of menuData[5] because upsell is off. With those
        // bits clear, down jumps from 4 to 6.
        assertEquals("the hidden upsell entry is skipped", 6, MenuScreen.selectedIndex);
        press(DOWN);
        assertEquals(6, MenuScreen.selectedIndex);
        // g is from the press that reached 6: the list has scrolled, so Play is out of view and
        // the up arrow shows.
        assertTrue(g.texts.contains("Exit") && !g.texts.contains("Play"));
        assertTrue("selection bar", g.drew(0, 20));
        assertTrue("up arrow", g.drew(0, 40));
    }

    @Test
    public void aSubmenuIsLeftWithTheRightSoftKey() throws Exception {
        start(true);
        press(DOWN, DOWN, SELECT);
        // Modes sit at 20-22 in the menu table.
        assertEquals(20, MenuScreen.selectedIndex);
        assertTrue(paint().texts.contains("Alternate"));
        press(BACK);
        // Back returns to the main menu entry chosen last, which was 2.
        assertEquals(2, MenuScreen.selectedIndex);
    }

    @Test
    public void playWithoutProgressStartsLevelOneAndStopsTheMusic() throws Exception {
        start(true);
        // Queuing the music first means the -1 below shows that changeState's stopPlayer cleared
        // it.
        canvas.soundPlayer.pendingIndex = 0;
        play();
        assertEquals(1, GameCanvas.gameState);
        assertEquals(0, GameCanvas.currentLevel);
        assertEquals(-1, canvas.soundPlayer.pendingIndex);
        assertTrue(paint().texts.contains("Level 1"));
    }

    @Test
    public void completedLevelsUnlockAndSurviveARestart() throws Exception {
        start(true);
        play();
        press(SELECT);
        assertEquals(102, GameCanvas.gameState);
        assertTrue(paint().texts.contains("Level complete"));
        press(SELECT);
        assertEquals(1, GameCanvas.gameState);
        assertEquals(1, GameCanvas.currentLevel);
        assertEquals(1, GameCanvas.highestLevel);
        // startLevel wrote highestLevel into record 1 as it started the second level.
        assertEquals(1, BaseCanvas.readRecord(1)[0]);
        // Cleared so that the 1 after the restart can only come from record 1, read in load step
        // 2.
        GameCanvas.highestLevel = 0;
        start(false);
        assertEquals(1, GameCanvas.highestLevel);
        play();
        assertEquals("the level list", 8, MenuScreen.selectedIndex);
        Recorder g = press(DOWN, DOWN);
        // Entry 10, level 3, has its bits cleared because it is above highestLevel 1. The second
        // down therefore stays at 9.
        assertEquals("level 3 is locked", 9, MenuScreen.selectedIndex);
        assertTrue(g.texts.contains("Level 2") && !g.texts.contains("Level 3"));
        press(SELECT);
        assertEquals(1, GameCanvas.gameState);
        assertEquals(1, GameCanvas.currentLevel);
    }

    @Test
    public void pauseResumesAndLeadsToTheMainMenu() throws Exception {
        start(true);
        play();
        press(BACK);
        // The right soft key calls setPaused, which keeps state 1 as previousState.
        assertEquals(102, GameCanvas.gameState);
        assertTrue(paint().texts.contains("Paused"));
        press(SELECT);
        assertEquals(1, GameCanvas.gameState);
        midlet.pauseApp();
        // pauseApp brings the pause menu up just as the soft key did.
        assertEquals(102, GameCanvas.gameState);
        midlet.startApp();
        // The fourth pause entry, 28, is a main menu entry. onSelectionChanged sees state 102 and
        // leaves the game for state 80.
        press(DOWN, DOWN, DOWN, SELECT);
        assertEquals(80, GameCanvas.gameState);
        assertEquals(0, MenuScreen.selectedIndex);
        midlet.destroyApp(true);
        assertFalse(canvas.running);
    }

    @Test
    public void modeEntriesLeadIntoPlay() throws Exception {
        start(true);
        press(DOWN, DOWN, SELECT, DOWN, SELECT);
        assertEquals(1, GameCanvas.gameState);
        assertTrue(canvas.alternateMode && canvas.modeChosen && !canvas.fromPause);
        assertTrue(paint().texts.contains("Alternate"));
        press(LEFT_SOFT, DOWN, SELECT, SELECT);
        assertEquals(1, GameCanvas.gameState);
        assertTrue(!canvas.alternateMode && canvas.fromPause);
        // Pause, back to the main menu, then the entry below the top returns to play.
        press(BACK, DOWN, DOWN, DOWN, SELECT, DOWN, SELECT);
        assertEquals("Continue", 1, GameCanvas.gameState);
    }

    @Test
    public void theSoundSettingIsKeptAcrossARestart() throws Exception {
        start(true);
        assertTrue(press(DOWN, DOWN, DOWN, SELECT).texts.contains("Sound Off"));
        assertFalse(canvas.soundPlayer.isEnabled());
        // Record 3 holds 0 once the setting is turned off.
        assertEquals(0, BaseCanvas.readRecord(3)[0]);
        start(false);
        // soundOn is read from the player during load step 2, after record 3 was loaded.
        assertFalse(GameCanvas.soundOn);
        press(DOWN, DOWN, DOWN, SELECT);
        assertTrue(GameCanvas.soundOn);
        // Turning sound on queues the menu music; the wait shows that the loop's soundPlayer.run
        // took the queued index.
        waitFor(() -> canvas.soundPlayer.pendingIndex == -1);
    }

    @Test
    public void resetProgressAsksFirst() throws Exception {
        start(true);
        play();
        // Completes level 1, starts level 2, pauses and goes to the main menu, which leaves
        // highestLevel at 1.
        press(SELECT, SELECT, BACK, DOWN, DOWN, DOWN, SELECT);
        assertEquals(80, GameCanvas.gameState);
        assertEquals(1, GameCanvas.highestLevel);
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        assertTrue(paint().texts.contains("Are you sure?"));
        press(BACK);
        // Back from the confirmation keeps the progress and returns to entry 4.
        assertEquals(4, MenuScreen.selectedIndex);
        assertEquals(1, GameCanvas.highestLevel);
        press(SELECT, SELECT);
        assertEquals(0, GameCanvas.highestLevel);
        assertArrayEquals(new byte[12], BaseCanvas.readRecord(2));
        assertEquals(0, BaseCanvas.readRecord(1)[0]);
        // Level 2's entry is locked again once highestLevel is 0.
        assertEquals(0, MenuScreen.menuData[9] & 0x3000000);
    }

    /**
     * A demo of two games: changeState counts a game each time play is entered from the menu, and
     * writes the count to record 4.
     */
    static final String[] DEMO = {"Glu-Demo-Enabled: true", "Glu-Demo-URL: http://localhost/demo", "Glu-Demo-Game-Limit: 2",
        "Glu-Demo-Text: Thanks for playing the demo of this game"};

    @Test
    public void theDemoEndsAtItsGameLimit() throws Exception {
        start(true, DEMO);
        assertTrue(paint().texts.contains("Play demo"));
        for (int game = 1; game <= 2; game++) {
            play();
            assertEquals(1, GameCanvas.gameState);
            press(BACK, DOWN, DOWN, DOWN, SELECT);
        }
        start(false, DEMO);
        // A progress reset between games leaves record 4 alone. The third game still counts, and 3
        // > 2 makes the loop show the demo's end.
        press(DOWN, DOWN, DOWN, DOWN, SELECT, SELECT);
        play();
        waitFor(() -> MenuScreen.selectedIndex == GameCanvas.DEMO_END_MENU);
        Recorder g = paint();
        // The wrapped demo text is drawn in pieces, one of which is "demo ".
        assertTrue(g.texts.contains("Demo over") && g.texts.contains("demo "));
        assertTrue(press(SELECT).texts.contains("Buy the full game"));
        press(SELECT);
        assertTrue(AppConfig.gameStarted);
        assertEquals(0, MenuScreen.selectedIndex);
        // A demo without the redirect type returns to the main menu and the loop keeps running.
        assertTrue(canvas.running);
    }

    @Test
    public void theRedirectDemoOpensItsUrlAndExits() throws Exception {
        // A limit of 0 ends the demo after the first game, since 1 > 0.
        start(true, DEMO[0], DEMO[1], "Glu-Demo-Game-Limit: 0", "Glu-Demo-Type: redirect");
        play();
        waitFor(() -> MenuScreen.selectedIndex == GameCanvas.DEMO_END_MENU);
        press(SELECT, SELECT);
        assertFalse(canvas.running);
    }

    @Test
    public void theUpsellTextAsksForConfirmation() throws Exception {
        start(true, "Glu-Upsell-Enabled: true", "Glu-Upsell-Text: Get all levels", "Glu-Upsell-URL: http://localhost/buy");
        Recorder g = press(DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
        assertTrue(g.texts.contains("Get all levels") && !g.texts.contains("Are you sure?"));
        press(BACK);
        // Back from the upsell text leads to the top entry, not to 5.
        assertEquals(0, MenuScreen.selectedIndex);
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        assertTrue(paint().texts.contains("Are you sure?"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        start(true);
        // With upsell hidden, five downs land on Exit at entry 6.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, SELECT);
        assertFalse(canvas.running);
        assertFalse(canvas.soundPlayer.isEnabled());
    }
}
