import javax.microedition.lcdui.Graphics;

/**
 * A plain stand-in for the gameplay, which is not in this code: the play state shows the level
 * and the mode, select completes the level and a soft key pauses. The level's end, progress, pause
 * and resume around it are GameCanvas's and MenuScreen's own.
 */
final class GameplayStandIn {

    static void paint(GameCanvas game, Graphics g) {
        g.setColor(0x204020);
        g.fillRect(0, 0, game.getWidth(), game.getHeight());
        int x = game.getWidth() / 2;
        int y = game.getHeight() / 4;
        int level = Math.min(GameCanvas.currentLevel, GameCanvas.levelIds.length - 1);
        game.drawText(g, game.getText(MenuScreen.menuData[GameCanvas.LEVELS + level] & 0xff), x, y, Graphics.TOP | Graphics.HCENTER);
        game.drawText(g, game.getText(game.alternateMode ? 9 : 8), x, y + game.lineHeight(), Graphics.TOP | Graphics.HCENTER);
        game.drawText(g, game.getText(28), x, y + 3 * game.lineHeight(), Graphics.TOP | Graphics.HCENTER);
        game.drawText(g, game.getText(29), x, y + 4 * game.lineHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    static void keyPressed(GameCanvas game, int key) {
        if (key == 8) {
            game.levelComplete = true;
            game.previousState = GameCanvas.gameState;
            GameCanvas.gameState = 102;
            game.showMenu(GameCanvas.LEVEL_DONE_MENU, 1);
        } else if (key == 27 || key == 29) {
            game.setPaused(true);
        }
    }
}
