/*
 * Tests the DBF-to-DAT and DAT-to-DBF tools by building input files, pressing the tool buttons and
 * checking the output bytes and lines. Each test starts in a cleaned folder with a window that has
 * no database open, and disposes that window afterwards. dbf writes a small dBase III table and
 * its 512-byte-block memo file, and le reads the little-endian header numbers of an exported file.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Tools.. DBF->DAT and DAT->DBF, from the buttons through their two file dialogs. */
class ConversionTest extends Work
{
  MaxBase mb;

  @BeforeEach
  void start()
  {
    clean();
    mb=new MaxBase(new String[0]);
  }

  @AfterEach
  void close() { mb.dispose(); }

  /**
   * Builds an unsigned little-endian value from the high byte down; bytes 130,0 at offset 8 give
   * 0*256+130 = 130.
   */
  static int le(byte[] b, int at, int n)
  {
    int v=0;
    for(int i=n-1; i>=0; i--) v=v*256+(b[at+i]&0xFF);
    return v;
  }

  /** A dBase III file with a memo: NAME C6, QTY N4, OK L1, NOTE M10; the header ends in one 0D;
      the third record has no memo. */
  static void dbf(String name, int version) throws Exception
  {
    ByteArrayOutputStream o=new ByteArrayOutputStream();
    byte[] h=new byte[32];
    // Bytes 4-7 hold the record count, 3; bytes 8-9 the header length, 161 = 32 + 4*32 + 1; bytes
    // 10-11 the record length, 22 = 1 flag + 6 + 4 + 1 + 10.
    h[0]=(byte)version; h[1]=126; h[2]=12; h[3]=1;
    h[4]=3; h[8]=(byte)161; h[10]=22;
    o.write(h);
    String[][] fields={{"NAME","C","6"},{"QTY","N","4"},{"OK","L","1"},{"NOTE","M","10"}};
    for(String[] f: fields) {
      byte[] d=new byte[32];
      // A descriptor has the name in bytes 0-10, the type at byte 11 and the length at byte 16.
      System.arraycopy(f[0].getBytes(),0,d,0,f[0].length());
      d[11]=(byte)f[1].charAt(0);
      d[16]=(byte)Integer.parseInt(f[2]);
      o.write(d);
    }
    o.write(0x0D);
    // Each record starts with a blank deletion flag; the last 10 columns hold the memo block
    // number, left blank for GAMMA.
    o.write(" ALPHA   12T         1".getBytes());
    o.write(" BETA     7F         2".getBytes());
    o.write(" GAMMA    3           ".getBytes());
    o.write(0x1A);
    Files.write(Paths.get(name+".dbf"),o.toByteArray());
    // Block 0 stays zero; the memos sit in blocks 1 and 2, matching the numbers in the records,
    // and each ends in 0x1A.
    byte[] memo=new byte[512*3];
    byte[] one="first memo\u001A".getBytes(), two="second memo\u001A".getBytes();
    System.arraycopy(one,0,memo,512,one.length);
    System.arraycopy(two,0,memo,1024,two.length);
    Files.write(Paths.get(name+".dbt"),memo);
  }

  @Test
  void datToDbfWritesADbaseThreeFile() throws Exception
  {
    MaxBaseTest.people();
    RXDbase db=new RXDbase();
    db.connect(R("pp"));
    db.delerec(new netrexx.lang.Rexx[] {R(1),R(3)},true);  // CARL
    db.disconnect();
    press(mb,"bnDbTools");
    answer("pp.dat","out");
    press(mb,"bnDATtoDBF");
    byte[] b=Files.readAllBytes(Paths.get("out.dbf"));
    assertEquals(3,b[0]);
    assertEquals(3,le(b,4,4));
    // Header length 130 is 32 + 3 descriptors of 32 + the 0x0D at 128 + one byte more; record
    // length 20 is 1 + 6 + 3 + 10.
    assertEquals(130,le(b,8,2));
    assertEquals(20,le(b,10,2));
    assertEquals("NAME\0\0\0\0\0\0\0C",new String(b,32,12,"ISO-8859-1"));
    assertEquals(6,b[32+16]);
    assertEquals("CITY\0\0\0\0\0\0\0C",new String(b,96,12,"ISO-8859-1"));
    assertEquals(10,b[96+16]);
    assertEquals(0x0D,b[128]);
    // Records start at offset 130 in NAME order, with deleted CARL left out: 3 * 20 bytes end at
    // 190, where 0x1A gives a length of 191.
    assertEquals("  ALICE 25     Paris    BOB 30      Rome    DAN100      Bonn",new String(b,130,60,"ISO-8859-1"));
    assertEquals(0x1A,b[190]);
    assertEquals(191,b.length);
  }

