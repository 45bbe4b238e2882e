/*
 * Tests RXDbase directly on the pp database, which each test rebuilds in a cleaned folder with
 * NAME as a unique index, AGE as a plain index and CITY unindexed. load reads the first 50 rows by
 * one field's index, and filter sets a condition list and returns the names loaded in NAME order.
 * The tests write, change, delete, filter and pack records and then compare the data file, the
 * .IDX files and the load results. positions and the last two tests check reads forward and
 * backward over deleted index entries, and the first-50 limit.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import netrexx.lang.Rexx;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** RXDbase's jobs as MaxBase calls them, on files in the working folder. */
class RXDbaseTest extends Work
{
  /**
   * Replaced by reopen and by tests that create another database.
   */
  RXDbase db;

  @BeforeEach
  void people()
  {
    clean();
    db=create("pp","NAME:6:ISAM11","AGE:3:ISAM00","CITY:10:NONE1");
    for(String[] r: new String[][] {{"BOB","30","Rome"},{"ALICE","25","Paris"},{"CARL","9","Oslo"},{"DAN","100","Bonn"}})
      save(db,r);
  }

  /**
   * loadrec is called with a field number, the row count "50", start '1' and true; in this
   * three-field database, rows[5] holds record numbers.
   */
  Rexx[][] load(int field) { return db.loadrec(R(field),R("50"),R('1'),true); }

  String filter(String... conds)
  {
    Rexx[] f=new Rexx[conds.length+1];
    // Entry 0 holds the number of conditions; an empty string with no conditions clears the
    // filter.
    f[0]=R(conds.length==0?"":conds.length);
    for(int i=0; i<conds.length; i++) f[i+1]=R(conds[i]);
    db.definefilter(f);
    return String.join(" ",column(load(1),1));
  }

  @Test
  void createWritesHeaderAndRefusesBadDefinitions() throws Exception
  {
    assertEquals(Arrays.asList("Active record?|NAME|AGE|CITY|","NONE|ISAM11|ISAM00|NONE1|","1|6|3|10|"),lines("pp.dat").subList(0,3));
    // The five-character name is refused, and so is a definition with no ISAM field.
    create("long5","A:2:ISAM00");
    assertFalse(new File("long5.dat").exists());
    create("noix","A:2:NONE0");
    assertFalse(new File("noix.dat").exists());
  }

  @Test
  void saveWritesRecordsAndIndexesThenLoadsInIndexOrder() throws Exception
  {
    assertEquals(Arrays.asList("Y|   BOB| 30|      Rome","Y| ALICE| 25|     Paris","Y|  CARL|  9|      Oslo","Y|   DAN|100|      Bonn"),lines("pp.dat").subList(3,7));
    // Keys are right-aligned to 6 and record numbers to 9, sorted by key; ALICE points to record
    // 2.
    assertEquals(Arrays.asList(" ALICE|        2","   BOB|        1","  CARL|        3","   DAN|        4"),lines("pp__1___.IDX"));
    assertEquals(Arrays.asList("ALICE","BOB","CARL","DAN"),column(load(1),1));
    // numbers sort as numbers
    assertEquals(Arrays.asList("9","25","30","100"),column(load(2),2));
    Rexx[][] rows=load(1);
    assertEquals("2",rows[5][1].strip().toString());
  }

  @Test
  void connectOpensAnExistingDatabase()
  {
    db.disconnect();
    db=new RXDbase();
    assertEquals("READY:",db.connect(R("pp")).toString());
    Rexx[][] info=db.getdbinfo();
    // info[0][0] is the field count; each info[f] holds field f's name and strategy.
    assertEquals("3",info[0][0].toString());
    assertEquals("CITY",info[3][1].toString());
    assertEquals("NONE1",info[3][2].toString());
    Rexx[] stats=db.getdbstats();
    // stats[3] counts active records: it falls to 3 once BOB is deleted.
    assertEquals("4",stats[2].toString());
    assertEquals("4",stats[3].toString());
    assertEquals(Arrays.asList("ALICE","BOB","CARL","DAN"),column(load(1),1));
    db.disconnect();
    // After disconnect, a load reports a count of 0.
    assertEquals("0",load(1)[0][0].toString());
  }

  @Test
  void notNullAndDuplicateKeysAreRefused() throws Exception
  {
    // A repeated NAME or an empty CITY is refused with "0"; only the last row is saved, which
    // grows the file to 8 lines.
    assertEquals("0",save(db,"BOB","1","X"));
    assertEquals("0",save(db,"ALICE","1","X"));
    assertEquals("0",save(db,"EVE","1",""));
    assertEquals("1",save(db,"EVE","30","X"));
    assertEquals(8,lines("pp.dat").size());
    // a refused row takes no record number: the next row's index entry points at its own record
    Rexx[][] d=new Rexx[4][4];
    d[0][0]=R(3);
    String[][] rows={{"FAY","1","X"},{"BOB","1","X"},{"GUS","1","X"}};
    for(int r=0; r<3; r++) for(int f=0; f<3; f++) d[f+1][r+1]=R(rows[r][f]);
    // One digit per row: FAY saved, BOB refused, GUS saved.
    assertEquals("101",db.saverec(d,R("APPEND")).toString());
    assertEquals("Y|   GUS|  1|         X",lines("pp.dat").get(9));
    // GUS is record 7: four records, then EVE 5, FAY 6, GUS 7; the refused BOB takes no number.
    assertTrue(lines("pp__1___.IDX").contains("   GUS|        7"));
  }

