import java.applet.Applet;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

import netrexx.lang.Rexx;

/**
 * Applet that shows an image with the lines of a text file to its right; each file name comes as
 * one line from rxIn, image first, then text.
 */
public class TGShow extends Applet {
  protected String  gif;
  protected String  recipe;
  protected Image goodimage;
  /**
   * Slot 0 holds the count of lines read and slots 1 upward the lines themselves, so at most 999
   * lines fit.
   */
  protected Rexx[] rRecTxt = new Rexx[1000];
  /**
   * Keeps the longest line read, so its length alone sets the width given to the text.
   */
  protected Rexx rMaxLine   = new Rexx("");
  protected RXFile rxRecipe = new RXFile();

  private final static Rexx EMPTY = new Rexx("");
  private final static Rexx ZERO = new Rexx(0);
  private final static Rexx ONE  = new Rexx(1);
  private final static Rexx MARGIN  = new Rexx(150);
  private final static Rexx PADDING = new Rexx(10);

  public void init() {
    RXFile       rxIn  = new RXFile();
    gif    = rxIn.linein().strip().toString();
    recipe = rxIn.linein().strip().toString();
    rRecTxt[0] = new Rexx((byte) 0);
    // A non-empty reply from "query exists" means the text file is there; when it is missing, the
    // image name is checked instead.
    if ((rxRecipe.stream(new Rexx(recipe), new Rexx('c'), new Rexx("query exists")).OpNotEq(null, EMPTY)) ){
      /* nella prima "query exists" viene controllato se esiste il file recipe */
      rxRecipe.stream(new Rexx(recipe), new Rexx('c'), new Rexx("open read"));
      // Reads until lines() reports none left, bumping the count in slot 0 before storing each
      // line at that index.
      while( (rxRecipe.lines().OpNotEq(null, ZERO)) ){
        rRecTxt[0] =  rRecTxt[0].OpAdd(null, ONE);
        rRecTxt[rRecTxt[0].toint()] = rxRecipe.linein();
        if( (rRecTxt[rRecTxt[0].toint()].length().OpGt(null, rMaxLine.length())) ){
          rMaxLine = rRecTxt[rRecTxt[0].toint()];
        }
      }
      /* while rxRecipe.lines */
      rxRecipe.stream(new Rexx('c'), new Rexx("close"));
    }
    else if( (rxRecipe.stream(new Rexx(gif), new Rexx('c'), new Rexx("query exists")).OpEq(null, EMPTY)) ){
      /* nella seconda "query exists", viene controllato se esiste la figura */
      /* non esiste neanche il "gif", smettere */
      System.exit(0); return ;
    }
    Image mImg = getImage(getDocumentBase(), gif);
    MediaTracker tracker = new MediaTracker(this);
    tracker.addImage(mImg, 0);
    try{
      // Blocks until the image finishes loading, so the width and height checks below see final
      // sizes.
      tracker.waitForID(0);
    } catch (InterruptedException e){
      return; }

    // A width or height of zero or less means the image did not load; goodimage then stays null.
    if( ((mImg.getWidth(this) > 0) &&
        (mImg.getHeight(this) > 0)) ){
      goodimage = mImg;
    }
    /* se non ci sono ne' immagine ne' testo, smettere */
    if( ((goodimage == null) & (rRecTxt[0].OpEq(null, ZERO))) ){
      System.exit(0); return ;
    }
  } /* init */

  public void paint(java.awt.Graphics g)
  {
    int wd;
    int ht;
    Font mFont;
    int i;
    mFont= new Font("Courier", 0, 12);
    if( (goodimage != null) ) {
      wd = goodimage.getWidth(this);
      ht = goodimage.getHeight(this);
      if( (rRecTxt[0].OpGt(null, ZERO)) ){
        /* larghezza: immagine + testo (circa 5/7 della dimensione del font per carattere) + margine */
        if( (new Rexx(ht).OpGt(null, new Rexx(mFont.getSize()).OpMult(null, rRecTxt[0]))) ){
          // 12 * 5 / 7 gives 8 pixels per character, so an 80-character line needs 640 plus 150
          // for the margin.
          resize(new Rexx(wd).OpAdd(null, new Rexx(mFont.getSize() * 5 / 7).OpMult(null, rMaxLine.length())).OpAdd(null,
          MARGIN
          ).toint(), ht + 5);
        }
        else{
          resize(new Rexx(wd).OpAdd(null, new Rexx(mFont.getSize() * 5 / 7).OpMult(null, rMaxLine.length())).OpAdd(null, MARGIN).toint(),
          new Rexx(mFont.getSize()).OpMult(null, rRecTxt[0]).OpAdd(null, PADDING
          ).toint());
        }
        // Line i is drawn with its baseline at 12 * i pixels, beside the image plus 5.
        for(i=1 ;  ; i=i+1){if( (i > rRecTxt[0].toint()) )break;
          /* Per ogni riga, scrivi il suo testo */
          g.drawString(rRecTxt[i].toString(), wd + 5, mFont.getSize() * i);
        }
      }
      else{
        resize(wd + 5, ht + 5);
      }
      g.drawImage(goodimage, 1, 1, wd, ht, this);
    }
    else{
      /* Avviso che l'immagine non c'e' */
      g.drawString("Errore!", 5, mFont.getSize());
      resize(
      new Rexx(mFont.getSize() * 4 / 7).OpMult(null, rMaxLine.length()).OpAdd(null, MARGIN).toint(),
      new Rexx(mFont.getSize()).OpMult(null, rRecTxt[0].OpAdd(null, ONE)).OpAdd(null, PADDING).toint()
      );
      // the text starts on the line below the notice
      for(i=1 ;  ; i=i+1){if( (i > rRecTxt[0].toint()) )break;
        /* don't panicare, rxRecipe.lines == 0 allora non mostra niente */
        g.drawString(rRecTxt[i].toString(), 5, mFont.getSize() * (i + 1));
      }
    }
    return ;
  } /* paint */

}
