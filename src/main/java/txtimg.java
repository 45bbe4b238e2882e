/*
 * Reads lines through an RXFile: an entry count, that many entry names, a set count, then for each
 * set one value per entry. It picks the last entry named IMAGE… and the last named TEXT…, exiting
 * if either is absent. For each set it starts "applet TGShow.htm" and writes that set's two values
 * to the process.
 */
import java.io.IOException;

import netrexx.lang.Rexx;

public class txtimg {
  private final static Rexx ONE  = new Rexx(1);
  private final static Rexx ZERO = new Rexx(0);
  private txtimg() {}

  public static void main(String[] args) throws IOException {
    int i = 0;
    RXFile rxIn;
    RXFile rxOut;
    Rexx nEntries;
    Rexx nSets;
    Rexx[] table;
    Rexx[][] values;
    Rexx linein;
    int nEntries_Hi;
    int i_Hi;
    int j;
    int j_Hi;
    int s;
    int s_Hi;
    int x;
    int t;

    rxIn = new RXFile();
    rxOut = new RXFile();

    nEntries = rxIn.linein();
    // Sized count plus one so entries sit at 1..count; a count of 3 gives length 4 with slot 0
    // unused.
    table = new Rexx[nEntries.OpAdd(null, ONE).toint()];
    nEntries_Hi = nEntries.toint();
    for(i=1 ;  ; i=i+1){if( (new Rexx(i).OpGt(null,  new Rexx(nEntries_Hi))))break;
      linein = rxIn.linein();
      table[i] = linein;
    }
    nSets = rxIn.linein();
    // Values arrive set by set: with 2 entries and 2 sets, lines fill [1][1], [2][1], [1][2],
    // [2][2].
    values = new Rexx[nEntries.OpAdd(null, ONE).toint()][nSets.OpAdd(null, ONE).toint()];
    j_Hi = nSets.toint();
    for(j=1 ;  ; j=j+1){if( (new Rexx(j).OpGt(null,  new Rexx(j_Hi))))break;
      i_Hi = nEntries.toint();
      for(i=1 ;  ; i=i+1){if( (new Rexx(i).OpGt(null,  new Rexx(i_Hi))))break;
        linein = rxIn.linein();
        values[i][j] = linein;
      }
    }
    i=0;
    i_Hi = nEntries.toint();
    // Later matches overwrite earlier ones, so the last IMAGE entry wins; i stays 0 when none
    // match.
    for(x=1 ;  ; x=x+1){if( (new Rexx(x).OpGt(null,  new Rexx(i_Hi))))break;
      // Stripping and uppercasing first lets "  image file" match.
      if( (table[x].strip().left(new Rexx((byte) 5)).upper().OpEq(null, new Rexx("IMAGE"))) ){
        i = x;
      }
    }
    if( (new Rexx(i).OpEq(null, ZERO)) ){
      System.exit(0); return ;
    }
    j=0;
    i_Hi = nEntries.toint();
    for(t=1 ;  ; t=t+1){if( (new Rexx(t).OpGt(null,  new Rexx(i_Hi))))break;
      if( (table[t].strip().left(new Rexx((byte) 4)).upper().OpEq(null, new Rexx("TEXT"))) ){
        j = t;
      }
    }
    if( (new Rexx(j).OpEq(null, ZERO)) ){
      System.exit(0); return ;
    }
    s_Hi = nSets.toint();
    for(s=1 ;  ; s=s+1){if( (new Rexx(s).OpGt(null,  new Rexx(s_Hi))))break;
      Runtime r = Runtime.getRuntime();
      Process proc;
      try{
        // A new process is started for every set.
        proc = r.exec("applet TGShow.htm");
      } catch (NullPointerException e){
        System.exit(0); return ; }
      /* all'applet vengono passati, riga per riga, immagine e testo */
      rxOut.attachtooutputstream(proc.getOutputStream());
      rxOut.attachtoinputstream(proc.getInputStream());
      // The image value is written first, then the text value.
      rxOut.lineout(values[i][s]);
      rxOut.lineout(values[j][s]);
    }
  } /* main */
}
