import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: loading, the menus, the texts and art, the game flow around the play state, the
 * progress (record 1) and the demo's count of games (record 4). The menu table (resource 0x3002)
 * holds the main menu at 0-7, the levels at 8-19, the modes at 20-22, the confirmation at 23-24,
 * the pause menu at 25-29, the level's end at 30-31 and the demo's end at 32-33.
 */
public class GameCanvas extends BaseCanvas implements Runnable {

    static final int LEVELS = 8;
    static final int PAUSE_MENU = 25;
    static final int LEVEL_DONE_MENU = 30;
    static final int DEMO_END_MENU = 32;
    private static final int TOP = 24;
    private static final int[] COLORS = {0xffffff, 0xffcc00};

    public static int gameState;
    public static int playState;
    public static int highestLevel;
    public static int currentLevel;
    public static int[] levelIds = {0x3010, 0x3011, 0x3012, 0x3013, 0x3014, 0x3015, 0x3016, 0x3017, 0x3018, 0x3019, 0x301a, 0x301b};
    public static int fontHeight;
    public static boolean soundOn;
    public static int backMode;
    public static int menuMode;

    public boolean needsRepaint = true;
    public boolean fullRedraw;
    public int loadProgress;
    public int loadTotal = 3;
    public int maxScroll;
    public Sprite[] sprites;
    public Sprite[] menuFrames;
    public int textStyle;
    public int levelId;
    public int previousState;
    public boolean inMenu = true;
    public boolean newGame;
    public boolean levelSelect;
    public boolean levelComplete;
    public boolean levelStarted;
    public boolean resumed;
    public boolean fromPause;
    public boolean alternateMode;
    public boolean modeChosen;
    public boolean demoEnabled;
    public int demoLimit;
    public String demoUrl;
    public boolean upsellEnabled;
    public String upsellUrl;
    public String upsellText;
    int gamesPlayed;

    private final BOND22MIDlet midlet;
    private final MenuScreen menu = new MenuScreen(this);
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private final int rowHeight;
    private Vector texts;
    private int style;
    final int[] indicatorFrames = new int[4];
    final int[] indicatorDelays = new int[4];
    final int[] indicatorTimes = new int[4];

    public GameCanvas(BOND22MIDlet midlet) {
        this.midlet = midlet;
        gameState = 0;
        currentLevel = 0;
        AppConfig.loadKeyMappings(midlet);
        AppConfig.loadDemoSettings(this, midlet);
        fontHeight = font.getHeight();
        rowHeight = fontHeight + 4;
        MenuScreen.visibleRows = maxScroll = (getHeight() - TOP - 28) / rowHeight - 1;
        byte[] image = loadResource(0x400);
        Image background = Image.createImage(image, 0, image.length);
        Sprite sprite = new Sprite(background);
        sprite.width = (short) background.getWidth();
        sprite.height = (short) background.getHeight();
        sprites = new Sprite[] {sprite};
        menuFrames = cutFrames(loadResource(0x401), loadResource(0x3003));
        menu.loadMenu();
        if (!upsellEnabled) {
            MenuScreen.menuData[5] &= 0xfcffffff;
        }
        new SoundPlayer(this, 12);
        menu.reset();
        new Thread(this).start();
    }

    /** Each frame is six shorts of the table: source x and y, width, height, offset x and y. */
    private static Sprite[] cutFrames(byte[] image, byte[] table) {
        Image img = Image.createImage(image, 0, image.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(table));
        Sprite[] frames = new Sprite[table.length / 12];
        try {
            for (int i = 0; i < frames.length; i++) {
                Sprite frame = frames[i] = new Sprite(img);
                frame.srcX = in.readShort();
                frame.srcY = in.readShort();
                frame.width = in.readShort();
                frame.height = in.readShort();
                frame.offsetX = in.readShort();
                frame.offsetY = in.readShort();
            }
        } catch (IOException e) {
        }
        return frames;
    }

