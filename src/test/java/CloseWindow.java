import java.awt.Event;

/** Test helper: opens pp.dat in MaxBase and closes its window; exit 3 if it stays open. */
public class CloseWindow
{
  public static void main(String[] args) throws Exception
  {
    MaxBase mb=new MaxBase(new String[] {"pp.dat"});
    mb.handleEvent(new Event(mb,Event.WINDOW_DESTROY,null));
    System.exit(3);
  }
}
