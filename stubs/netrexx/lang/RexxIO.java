/* Stand-in for the NetRexx runtime (netrexx.lang): RexxIO, the SAY instruction. */
package netrexx.lang;

public class RexxIO
{
  public static void Say(Rexx line)
  {
    System.out.println(line.toString());
  }
}
