// STAND-IN for the Torpedo advert SDK's start screen (an ad service, not part of this game).
// It shows a blank placeholder that says so; select/fire continues into the game, the right
// soft key quits.
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AdvertTorpedoLi extends Canvas {
    private static AdvertTorpedoLi instance;
    private final ExtendTorpedoMidlet midlet;

    private AdvertTorpedoLi(ExtendTorpedoMidlet midlet) {
        this.midlet = midlet;
    }

    public static AdvertTorpedoLi Instance(ExtendTorpedoMidlet midlet) {
        if (instance == null || instance.midlet != midlet) {
            instance = new AdvertTorpedoLi(midlet);
        }
        return instance;
    }

    // The advert comes first until the player has continued past it.
    public boolean isStartScreen() {
        return !isShown() && midlet.originCanvas == null;
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.drawString("Advert stand-in", getWidth() / 2, getHeight() / 2 - 20, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Select: play", getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("Right soft key: exit", getWidth() / 2, getHeight() / 2 + 20, Graphics.TOP | Graphics.HCENTER);
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -7 || keyCode == -22) {
            midlet.destroyOriginApp();
        } else if (getGameAction(keyCode) == FIRE) {
            // off the event thread: startOriginApp waits there until the game's screen is current
            new Thread() {
                public void run() {
                    midlet.startOriginApp();
                }
            }.start();
        }
    }
}
