/*
 * Drives a MaxBase window through named components, fetched with get and triggered with press, and
 * checks its title, the rows of DbList, the buttons it holds and the files written in the working
 * folder. Every test starts from a cleaned folder and disposes its window afterwards if it built
 * one. people() writes the four-record pp database, which ConversionTest also uses. The last test
 * runs CloseWindow in a separate JVM, because that program ends with System.exit.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** MaxBase's jobs from its buttons, under Xvfb, on files in the working folder. */
class MaxBaseTest extends Work
{
  /**
   * Stays null in any test that builds no window; close() checks for that before disposing.
   */
  MaxBase mb;

  @BeforeEach
  void empty() { clean(); }

  @AfterEach
  void close() { if(mb!=null) mb.dispose(); }

  /**
   * With fields given, each row is reordered to CITY, NAME, AGE to match the caller's field order;
   * rows are saved BOB first, so the file order differs from the index order.
   */
  static void people(String... fields)
  {
    RXDbase db=create("pp",fields.length>0?fields:new String[] {"NAME:6:ISAM11","AGE:3:ISAM00","CITY:10:NONE1"});
    for(String[] r: new String[][] {{"BOB","30","Rome"},{"ALICE","25","Paris"},{"CARL","9","Oslo"},{"DAN","100","Bonn"}})
      save(db,fields.length>0?new String[] {r[2],r[0],r[1]}:r);
    db.disconnect();
  }

  List<String> rows() throws Exception { return Arrays.asList(list().getItems()); }
  java.awt.List list() throws Exception { return (java.awt.List)get(mb,"DbList"); }
  TextField text(String name) throws Exception { return (TextField)get(mb,name); }

  /** The labels of the buttons that the window shows now. */
  List<String> buttons()
  {
    List<String> out=new ArrayList<>();
    collect(mb,out);
    return out;
  }

  /**
   * Walks the component tree depth first and collects every Button with no visibility check, so
   * the result depends on which panels are attached at that moment.
   */
  static void collect(Container c, List<String> out)
  {
    for(Component k: c.getComponents()) {
      if(k instanceof Button) out.add(((Button)k).getLabel());
      if(k instanceof Container) collect((Container)k,out);
    }
  }

  void pick(String choice, int index) throws Exception
  {
    Choice ch=(Choice)get(mb,choice);
    ch.select(index);
    // Choice.select fires no event, so an ACTION_EVENT is passed to handleEvent to make MaxBase
    // react to the new page.
    mb.handleEvent(new Event(ch,Event.ACTION_EVENT,null));
  }

  @Test
  void startsWithoutDatabase()
  {
    mb=new MaxBase(new String[0]);
    assertEquals("One-line view - no database loaded",mb.getTitle());
    assertEquals(Arrays.asList("Tools..","Login"),buttons());
  }

  @Test
  void startsOnTheDatabaseNamed() throws Exception
  {
    people();
    mb=new MaxBase(new String[] {"pp.dat"});
    assertEquals("One-line view for database pp; 4 active records; 4 showed here",mb.getTitle());
    // Rows follow AGE order (9, 25, 30, 100), not NAME order, and the first row is the header.
    assertEquals(Arrays.asList("  NAME.AGE.      CITY.","  CARL.  9.      Oslo."," ALICE. 25.     Paris.","   BOB. 30.      Rome.","   DAN.100.      Bonn."),rows());
    assertEquals(Arrays.asList("Tools..","Records..","Logout","Sel All","Des All"),buttons());
  }

  @Test
  void loginOpensADatFileAndLogoutClosesIt() throws Exception
  {
    people();
    mb=new MaxBase(new String[0]);
    // Answering a .txt file leaves the window with no database.
    answer("pp.txt");
    press(mb,"bnConnect");
    assertEquals("One-line view - no database loaded",mb.getTitle());
    answer("pp.dat");
    press(mb,"bnConnect");
    assertEquals("One-line view for database pp; 4 active records; 4 showed here",mb.getTitle());
    assertEquals(5,rows().size());
    press(mb,"bnDisconnect");
    assertEquals("One-line view - no database loaded",mb.getTitle());
    assertEquals(0,rows().size());
  }

  @Test
  void newDatabaseWizardSavesTheFields() throws Exception
  {
    mb=new MaxBase(new String[0]);
    press(mb,"bnDbTools");
    press(mb,"bnCreate");
    text("tfCrName").setText("CODE");
    text("tfCrLength").setText("4");
    ((Choice)get(mb,"chCrIndex")).select(2);
    press(mb,"bnCrNext");
    assertEquals("",text("tfCrName").getText());
    text("tfCrName").setText("NOTE");
    text("tfCrLength").setText("8");
    // Prev brings back the first field's name and its strategy choice.
    press(mb,"bnCrPrev");
    assertEquals("CODE",text("tfCrName").getText());
    assertEquals(2,((Choice)get(mb,"chCrIndex")).getSelectedIndex());
    press(mb,"bnCrNext");
    assertEquals("NOTE",text("tfCrName").getText());
    answer("nd");
    press(mb,"bnCrDone");
    // a new field starts at the first strategy
    assertEquals(Arrays.asList("Active record?|CODE|NOTE|","NONE|ISAM00|NONE0|","1|4|8|"),lines("nd.dat"));
    assertEquals("Succesfully saved. Hit 'Cancel' to return to db browsing.",((Label)get(mb,"laCrInfo")).getText());
    // A second save under the same name is refused.
    answer("nd");
    press(mb,"bnCrDone");
    assertEquals("Can't save. File exists.",((Label)get(mb,"laCrInfo")).getText());
  }