    /** The loop: loads step by step, then keeps the indicators' time and the game flow, and paints. */
    public void run() {
        while (running) {
            synchronized (this) {
                if (loadProgress < loadTotal) {
                    load(loadProgress++);
                } else if (gameState == 0) {
                    gameState = 80;
                    showMenu(0, 0);
                } else if (gameState == 1 && demoEnabled && gamesPlayed > demoLimit) {
                    gameState = 80;
                    showMenu(DEMO_END_MENU, 0);
                } else if (gameState == 1 && currentLevel >= levelIds.length) {
                    gameState = 80;
                    currentLevel = 0;
                    levelStarted = false;
                    showMenu(0, 0);
                } else if (gameState == 1 && !levelStarted) {
                    startLevel();
                }
                for (int i = 0; i < 4; i++) {
                    indicatorTimes[i] += 50;
                }
            }
            if (soundPlayer.pendingIndex >= 0) {
                soundPlayer.run();
            }
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    private void load(int step) {
        if (step == 0) {
            texts = new Vector();
            String all = new String(loadResource(0x3004));
            for (int start = 0, end; start < all.length(); start = end + 1) {
                end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                texts.addElement(all.substring(start, end));
            }
        } else if (step == 1) {
            soundPlayer.loadSound(0, 0x805, 0, 0);
        } else {
            loadRecord(1);
            byte[] games = readRecord(4);
            gamesPlayed = games == null ? 0 : parseInt(new String(games), 0);
            soundOn = soundPlayer.isEnabled();
        }
    }

    protected synchronized void keyPressed(int code) {
        int key = 0;
        for (int i = 1; i < keyMap.length; i++) {
            if (keyMap[i] == code) {
                key = i;
            }
        }
        if (key == 0 || gameState == 0) {
            return;
        }
        if (gameState == 1) {
            GameplayStandIn.keyPressed(this, key);
        } else {
            menu.markPending(key);
            menu.handleKey(key);
        }
        repaint();
    }

    protected synchronized void paint(Graphics g) {
        if (gameState == 1) {
            GameplayStandIn.paint(this, g);
            return;
        }
        menu.paint(g);
        if (gameState == 0) {
            return;
        }
        int[] x = {0, getWidth() / 2, 20, getWidth() - 20};
        for (int i = 0; i < 4; i++) {
            if (indicatorDelays[i] == 0 || indicatorTimes[i] < indicatorDelays[i]) {
                drawFrame(g, menuFrames, indicatorFrames[i], x[i], getHeight() - (i == 0 ? 20 : 10), 0);
            }
        }
        if (MenuScreen.selectedIndex == DEMO_END_MENU && AppConfig.demoText != null) {
            AppConfig.drawWrappedText(this, g, AppConfig.demoText, 10, TOP + 3 * rowHeight, getWidth() - 20, textStyle);
        }
    }

    public String getText(int id) {
        return (String) texts.elementAt(id);
    }

    public void drawText(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(COLORS[style]);
        g.drawString(s, x, y, anchor);
    }

    public int textWidth(String s) {
        return font.stringWidth(s);
    }

    public int charWidth(char c) {
        return font.charWidth(c);
    }

    public int lineHeight() {
        return fontHeight;
    }

    public void setTextStyle(int style) {
        this.style = style;
    }

    /** Under the pause menu the game shows; elsewhere the screen is cleared. */
    public void drawBackground(Graphics g) {
        if (gameState == 102) {
            GameplayStandIn.paint(this, g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    public void drawFrame(Graphics g, Sprite[] frames, int frame, int x, int y, int op) {
        frames[frame].draw(g, x, y, op);
    }

    /** Draws the part of a frame that the loading has reached; bank is the frames' image id. */
    public void drawFrameRegion(Graphics g, Sprite[] frames, int bank, int frame, int x, int y, int op) {
        Sprite sprite = frames[frame];
        g.setClip(x + sprite.getAnchorX(op), 0, sprite.width * loadProgress / loadTotal, getHeight());
        sprite.draw(g, x, y, op);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /** Shows a frame in an indicator slot; bank is the frames' image id. */
    public void setIndicator(int slot, int bank, int frame) {
        indicatorFrames[slot] = frame;
        indicatorTimes[slot] = 0;
    }

    /** After ms the slot's frame hides until it is set again; 0 keeps it shown. */
    public void setIndicatorDelay(int slot, int ms) {
        indicatorDelays[slot] = ms;
    }

    /** Row 0 is the centred line at the top, rows from 1 the list, each moved by x, y and spacing. */
    public void getRowPosition(int x, int y, int spacing, short[] out, boolean centreRowZero, int row) {
        out[0] = (short) (x + (row == 0 && centreRowZero ? getWidth() / 2 : 24));
        out[1] = (short) (y + TOP + row * (rowHeight + spacing));
    }

    /**
     * Leaves the menus for play, the play state going from fromPlay to toPlay; a play entered from
     * the state fromMenu counts as a game of the demo.
     */
    public void changeState(int fromPlay, int toPlay, int fromMenu, int toMenu) {
        playState = toPlay;
        if (gameState == fromMenu && demoEnabled) {
            saveRecord(4, String.valueOf(++gamesPlayed).getBytes());
        }
        gameState = 1;
        soundPlayer.stopPlayer();
    }

    /** A new game: its first level starts afresh. */
    public void prepareGame() {
        levelStarted = false;
    }

    /** Starts the level at currentLevel and keeps the progress. */
    public void startLevel() {
        levelStarted = true;
        levelComplete = false;
        saveRecord(1, new byte[] {(byte) highestLevel});
        MenuScreen.updateLocks();
    }

    public void setPaused(boolean paused) {
        if (!paused) {
            gameState = previousState;
        } else if (gameState == 1) {
            previousState = gameState;
            gameState = 102;
            showMenu(PAUSE_MENU, 1);
        }
    }

    /** Selects entry; mode 0 is the main menu with its music, 1 a menu over the game. */
    public void showMenu(int entry, int mode) {
        MenuScreen.selectedIndex = entry;
        backMode = mode == 0 ? 2 : 1;
        menu.reset();
        menu.visible = true;
        fullRedraw = needsRepaint = true;
        if (mode == 0) {
            soundPlayer.pendingIndex = 0;
        }
    }

    /** Back leads to the main menu entry chosen last; reaching the main menu from over the game leaves the game. */
    public void onSelectionChanged() {
        if (MenuScreen.selectedIndex < LEVELS) {
            menu.returnIndex = MenuScreen.selectedIndex;
            if (gameState == 102) {
                gameState = 80;
                showMenu(MenuScreen.selectedIndex, 0);
            }
        }
    }

    public void resetRecord(int id) {
        saveRecord(id, new byte[1]);
    }

    /** Reads the progress, highestLevel, and locks the levels not reached. */
    public void loadRecord(int id) {
        byte[] data = readRecord(id);
        highestLevel = data == null ? 0 : data[0];
        MenuScreen.updateLocks();
    }

    public void openUrl(String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }

    public void exitGame() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public synchronized void showNotify() {
        if (gameState == 80) {
            soundPlayer.pendingIndex = 0;
        }
        repaint();
    }

    public synchronized void hideNotify() {
        soundPlayer.stopPlayer();
        setPaused(true);
    }
}
