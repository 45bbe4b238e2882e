import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;

/*
 * This is an odd ScrollPane that stays Java 1.0 compatible while still 
 * supporting a component bigger than the ScrollPane.
 *
 * The client may be any Component. It is placed inside a NoPaintPanel, a
 * Panel class that does nothing in its paint and update methods.
 * ScrollPanel does the actual painting through an offscreen image.
 *
 */

public
class ScrollPanel extends Panel{
	RepaintScrollbar horiz; // horizontal scrollbar
	RepaintScrollbar vert;
	Component client;
	int prevx; //previous x location
	int prevy;
	NoPaintPanel clientPanel;
	Image osimg; // offscreen image
	Image biggest; // largest offscreen image created so far
	Dimension bigSize;
	Graphics off;

	Dimension imSize;
	
	// a ScrollPanel without a client
	public ScrollPanel(){
		this(null);
	}

	public ScrollPanel(Component client){

		super();

		this.client = client;

		// vert and horiz sliders must exist before shown 
		horiz = new RepaintScrollbar(this, Scrollbar.HORIZONTAL);
		vert = new RepaintScrollbar(this, Scrollbar.VERTICAL);
		
		clientPanel = new NoPaintPanel();
		clientPanel.setLayout(null); 
		setLayout(new BorderLayout());
		add("West",vert);
		add("South",horiz);
		add("Center",clientPanel);
		
		setClient(client);		
	}
	
	// client component must exist before shown 
	public void setClient(Component client){
		
		this.client = client;
		
		if(client != null) {
			// Uses the "Center" name, but clientPanel has a null layout, so the client keeps its
			// own position and size.
			clientPanel.add("Center",client);

		}
	}
	public Component getClient(){
		return client;
	}

	public void paint(Graphics g){

		Dimension d = size();
		int curx = horiz.getValue();
		int cury = vert.getValue();

		// Scroll distance since the last paint, used to shift what is already on screen.
		int dx = curx - prevx;
		int dy = cury - prevy;

		if(client != null){
		  			  
		// Shifts the client by the scroll offsets, e.g. scroll values 30,40 place it at -30,-40.
		client.move(-curx, -cury);
		
		Dimension cd = client.size();
		// create a new offscreen image respecting the min size of the client any time 
		// a component's wider (more width) or higher (more height) than the offscreen image
		if( osimg == null || imSize.width < cd.width || imSize.height < cd.height ) {
			// Reuses the largest buffer when it already covers the client, avoiding a fresh image
			// per size change.
			if( biggest == null || bigSize.width < cd.width || bigSize.height < cd.height ) {
				try{
					osimg = createImage(cd.width,cd.height);
					off = osimg.getGraphics();
					imSize = cd;
					biggest = osimg;
					bigSize = cd;
				}catch(Exception e){
					dbg(e.toString());
					// Leaves prevx and prevy unchanged, so the next paint still measures scrolling
					// from the last drawn position.
					return; // quit painting
				}
			}else{
				// reuse the biggest buffer
				osimg = biggest;
				imSize = cd;
			}
		
		}
		
		// only need to do this stuff when a buffer exists			
		if(osimg != null){
		
			// clip so that we don't draw into the scrollbar areas
			int swidth = vert.size().width;
			int sheight = horiz.size().height;
			off.setClip(swidth,0,size().width-swidth,size().height - sheight);
			
			clientPanel.paint(off);
		
			// move the prev img: what stood at dx,dy now stands at the panel origin
			g.copyArea(0,0,d.width,d.height,-dx,-dy);

			// draw the next incr: the strip that one bar's move uncovers, else the whole panel
			if((dx==0)!=(dy==0)) g.clipRect(dx>0?d.width-dx:0,dy>0?d.height-dy:0,dx==0?d.width:Math.abs(dx),dy==0?d.height:Math.abs(dy));
			g.drawImage(osimg,-curx,-cury,this);
			
		}	
		}
		
		prevx = curx;
		prevy = cury;
	}
	
	public void update(Graphics g){
		paint(g);
	}

	private void dbg(String s){
 		System.out.println(s);
	}

	// update the sliders
	public void reshape(int x, int y, int width, int height){
		super.reshape(x,y,width,height);
		Dimension d = size();
		if(client!=null){
			Dimension np = client.size();
			int h = d.height;
			int w = d.width;
			// Scroll range runs from 0 to client size minus the panel's visible size (the panel less
			// the other scroll bar), e.g. client height 500 in a 220 panel with a 20 bar gives values
			// up to 300: the maximum is the client size, the visible amount 200.
			vert.setValues(vert.getValue(),h-horiz.size().height,0,np.height);
			horiz.setValues(horiz.getValue(),w-vert.size().width,0,np.width);
		}
	}
	
}
