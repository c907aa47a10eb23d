/*
 * Draws one region of a shared image at a point moved by the region's offset; when the transform
 * mirrors an axis, the offset is measured from the region's far edge instead.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

    private Image image;
    public short offsetX;
    public short offsetY;
    public short width;
    public short height;
    public short anchorX;
    public short anchorY;
    public short boundsWidth;
    public short boundsHeight;

    /**
     * Top-left corner of the region inside the image.
     */
    short srcX;

    short srcY;

    Sprite(Image img) {
        image = img;
    }

    public final void draw(Graphics g, int x, int y, int op) {
        // bit 2 mirrors horizontally, bit 1 vertically
        x += ((op & 2) != 0 ? -(offsetX + width) : offsetX);
        y += ((op & 1) != 0 ? -(offsetY + height) : offsetY);

        if(width>0 && height>0){ // only draw regions with a positive size
              // the shifted point is the region's top-left corner
              g.drawRegion(image, srcX, srcY, width, height, op, x, y, Graphics.TOP | Graphics.LEFT);
        }      
    }   

    /**
     * Gives the x shift draw applies: offsetX 3 and width 10 give 3 unmirrored and -13 mirrored.
     */
    public final int getAnchorX(int op) {
        return (op & 2) != 0 ? -(offsetX + width) : offsetX;
    }

    public final int getAnchorY(int op) {
        return (op & 1) != 0 ? -(offsetY + height) : offsetY;
    }


}
