/*
 * Subclasses a MIDlet base class so that startApp can show the advSlip screen instead of running
 * the inherited start, while remembering the screen that was current. startOriginApp later
 * restores that remembered screen, creating it through the inherited start first if none was
 * captured.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ExtendTorpedoMidlet extends thesimspool {
	AdvertTorpedoLi		advSlip	= AdvertTorpedoLi.Instance(this);
	Displayable originCanvas = Display.getDisplay(this).getCurrent();
	
	public ExtendTorpedoMidlet() {
	}
	
	public void destroyApp(boolean arg0) {
		
		super.destroyApp(arg0);
	}
	
	public void pauseApp() {
		super.pauseApp();
	}
	
	public void startApp() {
	      Displayable current=Display.getDisplay(this).getCurrent();
		// When the remembered screen is advSlip itself, the inherited start runs directly.
		if(originCanvas==advSlip){
			super.startApp();
			return;
		}
		// Only the first non-null current screen is captured, so later resumes keep it.
		if(current!=null && originCanvas==null){
			originCanvas = current;
		}
		if(advSlip.isStartScreen())Display.getDisplay(this).setCurrent(advSlip);
		else super.startApp();
	}
	
	public void startOriginApp(){
		if(originCanvas==null){
			super.startApp();
			originCanvas = Display.getDisplay(this).getCurrent();
			// wait until the game's own screen replaces the advert
			while(originCanvas==advSlip){
				originCanvas = Display.getDisplay(this).getCurrent();
			}
		}
		Display.getDisplay(this).setCurrent(originCanvas);
		// If the restored screen is not actually shown, the inherited start runs again.
		if(!originCanvas.isShown())super.startApp();
	}
	
	public void destroyOriginApp(){
		destroyApp(true);
	}
}
