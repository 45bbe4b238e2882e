import java.awt.TextField;
import java.awt.event.WindowEvent;

/** Test helper: opens pp.dat in MaxBase, gives a text field the focus, then closes the window
    as a window manager does; exit 3 if it stays open. */
public class CloseWindow
{
  public static void main(String[] args) throws Exception
  {
    MaxBase mb=new MaxBase(new String[] {"pp.dat"});
    Work.press(mb,"bnRecords");
    Work.press(mb,"bnAdd");
    TextField tf=(TextField)Work.get(mb,"tfOne");
    // Waits up to 5 seconds (50 tries of 100 ms) for the focus, and exits with 4 if it never
    // comes.
    for(int i=0; i<50&&!tf.isFocusOwner(); i++) { tf.requestFocus(); Thread.sleep(100); }
    if(!tf.isFocusOwner()) System.exit(4);
    mb.dispatchEvent(new WindowEvent(mb,WindowEvent.WINDOW_CLOSING));
    // Reached only if the closing event did not end the JVM; the caller expects exit 0.
    System.exit(3);
  }
}
