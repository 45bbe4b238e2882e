import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import netrexx.lang.Rexx;

/** Test helpers: the working folder (target/test-work), databases, and MaxBase's window. */
class Work
{
  /**
   * The tests run in target/test-work, so two levels up is the project folder.
   */
  static final File ROOT=new File("../..").getAbsoluteFile().toPath().normalize().toFile();
  static final String CLASSES=new File(ROOT,"target/classes").getPath();

  static Rexx R(Object o) { return new Rexx(String.valueOf(o)); }

  static void clean()
  {
    // Only files are removed; folders stay.
    for(File f: new File(".").listFiles()) if(f.isFile()) f.delete();
  }

  static List<String> lines(String file) throws Exception
  {
    // ISO-8859-1 maps each byte to one character, so no byte can fail to decode.
    return Files.readAllLines(Paths.get(file),java.nio.charset.StandardCharsets.ISO_8859_1);
  }

  /** Creates base with fields given as "NAME:6:ISAM11", as the New DB wizard does. */
  static RXDbase create(String base, String... fields)
  {
    Rexx[][] st=new Rexx[fields.length+1][3];
    st[0][0]=R(fields.length);
    for(int i=0; i<fields.length; i++) {
      String[] p=fields[i].split(":");
      // Each definition row holds the width, the name and the index kind, in that order.
      st[i+1][0]=R(p[1]); st[i+1][1]=R(p[0]); st[i+1][2]=R(p[2]);
    }
    RXDbase db=new RXDbase();
    db.connect(R(base),st);
    return db;
  }

  /** One row, as MaxBase's Store saves it; answers "1" when written, "0" when refused. */
  static String save(RXDbase db, String... values)
  {
    // Column 1 of each field row is the one row being saved.
    Rexx[][] d=new Rexx[values.length+1][2];
    d[0][0]=R(1);
    for(int i=0; i<values.length; i++) d[i+1][1]=R(values[i]);
    return db.saverec(d,R("APPEND")).toString();
  }

  /** Field f of each loaded row, stripped, in the order loadrec gives. */
  static List<String> column(Rexx[][] rows, int f)
  {
    List<String> out=new ArrayList<>();
    for(int c=1; c<=rows[0][0].toint(); c++) out.add(rows[f][c].strip().toString());
    return out;
  }

  static Object get(Object o, String name) throws Exception
  {
    Field f=o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** Presses one of MaxBase's buttons (or picks a Choice) as AWT hands the event on. */
  static void press(MaxBase mb, String field) throws Exception
  {
    // The event's target is the component stored in the named field, as the old AWT event model
    // delivers it.
    mb.handleEvent(new Event(get(mb,field),Event.ACTION_EVENT,null));
  }

  /** Answers the next file dialogs that open with these file names, one each. */
  static void answer(String... names)
  {
    // Polls every 100 ms for a showing FileDialog. Hiding it ends its modal show with the file
    // set.
    Thread t=new Thread(() -> {
      try {
        for(String name: names) {
          FileDialog d=null;
          while(d==null) {
            Thread.sleep(100);
            for(Window w: Window.getWindows())
              if(w instanceof FileDialog&&w.isShowing()) d=(FileDialog)w;
          }
          d.setFile(name);
          d.setVisible(false);
          while(d.isShowing()) Thread.sleep(50);
        }
      } catch(InterruptedException e) {}
    });
    // A daemon thread does not keep the JVM alive if a dialog never opens.
    t.setDaemon(true);
    t.start();
  }
}
