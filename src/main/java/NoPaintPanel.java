/*
 * An AWT Panel that draws nothing; its empty update also skips the default background clearing.
 */
import java.awt.Graphics;
import java.awt.Panel;

class NoPaintPanel extends Panel{

  public NoPaintPanel(){
		super();
	}

	public void paint(Graphics g){}
	
	public void update(Graphics g){}
}