  @Test
  void dbfToDatMakesADatabaseThatOpens() throws Exception
  {
    dbf("data",0x83);
    press(mb,"bnDbTools");
    answer("data","cv.dat");
    press(mb,"bnDBFtoDAT");
    // The first field gets ISAM00 and the others NONE0; the logical T and F become S and N, and
    // the memo numbers stay in NOTE.
    assertEquals(Arrays.asList("Active record?|NAME|QTY|OK|NOTE|","NONE|ISAM00|NONE0|NONE0|NONE0|","1|6|4|1|10|",
      "Y|ALPHA |  12|S|         1","Y|BETA  |   7|N|         2","Y|GAMMA |   3|N|          "),lines("cv.dat"));
    // The memo texts go to a .txt file beside the .dat, each headed by its record number.
    assertEquals(Arrays.asList("Record  1","first memo","Record  2","second memo"),lines("cv.txt"));
    mb.dispose();
    // Opening the converted file in a new window proves that it loads.
    mb=new MaxBase(new String[] {"cv.dat"});
    assertEquals(Arrays.asList("  NAME. QTY.K.      NOTE.","ALPHA .  12.S.         1.","BETA  .   7.N.         2.","GAMMA .   3.N.          ."),
      Arrays.asList(((java.awt.List)get(mb,"DbList")).getItems()));
  }

  @Test
  void roundTripKeepsTheRecords() throws Exception
  {
    MaxBaseTest.people();
    mb.dispose();
    mb=new MaxBase(new String[] {"pp.dat"});
    press(mb,"bnDbTools");
    answer("pp.dat","back.dbf");
    press(mb,"bnDATtoDBF");
    answer("back.dbf","copy.dat");
    press(mb,"bnDBFtoDAT");
    assertEquals(lines("pp.dat").get(0),lines("copy.dat").get(0));
    assertEquals(Arrays.asList("Y| ALICE| 25|     Paris","Y|   BOB| 30|      Rome","Y|  CARL|  9|      Oslo","Y|   DAN|100|      Bonn"),
      lines("copy.dat").subList(3,7));
    // The copy's NAME index is written as copy1___.IDX, with record numbers 1-4 following the DBF
    // order.
    assertEquals(Arrays.asList(" ALICE|        1","   BOB|        2","  CARL|        3","   DAN|        4"),lines("copy1___.IDX"));
    // the conversions close the database that was open
    press(mb,"bnMainPanel");
    assertEquals("One-line view - no database loaded",mb.getTitle());
  }

  @Test
  void otherDbfVersionIsReported() throws Exception
  {
    // Version 0x83 converts above; 0x04 is refused.
    dbf("bad",0x04);
    press(mb,"bnDbTools");
    answer("bad","bad.dat");
    press(mb,"bnDBFtoDAT");
    assertEquals(Arrays.asList("bad.dbf-->bad.dat","Not a dBase III file. Returning.","Conversion: finished."),
      Arrays.asList(((java.awt.List)get(mb,"DbList")).getItems()));
    // The refused conversion leaves neither the work file nor the output behind.
    assertFalse(new File("_$$$.dat").exists());
    assertFalse(new File("bad.dat").exists());
  }
}
