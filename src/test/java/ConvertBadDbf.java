import netrexx.lang.Rexx;

/** Test helper: DBF->DAT on bad.dbf, as the button hands it on; exit 3 if the conversion returns. */
public class ConvertBadDbf
{
  public static void main(String[] args) throws Exception
  {
    MaxBase mb=new MaxBase(new String[0]);
    Work.call(mb,"ConvertDbfToDat",new Rexx("bad.dbf"),new Rexx("bad"));
    System.exit(3);
  }
}