  @Test
  void recordsAreAddedModifiedAndDeleted() throws Exception
  {
    people();
    mb=new MaxBase(new String[] {"pp.dat"});
    press(mb,"bnRecords");
    press(mb,"bnAdd");
    text("tfOne").setText("EVE");
    text("tfTwo").setText("41");
    text("tfThree").setText("Lima");
    press(mb,"bnAStore");
    // Index 7 is the line after the 3 header lines and 4 records.
    assertEquals("Y|   EVE| 41|      Lima",lines("pp.dat").get(7));
    press(mb,"bnRefresh");
    // After Refresh, EVE (41) falls between BOB (30) and DAN (100) in AGE order, at row 4.
    assertEquals("   EVE. 41.      Lima.",rows().get(4));
    list().select(4);
    press(mb,"bnModify");
    assertEquals("EVE",text("tfOne").getText());
    text("tfOne").setText("FAY");
    press(mb,"bnMStore");
    assertEquals("   FAY. 41.      Lima.",rows().get(4));
    assertEquals("Y|   FAY| 41|      Lima",lines("pp.dat").get(7));
    // Delete with no row selected does nothing
    press(mb,"bnDelete");
    // Rows 1 and 2 are CARL and ALICE; after the confirmation, both are flagged N in the file and
    // leave the list.
    list().select(1);
    list().select(2);
    press(mb,"bnDelete");
    press(mb,"bnDelYes");
    assertEquals("N| ALICE| 25|     Paris",lines("pp.dat").get(4));
    assertEquals("N|  CARL|  9|      Oslo",lines("pp.dat").get(5));
    assertEquals(4,rows().size());
    assertFalse(rows().contains("  CARL.  9.      Oslo."));
    // after a delete of several rows, Add starts with empty fields
    press(mb,"bnAdd");
    assertEquals("",text("tfOne").getText());
  }

  @Test
  void formViewShowsFiveFieldsAPage() throws Exception
  {
    String[] f=new String[10];
    // Only F1 is indexed; ten fields at five a page give two pages.
    for(int i=0; i<10; i++) f[i]="F"+(i+1)+":3:"+(i==0?"ISAM00":"NONE0");
    RXDbase db=create("wide",f);
    save(db,"a","b","c","d","e","f","g","h","i","j");
    db.disconnect();
    mb=new MaxBase(new String[] {"wide.dat"});
    list().select(1);
    press(mb,"bnFormView");
    assertEquals("Form View (just browsing)",mb.getTitle());
    Choice pages=(Choice)get(mb,"chFPage");
    assertEquals(2,pages.getItemCount());
    assertEquals("F1",((Label)get(mb,"laOne")).getText());
    pick("chFPage",1);
    assertEquals("F6",((Label)get(mb,"laOne")).getText());
    assertEquals("f",text("tfOne").getText());
    assertEquals("j",text("tfFive").getText());
  }

  @Test
  void filterWithSeveralConditionsAndEmptyFilter() throws Exception
  {
    people();
    mb=new MaxBase(new String[] {"pp.dat"});
    press(mb,"bnRecords");
    press(mb,"bnFilter");
    // ".&." joins the two conditions; only BOB is over 20 and in a city starting with R.
    text("tfCrName").setText("AGE>20.&.CITY=R*");
    press(mb,"bnFilterOk");
    assertEquals(Arrays.asList("  NAME.AGE.      CITY.","   BOB. 30.      Rome."),rows());
    press(mb,"bnFilter");
    // An empty filter shows all four records again.
    text("tfCrName").setText("");
    press(mb,"bnFilterOk");
    assertEquals(5,rows().size());
  }