  @Test
  void modirecRewritesTheRecordAndKeepsIndexOrder() throws Exception
  {
    Rexx[][] rows=load(1);
    Rexx[][] d=new Rexx[4][2];
    // d[0][0] is the row count; d[0][1] names the record to rewrite.
    d[0][0]=R(1); d[0][1]=rows[5][1];  // ALICE's record number
    d[1][1]=R("CAT"); d[2][1]=R("26"); d[3][1]=R("Lima");
    assertEquals("1",db.modirec(d).toString());
    assertEquals("Y|   CAT| 26|      Lima",lines("pp.dat").get(4));
    // Both indexes are updated: CAT sorts between CARL and DAN, and 26 between 9 and 30.
    assertEquals(Arrays.asList("BOB","CARL","CAT","DAN"),column(load(1),1));
    assertEquals(Arrays.asList("9","26","30","100"),column(load(2),2));
    d[1][1]=R("DAN");
    // Renaming to an existing NAME is refused with "0".
    assertEquals("0",db.modirec(d).toString());
  }

  @Test
  void deletedRecordIsHiddenThenGoneAfterPack() throws Exception
  {
    Rexx[][] rows=load(1);
    // The array holds a count and then record numbers; rows[5][2] is the second row in NAME order,
    // BOB.
    db.delerec(new Rexx[] {R(1),rows[5][2]},true);  // BOB
    // Deleting flips the flag to N in place; the line stays until pack.
    assertEquals("N|   BOB| 30|      Rome",lines("pp.dat").get(3));
    assertEquals(Arrays.asList("ALICE","CARL","DAN"),column(load(1),1));
    assertEquals("3",db.getdbstats()[3].toString());
    db.pack();
    assertEquals(6,lines("pp.dat").size());
    assertEquals("Y| ALICE| 25|     Paris",lines("pp.dat").get(3));
    // Pack renumbers the records 1-3 and rewrites the index to match.
    assertEquals(Arrays.asList(" ALICE|        1","  CARL|        2","   DAN|        3"),lines("pp__1___.IDX"));
    assertEquals(Arrays.asList("ALICE","CARL","DAN"),column(load(1),1));
  }

  @Test
  void filtersOnIndexedFields()
  {
    save(db,"B","7","Roma");
    save(db,"BOBBY","8","Lima");
    // "=" ignores case, and '*' matches any run of characters at any point in the pattern.
    assertEquals("BOB",filter("NAME=bob"));
    assertEquals("ALICE B BOBBY CARL DAN",filter("NAME<>BOB"));
    assertEquals("BOB BOBBY",filter("NAME=BOB*"));
    assertEquals("ALICE B CARL DAN",filter("NAME<>BOB*"));
    assertEquals("B BOB BOBBY",filter("NAME=B*"));
    assertEquals("ALICE CARL",filter("NAME=*L*"));
    assertEquals("ALICE",filter("NAME=*CE"));
    assertEquals("BOBBY",filter("NAME=B*Y"));
    assertEquals("CARL DAN",filter("NAME>BOBBY"));
    assertEquals("BOB BOBBY CARL DAN",filter("NAME>=BOB"));
    assertEquals("ALICE B",filter("NAME<BOB"));
    assertEquals("ALICE B BOB",filter("NAME<=BOB"));
    // AGE compares as numbers: 25, 30 and 100 pass, 9 does not.
    assertEquals("ALICE BOB DAN",filter("AGE>20"));
    // a mixed-case index: the comparisons ignore case
    db=create("mc","NAME:8:ISAM00");
    for(String n: new String[] {"Rossi","Bianchi","ROBERTI","Rota","Verdi","Rocco"}) save(db,n);
    assertEquals("ROBERTI Rocco Rossi Rota",filter("NAME=Ro*"));
    assertEquals("Bianchi Verdi",filter("NAME<>Ro*"));
  }

  @Test
  void filtersOnRecordFieldsAndTogether()
  {
    assertEquals("ALICE",filter("CITY=Paris"));
    assertEquals("ALICE BOB CARL",filter("CITY<>Bonn"));
    // On the unindexed CITY field, Paris and Rome sort after Oslo.
    assertEquals("ALICE BOB",filter("CITY>Oslo"));
    assertEquals("ALICE BOB CARL",filter("CITY>=Oslo"));
    assertEquals("CARL DAN",filter("CITY<Paris"));
    assertEquals("ALICE CARL DAN",filter("CITY<=Paris"));
    assertEquals("ALICE BOB",filter("CITY=*r*"));
    assertEquals("BOB",filter("AGE>20","CITY=R*"));
    // the same filter serves the next loads, by another field too
    assertTimeoutPreemptively(java.time.Duration.ofSeconds(10),() -> {
      assertEquals(Arrays.asList("BOB"),column(load(2),1));
      assertEquals(Arrays.asList("BOB"),column(load(1),1));
    });
    // With no conditions, the filter is cleared.
    assertEquals("ALICE BOB CARL DAN",filter());
  }

