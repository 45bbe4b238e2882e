/* Stand-in for the applet viewer (the "applet" command): a host program, not rebuilt here.
   It reads the page's <applet code=... width=... height=...> tag, creates the applet, gives it
   an AppletStub whose document base is the page's folder, shows it in a Frame and calls init()
   and start(). The applet reads this process's standard input. */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext
{
  private final URL base;
  private final Frame frame;
  private final Applet applet;

  private AppletHost(File page, String code, int width, int height) throws Exception
  {
    base=page.getAbsoluteFile().getParentFile().toURI().toURL();
    applet=(Applet)Class.forName(code.replaceAll("\\.class$","")).getDeclaredConstructor().newInstance();
    frame=new Frame(page.getName());
    applet.setStub(this);
    applet.setSize(width,height);
    frame.add(applet);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });
  }

  public static void main(String[] args) throws Exception
  {
    File page=new File(args[0]);
    String html=new String(Files.readAllBytes(page.toPath()),"ISO-8859-1");
    Matcher tag=Pattern.compile("(?is)<applet\\b([^>]*)>").matcher(html);
    if(!tag.find()) throw new IllegalArgumentException("no <applet> tag in "+page);
    AppletHost host=new AppletHost(page,attribute(tag.group(1),"code"),
      Integer.parseInt(attribute(tag.group(1),"width")),Integer.parseInt(attribute(tag.group(1),"height")));
    host.applet.init();
    host.applet.start();
    host.frame.addNotify();
    host.appletResize(host.applet.getWidth(),host.applet.getHeight());
    host.frame.setVisible(true);
  }

  private static String attribute(String attrs, String name)
  {
    Matcher m=Pattern.compile("(?i)\\b"+name+"\\s*=\\s*[\"']?([^\"'\\s>]+)").matcher(attrs);
    if(!m.find()) throw new IllegalArgumentException("no "+name+" in <applet>");
    return m.group(1);
  }

  /* AppletStub */
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return base; }
  public URL getCodeBase() { return base; }
  /**
   * Every parameter is null here; the applet viewer gives the value of the page's matching PARAM
   * tag.
   */
  public String getParameter(String name) { return null; }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height)
  {
    java.awt.Insets in=frame.getInsets();
    frame.setSize(width+in.left+in.right,height+in.top+in.bottom);
  }

  /* AppletContext: images come from the toolkit; the rest is not used by the page */
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  /**
   * No clip is loaded either, where the viewer returns one.
   */
  public AudioClip getAudioClip(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
  public void showDocument(URL url) {}
  public void showDocument(URL url, String target) {}
  public void showStatus(String status) {}
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