  @Test
  void orderByPropertiesAndSelection() throws Exception
  {
    // CITY has no index, so FieldList offers only NAME and AGE.
    people("CITY:10:NONE0","NAME:6:ISAM00","AGE:3:ISAM00");
    RXDbase db=new RXDbase();
    db.connect(R("pp"));
    for(int i=0; i<60; i++) save(db,"Town","N"+i,"7");
    db.disconnect();
    mb=new MaxBase(new String[] {"pp.dat"});
    // The 64 records are cut to the first 50 plus the header.
    assertEquals(51,rows().size());
    press(mb,"bnRecords");
    press(mb,"bnOrder");
    java.awt.List fields=(java.awt.List)get(mb,"FieldList");
    assertEquals(Arrays.asList("NAME","AGE"),Arrays.asList(fields.getItems()));
    fields.select(0);
    press(mb,"bnGotOrder");
    // Ordered by NAME, ALICE comes first; CITY stays the first column.
    assertEquals("     Paris. ALICE. 25.",rows().get(1));
    press(mb,"bnMainPanel");
    press(mb,"bnDbTools");
    press(mb,"bnProperties");
    press(mb,"bnAll");
    // "All" shows 64 + header = 65 rows, and BOB is second in NAME order before the N rows.
    assertEquals(65,rows().size());
    assertEquals("      Rome.   BOB. 30.",rows().get(2));
    // the outer scroll bar brings the list's last row into the panel
    ScrollPanel sp=(ScrollPanel)get(mb,"scrolpan");
    sp.vert.setValue(sp.vert.getMaximum());
    assertTrue(list().getHeight()-sp.vert.getValue()<=sp.clientPanel.getHeight());
    press(mb,"bnDbTools");
    press(mb,"bnProperties");
    press(mb,"bnFirst50");
    assertEquals(51,rows().size());
    press(mb,"bnSelectAll");
    // Fifty selected out of 51 rows: the header row is left out.
    assertEquals(50,list().getSelectedIndexes().length);
    press(mb,"bnDeselectAll");
    assertEquals(0,list().getSelectedIndexes().length);
  }

  @Test
  void fieldsAreAddedDeletedAndReindexed() throws Exception
  {
    people();
    mb=new MaxBase(new String[] {"pp.dat"});
    press(mb,"bnDbTools");
    press(mb,"bnAddField");
    text("tfCrName").setText("ZIP");
    text("tfCrLength").setText("5");
    press(mb,"bnStoreNewField");
    assertEquals("  NAME.AGE.      CITY.  ZIP.",rows().get(0));
    press(mb,"bnDbTools");
    press(mb,"bnModFieldIdx");
    java.awt.List fields=(java.awt.List)get(mb,"FieldList");
    fields.select(2);
    // FieldList index 2 is CITY; giving it an index writes ISAM00 in the header and a four-entry
    // pp__3___.IDX.
    press(mb,"bnModThisField");
    fields.select(2);
    press(mb,"bnSetThisIdx");
    assertEquals("NONE|ISAM11|ISAM00|ISAM00|NONE0|",lines("pp.dat").get(1));
    assertEquals(4,lines("pp__3___.IDX").size());
    press(mb,"bnDbTools");
    press(mb,"bnDelField");
    // Index 3 is the ZIP field added above.
    fields.select(3);
    press(mb,"bnDeleteThisField");
    assertEquals("  NAME.AGE.      CITY.",rows().get(0));
    assertEquals("Active record?|NAME|AGE|CITY|",lines("pp.dat").get(0));
  }

  @Test
  void packDropsDeletedRecordsAndDelDbRemovesTheFiles() throws Exception
  {
    people();
    RXDbase db=new RXDbase();
    db.connect(R("pp"));
    // Deletes record 1 (BOB); Pack then leaves 3 header lines + 3 records, and the list shows
    // header + 3.
    db.delerec(new netrexx.lang.Rexx[] {R(1),R(1)},true);
    db.disconnect();
    mb=new MaxBase(new String[] {"pp.dat"});
    press(mb,"bnDbTools");
    press(mb,"bnPack");
    assertEquals(6,lines("pp.dat").size());
    assertEquals(4,rows().size());
    press(mb,"bnDestroy");
    press(mb,"bnYes");
    // Destroy leaves no file in the folder, index files included.
    assertEquals(0,new File(".").listFiles(File::isFile).length);
    assertEquals("One-line view - no database loaded",mb.getTitle());
  }

  @Test
  void menuFileRelabelsTheWindow() throws Exception
  {
    List<String> mnu=new ArrayList<>();
    // The menu file supplies the labels: entry 28 set to "-" removes Login, entry 54 becomes the
    // title, and only Tools.. (L2) is left.
    for(int i=1; i<=97; i++) mnu.add("L"+i);
    mnu.set(27,"-");  // Login
    mnu.set(53,"Nessun database");
    Files.write(Paths.get("maxbase.mnu"),mnu);
    mb=new MaxBase(new String[0]);
    assertEquals("Nessun database",mb.getTitle());
    assertEquals(Arrays.asList("L2"),buttons());
    assertEquals("L43",((Label)get(mb,"laCrName")).getText());
  }

  @Test
  void windowCloseDisconnectsAndExits() throws Exception
  {
    people();
    Process p=new ProcessBuilder("java","-cp",CLASSES+File.pathSeparator+new File(ROOT,"target/test-classes"),"CloseWindow")
      .inheritIO().start();
    // Exit code 0 means closing the window ended that JVM before CloseWindow's own exit with 3.
    assertEquals(0,p.waitFor());
  }
}
