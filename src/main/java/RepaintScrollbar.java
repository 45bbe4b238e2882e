import java.awt.Component;
import java.awt.Event;
import java.awt.Scrollbar;

/* a Scrollbar that, on any event it receives, calls the given Component's
   repaint() method.
 */

class RepaintScrollbar extends Scrollbar{

	Component callBack;
	public RepaintScrollbar(Component callBack, int type){
		super(type);
		this.callBack = callBack;
	}

	/**
	 * Leaves callBack null, so events repaint nothing until setCallBack is called.
	 */
	public RepaintScrollbar(int type){
		super(type);
	}

	public void setCallBack(Component callBack){
		this.callBack=callBack;
	}

	public Component getCallBack(){
		return callBack;
	}

    /**
     * Every scrollbar event, of any kind, triggers a repaint of the callback and is reported as
     * handled by returning true.
     */
    public boolean handleEvent(Event e){
		if(callBack !=null) callBack.repaint();	
	    return true;
 	}
	 				
}
