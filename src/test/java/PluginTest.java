/*
 * Checks the plug-in chain from MaxBase's plug-in button through txtimg to TGShow in the applet
 * host. Each test starts in a cleaned folder with a fake "applet" script, which logs its arguments
 * and the first two lines of its input to applet.log. waitLog polls that log, while show writes a
 * page copy, a text file and a red image, runs AppletHost with System.in replaced, and returns the
 * TGShow it finds. paint renders a TGShow onto a white 300x100 image for pixel checks.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import netrexx.lang.Rexx;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The plug-in chain: MaxBase's plug-in button, txtimg, and TGShow in the applet host. */
class PluginTest extends Work
{
  @BeforeEach
  void empty() throws Exception
  {
    clean();
    // an "applet" command that logs its arguments and the two lines it is given
    new File("fake").mkdir();
    // head -2 copies only the first two input lines, so each call adds three lines: the arguments,
    // the image and the text.
    Files.write(Paths.get("fake/applet"),Arrays.asList("#!/bin/sh","echo \"$@\" >> applet.log","head -2 >> applet.log"));
    new File("fake/applet").setExecutable(true);
    // Deleting the old log makes waitLog wait for lines from this test.
    new File("applet.log").delete();
  }

  List<String> waitLog(int lines) throws Exception
  {
    // Polls up to 100 times at 100 ms, about ten seconds, until the log has the wanted number of
    // lines.
    for(int i=0; i<100&&(!new File("applet.log").exists()||lines("applet.log").size()<lines); i++) Thread.sleep(100);
    return lines("applet.log");
  }

  @Test
  void pluginButtonHandsTheSelectedRecordsToTxtimg() throws Exception
  {
    RXDbase db=create("pics","IMAGE1:12:ISAM00","NOTE:4:NONE0","TEXT1:12:NONE0");
    save(db,"a.png","one","a.txt");
    save(db,"b.png","two","b.txt");
    save(db,"c.png","three","c.txt");
    db.disconnect();
    Files.write(Paths.get("plugin.ini"),Arrays.asList("Show",
      "env PATH="+new File("fake").getAbsolutePath()+":/usr/bin:/bin java -cp "+CLASSES+" txtimg"));
    MaxBase mb=new MaxBase(new String[] {"pics.dat"});
    try {
      java.awt.List list=(java.awt.List)get(mb,"DbList");
      list.select(1);
      list.select(3);
      press(mb,"bnPuno");
      assertEquals("Show",((java.awt.Button)get(mb,"bnPuno")).getLabel());
      // Selected rows 1 and 3 are records a and c, each logged as one call: page, image, text.
      assertEquals(Arrays.asList("TGShow.htm","a.png","a.txt","TGShow.htm","c.png","c.txt"),waitLog(6).stream().map(String::trim).toList());
      // a command that cannot be started leaves the window working
      Files.write(Paths.get("plugin.ini"),Arrays.asList("Show","no-such-plugin"));
      mb.dispose();
      mb=new MaxBase(new String[] {"pics.dat"});
      ((java.awt.List)get(mb,"DbList")).select(1);
      press(mb,"bnPuno");
    } finally {
      mb.dispose();
    }
  }

  @Test
  void txtimgEndsWithoutAnImageField() throws Exception
  {
    Process p=new ProcessBuilder("java","-cp",CLASSES,"txtimg").start();
    // The input describes two fields, neither of them an image field, so txtimg ends with 0 and
    // never writes the log.
    p.getOutputStream().write("2\nNAME\nTEXT1\n1\nx\ny.txt\n".getBytes());
    p.getOutputStream().flush();
    assertEquals(0,p.waitFor());
    assertFalse(new File("applet.log").exists());
  }

  TGShow show(String image) throws Exception
  {
    Files.copy(new File(ROOT,"TGShow.htm").toPath(),Paths.get("TGShow.htm"));
    Files.write(Paths.get("note.txt"),Arrays.asList("first line","second","third"));
    BufferedImage red=new BufferedImage(20,10,BufferedImage.TYPE_INT_RGB);
    Graphics g=red.getGraphics();
    g.setColor(Color.RED);
    g.fillRect(0,0,20,10);
    ImageIO.write(red,"png",new File("red.png"));
    InputStream in=System.in;
    // AppletHost reads the image path and the text file name from standard input, so System.in is
    // swapped in and then restored.
    System.setIn(new ByteArrayInputStream((image+"\nnote.txt\n").getBytes()));
    try {
      AppletHost.main(new String[] {"TGShow.htm"});
    } finally {
      System.setIn(in);
    }
    for(Frame f: Frame.getFrames())
      if(f.isShowing()&&f.getTitle().equals("TGShow.htm")&&f.getComponentCount()>0&&f.getComponent(0) instanceof TGShow) {
        TGShow t=(TGShow)f.getComponent(0);
        // Renaming the frame stops a later call from finding this same window again.
        f.setTitle("done");
        return t;
      }
    throw new AssertionError("no TGShow window");
  }

  BufferedImage paint(TGShow t)
  {
    BufferedImage out=new BufferedImage(300,100,BufferedImage.TYPE_INT_RGB);
    Graphics g=out.getGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0,0,300,100);
    g.setColor(Color.BLACK);
    t.paint(g);
    return out;
  }

  @Test
  void tgshowShowsTheImageBesideTheText() throws Exception
  {
    TGShow t=show(new File("red.png").getAbsolutePath());
    // Entry 0 holds the line count, 3; the lines follow from entry 1.
    assertEquals("3",t.rRecTxt[0].toString());
    assertEquals("second",t.rRecTxt[2].toString());
    BufferedImage out=paint(t);
    assertEquals(Color.RED.getRGB(),out.getRGB(5,5));
    // The 20x10 image is drawn at the top left, so a pixel 50 down is still the white background.
    assertEquals(Color.WHITE.getRGB(),out.getRGB(5,50));
    ((Frame)t.getParent()).dispose();
  }

  @Test
  void tgshowWithoutImageShowsErroreAndTheText() throws Exception
  {
    TGShow t=show("missing.png");
    assertNull(t.goodimage);
    assertEquals("3",t.rRecTxt[0].toString());
    BufferedImage out=paint(t);
    BufferedImage expected=new BufferedImage(300,100,BufferedImage.TYPE_INT_RGB);
    Graphics g=expected.getGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0,0,300,100);
    g.setColor(Color.BLACK);
    // Without an image, "Errore!" takes its place; lines are spaced 12 pixels apart from y=12, at
    // x=5.
    g.drawString("Errore!",5,12);
    g.drawString("first line",5,24);
    g.drawString("second",5,36);
    g.drawString("third",5,48);
    for(int x=0; x<300; x++) for(int y=0; y<100; y++) assertEquals(expected.getRGB(x,y),out.getRGB(x,y));
    ((Frame)t.getParent()).dispose();
  }
}