  @Test
  void fieldsAreAddedReindexedAndDeleted() throws Exception
  {
    db.addfield(R("ZIP"),R("5"),R("NONE0"));
    reopen();
    // The existing records get the new field filled with 5 blanks.
    assertEquals("Y|   BOB| 30|      Rome|     ",lines("pp.dat").get(3));
    db.modfieldidx(R(3),R("ISAM00"));
    reopen();
    assertEquals("NONE|ISAM11|ISAM00|ISAM00|NONE0|",lines("pp.dat").get(1));
    assertEquals(Arrays.asList("BONN","OSLO","PARIS","ROME"),column(load(3),3).stream().map(String::toUpperCase).toList());
    // Deleting NAME renumbers the fields: AGE becomes 1 and CITY 2, as the loads below use.
    db.delfield(R(1));
    reopen();
    assertEquals("Active record?|AGE|CITY|ZIP|",lines("pp.dat").get(0));
    assertEquals("Y| 30|      Rome|     ",lines("pp.dat").get(3));
    assertEquals(Arrays.asList("9","25","30","100"),column(load(1),1));
    assertEquals(Arrays.asList("Bonn","Oslo","Paris","Rome"),column(load(2),2));
  }

  /**
   * Reconnecting makes the following calls read the files as they were rewritten.
   */
  void reopen()
  {
    db.disconnect();
    db=new RXDbase();
    db.connect(R("pp"));
  }

  @Test
  void deletedbRemovesDataAndIndexFiles()
  {
    db.disconnect();
    db.deletedb(R("pp"));
    assertEquals(0,new File(".").listFiles(File::isFile).length);
  }

  /** Key, record number and index position of each loaded row. */
  static String positions(Rexx[][] rows)
  {
    List<String> out=new ArrayList<>();
    // The row count comes from rows[0][0]; columns 1, 4 and 5 are the key, the record number and
    // the index position.
    for(int c=1; c<=rows[0][0].toint(); c++) out.add(rows[1][c].strip()+" "+rows[4][c].strip()+" "+rows[5][c].strip());
    return String.join(", ",out);
  }

  @Test
  void indexReadsForwardAndBackwardOverDeletedEntries()
  {
    // a small data file is read at once, one of a megabyte or more record by record
    for(int n: new int[] {10,4100}) {
      clean();
      db=create("big","K:5:ISAM00","FILL:250:NONE0");
      // Each FILL value is blank but 250 wide, so 4100 records pass 1048576 bytes and 10 records
      // stay far below.
      Rexx[][] d=new Rexx[3][n+1];
      d[0][0]=R(n);
      for(int i=1; i<=n; i++) { d[1][i]=R(String.format("K%04d",i)); d[2][i]=R(""); }
      db.saverec(d,R("APPEND"));
      assertEquals(n>10,new File("big.dat").length()>1048576);
      // Deletes records 1, 2 and n (count 3).
      db.delerec(new Rexx[] {R(3),R(1),R(2),R(n)},true);
      // Reading forward from 1 skips the deleted entries 1 and 2.
      assertEquals("K0003 3 3, K0004 4 4, K0005 5 5",positions(db.loadrec(R(1),R(3),R(1),true)));
      String k=String.format("K%04d %d %d, K%04d %d %d, K%04d %d %d",n-1,n-1,n-1,n-2,n-2,n-2,n-3,n-3,n-3);
      // Reading backward from LAST or from n skips the deleted entry n and gives n-1, n-2, n-3.
      assertEquals(k,positions(db.loadrec(R(1),R(3),R("LAST"),false)));
      assertEquals(k,positions(db.loadrec(R(1),R(3),R(n),false)));
      // Backward from 3 with "all", entries 2 and 1 are deleted, so only K0003 remains.
      assertEquals("K0003 3 3",positions(db.loadrec(R(1),R("all"),R(3),false)));
    }
  }

  @Test
  void firstFiftyOrAllInIndexOrder()
  {
    List<Integer> keys=new ArrayList<>();
    for(int i=0; i<70; i++) keys.add(i);
    // A fixed seed keeps the insert order the same on every run.
    Collections.shuffle(keys,new Random(5));
    for(int k: keys) save(db,String.format("K%03d",k),"1","X");
    List<String> first=column(load(1),1);
    assertEquals(50,first.size());
    // ALICE, BOB, CARL and DAN sort before the K keys, so the 50th row is K045.
    assertEquals("K045",first.get(49));
    List<String> all=column(db.loadrec(R(1),R("all"),R('1'),true),1);
    // The 4 people plus the 70 keys make 74 rows.
    assertEquals(74,all.size());
    List<String> sorted=new ArrayList<>(all);
    Collections.sort(sorted);
    assertEquals(sorted,all);
  }
}
