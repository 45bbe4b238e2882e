import netrexx.lang.Rexx;
import netrexx.lang.RexxParse;
import netrexx.lang.RexxSet;

public class RXDbase
{
  /**
   * Version text handed back as the second element of getdbstatus's result.
   */
  private Rexx rVersion=new Rexx("RXDbase 0.84 - Sample Author 1997");
  /**
   * Answer of the existence query on <base>.dat while connected; null means no database is open,
   * and the record and field methods check it first and answer DBNOTSTARTED: when it is null.
   */
  private Rexx rFileName;
  /**
   * Number of user fields, not counting the leading active-flag column; rows 1..iHowManyFld of
   * rRecStruct are the valid ones.
   */
  private int iHowManyFld;
  /**
   * Count of records flagged 'Y', adjusted by saverec, delerec and reidx and recounted on connect;
   * findmatching sizes its result array from it and loadrec compares candidate counts with a tenth
   * of it.
   */
  private long lActiveRec;
  /**
   * Characters in one record line without its terminator: the flag, plus width+1 for each field,
   * plus one. Widths 5 and 3 give 6+4+1 = 11, as in 'Y|aaaaa|bbb'.
   */
  private long lRecLength;
  /**
   * Record structure: [0][0] holds the field count and row i holds width [i][0], name [i][1] and
   * index type [i][2]. The type's leading characters select ISAM, NONE or B+TREE, a last character
   * '1' forbids empty values, and a second-to-last '1' on an ISAM field forbids duplicate keys.
   */
  private Rexx rRecStruct[][]=new Rexx[1000][3];
  /**
   * Stream kept on the data file for header, record reads and record writes.
   */
  private RXFile rxDbFile=new RXFile();
  /**
   * Second stream, used for index files and for the .tmp file during restructuring; being a
   * separate object, its seeks leave the data stream's position alone.
   */
  private RXFile rxTFile=new RXFile();
  /**
   * Last result code, one of those listed above definefilter; Err(-2, ...) reads it back without
   * changing it.
   */
  private int iLastErr;
  /**
   * Characters taken by the three header lines including their terminators; record n starts at
   * lOverHead + (n-1)*(lRecLength+iNL) + 1.
   */
  private long lOverHead;
  /**
   * Base file name: '.dat' and '.tmp' are appended to it, and IdxName builds index names from its
   * first four characters.
   */
  private Rexx rFNameBase;
  /**
   * Width of the line terminator, 1 or 2, taken from the last character of the file parameters
   * plus one: 0 gives 1, 1 gives 2, and 2 gives 3, which is folded back to 1.
   */
  private int iNL;
  /**
   * Option passed with the stream command strings declared below.
   */
  private Rexx rCommand=new Rexx('c');
  private Rexx rOpen=new Rexx("open");
  private Rexx rClose=new Rexx("close");
  private Rexx rQuerySize=new Rexx("query size");
  private Rexx rQueryExists=new Rexx("query exists");
  private Rexx rOpenRead=new Rexx("open read");
  private Rexx rOpenWrite=new Rexx("open write");
  /**
   * Seek commands are built by appending a count to these prefixes: '<' counts from the end, '='
   * sets an absolute 1-based position and '-' moves back.
   */
  private Rexx rSeekFromEnd=new Rexx("seek <");
  private Rexx rSeekZeroFromEnd=new Rexx("seek <0");
  private Rexx rSeekAt=new Rexx("seek =");
  private Rexx rSeekAtOne=new Rexx("seek =1");
  private Rexx rSeekMinus=new Rexx("seek -");
  /**
   * Separator between fields in header lines, record lines and index entries.
   */
  private Rexx rSepChar=new Rexx('|');
  /**
   * Nine blanks: the record-number part of an empty index slot, which the readers skip.
   */
  private Rexx rVoidKey=new Rexx("         ");
  /**
   * Active filter: [0][0] holds the number of conditions; row i holds the normalised text
   * 'fieldnum op value' in [0], 1 in [1] when the field is indexed, and in [2] the row of the next
   * condition, 0 ending the chain.
   */
  private Rexx rDbFilter[][];
  private static final Rexx rTen=new Rexx(10);
  private static final Rexx rEmpty=new Rexx("");
  private static final Rexx rOne=new Rexx(1);
  private static final Rexx rZero=new Rexx(0);
  private static final Rexx rStar=new Rexx('*');
  private static final Rexx rTwo=new Rexx(2);
  //Parse template splitting a filter into field, operator and value
  private static final char[] cFilterTemplate="a b c".toCharArray();
  /**
   * definefilter tries these in the order LE, NE, GE, EQ, GT, LT, so the two-character operators
   * are found before '=', '>' or '<' could split them.
   */
  private static final char[] TEMPLATE_LE = "a '<=' b".toCharArray();
  private static final char[] TEMPLATE_NE = "a '<>' b".toCharArray();
  private static final char[] TEMPLATE_GE = "a '>=' b".toCharArray();
  private static final char[] TEMPLATE_EQ = "a '=' b".toCharArray();
  private static final char[] TEMPLATE_GT = "a '>' b".toCharArray();
  private static final char[] TEMPLATE_LT = "a '<' b".toCharArray();
  /**
   * Keeps only the first word, the field number of a normalised condition.
   */
  private static final char[] TEMPLATE_FIELD = "a .".toCharArray();
  private final static Rexx rFour = new Rexx(4);
  //Parse template splitting a line at its first '|' separator
  private static final char[] cSepTemplate="a '|' b".toCharArray();
  private static final Rexx rChar1=new Rexx('1');
  private static final Rexx rChar0=new Rexx('0');
  /**
   * Size in characters below which whole files are read into memory at once.
   */
  private static final Rexx MEGABYTE = new Rexx(1048576);
  //Parse template splitting a mask at its first '*'
  private static final char[] cMaskTemplate="a '*' b".toCharArray();
  /**
   * Width of the record-number part of an index entry.
   */
  private static final Rexx NINE = new Rexx((byte)9);
  /**
   * Its d2c() character pads keys up to the field width to form the range bounds used by
   * findmatching.
   */
  private static final Rexx PAD_253 = new Rexx("253");

  /**
   * Tells whether KeyField is already in the index KeyFile on a record other than NotSelf, where
   * -1 lets any record count. A blank key or a missing index gives false. The key's last character
   * is lowered by one so that findplace returns the position just before the first possible match;
   * only the entry after that position is then compared, case-insensitively, with the stripped
   * key.
   */
  private boolean ThereIsAlready(Rexx KeyField, Rexx KeyFile, Rexx NotSelf, Rexx KeyLen)
  {
    Rexx rC,cCurChar,rDBTEndPos,rPos,rLastDBLine;
    Rexx rRecSize;
    Rexx DbCurLine,DbLastLine,CurKey,LastKey;

    // Length of one index entry: key width, '|', nine digits and the terminator; width 8 with CR
    // LF gives 20.
    rRecSize=KeyLen.OpAdd(null,rTen).OpAdd(null,new Rexx(iNL));

    if(KeyField.strip().OpEq(null,rEmpty)) return false;
    // An empty existence answer means the index file is absent, so the key cannot be present.
    if(rxTFile.stream(KeyFile,rCommand,rQueryExists).OpEq(null,rEmpty)) return false;
    rxTFile.stream(KeyFile,rCommand,rOpen);
    DbCurLine=rxTFile.linein();
    // Seeking back one entry length from the end lands on the last entry, whose key serves as the
    // upper bound for findplace.
    rxTFile.stream(rCommand,rSeekFromEnd.OpCc(null,rRecSize));
    DbLastLine=rxTFile.linein();
    // The size minus one, integer-divided by the entry length; three 20-character entries give 59
    // divided by 20, truncated, which is 2.
    rDBTEndPos=rxTFile.stream(rCommand,rQuerySize).OpSub(null,rOne).OpDivI(null,rRecSize);
    // Index lines arrive without their terminator, so dropping the last ten characters removes the
    // '|' and record number and leaves the padded key.
    CurKey=DbCurLine.left(DbCurLine.length().OpSub(null,rTen));
    LastKey=DbLastLine.left(DbLastLine.length().OpSub(null,rTen));
    rxTFile.stream(rCommand,rClose);

    rC=KeyField.strip();
    cCurChar=rC.right(new Rexx((byte)1)).c2d();
    cCurChar=cCurChar.OpSub(null,rOne);

    // Example: 'ABC' becomes 'ABB', which sorts below 'ABC'.
    KeyField=rC.left(rC.length().OpSub(null,rOne)).OpCc(null,cCurChar.d2c());
    // findplace gets the bare key width (entry length minus terminator and the ten trailing
    // characters) and the first and last keys as bounds.
    rPos=new Rexx(findplace(KeyField,rRecSize.OpSub(null,new Rexx(iNL)).OpSub(null,rTen).tolong(),KeyFile,new Rexx((byte)1),CurKey,rDBTEndPos,LastKey));
    if(rPos.OpEq(null,LastKey))
      return false;
    rxTFile.stream(KeyFile,rCommand,rOpen);
    // Entry rPos+1 starts at rPos*rRecSize+1; it is the first entry whose key sorts above the
    // lowered search key.
    rxTFile.stream(rCommand,rSeekAt.OpCc(null,rPos.OpMult(null,rRecSize).OpAdd(null,rOne)));
    rLastDBLine=rxTFile.linein();
    rxTFile.stream(rCommand,rClose);
    // A numeric record number marks a filled entry; empty slots carry nine blanks and do not count
    // as a clash.
    if(rLastDBLine.right(new Rexx((byte)9)).strip().datatype(new Rexx('N')).OpEq(null,rOne)) {
      if(rLastDBLine.left(rLastDBLine.length().OpSub(null,rTen)).strip().upper().OpEq(null,rC.upper()))
        if(NotSelf.OpEq(null,new Rexx((byte)-1)))
          return true;
        else {
          // Under modirec NotSelf is the record being rewritten, so finding that record's own
          // entry is not a clash.
          if(NotSelf.OpNotEq(null,rLastDBLine.right(new Rexx((byte)9)).strip()))
            return true;
        }
    }
    return false;
  }

  /**
   * When no filter is active the arguments after Filter are passed unchanged to passthroughloadrec
   * as count, start position and direction; with a filter they are not read.
   */
  public Rexx[][] loadrec(Rexx Filter, Rexx Value, Rexx Op, boolean FileIsSame)
  /**
   * Loads the records that match the active filters, starting from the filter
   * on the given field (a field name or number). Without filters the call is
   * passed on to passthroughloadrec. Row 0 holds the number of matches; each
   * further column is one record, followed by rows for a 'Y' flag, the record
   * number and "-1".
   */
  {
    Rexx[][] rTempArr,ReturnValue;
    Rexx rTemp,rTemp2,rTemp3;
    Rexx[] aParsed;
    int f,iPosFirmLine,iLastNeeded;
    int atFilter[];

    f=0;
    iPosFirmLine=0;

    if(rFileName==null) {
      ReturnValue=new Rexx[1][2];
      ReturnValue[0][0]=new Rexx((byte)0);
      ReturnValue[0][1]=Err(-1,true);
      return ReturnValue;
    }

    // A non-numeric Filter is a field name, matched case-insensitively against rRecStruct and
    // replaced by its number; an unknown name returns count 0 with DBNOTSTARTED:.
    if(Filter.datatype(new Rexx('N')).OpEq(null,rZero)) {
      Filter=Filter.upper();
      for(f=1; f<=iHowManyFld; f++) {
        if(Filter.OpEq(null,rRecStruct[f][1].upper())) {
          iPosFirmLine=f;
          break;
        }
      }
      if(iPosFirmLine==0) {
        ReturnValue=new Rexx[1][2];
        ReturnValue[0][0]=new Rexx((byte)0);
        ReturnValue[0][1]=Err(-1,true);
        return ReturnValue;
      }
      Filter=new Rexx(iPosFirmLine);
    }
    // With no conditions defined, the field's index is walked directly.
    if(rDbFilter[0][0].OpEq(null,rZero)) {
      ReturnValue=passthroughloadrec(Filter,Value,Op,FileIsSame);
      return ReturnValue;
    }
    //The links below are set for this load only: the filter as defined is restored before returning
    Rexx[][] rKeptFilter=rDbFilter;
    rDbFilter=new Rexx[rKeptFilter.length][];
    // Each row is cloned, so rewiring links in the copy leaves the stored rows untouched.
    for(f=0; f<rKeptFilter.length; f++) rDbFilter[f]=rKeptFilter[f].clone();
    f=0;
    iLastNeeded=rDbFilter[0][0].toint();
    // First pass looks for a range condition, one whose operator is neither '=' nor '<>', on the
    // requested field.
    for(iPosFirmLine=1; iPosFirmLine<=iLastNeeded; iPosFirmLine++) {
      aParsed=new Rexx[3];
      RexxParse.parse(rDbFilter[iPosFirmLine][0],cFilterTemplate,aParsed);
      rTemp=aParsed[0];
      rTemp2=aParsed[1];
      if(rTemp.OpEq(null,Filter)&(rTemp2.OpNotEq(null,new Rexx('=')))&(rTemp2.OpNotEq(null,new Rexx("<>")))) {
        f=iPosFirmLine;
        // The chosen row k becomes head of the chain. When k is last, row k-1 ends the chain and k
        // links to 1, giving k,1,..,k-1; otherwise k-1 skips to k+1. With four rows and k = 2 the
        // chain is 2,1,3,4. Row 1 needs no change.
        if(new Rexx(iPosFirmLine).OpEq(null,rDbFilter[0][0])&(iPosFirmLine!=1)) {
          rDbFilter[iPosFirmLine-1][2]=new Rexx((byte)0);
          rDbFilter[iPosFirmLine][2]=new Rexx((byte)1);
        } else if(iPosFirmLine!=1) {
          rDbFilter[iPosFirmLine-1][2]=new Rexx(iPosFirmLine+1);
          rDbFilter[iPosFirmLine][2]=new Rexx((byte)1);
        }
        break;
      }
    }

    // Second pass: an '=' or '<>' condition on the field whose value does not start with '*'.
    if(f==0) {
      iLastNeeded=rDbFilter[0][0].toint();
      for(iPosFirmLine=1; iPosFirmLine<=iLastNeeded; iPosFirmLine++) {
        aParsed=new Rexx[3];
        RexxParse.parse(rDbFilter[iPosFirmLine][0],cFilterTemplate,aParsed);
        rTemp=aParsed[0];
        rTemp2=aParsed[1];
        rTemp3=aParsed[2];
        if(rTemp.OpEq(null,Filter)&((rTemp2.OpEq(null,new Rexx('=')))|(rTemp2.OpEq(null,new Rexx("<>"))))&(rTemp3.left(new Rexx((byte)1)).OpNotEq(null,rStar))) {
          f=iPosFirmLine;
          if(new Rexx(iPosFirmLine).OpEq(null,rDbFilter[0][0])&(iPosFirmLine!=1)) {
            rDbFilter[iPosFirmLine-1][2]=new Rexx((byte)0);
            rDbFilter[iPosFirmLine][2]=new Rexx((byte)1);
          } else if(iPosFirmLine!=1) {
            rDbFilter[iPosFirmLine-1][2]=new Rexx(iPosFirmLine+1);
            rDbFilter[iPosFirmLine][2]=new Rexx((byte)1);
          }
          break;
        }
      }
    }

    // Third pass accepts any condition on the field.
    if(f==0) {
      iLastNeeded=rDbFilter[0][0].toint();
      for(iPosFirmLine=1; iPosFirmLine<=iLastNeeded; iPosFirmLine++) {
        aParsed=new Rexx[3];
        RexxParse.parse(rDbFilter[iPosFirmLine][0],cFilterTemplate,aParsed);
        rTemp=aParsed[0];
        if(rTemp.OpEq(null,Filter)) {
          f=iPosFirmLine;
          if(new Rexx(iPosFirmLine).OpEq(null,rDbFilter[0][0])&(iPosFirmLine!=1)) {
            rDbFilter[iPosFirmLine-1][2]=new Rexx((byte)0);
            rDbFilter[iPosFirmLine][2]=new Rexx((byte)1);
          } else if(iPosFirmLine!=1) {
            rDbFilter[iPosFirmLine-1][2]=new Rexx(iPosFirmLine+1);
            rDbFilter[iPosFirmLine][2]=new Rexx((byte)1);
          }
          break;
        }
      }
    }

    // No condition names the field, so 'field = *' is appended as a new last row that matches
    // every filled index entry; its link to 1 makes the chain new,1,..,old last, whose link is
    // still 0.
    if(f==0) {
      rTempArr=new Rexx[rDbFilter[0][0].OpAdd(null,rTwo).toint()][3];
      rTempArr[0][0]=rDbFilter[0][0].OpAdd(null,rOne);
      rTempArr[rDbFilter[0][0].OpAdd(null,rOne).toint()][0]=Filter.OpCc(null,new Rexx(" = *"));
      rTempArr[rDbFilter[0][0].OpAdd(null,rOne).toint()][1]=new Rexx((byte)1);
      rTempArr[rDbFilter[0][0].OpAdd(null,rOne).toint()][2]=new Rexx((byte)1);
      iLastNeeded=rDbFilter[0][0].toint();
      for(f=1; f<=iLastNeeded; f++) {
        rTempArr[f][0]=rDbFilter[f][0];
        rTempArr[f][1]=rDbFilter[f][1];
        rTempArr[f][2]=rDbFilter[f][2];
      }
      rDbFilter=rTempArr;
      f=rDbFilter[0][0].toint();
    }

    // Index-based candidate list for the head condition: element 0 is the count and the rest are
    // record numbers.
    atFilter=findmatching(rDbFilter[f][0]);
    if(atFilter[0]==0) {
      ReturnValue=new Rexx[1][2];
      ReturnValue[0][0]=new Rexx((byte)0);
      ReturnValue[0][1]=new Rexx((byte)0);
      rDbFilter=rKeptFilter;
      return ReturnValue;
    }
    // A head link of 0 means the head is the only condition.
    if((rDbFilter[f][2].OpNotEq(null,rZero))) {
      int[] CurrentMatch;                     //Matches of the filter currently applied.
      int iFilterCtr;
      boolean bJobsDone;

      iFilterCtr=rDbFilter[f][2].toint();
      bJobsDone=false;
      // The row whose link is 0 is still evaluated, because bJobsDone is only tested when the loop
      // comes round again.
      while(bJobsDone==false) {
        if(rDbFilter[iFilterCtr][2].OpEq(null,rZero))
          bJobsDone=true;

        // With more candidates than a tenth of the active records and an indexed field, the
        // condition is answered from its index and intersected; otherwise each candidate record is
        // loaded and tested. With 1000 active records, 250 candidates use the index and 40 are
        // tested one by one.
        if(atFilter[0]>lActiveRec/(10)) {
          if(rDbFilter[iFilterCtr][1].OpEq(null,rOne))
            CurrentMatch=findmatching(rDbFilter[iFilterCtr][0]);
          else CurrentMatch=findmatching(atFilter,rDbFilter[iFilterCtr][0]);
        } else CurrentMatch=findmatching(atFilter,rDbFilter[iFilterCtr][0]);

        // Only record numbers present in both lists survive, kept in the order of atFilter.
        atFilter=filtercommon(atFilter,CurrentMatch);
        if(atFilter[0]==0) {
          ReturnValue=new Rexx[1][2];
          ReturnValue[0][0]=new Rexx((byte)0);
          ReturnValue[0][1]=new Rexx((byte)0);
          rDbFilter=rKeptFilter;
          return ReturnValue;
        }
        iFilterCtr=rDbFilter[iFilterCtr][2].toint();
      }
    }

    // Rows 1..iHowManyFld carry field values, followed by 'Y', the record number and -1; column k
    // is the k-th match.
    ReturnValue=new Rexx[iHowManyFld+4][atFilter[0]+1];         //Index=0 is number of columns in furhter arrays
    ReturnValue[0][0]=new Rexx(atFilter[0]);
    ReturnValue[0][1]=new Rexx(atFilter[0]);
    iLastNeeded=atFilter[0];
    for(f=1; f<=iLastNeeded; f++) {
      // Each match is read from the data file on its own through rawloadrec.
      rTempArr=rawloadrec(new Rexx((byte)1),new Rexx(atFilter[f]));
      for(iPosFirmLine=1; iPosFirmLine<=iHowManyFld; iPosFirmLine++) {
        ReturnValue[iPosFirmLine][f]=rTempArr[iPosFirmLine][1];
      }
      ReturnValue[iHowManyFld+1][f]=new Rexx('Y');
      ReturnValue[iHowManyFld+2][f]=new Rexx(atFilter[f]);
      ReturnValue[iHowManyFld+3][f]=new Rexx("-1");
    }
    rDbFilter=rKeptFilter;
    return ReturnValue;
  }

  //Returns the entries of from that also appear in with; element 0 holds their count.
  private int[] filtercommon(int from[], int with[])
  {
    int temp[];
    int ctr1,ctr2;

    // The result is sized for the larger list; the intersection cannot exceed the smaller one.
    if(from[0]>with[0]) temp=new int[from[0]+1];
    else temp=new int[with[0]+1];
    temp[0]=0;

    for(ctr1=1; ctr1<=from[0]; ctr1++) {
      for(ctr2=1; ctr2<=with[0]; ctr2++) {
        // The inner break stops at the first equal entry, so each entry of from is added at most
        // once, however often it appears in with.
        if(with[ctr2]==from[ctr1]) {
          temp[0]++;
          temp[temp[0]]=from[ctr1];
          break;
        }
      }
    }
    return temp;
  }

  // Errors/Return Codes
  // -1 - Db not started
  // 0 - Ready:
  // 1 - bad call syntax
  // 2 - file access problems
  // 3 - def file already exists
  // 4 - End of file
  // 5 - wrong access mode
  // 6 - already exists
  // 7 - Can't access target
  // 8 - already initialised

public Rexx definefilter(Rexx[] rexxArray /* arguments */)
{
    // rexxArray[0] holds the number of conditions and rexxArray[1..] each condition, such as 'Name
    // >= 10'. Each is rewritten in place to 'fieldnum op value', then ranked and stored in
    // rDbFilter, replacing any earlier filter.
    int iRxPos = 0;
    Rexx[][] rOurFiltData = null;              /* the filter being built */
    Rexx rFiltField=null;
    Rexx rFiltrRelop=null;
    Rexx rFiltComponent1=null;
    Rexx rFiltComponent2=null;
    Rexx rFiltValue1=null;
    Rexx rFiltValue2=null;
    int iFlt1Pos = 0;
    int iFlt2Pos = 0;
    if (rFileName == null)
        return Err(-1, true);       /* db must be started first */
    if (rexxArray[0] == null || rexxArray[0].OpEq(null, rEmpty)) {
        rDbFilter = new Rexx[1][1];
        rDbFilter[0][0] = new Rexx((byte)0);
        return Err(0, true); /* No filter/Remove filter */
    }

    if (rexxArray[0].datatype(new Rexx('N')).OpNotEq(null, rOne))
        return Err(1, true);        /* Syntax Error in call */
    try {
        // An array shorter than the declared count raises the bound exception, which is reported
        // as a syntax error.
        for (iRxPos = 1; iRxPos<= rexxArray[0].toint(); iRxPos++)
             if (rexxArray[iRxPos] == null || rexxArray[iRxPos].OpEq(null, rEmpty))
                 return Err(1, true);        /* Syntax Error in call */
    } catch (ArrayIndexOutOfBoundsException e) {
                 return Err(1, true);        /* Syntax Error in call */
    }

    for (iRxPos = 1; iRxPos <= rexxArray[0].toint(); iRxPos++) {
        /* parse each filter to extract the field */
        /* then  check field and convert field to real field num */
        Rexx[] result = new Rexx[2];
        // A template is taken only when text follows its operator; trying '=' before '<=' would
        // split 'x <= 5' into 'x <' and ' 5'.
        RexxParse.parse(rexxArray[iRxPos], TEMPLATE_LE, result);
        rFiltComponent1 = result[0];
        rFiltComponent2 = result[1];
        // fieldnum returns the number for a field name, passes numbers through unchecked, and
        // returns the non-numeric SYNTAX ERROR: text for an unknown name, which the numeric test
        // then refuses.
        if (rFiltComponent2.OpNotEq(null, rEmpty)) {
            /* <= relop detected */
            if (fieldnum(rFiltComponent1.strip()).datatype(new Rexx('N')).OpNotEq(null, rOne))
                return Err(1, true);        /* Syntax Error in call */
            rexxArray[iRxPos] = fieldnum(rFiltComponent1.strip()).OpCc(null, new Rexx(" <= ")).OpCc(null, rFiltComponent2.strip());
        } else {
            Rexx[] result1 = new Rexx[2];
            RexxParse.parse(rexxArray[iRxPos], TEMPLATE_NE, result1);
            rFiltComponent1 = result1[0];
            rFiltComponent2 = result1[1];
            if (rFiltComponent2.OpNotEq(null, rEmpty)) {
                /* <> relop detected */
                if (fieldnum(rFiltComponent1.strip()).datatype(new Rexx('N')).OpNotEq(null, rOne))
                    return Err(1, true);        /* Syntax Error in call */
                // validfilter is consulted for '=' and '<>' only, the operators whose values are
                // treated as wildcard masks by filter and findmatching.
                rexxArray[iRxPos] = fieldnum(rFiltComponent1.strip()).OpCc(null, new Rexx(" <> ")).OpCc(null, rFiltComponent2.strip());
                /* check correctness of filter element */
                if (!validfilter(rFiltComponent2.strip()))
                    return Err(1, true);         /* Syntax Error in call */
            } else {
                Rexx[] result2 = new Rexx[2];
                RexxParse.parse(rexxArray[iRxPos], TEMPLATE_GE, result2);
                rFiltComponent1 = result2[0];
                rFiltComponent2 = result2[1];
                if (rFiltComponent2.OpNotEq(null, rEmpty)) {
                    /* >= relop detected */
                    if (fieldnum(rFiltComponent1.strip()).datatype(new Rexx('N')).OpNotEq(null, rOne))
                        return Err(1, true);        /* Syntax Error in call */
                    rexxArray[iRxPos] = fieldnum(rFiltComponent1.strip()).OpCc(null, new Rexx(" >= ")).OpCc(null, rFiltComponent2.strip());
                } else {
                    Rexx[] result3 = new Rexx[2];
                    RexxParse.parse(rexxArray[iRxPos], TEMPLATE_EQ, result3);
                    rFiltComponent1 = result3[0];
                    rFiltComponent2 = result3[1];
                    if (rFiltComponent2.OpNotEq(null, rEmpty)) {
                        /* = relop detected */
                        if (fieldnum(rFiltComponent1.strip()).datatype(new Rexx('N')).OpNotEq(null, rOne))
                            return Err(1, true);        /* Syntax Error in call */
                        rexxArray[iRxPos] = fieldnum(rFiltComponent1.strip()).OpCc(null, new Rexx(" = ")).OpCc(null, rFiltComponent2.strip());
                        /* check correctness of filter element */
                        if (!validfilter(rFiltComponent2.strip()))
                            return Err(1, true);         /* Syntax Error in call */
                    } else {
                        Rexx[] result4 = new Rexx[2];
                        RexxParse.parse(rexxArray[iRxPos], TEMPLATE_GT, result4);
                        rFiltComponent1 = result4[0];
                        rFiltComponent2 = result4[1];
                        if (rFiltComponent2.OpNotEq(null, rEmpty)) {
                            /* > relop detected */
                            if (fieldnum(rFiltComponent1.strip()).datatype(new Rexx('N')).OpNotEq(null, rOne))
                                return Err(1, true);        /* Syntax Error in call */
                            rexxArray[iRxPos] = fieldnum(rFiltComponent1.strip()).OpCc(null, new Rexx(" > ")).OpCc(null, rFiltComponent2.strip());
                        } else {
                            Rexx[] result5 = new Rexx[2];
                            RexxParse.parse(rexxArray[iRxPos], TEMPLATE_LT, result5);
                            rFiltComponent1 = result5[0];
                            rFiltComponent2 = result5[1];
                            if (rFiltComponent2.OpNotEq(null, rEmpty)) {
                                /* < relop detected */
                                if (fieldnum(rFiltComponent1.strip()).datatype(new Rexx('N')).OpNotEq(null, rOne))
                                    return Err(1, true);        /* Syntax Error in call */
                                rexxArray[iRxPos] = fieldnum(rFiltComponent1.strip()).OpCc(null, new Rexx(" < ")).OpCc(null, rFiltComponent2.strip());
                            } else
                                return Err(1, true);        /* Syntax Error in call */
                        }
                    }
                }
            }
        }
    }


    /* sort the filter elements by rank */
    rOurFiltData = new Rexx[rexxArray[0].OpAdd(null, rTwo).toint()][3];
    // Row 0 keeps the count; rows 1..count receive conditions and one spare row follows.
    rOurFiltData[0][0] = rexxArray[0];
    // Insertion by displacement: each new condition walks the placed rows and takes the first slot
    // whose rank it equals or exceeds, carrying the displaced condition onward. Rows end in
    // descending rank, with newer conditions ahead of older ones of equal rank; placing ranks 10,
    // 5 and then 7 gives 10, 7, 5.
    for (iRxPos = 0; iRxPos <= rexxArray[0].OpSub(null, rOne).toint(); iRxPos++) {
        // Each row first links to the next row; the last link is cleared after the loop.
        rOurFiltData[iRxPos + 1][2] = new Rexx(iRxPos + 2);             /* link fwd */
        boolean bDone = false;
        for (iFlt1Pos = 1; iFlt1Pos <= iRxPos; iFlt1Pos++) {
            /* swap the new element with each placed one it ranks at least as high as */
            Rexx[] result6 = new Rexx[3];
            RexxParse.parse(rexxArray[iRxPos+1], cFilterTemplate, result6);
            rFiltComponent1 = result6[0];
            rFiltrRelop = result6[1];
            rFiltComponent2 = result6[2];        /* rank of the new element */
            // Ranks: 10 for '=' and 5 for '<>' on an indexed field without a leading '*'; -5 for
            // either with a leading '*'; 7 for a range operator on an indexed field; 3 for one on
            // a NONE field; 0 otherwise, which is '=' or '<>' on a NONE field.
            Rexx rNewRank;
            if (rFiltrRelop.OpEq(null, new Rexx('=')) & rRecStruct[rFiltComponent1.toint()][2].left(new Rexx((byte)4)).OpNotEq(null, new Rexx("NONE")) & rFiltComponent2.left(new Rexx((byte)1)).OpNotEq(null, rStar))
                rNewRank = new Rexx((byte)10);
            else if (rFiltrRelop.OpEq(null, new Rexx("<>")) & rRecStruct[rFiltComponent1.toint()][2].left(new Rexx((byte)4)).OpNotEq(null, new Rexx("NONE")) & rFiltComponent2.left(new Rexx((byte)1)).OpNotEq(null, rStar))
                rNewRank = new Rexx((byte)5);
            else if ((rFiltrRelop.OpEq(null, new Rexx('=')) | rFiltrRelop.OpEq(null, new Rexx("<>"))) & rRecStruct[rFiltComponent1.toint()][2].left(new Rexx((byte)4)).OpNotEq(null, new Rexx("NONE")) & rFiltComponent2.left(new Rexx((byte)1)).OpEq(null, rStar))
                rNewRank = new Rexx((byte)-5);
            else if (rFiltrRelop.OpNotEq(null, new Rexx('=')) & rFiltrRelop.OpNotEq(null, new Rexx("<>")) & rRecStruct[rFiltComponent1.toint()][2].left(new Rexx((byte)4)).OpNotEq(null, new Rexx("NONE")))
                rNewRank = new Rexx((byte)7);
            else if (rFiltrRelop.OpNotEq(null, new Rexx('=')) & rFiltrRelop.OpNotEq(null, new Rexx("<>")) & rRecStruct[rFiltComponent1.toint()][2].left(new Rexx((byte)4)).OpEq(null, new Rexx("NONE")))
                rNewRank = new Rexx((byte)3);
            else
                rNewRank = new Rexx((byte)0);
            Rexx[] result7 = new Rexx[3];
            RexxParse.parse(rOurFiltData[iFlt1Pos][0], cFilterTemplate, result7);
            rFiltComponent1 = result7[0];
            rFiltrRelop = result7[1];
            rFiltComponent2 = result7[2];        /* rank of the placed element */
            Rexx rOldRank;
            if (rFiltrRelop.OpEq(null, new Rexx('=')) & rRecStruct[rFiltComponent1.toint()][2].left(new Rexx((byte)4)).OpNotEq(null, new Rexx("NONE")) & rFiltComponent2.left(new Rexx((byte)1)).OpNotEq(null, rStar))
                rOldRank = new Rexx((byte)10);
            else if (rFiltrRelop.OpEq(null, new Rexx("<>")) & rRecStruct[rFiltComponent1.toint()][2].left(new Rexx((byte)4)).OpNotEq(null, new Rexx("NONE")) & rFiltComponent2.left(new Rexx((byte)1)).OpNotEq(null, rStar))
                rOldRank = new Rexx((byte)5);
            else if ((rFiltrRelop.OpEq(null, new Rexx('=')) | rFiltrRelop.OpEq(null, new Rexx("<>"))) & rRecStruct[rFiltComponent1.toint()][2].left(new Rexx((byte)4)).OpNotEq(null, new Rexx("NONE")) & rFiltComponent2.left(new Rexx((byte)1)).OpEq(null, rStar))
                rOldRank = new Rexx((byte)-5);
            else if (rFiltrRelop.OpNotEq(null, new Rexx('=')) & rFiltrRelop.OpNotEq(null, new Rexx("<>")) & rRecStruct[rFiltComponent1.toint()][2].left(new Rexx((byte)4)).OpNotEq(null, new Rexx("NONE")))
                rOldRank = new Rexx((byte)7);
            else if (rFiltrRelop.OpNotEq(null, new Rexx('=')) & rFiltrRelop.OpNotEq(null, new Rexx("<>")) & rRecStruct[rFiltComponent1.toint()][2].left(new Rexx((byte)4)).OpEq(null, new Rexx("NONE")))
                rOldRank = new Rexx((byte)3);
            else
                rOldRank = new Rexx((byte)0);
            // Ties move the new condition ahead of the placed one.
            if (rNewRank.OpGtEq(null, rOldRank)) {
                Rexx rField = rOurFiltData[iFlt1Pos][0];    /* swap */
                rOurFiltData[iFlt1Pos][0] = rexxArray[iRxPos+1];
                rexxArray[iRxPos+1] = rField;
                /* indicate such */
                if (!bDone)
                    bDone = true;
            }
        }
        // After the inner loop iFlt1Pos equals iRxPos+1, the first unused row, which receives the
        // condition still being carried.
        rOurFiltData[iFlt1Pos][0] = rexxArray[iRxPos + 1];                 /* record field at new position */
    }
    rOurFiltData[iRxPos][2] = new Rexx((byte)0);                        /* link fwd of last link is zero (exit condition) */

     Rexx[][] rOutFilter = rOurFiltData;     /* commit */
     // Column 1 records whether the condition's field is indexed, which loadrec uses to choose
     // between an index scan and loading each candidate record.
     for (iFlt1Pos = 1; iFlt1Pos <= rOutFilter[0][0].toint(); iFlt1Pos++) {
         Rexx[] result8 = new Rexx[2];
         RexxParse.parse(rOutFilter[iFlt1Pos][0], TEMPLATE_FIELD, result8);
         rFiltComponent1 = result8[0];
         /* flag elements whose field attribute is not NONE */
         if (rRecStruct[rFiltComponent1.toint()][2].left(new Rexx((byte)4)).OpNotEq(null, new Rexx("NONE")))
             rOurFiltData[iFlt1Pos][1] = new Rexx((byte)1);
         else
             rOurFiltData[iFlt1Pos][1] = new Rexx((byte)0);
     }
     rDbFilter = rOutFilter;
    return Err(0, true);
}

private Rexx Err(int iErrCod, boolean ext) {
    // stores the error code (unless -2) and returns its message, long form when ext is set

    if (iErrCod != -2)
        iLastErr = iErrCod;
    // Codes -1 to 8 map to fixed texts and any other stored code gives WEIRD ERROR:; the short
    // form differs only for codes 2 to 8, where the detail after the colon is replaced or dropped.
    if (ext) {
        if (iLastErr == -1)
            return new Rexx("DBNOTSTARTED:");
        else
            if (iLastErr == 0)
                return new Rexx("READY:");
            else
                if (iLastErr == 1)
                    return new Rexx("SYNTAX ERROR:");
                else
                    if (iLastErr == 2)
                        return new Rexx("ERROR:FILE ACCESS PROBLEMS");
                    else
                        if (iLastErr == 3)
                            return new Rexx("ERROR:DEF FILE ALREADY EXISTS");
                        else
                            if (iLastErr == 4)
                                return new Rexx("NOTREADY:EOF");
                            else
                                if (iLastErr == 5)
                                    return new Rexx("ILLEGAL:WRONG ACCESS MODE");
                                else
                                    if (iLastErr == 6)
                                        return new Rexx("ILLEGAL:ALREADY EXISTS");
                                    else
                                        if (iLastErr == 7)
                                            return new Rexx("ILLEGAL:CANT ACCESS TARGET");
                                        else
                                            if (iLastErr == 8)
                                                return new Rexx("ILLEGAL:ALREADY INIT");
                                            else
                                                return new Rexx("WEIRD ERROR:");
    } else {
        if (iLastErr == -1)
            return new Rexx("DBNOTSTARTED:");
        else
            if (iLastErr == 0)
                return new Rexx("READY:");
            else
                if (iLastErr == 1)
                    return new Rexx("SYNTAX ERROR:");
                else
                    if (iLastErr == 2)
                        return new Rexx("ERROR:1");
                    else
                        if (iLastErr == 3)
                            return new Rexx("ERROR:2");
                        else
                            if (iLastErr == 4)
                                return new Rexx("NOTREADY:");
                            else
                                if (iLastErr == 5)
                                    return new Rexx("ILLEGAL:");
                                else
                                    if (iLastErr == 6)
                                        return new Rexx("ILLEGAL:");
                                    else
                                        if (iLastErr == 7)
                                            return new Rexx("ILLEGAL:");
                                        else
                                            if (iLastErr == 8)
                                                return new Rexx("ILLEGAL:");
                                            else
                                                return new Rexx("WEIRD ERROR:");
    }
}

/**
 * Creates an unconnected handle with rFileName null, last code -1 and an empty filter, so the
 * checking methods answer DBNOTSTARTED: until a connect succeeds.
 */
public RXDbase() {
    rFileName = null;
    iLastErr = -1;
    rDbFilter = new Rexx[1][1];
    rDbFilter[0][0] = new Rexx((byte)0);
  }

	/**
	 * Creates a new database from a structure laid out as in rRecStruct. It leaves the handle
	 * unconnected with code -1 when no field is ISAM or B+TREE, or when the base name is null or
	 * longer than four characters, and sets code 6 when the .dat file already exists. On success
	 * it writes the three header lines and derives the layout values.
	 */
	public RXDbase(Rexx rFNameBase,Rexx[][] rRecStruct){
		int t,i;
		Rexx rFields,rNames,rTypes;
		boolean bInvalid = true;
		rNames = rEmpty;
		rFields = rEmpty;
		rTypes = rEmpty;
		rDbFilter = new Rexx[1][1];
		rDbFilter[0][0] = new Rexx((byte)0);


		// at least one field has to carry an ISAM or B+TREE index
		t = rRecStruct[0][0].toint();
		for(i=1;i<=t;i=i+1){
			if (rRecStruct[i][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))
					| rRecStruct[i][2].left(new Rexx((byte)6)).OpEq(null,new Rexx("B+TREE"))){
				bInvalid = false;
			}
		}
		
		if (bInvalid)
		{
			Err(-1,true);
			return;
		}

		if (rFNameBase == null) {
			Err(-1, true);
			return;
		}
		// Longer names are refused; IdxName keeps at most four characters of the base.
		if (rFNameBase.length().OpGt(null,rFour)){
			Err(-1, true);
			return;
		}
		this.rFNameBase = rFNameBase;
		Rexx mFName1 = rFNameBase.OpCc(null, new Rexx(".dat"));
		// The existence query answers with the file name when the file exists and with an empty
		// string otherwise; only an empty answer lets creation go on.
		this.rFileName = rxDbFile.stream(mFName1, rCommand, rQueryExists);
		if (! this.rFileName.OpEq(null,rEmpty)){
			iLastErr = 6;
			return;
		}
		
		if (rxDbFile.stream(mFName1, rCommand, rOpen).OpEq(null,new Rexx("READY:"))){
			this.rRecStruct = rRecStruct;
			t = this.rRecStruct[0][0].toint();
			for (i = 1 ; i <= t ; i=i+1){
				// Each header line collects its column values, each followed by '|', so every line
				// ends with a separator.
				rFields = rFields.OpCc(null, this.rRecStruct[i][0]).OpCc(null, rSepChar);
				rNames = rNames.OpCc(null, this.rRecStruct[i][1]).OpCc(null, rSepChar);
				rTypes = rTypes.OpCc(null, this.rRecStruct[i][2]).OpCc(null, rSepChar);
			}
			
			// The header lines start with the pseudo-field of the active flag: name 'Active
			// record?', type NONE, width 1.
			Rexx rHeadNames = new Rexx("Active record?|").OpCc(null, rNames);
			Rexx rHeadIdx = new Rexx("NONE|").OpCc(null, rTypes);
			Rexx rHeadLen = new Rexx("1|").OpCc(null, rFields);
			rxDbFile.lineout(rHeadNames);
			rxDbFile.lineout(rHeadIdx);
			rxDbFile.lineout(rHeadLen);
			rxDbFile.stream(rCommand, rClose);

			this.iHowManyFld = this.rRecStruct[0][0].toint();
			lRecLength = 0;
			t = this.iHowManyFld;
			for (i = 1;i <= t ; i++){
				// Width plus one separator per field; widths 5 and 3 give 10 here, and the flag
				// then adds 1.
				lRecLength = new Rexx(lRecLength).OpAdd(null, this.rRecStruct[i][0]).OpAdd(null, rOne).tolong();
			}
			lRecLength = lRecLength + 1;

			// width of the line terminator, taken from the file parameters
			iNL = rxDbFile.getparms().right(new Rexx((byte)1)).OpAdd(null, rOne).toint();
			// A last parameter digit of 2 gives 3 here; that terminator is then a single
			// character, like digit 0.
			if (iNL == 3) {iNL = 1;}
			// Example: header lines of 30, 25 and 12 characters with a two-character terminator
			// give 67 + 6 = 73.
			lOverHead = rHeadLen.length().OpAdd(null, rHeadNames.length()).OpAdd(null, rHeadIdx.length()).OpAdd(null, new Rexx(iNL*3)).tolong();
		
			this.lActiveRec = 0 ;
			iLastErr = 0;
			return;			
			

		} else {
			iLastErr = 7;
			return;
		}
	}

	/**
	 * Opens an existing database: counts fields from the names header line, rebuilds rRecStruct
	 * from the three header lines, derives the layout values, and counts active records from the
	 * last ISAM index. A null or blank name gives code 1, a missing .dat file code 2, and a header
	 * without separators or a failed open code -1.
	 */
	public RXDbase(Rexx rFNameBase){
		int idx,t,i;
		Rexx rFields,rTypes,rLengths,rNames;
		idx = 0;
		long mL = 0;
		long mRecLen;
		rDbFilter = new Rexx[1][1];
		rDbFilter[0][0] = new Rexx((byte)0);

		if (rFNameBase == null){
			Err(1, true);
			return;
		}
		if (rFNameBase.strip().OpEq(null,rEmpty)){
			Err(1, true);
			return;
		}

		this.rFNameBase = rFNameBase;
		Rexx mFName1 = rFNameBase.OpCc(null, new Rexx(".dat"));
		this.rFileName = rxDbFile.stream(mFName1, rCommand, rQueryExists);
		if (this.rFileName.OpEq(null, rEmpty)) {
			Err(2, true);
			return;
		}
		if (rxDbFile.stream(mFName1, rCommand, rOpen).OpEq(null,new Rexx("READY:"))) {
			rFields = rxDbFile.linein();
			rTypes = rxDbFile.linein();
			rLengths = rxDbFile.linein();
			this.iHowManyFld = 0;
			i = 0;
			rNames = rFields;
			// count the separators in the header line; the first pass always scans
			for(;;){
				if (i++ > 0 && mL == 0){
					break;
				}
				// Each pass removes the last '|' and everything after it; 'Active record?|A|B|'
				// holds three separators, which become two fields once the flag column is
				// subtracted.
				mL = rNames.lastpos(rSepChar).tolong();
				if (mL != 0) {
					rNames = rNames.left(new Rexx(mL - 1));
					this.iHowManyFld = this.iHowManyFld + 1;
				}
			}			

			if (this.iHowManyFld == 0){
				rxDbFile.stream(rCommand, rClose);
				Err(-1, true);
				return;
			}	
			// The active-flag column was counted too and is taken off here.
			this.iHowManyFld = this.iHowManyFld -1;

			// width of the line terminator, taken from the file parameters
			iNL = rxDbFile.getparms().right(new Rexx((byte)1)).OpAdd(null, rOne).toint(); 
			
			if (iNL == 3) {iNL = 1;}
			lOverHead = rTypes.length().OpAdd(null, rFields.length()).OpAdd(null, rLengths.length()).OpAdd(null, new Rexx(iNL*3)).tolong();
			Rexx[] SUBPars = new Rexx[2];
			// The first piece of each header line belongs to the flag column and is discarded; the
			// loop below then takes one piece per field from the remainders.
			RexxParse.parse(rLengths,cSepTemplate,SUBPars);
			Rexx rTmp11 = SUBPars[0];
			Rexx rTmp12 = SUBPars[1];
			Rexx[] SUBPars1 = new Rexx[2];
			RexxParse.parse(rFields,cSepTemplate,SUBPars1);
			Rexx rTmp21 = SUBPars1[0];
			Rexx rTmp22 = SUBPars1[1];
			Rexx[] SUBPars2 = new Rexx[2];
			RexxParse.parse(rTypes,cSepTemplate,SUBPars2);
			Rexx rTmp31 = SUBPars2[0];
			Rexx rTmp32 = SUBPars2[1];
			t = this.iHowManyFld;
			for (i = 1 ; i <= t ; i=i+1){
				Rexx[] SUBPars3 = new Rexx[2];
				RexxParse.parse(rTmp12,cSepTemplate,SUBPars3);
				Rexx rTmp = SUBPars3[0];
				rTmp12 = SUBPars3[1];
				rRecStruct[i][0] = rTmp;
				Rexx[] SUBPars4 = new Rexx[2];
				RexxParse.parse(rTmp22,cSepTemplate,SUBPars4);
				Rexx rTmp23 = SUBPars4[0];
				rTmp22 = SUBPars4[1];
				rRecStruct[i][1] = rTmp23;
				Rexx[] SUBPars5 = new Rexx[2];
				RexxParse.parse(rTmp32,cSepTemplate,SUBPars5);
				Rexx rTmp33 = SUBPars5[0];
				rTmp32 = SUBPars5[1];
				rRecStruct[i][2] = rTmp33;				
			}
			iLastErr = -1;


			// The field count is stored in row 0, where the other methods read it.
			rRecStruct[0][0] = new Rexx(this.iHowManyFld);
			lRecLength = 0;
			t = this.iHowManyFld;
			for (i = 1 ; i <= t ; i=i+1){				
				lRecLength = new Rexx(lRecLength).OpAdd(null, rRecStruct[i][0]).OpAdd(null, rOne).tolong();
				// idx ends as the last ISAM field, whose index file supplies the active count.
				if (rRecStruct[i][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))){
					idx = i;
				}
			}
			lRecLength = lRecLength + 1;
		
			this.lActiveRec = 0 ;

			Rexx mIdxFName = IdxName(this.rFNameBase, new Rexx(idx));
			Rexx mIdxLength = rxTFile.stream(mIdxFName, rCommand, rQuerySize);
			if (mIdxLength.datatype(new Rexx('N')).OpNotEq(null,rOne)){
				mIdxLength = new Rexx('0');
			}
			// Length of one entry of that index; width 8 with CR LF gives 20.
			mRecLen = rRecStruct[idx][0].OpAdd(null, rTen).OpAdd(null,new Rexx(iNL)).tolong(); 
			// Whole entries in the index; an answer that is not numeric counts as size 0.
			mL = mIdxLength.OpDivI(null, new Rexx(mRecLen)).tolong();
			if (mL > 0){
				rxTFile.stream(mIdxFName, rCommand, rOpenRead);
				mIdxLength = rxTFile.charin(1, mIdxLength.toint());
				rxTFile.stream(rCommand, rClose);
				for(i=1;i <= mL;i++){
					// Entry i's record number begins (i-1)*mRecLen + width + 2 into the buffer:
					// with width 8 and length 20, entry 3 starts at 41 and its number at 50. Each
					// numeric number is a filled entry and counts as one active record.
					if(mIdxLength.substr(new Rexx((i-1)*mRecLen).OpAdd(null, rRecStruct[idx][0]).OpAdd(null,rTwo),new Rexx((byte)9)).datatype(new Rexx('N')).OpEq(null,rOne)){
						this.lActiveRec = this.lActiveRec + 1;
					}
				}
			}
			Err(0, true);
			return;
		}

		rxDbFile.stream(mFName1, rCommand, rClose);
		Err(-1, true);
		return;
	}

	/**
	 * Deletes the database with the given base name: connects to it, closes the data stream,
	 * removes the .dat file and the index file of each ISAM field, then disconnects. A failed
	 * connect returns code 2.
	 */
	public Rexx deletedb(Rexx rFName){
		int t,i;


		if (this.connect(rFName).OpNotEq(null,new Rexx("READY:"))){
			return Err(2, true);
		}
		rxDbFile.stream(rCommand, rClose);
		rxDbFile.delete(rFName.OpCc(null,new Rexx(".dat")));
		t = this.iHowManyFld;
		for (i = 1 ; i <= t ; i=i+1){
			if (rRecStruct[i][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))){
				rxDbFile.delete(IdxName(this.rFNameBase ,new Rexx(i)));
			} else if (rRecStruct[i][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("B+TREE"))){
			}
		}
		disconnect();
		return Err(0, true);
	}

	/**
	 * Same steps as the single-argument constructor, but the outcome is returned as Err's message:
	 * READY: on success and the constructor's codes otherwise.
	 */
	public Rexx connect(Rexx rFNameBase){
		int idx,t,i;
		Rexx rFields,rTypes,rLengths,rNames;
		idx = 0;
		long mL = 0;
		long mRecLen;
		rDbFilter = new Rexx[1][1];
		rDbFilter[0][0] = new Rexx((byte)0);

		if (rFNameBase == null){
			return Err(1, true);
		}
		if (rFNameBase.strip().OpEq(null,rEmpty)){
			return Err(1, true);
		}

		this.rFNameBase = rFNameBase;
		Rexx mFName1 = rFNameBase.OpCc(null, new Rexx(".dat"));
		this.rFileName = rxDbFile.stream(mFName1, rCommand, rQueryExists);
		if (this.rFileName.OpEq(null, rEmpty)) {
			return Err(2, true);
		}

		if (rxDbFile.stream(mFName1, rCommand, rOpen).OpEq(null,new Rexx("READY:"))) {
			rFields = rxDbFile.linein();
			rTypes = rxDbFile.linein();
			rLengths = rxDbFile.linein();
			this.iHowManyFld = 0;
			i = 0;
			rNames = rFields;
			// count the separators in the header line; the first pass always scans
			for(;;){
				if (i++ > 0 && mL == 0){
					break;
				}
				mL = rNames.lastpos(rSepChar).tolong();
				if (mL != 0) {
					rNames = rNames.left(new Rexx(mL - 1));
					this.iHowManyFld = this.iHowManyFld + 1;
				}
			}

			if (this.iHowManyFld == 0){
				rxDbFile.stream(rCommand, rClose);
				return Err(-1, true);
			}
			this.iHowManyFld = this.iHowManyFld -1;

			// width of the line terminator, taken from the file parameters
			iNL = rxDbFile.getparms().right(new Rexx((byte)1)).OpAdd(null, rOne).toint();

			if (iNL == 3) {iNL = 1;}
			lOverHead = rTypes.length().OpAdd(null, rFields.length()).OpAdd(null, rLengths.length()).OpAdd(null, new Rexx(iNL*3)).tolong();
			Rexx[] SUBPars = new Rexx[2];
			RexxParse.parse(rLengths,cSepTemplate,SUBPars);
			Rexx rTmp11 = SUBPars[0];
			Rexx rTmp12 = SUBPars[1];
			Rexx[] SUBPars1 = new Rexx[2];
			RexxParse.parse(rFields,cSepTemplate,SUBPars1);
			Rexx rTmp21 = SUBPars1[0];
			Rexx rTmp22 = SUBPars1[1];
			Rexx[] SUBPars2 = new Rexx[2];
			RexxParse.parse(rTypes,cSepTemplate,SUBPars2);
			Rexx rTmp31 = SUBPars2[0];
			Rexx rTmp32 = SUBPars2[1];
			t = this.iHowManyFld;
			for (i = 1 ; i <= t ; i=i+1){
				Rexx[] SUBPars3 = new Rexx[2];
				RexxParse.parse(rTmp12,cSepTemplate,SUBPars3);
				Rexx rTmp = SUBPars3[0];
				rTmp12 = SUBPars3[1];
				rRecStruct[i][0] = rTmp;
				Rexx[] SUBPars4 = new Rexx[2];
				RexxParse.parse(rTmp22,cSepTemplate,SUBPars4);
				Rexx rTmp23 = SUBPars4[0];
				rTmp22 = SUBPars4[1];
				rRecStruct[i][1] = rTmp23;
				Rexx[] SUBPars5 = new Rexx[2];
				RexxParse.parse(rTmp32,cSepTemplate,SUBPars5);
				Rexx rTmp33 = SUBPars5[0];
				rTmp32 = SUBPars5[1];
				rRecStruct[i][2] = rTmp33;
			}
			iLastErr = -1;


			rRecStruct[0][0] = new Rexx(this.iHowManyFld);
			lRecLength = 0;
			t = this.iHowManyFld;
			for (i = 1 ; i <= t ; i=i+1){
				lRecLength = new Rexx(lRecLength).OpAdd(null, rRecStruct[i][0]).OpAdd(null, rOne).tolong();
				if (rRecStruct[i][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))){
					idx = i;
				}
			}
			lRecLength = lRecLength + 1;

			this.lActiveRec = 0 ;

			Rexx mIdxFName = IdxName(this.rFNameBase, new Rexx(idx));
			Rexx mIdxLength = rxTFile.stream(mIdxFName, rCommand, rQuerySize);
			if (mIdxLength.datatype(new Rexx('N')).OpNotEq(null,rOne)){
				mIdxLength = new Rexx('0');
			}
			mRecLen = rRecStruct[idx][0].OpAdd(null, rTen).OpAdd(null,new Rexx(iNL)).tolong();
			mL = mIdxLength.OpDivI(null, new Rexx(mRecLen)).tolong();
			if (mL > 0){
				rxTFile.stream(mIdxFName, rCommand, rOpenRead);
				mIdxLength = rxTFile.charin(1, mIdxLength.toint());
				rxTFile.stream(rCommand, rClose);
				for(i=1;i <= mL;i++){
					if(mIdxLength.substr(new Rexx((i-1)*mRecLen).OpAdd(null, rRecStruct[idx][0]).OpAdd(null,rTwo),new Rexx((byte)9)).datatype(new Rexx('N')).OpEq(null,rOne)){
						this.lActiveRec = this.lActiveRec + 1;
					}
				}
			}
			return Err(0, true);
		}

		rxDbFile.stream(mFName1, rCommand, rClose);
		return Err(-1, true);
	}

	/**
	 * Creates a new database like the two-argument constructor but returns the outcome: code -1
	 * when no field is ISAM or B+TREE or the name is null or longer than four characters, code 7
	 * when the .dat file already exists or cannot be opened, READY: otherwise.
	 */
	public Rexx connect(Rexx REXXNAME,Rexx [][] dbstruct)
//REXXNAME (file .DAT DATAfile)
//dbstruct (0,0 number of fields)(i,0 fieldSize)(i,1 fieldName)(i,2 fieldType)
{
	int i;
	boolean trov=false;
	Rexx testnome=new Rexx("");
	Rexx nf=new Rexx("");
	Rexx ln=new Rexx("");
	Rexx tipi=new Rexx("");
	// Any earlier filter is dropped.
	dbfiltroInit();
	for (i=1;i<=dbstruct[0][0].toint();i++)
	{
		if ((dbstruct[i][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM")))|(dbstruct[i][2].left(new Rexx((byte)6)).OpEq(null,new Rexx("B+TREE"))))trov=true;
	}
	if (trov==false) return Err(-1,true);
	if (REXXNAME==null)return Err(-1,true);						          //Name is Void
	if(REXXNAME.length().OpGt(null,rFour)) return Err(-1,true);			      //Name too long
	rFNameBase=REXXNAME;
	testnome=REXXNAME.OpCc(null,new Rexx(".dat"));
	rFileName=rxDbFile.stream(testnome,rCommand,rQueryExists);
	if (rFileName.OpEq(null,rEmpty))									  //not existing yet
	{
		if(rxDbFile.stream(testnome,rCommand,rOpen).OpEq(null,new Rexx("READY:")))
		{
			this.rRecStruct=dbstruct;
		}
		else return Err(7,true);
	//Insert columns in matrix into strings
    }
    else return Err(7,true);

	for (i=1;i<=this.rRecStruct[0][0].toint();i++) 
	{
		nf=nf.OpCc(null,this.rRecStruct[i][0]).OpCc(null,rSepChar);
		ln=ln.OpCc(null,this.rRecStruct[i][1]).OpCc(null,rSepChar);
		tipi=tipi.OpCc(null,this.rRecStruct[i][2]).OpCc(null,rSepChar);
	}

	Rexx hdrNames=new Rexx("Active record?|").OpCc(null,ln);
	Rexx hdrTypes=new Rexx("NONE|").OpCc(null,tipi);
	Rexx hdrSizes=new Rexx("1|").OpCc(null,nf);
	rxDbFile.lineout(hdrNames);
	rxDbFile.lineout(hdrTypes);
	rxDbFile.lineout(hdrSizes);
    // Queried again so that rFileName holds the name of the file that now exists.
    rFileName=rxDbFile.stream(testnome,rCommand,rQueryExists);


	iHowManyFld=this.rRecStruct[0][0].toint();
	lRecLength=0;

	for (i=1;i<=iHowManyFld;i++)lRecLength=new Rexx(lRecLength).OpAdd(null,this.rRecStruct[i][0]).OpAdd(null,rOne).tolong();
	lRecLength=lRecLength+1;
	iNL=rxDbFile.getparms().right(new Rexx((byte)1)).OpAdd(null,rOne).toint();
	if (iNL==3)iNL=1;
	lOverHead=hdrSizes.length().OpAdd(null,hdrNames.length()).OpAdd(null,hdrTypes.length()).OpAdd(null,new Rexx(iNL*3)).tolong();	//newline*3 for 3 separator
	lActiveRec=0;

	return Err(0,true);
}

	/**
	 * Empties the filter by setting the count in row 0 to 0.
	 */
	private void dbfiltroInit()
{
	rDbFilter=new Rexx[1][1];
	rDbFilter[0][0]=new Rexx((byte)0);
}

	/**
	 * Returns a new array holding structure rows 0..count with the width, name and type columns;
	 * when unconnected a single cell holds DBNOTSTARTED:.
	 */
	public Rexx [][] getdbinfo()
{
		Rexx [][] dinfo=null;
		int i, j;
		if (rFileName==null)
		{
			dinfo=new Rexx[1][1];
			dinfo[0][0]=Err(-1,true);
			return dinfo;
		}
		dinfo = new Rexx[iHowManyFld+1][3];
		for (i=0;i<=this.rRecStruct[0][0].toint();i++){for (j=0;j<=2;j++){dinfo[i][j]=this.rRecStruct[i][j];}}
		return dinfo;
}

/**
 * Element 0 tells whether a database is open and whether a filter is defined; element 1 is the
 * version text.
 */
public Rexx [] getdbstatus()
{
	Rexx [] dbstatus=new Rexx[2];
	if (rFileName==null) dbstatus[0]=new Rexx("No DB loaded");
	else
	{
		if (rDbFilter[0][0].OpEq(null,rZero))dbstatus[0]=new Rexx("No Filter");
		else dbstatus[0]=new Rexx("Filter present");
	}
	dbstatus[1]=rVersion;
	return dbstatus;

}

/**
 * Returns the data file size, the record slot length including terminator, the number of record
 * slots (deleted ones included) and the active count. Size 1073 with overhead 73 and slot 12 gives
 * 1000 divided by 12, truncated, which is 83 slots.
 */
public Rexx [] getdbstats()
{
	Rexx [] dbstats=new Rexx[4];
	if (rFileName==null)
	{
		dbstats[0]=Err(-1,true); dbstats[1]=dbstats[0];
		dbstats[2]=dbstats[0];dbstats[3]=dbstats[0];
		return dbstats;
	}
	dbstats[0]=rxTFile.stream(rFileName,rCommand,rQuerySize);
	dbstats[1]=new Rexx(lRecLength+iNL);
	dbstats[2]=(dbstats[0].OpSub(null,new Rexx(lOverHead))).OpDivI(null,dbstats[1]);
	dbstats[3]=new Rexx(lActiveRec);
	return dbstats;
}

	/**
	 * Returns the message for the stored code without changing the code.
	 */
	public Rexx status()
{
	return Err(-2,true);
}

	/**
	 * Closes the data stream and resets the connection state; rDbFilter is left as it is.
	 */
	public Rexx disconnect()
{
	rxDbFile.stream(rCommand,rClose);
	rFileName=null;
	// A fresh 1000-row structure, the size the field initializer allocates.
	rRecStruct=new Rexx[1000][3];
	iLastErr=-1;
	return new Rexx("READY:");
}

	/**
	 * Writes rows of dbvalori, indexed [field][row] with the row count in [0][0], either replacing
	 * all records (OVERWRITE) or after the existing ones (APPEND); the mode is matched
	 * case-insensitively. The result holds one character per row, '1' written and '0' refused, so
	 * the result is '101' when the second of three rows has an empty required field.
	 */
	public Rexx saverec(Rexx [][] dbvalori, Rexx modo)
//dbvalori[field][row], [0][0] number of rows
{
		long recindex=0;	                   		//number of the last record written, for the index
		int i=0;
		int u=0;						//counter
		int dove=0;						//current field
		int extr=0;						//field being written
		int noa=0;						//number of rows to add
		int riga=0;						//rows to put in the file
		if (rFileName==null)return Err(-1,true);
		noa=dbvalori[0][0].toint();
		modo=modo.upper();
		if (modo.OpEq(null,new Rexx("OVERWRITE")))
			{
				// OVERWRITE goes on only when seeking to position 1 answers with a number; it then
				// rereads the three header lines.
				if(rxDbFile.stream(rCommand,rSeekAtOne).datatype(new Rexx('N')).OpNotEq(null,rChar1))return Err(-1,true);
				Rexx l2=rxDbFile.linein();
				Rexx l3=rxDbFile.linein();
				Rexx l4=rxDbFile.linein();
				rxDbFile.stream(rCommand,rClose);
				// The data file and the ISAM index files are deleted and the data file is
				// recreated holding only the saved header, so record numbers restart at 1.
				rxDbFile.delete(rFileName);
				for (i=1;i<=iHowManyFld;i++)
				{
					if(rRecStruct[i][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM")))rxDbFile.delete(IdxName(rFNameBase,new Rexx(i))); else
					if(rRecStruct[i][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("B+TREE")))
						{
						}
				}
				rxDbFile.stream(rFileName,rCommand,rOpen);
				rxDbFile.lineout(l2);rxDbFile.lineout(l3);rxDbFile.lineout(l4);
				recindex=0;
				// The active count is set to the row count up front and lowered for each refused
				// row.
				lActiveRec=noa;
			}
			else {lActiveRec=lActiveRec+noa;recindex=rxDbFile.stream(rCommand,rSeekZeroFromEnd).OpSub(null,rOne).OpSub(null,new Rexx(lOverHead)).OpDivI(null,new Rexx(lRecLength+iNL)).tolong();}
		// APPEND took recindex from the file: the position answered by seeking to the end, minus
		// 1, minus the header length, divided by the slot length; an answer of 134 with header 73
		// and slot 12 gives 5 existing records.
		if ((modo.OpEq(null,new Rexx("OVERWRITE")))|(modo.OpEq(null,new Rexx("APPEND"))))
		{
			Rexx errx=rEmpty;riga=noa;
			for (u=1;u<=riga;u++)
			{
				for (dove = 1;dove<=iHowManyFld;dove++)
				{
					// A blank value in a field whose type ends in '1' refuses the row.
					if (((dbvalori[dove][u].strip().OpEq(null,rEmpty))&(rRecStruct[dove][2].right(new Rexx((byte)1)).OpEq(null,rChar1))))
					{
						//rec cancellato
						errx=errx.OpCc(null,rChar0);
						lActiveRec=lActiveRec-1;
						// Setting dove to iHowManyFld+1 stops the field loop, whose increment then
						// makes it iHowManyFld+2; the test after the loop therefore writes a row
						// only when all its fields passed and dove ended at iHowManyFld+1.
						dove=iHowManyFld+1;
					}
					else
					{	
                        // On an ISAM field whose type has '1' as its second-to-last character, a
                        // key already in the index refuses the row.
                        if (((rRecStruct[dove][2].right(new Rexx((byte)2)).left(new Rexx((byte)1)).OpEq(null,rChar1)) & (rRecStruct[dove][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM")))) &&
						ThereIsAlready(dbvalori[dove][u],IdxName(rFNameBase,new Rexx(dove)),new Rexx("-1"),rRecStruct[dove][0])==true)
                        { //rec dupl (skip)
	                        errx=errx.OpCc(null,rChar0);
    	                    lActiveRec=lActiveRec-1;
							dove=iHowManyFld+1;
						}
					}
				}
				// all fields passed the checks
             	if (dove==iHowManyFld+1)
                {
					Rexx lin=new Rexx("");
               		// recindex becomes the new row's record number, used for its index entries.
               		errx=errx.OpCc(null,rChar1);recindex=recindex+1;
					for (i=1;i<=iHowManyFld;i++)
					{
							// Fields are handled last to first so that each '|value' can be put in
							// front of lin.
							extr=iHowManyFld-i+1;
							if (dbvalori[extr][u].length().OpGt(null,rRecStruct[extr][0]))dbvalori[extr][u]=dbvalori[extr][u].left(rRecStruct[extr][0]);
							// Values are cut to the field width and right-aligned with leading
							// blanks: width 5 turns 'ab' into '   ab'.
							dbvalori[extr][u]=spazi(rRecStruct[extr][0].OpSub(null,dbvalori[extr][u].length())).OpCc(null,dbvalori[extr][u]); //DB Value
							if(rRecStruct[extr][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))==true)
								{
									// Index keys are the padded values, so their length is the
									// field width that addidx uses for the entry length.
									addidx(IdxName(rFNameBase,new Rexx(extr)),dbvalori[extr][u],new Rexx(recindex));
								}
							else
							if(rRecStruct[extr][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("B+TREE")))
								{
									
								}
							lin=rSepChar.OpCc(null,dbvalori[extr][u]).OpCc(null,lin);

					}
					
					// A failed write ends the method with code 2; rows written before it remain.
					if (rxDbFile.lineout(new Rexx('Y').OpCc(null,lin)).OpNotEq(null,new Rexx("READY:")))return Err(2,true);
                }
			}
			return errx;
		}
		else
		{
			return Err(1,true);
		}
}

	/**
	 * Inserts the entry 'key|nnnnnnnnn' for recPtr into the sorted index curf. An empty or missing
	 * file gets the single entry; an index of fewer than 30 entries is rewritten in place by
	 * rippling the new entry into its position; larger ones use findplace and may add a block of
	 * empty slots after the new entry for later inserts to fill.
	 */
	private Rexx addidx(Rexx curf, Rexx valo, Rexx recPtr)
{
	long start=0;
	Rexx URec=null;
	long lKeyLen=valo.length().tolong();
	// Record number right-aligned in nine characters: 42 becomes seven blanks followed by '42'.
	Rexx rinext=recPtr.right(new Rexx((byte)9),new Rexx(' ')); //record pointer, 9 chars
	recPtr=valo.OpCc(null,rSepChar).OpCc(null,rinext);
	// Entry length: key, '|', nine digits and the terminator.
	long lLineLen=lKeyLen+rTen.tolong()+iNL;
	Rexx lenfile=new Rexx(lLineLen);
	Rexx volume=rxTFile.stream(curf,rCommand,rQuerySize);
	long rec=0;
	int lend=0;
	Rexx linea1 = null;
	Rexx linean = null;
	// A NOTREADY:110, '0' or empty answer from the size query is treated as an empty index.
	if ((volume.OpEq(null,new Rexx("NOTREADY:110"))) | (volume.OpEq(null,rChar0))|(volume.OpEq(null,rEmpty))) lend=0;
	else lend=volume.OpDivI(null,lenfile).toint();
	if (lend==0)
	{
		rxTFile.stream(curf,rCommand,rOpenWrite);
		rxTFile.lineout(recPtr);
		rxTFile.stream(rCommand,rClose);
		return new Rexx('1');
	}
	if(lend<30)
	{
		// Small index: each entry is read, a seek moves back one entry, and either the carried
		// entry or the one just read is written at that place.
		rxTFile.stream(curf,rCommand,rOpen);rxTFile.stream(rCommand,rSeekAtOne);URec=recPtr;
		linea1=new Rexx('0');linean=new Rexx('0');
		for (rec=1;rec<=lend;rec++)
		{
			linea1=rxTFile.linein();
			rxTFile.stream(rCommand,rSeekMinus.OpCc(null,lenfile));
			// Once the carried entry sorts at or below the one read, it is written and the read
			// entry is carried instead; linean keeps the first such position.
			if(URec.left(new Rexx(lKeyLen)).OpLtEq(null,linea1.left(new Rexx(lKeyLen))))
			{rxTFile.lineout(URec);URec=linea1;if (linean.OpEq(null,rChar0))
			{linean=new Rexx(rec);}}
			else {rxTFile.lineout(linea1);}
		}
		// No entry sorted above the new one, so it goes after the last, at position lend+1.
		if (linean.OpEq(null,rChar0)){rxTFile.lineout(URec);linean=new Rexx(lend+1);}
		else
		{
			// Otherwise the last carried entry, the old final one, is written after the rest,
			// lengthening the file by one entry.
			rxTFile.lineout(linea1);
		}
		rxTFile.stream(rCommand,rClose);
		// Returns the position of the new entry in the small-index case.
		return linean;
	}
	else
	{
		rec=0;
		rxTFile.stream(curf,rCommand,rOpen);Rexx linea11=rxTFile.linein();
		rxTFile.stream(rCommand,rSeekFromEnd.OpCc(null,lenfile));Rexx lineaN=rxTFile.linein();
		// Keys of the first and last entries serve as bounds for findplace.
		linea1=linea11.left(linea11.length().OpSub(null,rTen));lineaN=lineaN.left(lineaN.length().OpSub(null,rTen));

		rxTFile.stream(rCommand,rClose);

		// start is the position of the last entry whose key is at or below the new key; 0 means
		// the new key sorts before them all.
		start=findplace(valo,lKeyLen,curf,rOne,linea1,new Rexx(lend),lineaN);
		if (start==0)
		{
			rxTFile.stream(curf,rCommand,rOpen);
			// Before the first entry: the whole file is read, then rewritten as the new entry,
			// lend/100+2 empty slots holding its key, and the old content. With 250 entries that
			// is 4 empty slots.
			Rexx rOldContent=rxTFile.charin(1,(new Rexx(lend).OpMult(null,lenfile)).toint());
			rxTFile.stream(rCommand,rSeekAtOne);
			rxTFile.lineout(recPtr);
			linea1=recPtr.left(recPtr.length().OpSub(null,rTen)).OpCc(null,new Rexx("|         "));
			int percent=0;
			percent=lend/100+2;
			while(percent>0)
			{
				rxTFile.lineout(linea1); percent=percent-1;
			}
			rxTFile.charout(rOldContent);
			rxTFile.stream(rCommand,rClose);
			rec=lend+1;
			return new Rexx(rec);
		}
		// A key at or above the last entry is appended at the end.
		if(start==lend)
		{
			rxTFile.stream(curf,rCommand,rOpen);
			rxTFile.stream(rCommand,rSeekZeroFromEnd);
			rxTFile.lineout(recPtr);
			rxTFile.stream(rCommand,rClose);
			rec=lend+1;
			return new Rexx(rec);
		}
		else
		{
			rxTFile.stream(curf,rCommand,rOpen);
			// Entries start and start+1 are read; their last nine characters tell whether each is
			// an empty slot.
			rxTFile.stream(rCommand,rSeekAt.OpCc(null,new Rexx(start-1).OpMult(null,lenfile).OpAdd(null,rOne)));
			linea11=rxTFile.linein();
			Rexx lineax=rxTFile.linein();
			linea1=linea11.right(new Rexx((byte)9));
			Rexx lexxp=lineax.right(new Rexx((byte)9));
			// Entry start is an empty slot.
			if (linea1.OpEq(null,rVoidKey))
			{
				if(start==1){rxTFile.stream(rCommand,rSeekAtOne);rxTFile.lineout(recPtr);rxTFile.stream(rCommand,rClose);rec=lend+1;return new Rexx(rec);}
				// Walks back entry by entry over empty slots of this key and writes the new entry
				// once the walk stops at a filled entry, a different key or the first entry.
				rxTFile.stream(rCommand,rSeekMinus.OpCc(null,lenfile));
				int geme=1;		// the first pass skips the check
				while (true)
				{
					if (geme!=0) geme=0;
                    else if((lexxp.OpNotEq(null,rVoidKey)) | (linea1.OpNotEq(null,valo)) | (start==1))
                    {
						rxTFile.lineout(recPtr);rxTFile.stream(rCommand,rClose);break;
					}
					rxTFile.stream(rCommand,rSeekMinus.OpCc(null,lenfile.OpMult(null,rTwo)));
	                Rexx lineazb=rxTFile.linein();
					lexxp=lineazb.right(new Rexx((byte)9));
					linea1=lineazb.left(lineazb.length().OpSub(null,rTen));
					start=start-1;
				}
				rec=lend+1;
			}
			else
			{
				// The entry after start is an empty slot, so the new entry overwrites it.
				if(lexxp.OpEq(null,rVoidKey))
				{
					rxTFile.stream(rCommand,rSeekAt.OpCc(null,new Rexx(start).OpMult(null,lenfile).OpAdd(null,rOne)));
					rxTFile.lineout(recPtr);rxTFile.stream(rCommand,rClose);rec=lend+1;
				}
				else
				{

					// No free slot next to the insertion point: everything after entry start is
					// read, then written back after the new entry and lend/100+2 empty slots.
					rxTFile.stream(rCommand,rSeekAt.OpCc(null,new Rexx(start).OpMult(null,lenfile).OpAdd(null,rOne)));
					Rexx rOldContent=rxTFile.charin(0,(new Rexx(lend-start).OpMult(null,lenfile)).toint());
					rxTFile.stream(rCommand,rSeekAt.OpCc(null,new Rexx(start).OpMult(null,lenfile).OpAdd(null,rOne)));rxTFile.lineout(recPtr);
					linea1=recPtr.left(recPtr.length().OpSub(null,rTen)).OpCc(null,new Rexx("|         "));
					int percent=0;
					percent=lend/100+2;
					while(percent>0)
					{
						rxTFile.lineout(linea1); percent=percent-1;
					}
					rxTFile.charout(rOldContent); rxTFile.stream(rCommand,rClose);
					rec=lend+1;
				}
			}
		}
	}
	return new Rexx(rec);
}

    /**
     * Result rows 1..iHowManyFld hold field values, row iHowManyFld+1 the flag 'Y' or 'N' and row
     * iHowManyFld+2 the record number; [0][0] is the number read and [0][1] how many were active.
     * A position outside 1..number of slots disconnects the database and returns false with
     * status(), which then reads DBNOTSTARTED:.
     */
    private Rexx[][] rawloadrec(Rexx iNumberOfRecords, Rexx rPositionRec) {
        /* Loads given number of records starting from rPositionRec */
        long lRecLgth, lNumRecs;
        long lel; // Position of the last separator
        long re;  // Length of the field behind the last separator
        Rexx rRec;
        Rexx[][] rRet;

        if (rFileName == null) {
            rRet = new Rexx[1][2];
            rRet[0][0] = new Rexx(false);
            rRet[0][1] = Err(-1, true);
            return rRet;
        }
        lRecLgth = iNL + lRecLength;
        // Record slots in the file; deleted records still occupy theirs.
        lNumRecs = (rxDbFile.stream(rCommand, rQuerySize).tolong() - lOverHead) / lRecLgth;
        if (new Rexx(lNumRecs).OpLt(null, rPositionRec) | rPositionRec.OpLt(null, rOne)) {
           disconnect();
           rRet = new Rexx[1][2];
           rRet[0][0] = new Rexx(false);
           rRet[0][1] = status();
           return rRet;
        }
        // Record p starts (p-1)*(lRecLength+iNL)+1 characters into the records; with slot 12 and
        // overhead 73, record 3 is at 25+73 = 98.
        long lHowMuchTxt = new Rexx(lRecLgth).OpMult(null, rPositionRec.OpSub(null, rOne)).OpAdd(null, rOne).tolong();
        rxDbFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx(lHowMuchTxt + lOverHead)));
        long llRecNum = new Rexx(lNumRecs).OpSub(null, rPositionRec).OpAdd(null, rOne).tolong(); // # of recs left in file from the position
        // The request is cut to the records left: with 10 slots, position 8 and count 5, three
        // records are loaded.
        if (iNumberOfRecords.OpGt(null, new Rexx(llRecNum))) iNumberOfRecords = new Rexx(llRecNum);
        int iCurrFld = iHowManyFld + 1, iS = iHowManyFld + 2;
        Rexx[][] rLoaded = new Rexx[iS + 2][iNumberOfRecords.OpAdd(null, rOne).toint()];
        long lActive = 0; // How many active recs were read
        int iNumRecs = iNumberOfRecords.toint();
        for (int iRecId = 1; iRecId <= iNumRecs; iRecId++) {
            rRec = rxDbFile.linein();   // Read the exact Rec
            // Fields are split off from the right at each last '|'; after the loop only the flag
            // remains.
            for (int iFld = 1; iFld <= iHowManyFld; iFld++)  {  // Pick fields from the back
                lel = rRec.lastpos(rSepChar).tolong();
                re = rRec.length().OpSub(null, new Rexx(lel)).tolong();
                rLoaded[iHowManyFld - iFld + 1][iRecId] = rRec.right(new Rexx(re));
                rRec = rRec.left(new Rexx(lel - 1));
            }
            // An 'N' in the remainder marks a deleted record.
            if (rRec.lastpos(new Rexx('N')).OpNotEq(null, rZero)) rLoaded[iCurrFld][iRecId] = new Rexx('N');
            else {
                rLoaded[iCurrFld][iRecId] = new Rexx('Y');
                lActive++;
            }
            // Column k's record number is rPositionRec+k-1.
            rLoaded[iS][iRecId] = rPositionRec.OpAdd(null, new Rexx(iRecId)).OpSub(null, rOne);
        }
        rLoaded[0][0] = iNumberOfRecords;
        rLoaded[0][1] = new Rexx(lActive);
        rRet = rLoaded;
        return rRet;
    }

    /**
     * Result rows 1..iHowManyFld hold field values, followed by 'Y', the record number and, in row
     * iHowManyFld+3, the index position the entry came from; [0][0] and [0][1] count the records
     * returned. Empty index slots are skipped and made up for by reading further entries.
     */
    private Rexx[][] passthroughloadrec(Rexx rIndex, Rexx rNumberOfRecords, Rexx rPositionRec, boolean bNavUp) {
        /* Loads given number of records through the index file starting from rPositionRec */
        /* which is either LAST or a record position */
        /* if bNavUp then read forward through the index, otherwise backward */
        long lInnerRec, lEvtInd, lFileSize, lNumRecs, llRecNum, lSepPos, lHis, lLoRec, L;
        Rexx rfName, rc, rRec, rRecNum, rTemp, rChunk, rBuff, rBuffSize;
        Rexx[][] rRet = null;

        // A failed open or an empty index returns false in both cells of row 0.
        rfName = IdxName(rFNameBase, rIndex);
        rc = rxTFile.stream(rfName, rCommand, rOpenRead);
        if (rc.OpNotEq(null, new Rexx("READY:"))) {
            rRet = new Rexx[1][2];
            rRet[0][0] = new Rexx(false);
            rRet[0][1] = new Rexx(false);
            rxTFile.stream(rCommand, rClose);
            return rRet;
        }
        // Length of one index record and offset of the record number inside it
        lInnerRec = new Rexx(iNL).OpAdd(null, rRecStruct[rIndex.toint()][0]).OpAdd(null, rTen).tolong();
        // The record number follows the key and its '|': at offset 10 for a key of width 8.
        lEvtInd = rRecStruct[rIndex.toint()][0].OpAdd(null, rTwo).tolong();
        lFileSize = rxTFile.stream(rCommand, rQuerySize).tolong();
        if (lFileSize == 0) {
            rRet = new Rexx[1][2];
            rRet[0][0] = new Rexx(false);
            rRet[0][1] = new Rexx(false);
            rxTFile.stream(rCommand, rClose);
            return rRet;
        }
        lNumRecs = lFileSize / lInnerRec;
        if (rPositionRec.upper().OpEq(null, new Rexx("LAST"))) {
            // LAST seeks back one entry from the end; the answered position p gives entry
            // (p-1)/lInnerRec+1, so 81 with 20-character entries is entry 5.
            rPositionRec = rxTFile.stream(rCommand, rSeekFromEnd.OpCc(null, new Rexx(lInnerRec)));
            rPositionRec = rPositionRec.OpSub(null, rOne).OpDivI(null, new Rexx(lInnerRec)).OpAdd(null, rOne);
            llRecNum = 1;
        }
        else {
            // Positions outside 1..entry count are reported as a syntax error.
            if (new Rexx(lNumRecs).OpLt(null, rPositionRec) | rPositionRec.OpLt(null, rOne)) {
                rRet = new Rexx[1][2];
                rRet[0][0] = new Rexx(false);
                rRet[0][1] = Err(1, true);
                rxTFile.stream(rCommand, rClose);
                return rRet;
            }
            long lHowMuchTxt = new Rexx(lInnerRec).OpMult(null, rPositionRec.OpSub(null, rOne)).OpAdd(null, rOne).tolong();
            rxTFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx(lHowMuchTxt)));
            // Entries from the position to the end: 10 entries from position 4 leave 7.
            llRecNum = new Rexx(lNumRecs).OpSub(null, rPositionRec).OpAdd(null, rOne).tolong(); // # of recs left in file from the position
        }
        if (bNavUp) {
            // Forward reads are capped at the entries left, backward reads at the position itself,
            // and ALL asks for that cap.
            if (rNumberOfRecords.upper().OpEq(null, new Rexx("ALL")) | rNumberOfRecords.OpGt(null, new Rexx(llRecNum))) {
                if (llRecNum < 1) {
                    rxTFile.stream(rCommand, rClose);
                    return rRet;
                }
                rNumberOfRecords = new Rexx(llRecNum);
            }
        }
        else {
            if (rNumberOfRecords.upper().OpEq(null, new Rexx("ALL")) | rNumberOfRecords.OpGt(null, rPositionRec)) {
                rNumberOfRecords = rPositionRec;
            }
        }
        int iEvtNum, iRecNum, iPos;
        iEvtNum = iHowManyFld + 3; iRecNum = iHowManyFld + 2; iPos = iHowManyFld + 1;
        // Columns 1..requested count; t counts the columns filled.
        Rexx[][] rLoaded = new Rexx[iEvtNum + 1][rNumberOfRecords.OpAdd(null, rOne).toint()];
        int t = 0;
        L = rNumberOfRecords.tolong();
        rBuffSize = rxDbFile.stream(rCommand, rQuerySize);
        // A data file under MEGABYTE characters is read once and records are cut from the buffer;
        // a larger one is read with a seek per record.
        if (rBuffSize.OpLt(null, MEGABYTE)) {
            // Data file is small enough to be held in memory
            rBuff = rxDbFile.charin(1L, rBuffSize.toint());
            lLoRec = 0;
            if (bNavUp) {
                boolean bFrs = true;
                // Each pass reads L consecutive entries in one chunk; a pass that met lLoRec empty
                // slots is followed by one reading that many more entries, until a pass meets none
                // or the index runs out.
                while (bFrs | (lLoRec != 0)) {
                    bFrs = false;
                    if (lLoRec != 0) {
                        // Read again as many records as were found deleted
                        llRecNum = llRecNum - L;
                        L = lLoRec;
                    }
                    // On the first pass a pre-decrement offsets the increment per entry in the loop
                    // below, keeping rPositionRec on the entry just read; a refill goes on from there.
                    else rPositionRec = rPositionRec.OpSub(null, rOne);
                    // At the end of the index a refill stops and returns what has been collected.
                    if (L > llRecNum) {
                        if (llRecNum < 1) {
                            rxTFile.stream(rCommand, rClose);
                            return rLoaded;
                        }
                        L = llRecNum;
                    }
                    rChunk = new Rexx(lInnerRec * L);
                    rTemp = rxTFile.charin(0L, rChunk.toint());
                    lLoRec = 0;   // Deleted records met in this read
                    for (lHis = 1; lHis <= L; lHis++) {
                        // Entry k of the chunk begins at (k-1)*lInnerRec+1, so its record number
                        // is at (k-1)*lInnerRec+lEvtInd.
                        rRecNum = rTemp.substr(new Rexx((lHis - 1) * lInnerRec + lEvtInd), new Rexx(9));
                        rPositionRec = rPositionRec.OpAdd(null, rOne);
                        // A blank record number marks an empty slot.
                        if (rRecNum.datatype(new Rexx('N')).OpEq(null, rZero)) {
                            lLoRec++;
                        }
                        else {
                            t++;
                            // Record r starts at (r-1)*(lRecLength+iNL)+1+lOverHead in the buffer
                            // and is lRecLength characters long.
                            rRec = rBuff.substr(new Rexx(iNL + lRecLength).OpMult(null, rRecNum.OpSub(null, rOne))
                                    .OpAdd(null, rOne).OpAdd(null, new Rexx(lOverHead)), new Rexx(lRecLength));
                            try {
                                for (int iFld = 1; iFld <= iHowManyFld; iFld++) {
                                    lSepPos = rRec.lastpos(rSepChar).tolong();
                                    rLoaded[iHowManyFld - iFld + 1][t] = rRec.right(rRec.length().OpSub(null, new Rexx(lSepPos)));
                                    rRec = rRec.left(new Rexx(lSepPos - 1));
                                }
                            }
                            catch (ArrayIndexOutOfBoundsException e) {
                                // An array bound overrun while splitting fields is reported as
                                // code 2, returning the columns filled so far.
                                rLoaded[0][0] = new Rexx(false);
                                rLoaded[0][1] = Err(2, true);
                                rxTFile.stream(rCommand, rClose);
                                return rLoaded;
                            }
                            rLoaded[iPos][t] = new Rexx('Y');
                            rLoaded[iRecNum][t] = rRecNum;
                            // Row iHowManyFld+3 records which index entry produced the record.
                            rLoaded[iEvtNum][t] = rPositionRec;
                        }
                    }
                    rLoaded[0][0] = new Rexx(t);
                    rLoaded[0][1] = new Rexx(t);
                }
                rxTFile.stream(rCommand, rClose);
                rRet = rLoaded;
                return rRet;
            }
            boolean bFrs = true;
            while (bFrs | (lLoRec != 0)) {
                bFrs = false;
                if (lLoRec != 0) {
                    // Read again as many records as were found deleted
                    llRecNum = llRecNum - L;
                    L = lLoRec;
                }
                // On the first pass a pre-increment offsets the decrement per entry below; a refill
                // goes on below the entry just read.
                else rPositionRec = rPositionRec.OpAdd(null, rOne);
                // L is capped at rPositionRec-1, the number of entries below the current position.
                if (new Rexx(L).OpGtEq(null, rPositionRec)) L = rPositionRec.tolong() - 1;
                rChunk = new Rexx(lInnerRec * L);
                // Go to the chunk that ends just below rPositionRec and read it
                rxTFile.stream(rCommand, rSeekAt.OpCc(null, rPositionRec.OpSub(null, new Rexx(L + 1)).OpMult(null, new Rexx(lInnerRec)).OpAdd(null, rOne)));
                // Example: position 10 and L 3 make rPositionRec 11 after the pre-increment;
                // entries 8 to 10 are read and walked 10, 9, 8, leaving rPositionRec at 8 for a
                // refill.
                rTemp = rxTFile.charin(0L, rChunk.toint());
                lLoRec = 0;   // Deleted records met in this read
                for (lHis = L; lHis >= 1; lHis--) {
                    // Entries in a chunk are walked from its end, so rows and positions count
                    // downward.
                    rRecNum = rTemp.substr(new Rexx((lHis - 1) * lInnerRec + lEvtInd), new Rexx(9));
                    rPositionRec = rPositionRec.OpSub(null, rOne);
                    if (rRecNum.datatype(new Rexx('N')).OpEq(null, rZero)) {
                        lLoRec++;
                    }
                    else {
                        t++;
                        rRec = rBuff.substr(new Rexx(iNL + lRecLength).OpMult(null, rRecNum.OpSub(null, rOne))
                                .OpAdd(null, rOne).OpAdd(null, new Rexx(lOverHead)), new Rexx(lRecLength));
                        try {
                            for (int iFld = 1; iFld <= iHowManyFld; iFld++) {
                                lSepPos = rRec.lastpos(rSepChar).tolong();
                                rLoaded[iHowManyFld - iFld + 1][t] = rRec.right(rRec.length().OpSub(null, new Rexx(lSepPos)));
                                rRec = rRec.left(new Rexx(lSepPos - 1));
                            }
                        }
                        catch (ArrayIndexOutOfBoundsException e) {
                            rLoaded[0][0] = new Rexx(false);
                            rLoaded[0][1] = Err(2, true);
                            rxTFile.stream(rCommand, rClose);
                            return rLoaded;
                        }
                        rLoaded[iPos][t] = new Rexx('Y');
                        rLoaded[iRecNum][t] = rRecNum;
                        rLoaded[iEvtNum][t] = rPositionRec;
                    }
                }
                rLoaded[0][0] = new Rexx(t);
                rLoaded[0][1] = new Rexx(t);
            }
            rxTFile.stream(rCommand, rClose);
            rRet = rLoaded;
            return rRet;
        }
        // Buffer does not fit, records are read from the data file one by one
        else {
            lLoRec = 0;
            if (bNavUp) {
                boolean bFrs = true;
                while (bFrs | (lLoRec != 0)) {
                    bFrs = false;
                    if (lLoRec != 0) {
                        // Read again as many records as were found deleted
                        llRecNum = llRecNum - L;
                        L = lLoRec;
                    }
                    else rPositionRec = rPositionRec.OpSub(null, rOne);
                    if (L > llRecNum) {
                        if (llRecNum < 1) {
                            rxTFile.stream(rCommand, rClose);
                            return rLoaded;
                        }
                        L = llRecNum;
                    }
                    rChunk = new Rexx(lInnerRec * L);
                    rTemp = rxTFile.charin(0L, rChunk.toint());
                    lLoRec = 0;   // Deleted records met in this read
                    for (lHis = 1; lHis <= L; lHis++) {
                        rRecNum = rTemp.substr(new Rexx((lHis - 1) * lInnerRec + lEvtInd), new Rexx(9));
                        rPositionRec = rPositionRec.OpAdd(null, rOne);
                        if (rRecNum.datatype(new Rexx('N')).OpEq(null, rZero)) {
                            lLoRec++;
                        }
                        else {
                            t++;
                            // Large data file: each record is fetched by seeking to its offset and
                            // reading one line.
                            rxDbFile.stream(rCommand,
                                    rSeekAt.OpCc(null,
                                    new Rexx(iNL + lRecLength).OpMult(null, rRecNum.OpSub(null, rOne)).OpAdd(null, rOne)
                                    .OpAdd(null, new Rexx(lOverHead))));
                            rRec = rxDbFile.linein();
                            try {
                                for (int iFld = 1; iFld <= iHowManyFld; iFld++) {
                                    lSepPos = rRec.lastpos(rSepChar).tolong();
                                    rLoaded[iHowManyFld - iFld + 1][t] = rRec.right(rRec.length().OpSub(null, new Rexx(lSepPos)));
                                    rRec = rRec.left(new Rexx(lSepPos - 1));
                                }
                            }
                            catch (ArrayIndexOutOfBoundsException e) {
                                rLoaded[0][0] = new Rexx(false);
                                rLoaded[0][1] = Err(2, true);
                                rxTFile.stream(rCommand, rClose);
                                return rLoaded;
                            }
                            rLoaded[iPos][t] = new Rexx('Y');
                            rLoaded[iRecNum][t] = rRecNum;
                            rLoaded[iEvtNum][t] = rPositionRec;
                        }
                    }
                    rLoaded[0][0] = new Rexx(t);
                    rLoaded[0][1] = new Rexx(t);
                }
                rxTFile.stream(rCommand, rClose);
                rRet = rLoaded;
                return rRet;

            }
            // Backward reading over the large file follows the buffered backward loop, fetching
            // each record from the file.
            boolean bFrs = true;
            while (bFrs | (lLoRec != 0)) {
                bFrs = false;
                if (lLoRec != 0) {
                    // Read again as many records as were found deleted
                    llRecNum = llRecNum - L;
                    L = lLoRec;
                }
                else rPositionRec = rPositionRec.OpAdd(null, rOne);
                if (new Rexx(L).OpGtEq(null, rPositionRec)) L = rPositionRec.tolong() - 1;
                rChunk = new Rexx(lInnerRec * L);
                // Go to the chunk that ends just below rPositionRec and read it
                rxTFile.stream(rCommand, rSeekAt.OpCc(null, rPositionRec.OpSub(null, new Rexx(L + 1)).OpMult(null, new Rexx(lInnerRec)).OpAdd(null, rOne)));
                rTemp = rxTFile.charin(0L, rChunk.toint());
                lLoRec = 0;   // Deleted records met in this read
                for (lHis = L; lHis >= 1; lHis--) {
                    rRecNum = rTemp.substr(new Rexx((lHis - 1) * lInnerRec + lEvtInd), new Rexx(9));
                    rPositionRec = rPositionRec.OpSub(null, rOne);
                    if (rRecNum.datatype(new Rexx('N')).OpEq(null, rZero)) {
                        lLoRec++;
                    }
                    else {
                        t++;
                        rxDbFile.stream(rCommand,
                                rSeekAt.OpCc(null,
                                new Rexx(iNL + lRecLength).OpMult(null, rRecNum.OpSub(null, rOne)).OpAdd(null, rOne)
                                .OpAdd(null, new Rexx(lOverHead))));
                        rRec = rxDbFile.linein();
                        try {
                            for (int iFld = 1; iFld <= iHowManyFld; iFld++) {
                                lSepPos = rRec.lastpos(rSepChar).tolong();
                                rLoaded[iHowManyFld - iFld + 1][t] = rRec.right(rRec.length().OpSub(null, new Rexx(lSepPos)));
                                rRec = rRec.left(new Rexx(lSepPos - 1));
                            }
                        }
                        catch (ArrayIndexOutOfBoundsException e) {
                            rLoaded[0][0] = new Rexx(false);
                            rLoaded[0][1] = Err(2, true);
                            rxTFile.stream(rCommand, rClose);
                            return rLoaded;
                        }
                        rLoaded[iPos][t] = new Rexx('Y');
                        rLoaded[iRecNum][t] = rRecNum;
                        rLoaded[iEvtNum][t] = rPositionRec;
                    }
                }
                rLoaded[0][0] = new Rexx(t);
                rLoaded[0][1] = new Rexx(t);
            }
            rxTFile.stream(rCommand, rClose);
            rRet = rLoaded;
            return rRet;

        }
    }

  /**
   * Sets the active flag of each record number in rRecInput[1..rRecInput[0]] to 'N' when fDele is
   * true or back to 'Y' when false, adjusting lActiveRec and the ISAM indexes; records already in
   * that state are left alone.
   */
  public Rexx delerec(Rexx rRecInput[], boolean fDele) {
   /** Local variables **/
   Rexx[][] rDataRaw=null;
   long lPointCorrente=0;
   int rRecInput_theEnd=0;
   long lRealRecord=0;
   int r=0;
   int p=0;
   Rexx rDeleFlag;
   
   if (rFileName == null) return Err(-1, true);
   if ((fDele ? 1 : 0) == 1) rDeleFlag = new Rexx('N');
   else rDeleFlag = new Rexx('Y');
   // Slot length per record including the terminator.
   lRealRecord = iNL + lRecLength;
   rRecInput_theEnd = rRecInput[0].toint();
   for (r = 1; r <= rRecInput_theEnd; r++) {
	  rDataRaw = rawloadrec(new Rexx((byte) 1), rRecInput[r]);
	  /** If flag value is different, then the record must be deleted or undeleted **/
	  if (rDataRaw[this.iHowManyFld + 1][1].strip().OpNotEq(null, rDeleFlag)) {
	     if (rDeleFlag.OpEq(null, new Rexx('Y'))) lActiveRec += 1;
	     else lActiveRec -= 1;
	     /** Calculate position for this record            **/
	     lPointCorrente = rRecInput[r].OpSub(null, rOne).OpMult(null, new Rexx(lRealRecord)).OpAdd(null, rOne).tolong();
	     /** Set flag for deletion/undeletion              **/
	     rxDbFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx(lPointCorrente + lOverHead)));
	     // Only the flag character, the first of the record, is overwritten in place.
	     rxDbFile.charout(rDeleFlag);
	     /* Update the indexes */
	     for (int pNo = 1, pEnd = this.iHowManyFld;pNo <= pEnd; pNo++) {
		p=pNo;
		// Deletion takes the record's entry out of each ISAM index and undeletion adds one back,
		// keyed by the stored padded value.
		if (rRecStruct[p][2].left(new Rexx((byte) 4)).OpEq(null, new Rexx("ISAM"))) {
		   /** We have to modify the index!                  **/
		   if (rDeleFlag.OpEq(null, new Rexx('Y'))) addidx(IdxName(this.rFNameBase, new Rexx(p)),
			  rDataRaw[p][1], rDataRaw[this.iHowManyFld + 2][1]);
		   else delidx(IdxName(this.rFNameBase,
			  new Rexx(p)), rDataRaw[p][1], rDataRaw[this.iHowManyFld + 2][1]
			  .tolong());
		}
		else if (rRecStruct[p][2].left(new Rexx((byte) 4)).OpEq(null, new Rexx("B+TREE"))) {
		   /* B+TREE indexes are left untouched */
		}
	     }
	  }
   }
   return Err(0, true);
  }
  
 /**
  * Removes the entry of record lAlfaRecordNo under rKey by turning it into an empty slot, moving
  * the last filled entry up to the end of the key's run into its place so empty slots stay behind
  * filled ones. A missing or empty index gives code 4; an index of one entry is rewritten as a
  * single empty slot.
  */
 private Rexx delidx(Rexx rIdxFileName, Rexx rKey, long lAlfaRecordNo) {
   long lKeyLength=0;
   long lRecLength=0;
   long lLastRecNum=0;
   long lLowRange=0;
   long lDeletedPos=0;
   /** Local variables **/
   Rexx rOneLine=null;
   Rexx rBeloField=null;
   Rexx rRet = null;
   
   lKeyLength = rKey.length().tolong();
   // Entry length comes from the key's own length; delerec and modirec pass the padded stored
   // value, whose length is the field width.
   lRecLength = lKeyLength + 10 /** Alfanumeric Record **/ + iNL;
   rRet = rxTFile.stream(rIdxFileName, rCommand, rQuerySize);
   if (rRet.OpEq(null, new Rexx("NOTREADY:110")) | rRet.OpEq(null, rChar0) | rRet.OpEq(null, rEmpty)) return Err(4, true);
   lLastRecNum = rRet.OpDivI(null, new Rexx(lRecLength)).tolong(); /** Number of records */

   if (lLastRecNum == 1) {
	  /** If there is only one record, then we have to consider this particular condition! **/
	  rxTFile.delete(rIdxFileName);
	  rxTFile.stream(rIdxFileName, rCommand, rOpenWrite);
	  rOneLine = rKey.OpCc(null, new Rexx("|         "));
	  rxTFile.lineout(rOneLine);
	  rxTFile.stream(rCommand, rClose);
	  return Err(0, true);/** FAST EXIT!    **/
   }
   else {
	  /** Find the position of the key **/
	  rxTFile.stream(rIdxFileName, rCommand, rOpen);
	  rOneLine = rxTFile.linein();
	  rxTFile.stream(rCommand, rSeekFromEnd.OpCc(null, new Rexx(lRecLength)));
	  rBeloField = rxTFile.linein();
	  rOneLine = rOneLine.left(rOneLine.length().OpSub(null, rTen));
	  rBeloField = rBeloField.left(rBeloField.length().OpSub(null, rTen));
	  rxTFile.stream(rCommand, rClose);
	  // lLowRange becomes the last entry whose key is at or below rKey, which is the end of the
	  // run holding this key.
	  lLowRange = findplace(rKey, lRecLength - 10 /** Alfanumeric OffSet **/ - iNL, rIdxFileName, new Rexx((byte) 1),
		 rOneLine, new Rexx(lLastRecNum), rBeloField);
   }
   /** Search backwards for the entry of this record **/
   rxTFile.stream(rIdxFileName, rCommand, rOpen);
   // The stream is placed after entry lLowRange; each step moves back one entry, reads it and
   // moves back again, so entries are visited lLowRange, lLowRange-1 and onward downward.
   rxTFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx(lLowRange * lRecLength + 1)));
   long lEntryPos = lLowRange + 1;
   do {
	  rxTFile.stream(rCommand, rSeekMinus.OpCc(null, new Rexx(lRecLength)));
	  rOneLine = rxTFile.linein();
	  rxTFile.stream(rCommand, rSeekMinus.OpCc(null, new Rexx(lRecLength)));
	  rRet = rOneLine.right(new Rexx((byte) 9)).strip(); /** Alfanumeric OffSeT! **/
	  lEntryPos -= 1;
   } while (!rRet.OpEq(null, new Rexx(lAlfaRecordNo)));
   // lDeletedPos is the entry carrying this record number.
   lDeletedPos = lEntryPos;
   /** Search backwards from the key position for a non-empty entry **/
   rxTFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx(lLowRange * lRecLength + 1)));
   // A second backward walk from the same point finds lFilledPos, the last entry in that stretch
   // that has a record number.
   long lFilledPos = lLowRange + 1;
   do {
	  rxTFile.stream(rCommand, rSeekMinus.OpCc(null, new Rexx(lRecLength)));
	  rOneLine = rxTFile.linein();
	  rxTFile.stream(rCommand, rSeekMinus.OpCc(null, new Rexx(lRecLength)));
	  rRet = rOneLine.right(new Rexx((byte) 9)).strip(); /** Alfanumeric OffSeT! **/
	  lFilledPos -= 1;
   } while (!rRet.OpNotEq(null, rEmpty));
   // Example: entries 5 to 8 hold this key with records 3, 9, 12 and an empty slot; deleting
   // record 3 gives lDeletedPos 5 and lFilledPos 7, so 12 moves to entry 5 and entry 7 becomes
   // empty.
   if (lFilledPos > lDeletedPos) {
	  /** Move that entry into the deleted one's place and mark its old place empty **/
	  rxTFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx((lFilledPos - 1) * lRecLength + 1)));
	  rOneLine = rxTFile.linein();
	  rxTFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx((lFilledPos - 1) * lRecLength + 1)));
	  rxTFile.lineout(rKey.OpCc(null, new Rexx("|         "))); /** The empty one **/
	  rxTFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx((lDeletedPos - 1) * lRecLength + 1)));
	  rxTFile.lineout(rOneLine);
   }
   else {
	  // The deleted entry is itself the last filled one, so it simply becomes an empty slot.
	  rxTFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx((lDeletedPos - 1) * lRecLength + 1)));
	  rOneLine = rKey.OpCc(null, new Rexx("|         ")); /** The empty one **/
	  rxTFile.lineout(rOneLine);
   }
   rxTFile.stream(rCommand, rClose);
   return Err(0, true);
  } /** Delidx       **/
 
 /**
  * Rewrites records in place: rNewArrayRawData[0][0] is the row count, [0][r] the record number
  * for row r and [f][r] its new field values. Rows with an empty required field or a duplicate key
  * in a unique ISAM field are skipped; the result has one character per row, '1' rewritten and '0'
  * skipped. Rewritten records are flagged 'Y'.
  */
 public Rexx modirec(Rexx rNewArrayRawData[][]) {
   /** Local variables **/
   Rexx rWorkField = new Rexx("");
   Rexx rPos=null;
   long lRealRecord=0;
   boolean fGood=true;
   int fInput=0;
   int fInput_theEnd=0;
   int r=0;
   int p=0;
   Rexx[][] rOldRecord=null;
   int rNewArrayRawData_theEnd=0;
   if (this.rFileName == null) return Err(-1, true);   /* Database is not open*/
   lRealRecord = iNL + this.lRecLength;
   rNewArrayRawData_theEnd = rNewArrayRawData[0][0].toint();
   for (r = 1; r <= rNewArrayRawData_theEnd; r++) {
	  /* Check if data is good for every field */
	  fGood = true;
	  fInput_theEnd = this.iHowManyFld;
	  // The row's own record number is passed as NotSelf, so its current key does not count as a
	  // duplicate.
	  for (fInput = 1; fInput <= fInput_theEnd; fInput++) {
		 /* Empty value in a field that must not be empty */
		 if (rNewArrayRawData[fInput][r].strip().OpEq(null, rEmpty) & rRecStruct[fInput][2].right(new Rexx(
			(byte) 1)).OpEq(null, rChar1)) {
			fGood = false;
			break;
		 }
		 /* Key already present in a unique ISAM index */
		 if ((rRecStruct[fInput][2].right(new Rexx((byte) 2)).left(new Rexx((byte) 1)).OpEq(null, rChar1) &
			rRecStruct[fInput][2].left(new Rexx((byte) 4)).OpEq(null, new Rexx("ISAM"))) && ThereIsAlready(
			rNewArrayRawData[fInput][r], IdxName(this.rFNameBase, new Rexx(fInput)),
			rNewArrayRawData[0][r], rRecStruct[fInput][0])) {
			fGood = false;
			break;
		 }
	  }
	  if (!fGood) {
		 /* Bad data: the record is not written */
		 rWorkField = rWorkField.OpCc(null, rChar0);
		 continue;
	  }
	  /* Good data */
	  rWorkField = rWorkField.OpCc(null, rChar1);
	  /* Get old line from file */
	  rOldRecord = rawloadrec(new Rexx((byte) 1), rNewArrayRawData[0][r]);
	  /* Calculate position of record */
	  rPos = rOldRecord[this.iHowManyFld + 2][1].OpSub(null, rOne).OpMult(null, new Rexx(lRealRecord)).OpAdd(null, rOne).
		 OpAdd(null, new Rexx(lOverHead));
	  /* Seek to the found location */
	  rxDbFile.stream(rCommand, rSeekAt.OpCc(null, rPos));
	  /* Pad the fields and build the record from the last field back */
	  Rexx rDebugWrkStr = new Rexx("");
	  // The data stream was positioned before this loop and modidx works on the other stream, so
	  // the write after the loop lands on the old record.
	  for (int pNo = 1, pEnd = this.iHowManyFld;pNo <= pEnd; pNo++) {
		 // Fields are built last to first so each '|value' can be put in front.
		 p=this.iHowManyFld - pNo + 1;
		 /* Oversized fields? */
		 if (rNewArrayRawData[p][r].length().OpGt(null, rRecStruct[p][0])) rNewArrayRawData[p][r] =
			rNewArrayRawData[p][r].left(rRecStruct[p][0]);
		 // Cut to the width and right-aligned as saverec stores values; only ISAM fields whose
		 // padded value differs from the stored one have their entry moved by modidx.
		 rNewArrayRawData[p][r] = spazi(rRecStruct[p][0].OpSub(null, rNewArrayRawData[p][r].length())).OpCc(null,
			rNewArrayRawData[p][r]);
		 /* Rebuild whole record */
		 rDebugWrkStr = this.rSepChar.OpCc(null, rNewArrayRawData[p][r]).OpCc(null, rDebugWrkStr);
		 /* Deal with ISAM index */
		 if (rNewArrayRawData[p][r].OpNotEq(null, rOldRecord[p][1]) && rRecStruct[p][2].left(new Rexx((byte) 4)).OpEq(
			null, new Rexx("ISAM"))) modidx(IdxName(this.rFNameBase, new Rexx(p)), rOldRecord[this.iHowManyFld + 2][1].tolong(),
			rOldRecord[p][1], rNewArrayRawData[p][r]);
	  }
	  /* Write the record */
	  if (rxDbFile.lineout(new Rexx('Y').OpCc(null, rDebugWrkStr)).OpNotEq(null, new Rexx("READY:"))) return Err(2,
		 true);
   }
   return rWorkField;
  }/* end MODIREC */
 
 /**
  * Moves a record's entry from rOldKey to rNewKey by deleting it and adding it again; the result
  * is addidx's.
  */
 private Rexx modidx(Rexx rIdxFileName, long lAlfaRecordNo, Rexx rOldKey, Rexx rNewKey) {
   delidx(rIdxFileName, rOldKey, lAlfaRecordNo);
   return addidx(rIdxFileName, rNewKey, new Rexx(lAlfaRecordNo));
  }
 
 /**
  * Returns the position of the last index entry whose key is at or below rKey: 0 when rKey sorts
  * before rLowKey and rHighRec when it is at or above rHighKey, with rLowRec..rHighRec and their
  * keys bounding the search. Comparisons follow Rexx non-strict rules, so leading blanks of
  * right-aligned keys are ignored and numeric keys compare as numbers.
  */
 private long findplace(Rexx rKey, long lKeyLength, Rexx rIdxFileName, Rexx rLowRec,
	Rexx rLowKey, Rexx rHighRec, Rexx rHighKey) {
   /** Local variables **/
   Rexx rTryKeyUp=null;
   Rexx rTryKeyDown=null;
   Rexx rMidKey=null;
   long lLastRecNum = 0;
   long lIndexRecLength=0;
   long lUpRec=0;
   long lFoundRec=0;
   long lMidRec=0;
   long lDownRec=0;
   
   if (rKey.OpLt(null, rLowKey)) return 0;
   if (rKey.OpGtEq(null, rHighKey)) return rHighRec.tolong();
   /** Index record length: key, record number and new line **/
   lIndexRecLength = lKeyLength + 10 /** Alfanumeric Record **/ + iNL;
   /* get record on the file*/
   lLastRecNum = rxTFile.stream(rIdxFileName, rCommand, rQuerySize).OpDivI(null,
	  new Rexx(lIndexRecLength)).tolong();/** Number of records */
   rxTFile.stream(rIdxFileName, rCommand, rOpenRead);
   /** Binary search between the lower and the higher record **/
   while (true) {
	  /* Step back over the records holding the higher key */
	  lDownRec = rHighRec.tolong();
	  rxTFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx((lDownRec - 1) * lIndexRecLength + 1)));
	  do {
		 rTryKeyDown = rxTFile.linein();
		 rTryKeyDown = rTryKeyDown.left(rTryKeyDown.length().OpSub(null, rTen));
		 rxTFile.stream(rCommand, rSeekMinus.OpCc(null, new Rexx(lIndexRecLength * 2)));
		 lDownRec -= 1;
	  } while (!(rTryKeyDown.OpNotEq(null, rHighKey) | lDownRec < 1));
	  if (rTryKeyDown.OpNotEq(null, rHighKey)) rHighRec = new Rexx(lDownRec + 2);
	  else rHighRec = new Rexx(lDownRec + 1);
	  /* Step forward over the records holding the lower key */
	  lUpRec = rLowRec.tolong();
	  rxTFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx((lUpRec - 1) * lIndexRecLength + 1)));
	  do {
		 rTryKeyUp = rxTFile.linein();
		 rTryKeyUp = rTryKeyUp.left(rTryKeyUp.length().OpSub(null, rTen));
		 lUpRec += 1;
	  } while (!(rTryKeyUp.OpNotEq(null, rLowKey) | lUpRec > lLastRecNum));
	  if (rTryKeyUp.OpNotEq(null, rLowKey)) rLowRec = new Rexx(lUpRec - 2);
	  else rLowRec = new Rexx(lUpRec - 1);
	  // While the bounds are at least one apart the range is halved; a key equal to rLowKey, or
	  // one that reached the high key, drops to the final forward walk.
	  if (!rHighRec.OpSub(null, rLowRec).OpLt(null, rOne)) {
		 if (rKey.OpGtEq(null, rHighKey)) {
			rLowRec = rHighRec;
			rLowKey = rHighKey;
		 }
		 else if (!rKey.OpEq(null, rLowKey)) {
			// Adjacent bounds with rKey strictly between their keys: the answer is the lower
			// bound.
			if (rHighRec.OpSub(null, rLowRec).OpEq(null, rOne)) {
			   rxTFile.stream(rCommand, rClose);
			   return rLowRec.tolong();
			}
			/* Read the key in the middle and narrow the range */
			lMidRec = rHighRec.OpAdd(null, rLowRec).OpDivI(null, rTwo).tolong();
			rxTFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx((lMidRec - 1) * lIndexRecLength + 1)));
			rMidKey = rxTFile.linein();
			rMidKey = rMidKey.left(rMidKey.length().OpSub(null, rTen));
			if (rKey.OpLt(null, rMidKey)) {
			   rHighRec = new Rexx(lMidRec);
			   rHighKey = rMidKey;
			}
			else {
			   rLowRec = new Rexx(lMidRec);
			   rLowKey = rMidKey;
			}
			continue;
		 }
	  }
	  /* Step forward over the records holding the lower key */
	  lFoundRec = rLowRec.tolong();
	  rxTFile.stream(rCommand, rSeekAt.OpCc(null, new Rexx((lFoundRec - 1) * lIndexRecLength + 1)));
	  do {
		 rTryKeyUp = rxTFile.linein();
		 rTryKeyUp = rTryKeyUp.left(rTryKeyUp.length().OpSub(null, rTen));
		 lFoundRec += 1;
	  } while (!(rTryKeyUp.OpNotEq(null, rLowKey) | lFoundRec > lLastRecNum));
	  rxTFile.stream(rCommand, rClose);
	  /* Right record found? */
	  if (rTryKeyUp.OpNotEq(null, rLowKey)) return lFoundRec - 2;
	  else return lFoundRec - 1;
   }
  }/* END FINDPLACE   */
 
 /**
  * Runs rebuildidx for each field number in turn and reports READY:.
  */
 public Rexx globalrebuildidx() {
   int p=0;
   
   for (int pNo = 1, pEnd = this.iHowManyFld;pNo <= pEnd; pNo++) {
	  p=pNo;
	  rebuildidx(new Rexx(p));
   }
   return Err(0, true);
  }
  
 /**
  * Takes a field name, matched case-insensitively, or a number. An ISAM field's index is rebuilt
  * from the data file by reidx, and a field whose type is neither ISAM nor B+TREE has its index
  * file removed; an unknown name gives code -1.
  */
 public Rexx rebuildidx(Rexx rFieldOrIndexNo) {
   /** Local variables **/
   int p=0;
   
   if (rFieldOrIndexNo.datatype(new Rexx('N')).OpEq(null, rZero)) {
	  /** Search the field number **/
	  for (int pNo = 1, pEnd = this.iHowManyFld;pNo <= pEnd; pNo++) {
		 if (rFieldOrIndexNo.upper().OpEq(null, this.rRecStruct[pNo][1].upper())) p=pNo;
	  }
	  if (p == 0) return Err(-1, true);
	  rFieldOrIndexNo = new Rexx(p);
   }
   else p=rFieldOrIndexNo.toint();
   rFieldOrIndexNo = IdxName(rFNameBase, rFieldOrIndexNo);
   if (rRecStruct[p][2].left(new Rexx((byte) 4)).OpEq(null, new Rexx("ISAM"))) {
	  reidx(rFieldOrIndexNo, p);
   }
   else if (!rRecStruct[p][2].left(new Rexx((byte) 6)).OpEq(null, new Rexx("B+TREE"))) rxTFile.delete(IdxName(this.rFNameBase, new Rexx(p)));
   return Err(0, true);
  }

    /*
     * ADDFIELD FUNCTION
     * Add a field to an opened database file.
     * Parameters: (1) Description of field to be added.
     *             (2) Length of field.
     *             (3) Index method.
     */
    public Rexx addfield (Rexx rFName,Rexx rFLength,Rexx rINDEX) {
        // Appends a field of the given name, width and type (ISAM or NONE) as the last column: a
        // copy with the new header and each record extended by '|' and blanks replaces <base>.dat,
        // the layout values are recomputed and the new field's index is built. Missing or
        // non-numeric arguments, another type or a name already in use give code -1.
        long all=0;int i=0;RexxSet r9=null;
	// One row more than the current structure, plus row 0.
	Rexx[][] rNInfo=new Rexx[rRecStruct[0][0].OpAdd(r9,rTwo).toint()][3];
	Rexx r1;Rexx r2;Rexx r3;
	Rexx c1;Rexx c2;Rexx c3;Rexx c4;

        // Sanity checks.
	r9=null;r1=new Rexx("");r2=new Rexx("");r3=new Rexx("");
        if (rFileName==null) return(Err(-1,true));
        if ((rFName==null)|(rFLength==null)) return(Err(-1,true));
        if (rFName.OpEq(r9,rEmpty) | rFLength.OpEq(r9,rEmpty) | (rFLength.datatype(new Rexx('N')).OpNotEq(r9,rOne))) return(Err(-1,true));
        if ((rINDEX.left(new Rexx((byte)4)).OpNotEq(r9,new Rexx("ISAM")))& (rINDEX.left(new Rexx((byte)4)).OpNotEq(r9,new Rexx("NONE")))) return(Err(-1,true));
	c1=rRecStruct[0][0]; i=c1.toint();
	for (int iCtr=1;iCtr<=i;iCtr=iCtr+1)
            {
            if (rRecStruct[iCtr][1].OpEq(r9,rFName)) return(Err(-1,true));
	    }
        // Create a temp dbf file with the new record structure.
        rxTFile.delete(rFNameBase.OpCc(r9,new Rexx(".tmp")));
        // The .tmp file receives the new header and records before it replaces the .dat file.
        c1=rFNameBase.OpCc(r9,new Rexx(".tmp"));
        rxTFile.stream(c1,rCommand,rOpen);
        i=rRecStruct[0][0].toint();
        int iCtr;
	for (iCtr=1;iCtr<=i;iCtr=iCtr+1)
            {
	    rNInfo[iCtr][0]=rRecStruct[iCtr][0];
	    rNInfo[iCtr][1]=rRecStruct[iCtr][1];
	    rNInfo[iCtr][2]=rRecStruct[iCtr][2];
            r3=r3.OpCc(r9,rRecStruct[iCtr][0]).OpCc(r9,rSepChar);
            r2=r2.OpCc(r9,rRecStruct[iCtr][1]).OpCc(r9,rSepChar);
            r1=r1.OpCc(r9,rRecStruct[iCtr][2]).OpCc(r9,rSepChar);
            }
        // iCtr is now the sequence number of the new field.
        rNInfo[0][0]=new Rexx(iCtr-1+1);
        rNInfo[iCtr][0]=rFLength;
        rNInfo[iCtr][1]=rFName;
        rNInfo[iCtr][2]=rINDEX;
        rRecStruct=rNInfo;
        c1=r3.OpCc(r9,rRecStruct[iCtr][0]).OpCc(r9,rSepChar);
        c2=r2.OpCc(r9,rRecStruct[iCtr][1]).OpCc(r9,rSepChar);
        c3=r1.OpCc(r9,rRecStruct[iCtr][2]).OpCc(r9,rSepChar);
        c4=new Rexx("Active record?|").OpCc(r9,c2);
        r1=new Rexx("NONE|").OpCc(r9,c3);
        r2=new Rexx("1|").OpCc(r9,c1);
        rxTFile.lineout(c4);
        rxTFile.lineout(r1);
        rxTFile.lineout(r2);
        // Record slot count under the old layout, taken before lRecLength changes.
        all=rxDbFile.stream(rCommand,rQuerySize).OpSub(r9,new Rexx(lOverHead)).OpDivI(r9,new Rexx(lRecLength+iNL)).tolong();
        // Records start right after the header, at lOverHead+1.
        rxDbFile.stream(rCommand,rSeekAt.OpCc(r9,new Rexx(lOverHead+1)));
        // Append the new, blank field to every record.
        c1=rSepChar.OpCc(r9,spazi(rFLength));
        if (all>0) {
            i=new Rexx(all).OpAdd(r9,rZero).toint();
            while (i>0)
                {
                i=i-1;
                c2=rxDbFile.linein();
                // Each record gains '|' and blanks of the new width, leaving the old fields
                // untouched.
                rxTFile.lineout(c2.OpCc(r9,c1));
                }
            }
        iHowManyFld=rRecStruct[0][0].toint();
        // The record grows by the new width plus its separator.
        lRecLength=new Rexx(lRecLength).OpAdd(r9,rNInfo[iCtr][0]).OpAdd(r9,rOne).tolong();
        iNL=rxTFile.getparms().right(new Rexx((byte)1)).OpAdd(r9,rOne).toint();
        if (iNL==3) iNL=1;
	// New header length: the three new lines plus three terminators.
	c1=r2.length(); c2=c1.OpAdd(r9,c4.length()); c1=r1.length();
	c1=c1.OpAdd(r9,c2); c2=new Rexx(iNL*3); c1=c1.OpAdd(r9,c2); lOverHead=c1.tolong();
        iLastErr=0;
        rxDbFile.stream(rCommand,rClose);
        rxTFile.stream(rCommand,rClose);
        // The old data file is replaced by the copy and reopened on the data stream before the
        // index is built.
        rxTFile.delete(rFNameBase.OpCc(r9,new Rexx(".dat")));
        rxTFile.rename(rFNameBase.OpCc(r9,new Rexx(".tmp")),rFNameBase.OpCc(r9,new Rexx(".dat")));
        rxDbFile.stream(rFileName,rCommand,rOpen);
	// rebuildidx builds the index for ISAM and deletes the field's index file name for NONE.
	rebuildidx(rFName);
        return(Err(0,true));
        }

     /*
     * DELFIELD FUNCTION
     * Delete a field from an opened database file.
     * Parameters: The field's name or sequence number.
     */
    public Rexx delfield (Rexx rFID) {
        // Removes a field given by name or number: its index file is deleted, index files of later
        // indexed fields are renamed one number down, and each record is copied without the field
        // into <base>.tmp, which replaces <base>.dat. Removing an ISAM field is refused unless
        // another ISAM field remains; bad arguments give code -1.
        long all=0;int j6=0;RexxSet r9=null;Rexx rFName=null;Rexx c1=null;Rexx c3=null;
	// Row count equals the old field count, so rows 0..n-1 hold the n-1 remaining fields.
	Rexx[][] j2=new Rexx[rRecStruct[0][0].toint()][3];	Rexx r1;Rexx r2;Rexx r3;
	int iIndexes=0;
	r9=null;r1=new Rexx("");r2=new Rexx("");r3=new Rexx("");int j3=0;
        // Sanity checks.
        if (rFileName==null) return(Err(-1,true));
        if (rFID==null) return(Err(-1,true));
        if (rFID.OpEq(r9,rEmpty)) return(Err(-1,true));
        if (rFID.datatype(new Rexx('N')).OpEq(r9,rZero))
            {
	    j3=iHowManyFld; for (int i3=1;i3<=j3;i3=i3+1)
	       {
               if (rFID.upper().OpEq(r9,rRecStruct[i3][1].upper())) j6=i3;
	       }
            if (j6==0) return(Err(-1,true));
            rFID=new Rexx(j6);
            }
            else
            {
            j6=rFID.toint();
            }
        if ((j6<1)|(j6>iHowManyFld)) return(Err(-1,true));
        if (rRecStruct[j6][2].left(new Rexx((byte)4)).OpEq(r9,new Rexx("ISAM")))
            {
	    j3=iHowManyFld;
	    for (int i3=1;i3<=j3;i3=i3+1)
                {
                if (rRecStruct[i3][2].left(new Rexx((byte)4)).OpEq(r9,new Rexx("ISAM"))) iIndexes=iIndexes+1;
		}
            if (iIndexes<2) return(Err(-1,true));
            }
        // Create a temp dbf file where the deleted field is... NOT.
        rxTFile.delete(rFNameBase.OpCc(r9,new Rexx(".tmp")));
        rxTFile.delete(IdxName(rFNameBase,new Rexx(j6)));
        c1=rFNameBase.OpCc(r9,new Rexx(".tmp"));
        rxTFile.stream(c1,rCommand,rOpen);
        int iDelLength=rRecStruct[j6][0].toint();
        if (j6>1)
            {
	    j3=j6-1;
	    for (int i3=1;i3<=j3;i3=i3+1)
		{
		j2[i3][0]=rRecStruct[i3][0];
		j2[i3][1]=rRecStruct[i3][1];
		j2[i3][2]=rRecStruct[i3][2];
		r3=r3.OpCc(r9,rRecStruct[i3][0]).OpCc(r9,rSepChar);
		r2=r2.OpCc(r9,rRecStruct[i3][1]).OpCc(r9,rSepChar);
		r1=r1.OpCc(r9,rRecStruct[i3][2]).OpCc(r9,rSepChar);
                }
            }
        if (j6<iHowManyFld)
            {
	    j3=iHowManyFld;
	    for (int i3=j6+1;i3<=j3;i3=i3+1)
                {
                // Index file names follow field numbers, so each later index file is renamed to
                // the number its field will have.
                if (rRecStruct[i3][2].left(new Rexx((byte)4)).OpNotEq(r9,new Rexx("NONE"))) rxTFile.rename(IdxName(rFNameBase,new Rexx(i3)),IdxName(rFNameBase,new Rexx(i3-1)));
                j2[i3-1][0]=rRecStruct[i3][0];
		j2[i3-1][1]=rRecStruct[i3][1];
		j2[i3-1][2]=rRecStruct[i3][2];
		r3=r3.OpCc(r9,rRecStruct[i3][0]).OpCc(r9,rSepChar);
		r2=r2.OpCc(r9,rRecStruct[i3][1]).OpCc(r9,rSepChar);
		r1=r1.OpCc(r9,rRecStruct[i3][2]).OpCc(r9,rSepChar);
                }
            }
        j2[0][0]=new Rexx(iHowManyFld-1);
        rRecStruct=j2;
        c1=new Rexx("Active record?|").OpCc(r9,r2);
        rFName=new Rexx("NONE|").OpCc(r9,r1);
        c3=new Rexx("1|").OpCc(r9,r3);
        rxTFile.lineout(c1);
        rxTFile.lineout(rFName);
        rxTFile.lineout(c3);
        // Copy the records line by line, leaving out the deleted field.
        all=rxDbFile.stream(rCommand,rQuerySize).OpSub(r9,new Rexx(lOverHead)).OpDivI(r9,new Rexx(lRecLength+iNL)).tolong();
        rxDbFile.stream(rCommand,rSeekAt.OpCc(r9,new Rexx(lOverHead+1)));
        if (all>0)
            {
            int iRecs=new Rexx(all).OpAdd(r9,rZero).toint();
            while (iRecs>0)
                {
                iRecs=iRecs-1;
                r3=rxDbFile.linein();
		Rexx[] jar2=new Rexx[2];
		// The first piece is the flag, which starts the new line.
		RexxParse.parse(r3,cSepTemplate,jar2); Rexx rRec=jar2[0]; r3=jar2[1];
		if (j6>1)
		    {
		    j3=j6-1;
		    for (int i3=1;i3<=j3;i3=i3+1)
			{
			Rexx[] jar3=new Rexx[2];
			RexxParse.parse(r3,cSepTemplate,jar3); r1=jar3[0]; r3=jar3[1];	rRec=rRec.OpCc(r9,rSepChar).OpCc(r9,r1);
			}
                    }
		// Skip the deleted field.
		Rexx[] jar4=new Rexx[2];
		// The deleted field's piece is read and dropped.
		RexxParse.parse(r3,cSepTemplate,jar4); r1=jar4[0]; r3=jar4[1];
		if (j6<iHowManyFld)
                    {
		    j3=iHowManyFld;
		    for (int i3=j6+1;i3<=j3;i3=i3+1)
			{
			Rexx[] jar5=new Rexx[2];
			RexxParse.parse(r3,cSepTemplate,jar5); r2=jar5[0]; r3=jar5[1];	rRec=rRec.OpCc(r9,rSepChar).OpCc(r9,r2);
			}
                    }
                rxTFile.lineout(rRec);
                }
            }
        // The record shrinks by the field width and its separator: removing width 5 from 11 gives
        // 5.
        lRecLength=lRecLength-iDelLength-1;
        iHowManyFld=rRecStruct[0][0].toint();
        iNL=rxTFile.getparms().right(new Rexx((byte)1)).OpAdd(r9,rOne).toint();
        if (iNL==3) iNL=1;
        lOverHead=c3.length().OpAdd(r9,c1.length()).OpAdd(r9,rFName.length()).OpAdd(r9,new Rexx(iNL*3)).tolong();
        iLastErr=0;
        rxDbFile.stream(rCommand,rClose);
        rxTFile.stream(rCommand,rClose);
        rxTFile.delete(rFNameBase.OpCc(r9,new Rexx(".dat")));
        rxTFile.rename(rFNameBase.OpCc(r9,new Rexx(".tmp")),rFNameBase.OpCc(r9,new Rexx(".dat")));
        rxDbFile.stream(rFileName,rCommand,rOpen);
        return(Err(0,true));
        }

     /*
     * MODFIELDIDX FUNCTION
     * Modify the indexing method of a field within an opened database file.
     * Parameters: (1) The field's name or sequence number
     *             (2) The new indexing method ("NONE" or "ISAM")
     */
    public Rexx modfieldidx (Rexx rFID,Rexx rIdx) {
	// Sets the index type of one field, given by name or number, to ISAM or NONE: the data file is
	// copied with the new type header into <base>.tmp, which replaces <base>.dat, then the field's
	// index file is deleted and rebuilt by rebuildidx. Setting NONE is refused unless at least two
	// fields are ISAM.
	long all=0;int i=0;RexxSet r9=null;
	Rexx[][] rNInfo=new Rexx[rRecStruct[0][0].OpAdd(r9,rOne).toint()][3];
	int iIndexes=0;
	Rexx r1=new Rexx("");Rexx r2=new Rexx("");Rexx r3=new Rexx("");Rexx c1=null;Rexx c2=null;Rexx c3=null;
        // Sanity checks.
        if (rFileName==null) return(Err(-1,true));
        if ((rFID==null)|(rIdx==null)) return(Err(-1,true));
        if (rFID.OpEq(r9,rEmpty)|((rIdx.left(new Rexx((byte)4)).OpNotEq(r9,new Rexx("ISAM")))&(rIdx.left(new Rexx((byte)4)).OpNotEq(r9,new Rexx("NONE")))))
            return(Err(-1,true));
	int j1=0;
        if (rFID.datatype(new Rexx('N')).OpEq(r9,rZero))
            {
            i=iHowManyFld;
            for (int iCtr=1;iCtr<=i;iCtr=iCtr+1)
                {
                if (rFID.upper().OpEq(r9,rRecStruct[iCtr][1].upper())) j1=iCtr;
                }
            if (j1==0) return(Err(-1,true));
            rFID=new Rexx(j1);
            }
            else
            {
            j1=rFID.toint();
            }
        if ((j1<1)|(j1>iHowManyFld)) return(Err(-1,true));
        if (rIdx.left(new Rexx((byte)4)).OpEq(r9,new Rexx("NONE")))
            {
            i=iHowManyFld;
            for (int iCtr=1;iCtr<=i;iCtr=iCtr+1)
                {
                if (rRecStruct[iCtr][2].left(new Rexx((byte)4)).OpEq(r9,new Rexx("ISAM"))) iIndexes=iIndexes+1;
                }
            if (iIndexes<2) return(Err(-1,true));
            }
        // Create a temp dbf file with the modified record structure.
        rxTFile.delete(rFNameBase.OpCc(r9,new Rexx(".tmp")));
        c1=rFNameBase.OpCc(r9,new Rexx(".tmp"));
        rxTFile.stream(c1,rCommand,rOpen);
        if (j1>1)
            {
            i=j1-1;
            for (int iCtr=1;iCtr<=i;iCtr=iCtr+1)
                {
                rNInfo[iCtr][0]=rRecStruct[iCtr][0];
                rNInfo[iCtr][1]=rRecStruct[iCtr][1];
                rNInfo[iCtr][2]=rRecStruct[iCtr][2];
                r3=r3.OpCc(r9,rRecStruct[iCtr][0]).OpCc(r9,rSepChar);
                r2=r2.OpCc(r9,rRecStruct[iCtr][1]).OpCc(r9,rSepChar);
                r1=r1.OpCc(r9,rRecStruct[iCtr][2]).OpCc(r9,rSepChar);
                }
            }
        rNInfo[j1][0]=rRecStruct[j1][0];
        rNInfo[j1][1]=rRecStruct[j1][1];
        // Only the type column changes, and the argument itself becomes the stored type.
        rNInfo[j1][2]=rIdx;
        c1=r3.OpCc(r9,rRecStruct[j1][0]).OpCc(r9,rSepChar);
        c2=r2.OpCc(r9,rRecStruct[j1][1]).OpCc(r9,rSepChar);
        r1=r1.OpCc(r9,rIdx).OpCc(r9,rSepChar);
        if (j1<iHowManyFld)
            {
	    i=iHowManyFld;
	    for (int iCtr=j1+1;iCtr<=i;iCtr=iCtr+1)
                {
                rNInfo[iCtr][0]=rRecStruct[iCtr][0];
                rNInfo[iCtr][1]=rRecStruct[iCtr][1];
                rNInfo[iCtr][2]=rRecStruct[iCtr][2];
                c1=c1.OpCc(r9,rRecStruct[iCtr][0]).OpCc(r9,rSepChar);
		c2=c2.OpCc(r9,rRecStruct[iCtr][1]).OpCc(r9,rSepChar);
		r1=r1.OpCc(r9,rRecStruct[iCtr][2]).OpCc(r9,rSepChar);
                }
            }
        rNInfo[0][0]=rRecStruct[0][0];
        rRecStruct=rNInfo;
        r2=new Rexx("Active record?|").OpCc(r9,c2);
        c2=new Rexx("NONE|").OpCc(r9,r1);
        c3=new Rexx("1|").OpCc(r9,c1);
        rxTFile.lineout(r2);
        rxTFile.lineout(c2);
        rxTFile.lineout(c3);
        // The records themselves are copied unchanged.
        all=rxDbFile.stream(rCommand,rQuerySize).OpSub(r9,new Rexx(lOverHead)).OpDivI(r9,new Rexx(lRecLength+iNL)).tolong();
        rxDbFile.stream(rCommand,rSeekAt.OpCc(r9,new Rexx(lOverHead+1)));
        if (all>0)
            {
            i=new Rexx(all).OpAdd(r9,rZero).toint();
            while (i>0)
                {
                i=i-1;
                rxTFile.lineout(rxDbFile.linein());
                }
            }
        // Only the type line changed, so only the header length is recomputed; widths and records
        // stay as they were.
        lOverHead=c3.length().OpAdd(r9,r2.length()).OpAdd(r9,c2.length()).OpAdd(r9,new Rexx(iNL*3)).tolong();
        iLastErr=0;
        rxDbFile.stream(rCommand,rClose);
        rxTFile.stream(rCommand,rClose);
        rxTFile.delete(rFNameBase.OpCc(r9,new Rexx(".dat")));
        rxTFile.rename(rFNameBase.OpCc(r9,new Rexx(".tmp")),rFNameBase.OpCc(r9,new Rexx(".dat")));
        rxDbFile.stream(rFileName,rCommand,rOpen);
	rxTFile.delete(IdxName(rFNameBase,new Rexx(j1)));
	rebuildidx(rFID);
        return(Err(0,true));
        }

  /**
   * Drops records flagged 'N': the stripped header lines and each 'Y' record go to <base>.tmp,
   * which replaces <base>.dat, and all indexes are rebuilt because the surviving records move to
   * new positions. With no record slots the temp file is removed and nothing changes.
   */
  public Rexx pack (){
    int lf=10,cr=13,i3;
    long i,recNum;
    Rexx s5,s6,s7,s11,s12,s13;
    if(rFileName==null)return Err(-1,true);
    rxTFile.delete(rFNameBase.OpCc(null,new Rexx(".tmp")));
    rxTFile.stream(rFNameBase.OpCc(null,new Rexx(".tmp")),rCommand,rOpen);
    rxDbFile.stream(rCommand,rSeekAtOne);
    //the three header lines are copied first
    s11= rxDbFile.linein();
    s12= rxDbFile.linein();
    s13= rxDbFile.linein();
    rxTFile.lineout(s11.strip());
    rxTFile.lineout(s12.strip());
    rxTFile.lineout(s13.strip());
    s5= rxDbFile.stream(rCommand,rQuerySize);
    // Slot count from the file size.
    recNum=s5.OpSub(null,new Rexx(lOverHead))
      .OpDivI(null,new Rexx(lRecLength+iNL))
      .tolong();
    if(recNum>0){ //there are records on file
      // Files over MEGABYTE are copied line by line; smaller ones are read in one piece and the
      // kept records joined in memory.
      if(s5.OpGt(null,MEGABYTE)){  
        //is file bigger than one megabyte ?
        for(i=1;i<=recNum;i++){
          s6= rxDbFile.linein();
          if(s6.left(new Rexx((byte)1)).OpEq(null,new Rexx('Y')))
            rxTFile.lineout(s6);
        }
        rxDbFile.stream(rCommand,rClose);
        s11= new Rexx("");
      }
      else{ //file not bigger than 1mb; read at once
        s6= rxDbFile.charin(0,s5.OpSub(null,new Rexx(lOverHead))
          .toint());
        rxDbFile.stream(rCommand,rClose);
        s11= new Rexx ("");
        // The terminator follows the file parameters: 1 gives CR LF, 0 LF, anything else CR.
        i3= rxTFile.getparms().right(new Rexx((byte)1)).toint();
        if(i3==1)s12=new Rexx((char)cr).OpCc(null,new Rexx((char)lf));
        else if(i3==0)s12=new Rexx((char)lf);
        else s12= new Rexx((char)cr);
        for(i=1;i<=recNum;i++){
          // Record i starts at (i-1)*(iNL+lRecLength)+1 in the buffer, which begins after the
          // header.
          s7= s6.substr(
            new Rexx((iNL+lRecLength)*(i-1)+1), //position
            new Rexx(lRecLength));
          if(s7.left(new Rexx((byte)1)).OpEq(null,new Rexx('Y')))
            s11= s11.OpCc(null,s7).OpCc(null,s12);
          //save to memory
        }
      }
      // In the large-file case s11 is empty, since the records were already written.
      rxTFile.charout(s11);
      rxTFile.stream(rCommand,rClose);
      rxTFile.delete(rFNameBase.OpCc(null,new Rexx(".dat")));
      rxTFile.rename(rFNameBase.OpCc(null,new Rexx(".tmp")),
        rFNameBase.OpCc(null,new Rexx(".dat")));
      rxDbFile.stream(rFileName,rCommand,rOpen);
      globalrebuildidx();
    }
    else{ //nothing to pack: the temp file goes
      rxTFile.stream(rCommand,rClose);
      rxTFile.delete(rFNameBase.OpCc(null,new Rexx(".tmp")));
    }
    return Err(0,true);
  }
  /**
   * Rebuilds one field's index file from the data file: each 'Y' record contributes 'key|record
   * number', entries are kept in key order through a linked list, written out in that order, and
   * lActiveRec is set to the number of active records.
   */
  private Rexx reidx(Rexx file,int field) {
    long offset,keyLen,dellog,sz,i,fldStart=2,fldEnd=0;
    int lines,i2,idxptr=0,prev,cur,swapped,os,lf=10,cr=13;
    Rexx r,sTmp,sFile,lastidx=null,cidx;
    if(rFileName==null)return Err(-1,true);
      rxTFile.delete(file);
      // Record slot length including the terminator; dellog is the number of slots.
      offset=iNL+lRecLength;
      sz= rxDbFile.stream(rCommand,rQuerySize).tolong();
      dellog= (sz-lOverHead)/offset;
      keyLen= rRecStruct[field][0].tolong();
      // fldStart ends on the separator before the field: 2 for field 1, and 2+5+1 = 8 for field 2
      // after a field of width 5, as in 'Y|aaaaa|bbb'.
      if(field>1){
        for(i=1;i<=field-1;i++)
          fldStart= new Rexx(fldStart).OpAdd(null,rRecStruct[(int)i][0]).OpAdd(null,rOne).tolong();
      }
      // fldEnd is the separator after the field, 8 for field 1 above; the last field has none and
      // runs to the end of the line.
      if(new Rexx(field).OpNotEq(null,rRecStruct[0][0]))
        fldEnd= new Rexx(fldStart).OpAdd(null,rRecStruct[field][0])
          .OpAdd(null,rOne).tolong();
      lines=0;
      rxDbFile.stream(rCommand,rSeekAtOne);
      if(sz>1024*1024){
        rxDbFile.linein();
        rxDbFile.linein();
        rxDbFile.linein();
        lActiveRec=0;
        //sList[n][0] holds the key line, sList[n][1] the index of the next one in order
        Rexx sList[][] = new Rexx 
          [new Rexx(dellog+1L).toint()][2];
        for(i=1;i<=dellog;i++) {
          sTmp= rxDbFile.linein();
          if(sTmp.left(new Rexx((byte)1)).OpEq(null,new Rexx('Y'))){
            if(new Rexx(field).OpNotEq(null,rRecStruct[0][0]))
              sTmp=sTmp.left(new Rexx(fldEnd-1L));
            // Cutting the line at fldEnd-1 and keeping everything after fldStart leaves exactly
            // the padded field: 'aaaaa' from 'Y|aaaaa'.
            r= sTmp.right(sTmp.length().OpSub(null,new Rexx(fldStart)));
            sFile=new Rexx(i).right(new Rexx((byte)9),new Rexx(' '));
            r=r.OpCc(null,rSepChar).OpCc(null,sFile);
            // The first entry starts the list at index 1.
            if(lines==0) {
              sList[1][0]=r;
              sList[1][1]= new Rexx((byte)0);
              idxptr=1;
            }else
              if(lines<20) {
                // For the first twenty entries the array is kept sorted by rippling: the new entry
                // swaps into the first slot it sorts at or below, the displaced ones move one on,
                // and links simply follow array order.
                swapped=0;
                for(i2=1;i2<=lines;i2++) {
                  lastidx= sList[i2][0];
                  if(r.left(new Rexx(keyLen)).OpLtEq(null,lastidx.left(new Rexx(keyLen)))) {
                    sList[i2][0]=r;
                    r=lastidx;
                    swapped=1;
                  }
                }
                if(swapped==1)sList[i2][0]=lastidx;
                else  
                  sList[i2][0]=r;
                sList[i2][1]= new Rexx((byte)0);
                sList[i2-1][1]=new Rexx(i2);
              }else {
                // From then on each entry is appended to the array and linked in: ahead of the
                // head when it sorts at or below it, otherwise before the first larger entry,
                // otherwise at the tail.
                sList[lines+1][0]=r;
                if(r.left(new Rexx(keyLen)).OpLtEq(null,sList[idxptr][0].left(new Rexx(keyLen)))) {
                  sList[lines+1][1]=new Rexx(idxptr);
                  idxptr=lines+1;
                }else {
                  cidx=sList[idxptr][1];
                  prev=idxptr;
                  for(i2=1;i2<=lines-1;i2++) {
                    if(r.left(new Rexx(keyLen)).OpLtEq(null,sList[cidx.toint()][0].left(new Rexx(keyLen)))) {
                      sList[prev][1]=new Rexx(lines+1);  
                      sList[lines+1][1]=cidx;
                      break;
                    }
                    if(sList[cidx.toint()][1].OpEq(null,rZero)) {
                      sList[cidx.toint()][1]=new Rexx(lines+1);
                      sList[lines+1][1]=new Rexx((byte)0);
                      break;
                    }
                    prev=cidx.toint();
                    cidx=sList[cidx.toint()][1];
                  }
                }
              }
            lines+=1;
          }
        }
        rxTFile.stream(file,rCommand,rOpen);
        cur=idxptr;
        // Writing follows the links from idxptr, which gives key order.
        for(i2=1;i2<=lines;i2++) {
          rxTFile.lineout(sList[cur][0]);
          cur=sList[cur][1].toint();
        }
        rxTFile.stream(file,rCommand,rClose);
      }else {
        rxDbFile.stream(rCommand,rSeekAtOne);
        rxDbFile.linein();
        rxDbFile.linein();
        rxDbFile.linein();
        // Small file: all record slots are read at once and cut out of the buffer.
        Rexx s= new Rexx(sz);
        s= rxDbFile.charin(0,s.OpSub(null,new Rexx(lOverHead)).toint());
        lActiveRec=0;
        Rexx sList[][] = new Rexx[new Rexx(dellog+1).toint()][2];
        for(i=1;i<=dellog;i++) {
          sTmp= s.substr(new Rexx(offset*(i-1)+1),new Rexx(lRecLength));
          if(sTmp.left(new Rexx((byte)1)).OpEq(null,new Rexx('Y'))){
            if(new Rexx(field).OpNotEq(null,rRecStruct[0][0])) 
              sTmp= sTmp.left(new Rexx(fldEnd-1L));
            r= sTmp.right(sTmp.length().OpSub(null,new Rexx(fldStart)));
            sFile=new Rexx(i).right(new Rexx((byte)9),new Rexx(' '));
            r=r.OpCc(null,rSepChar).OpCc(null,sFile);
        if(lines==0) {
          sList[1][0]=r;
          sList[1][1]= new Rexx((byte)0);
          idxptr=1;
        }else
          if(lines<20) {
            swapped=0;
            for(i2=1;i2<=lines;i2++) {
              lastidx= sList[i2][0];
              if(r.left(new Rexx(keyLen)).OpLtEq(null,lastidx.left(new Rexx(keyLen)))) {
                sList[i2][0]=r;
                r=lastidx;
                swapped=1;
              }
            }
            if(swapped==1)sList[i2][0]=lastidx;
            else  
              sList[i2][0]=r;
            sList[i2][1]= new Rexx((byte)0);
            sList[i2-1][1]=new Rexx(i2);
          }else {
            sList[lines+1][0]=r;
            if(r.left(new Rexx(keyLen)).OpLtEq(null,sList[idxptr][0].left(new Rexx(keyLen)))) {
              sList[lines+1][1]=new Rexx(idxptr);
              idxptr=lines+1;
            }else {
              cidx=sList[idxptr][1];
              prev=idxptr;
              for(i2=1;i2<=lines-1;i2++) {
                if(r.left(new Rexx(keyLen)).OpLtEq(null,sList[cidx.toint()][0].left(new Rexx(keyLen)))) {
                  sList[prev][1]=new Rexx(lines+1);
                  sList[lines+1][1]=cidx;
                  break;
                }
                if(sList[cidx.toint()][1].OpEq(null,rZero)) {
                  sList[cidx.toint()][1]=new Rexx(lines+1);
                  sList[lines+1][1]=new Rexx((byte)0);
                  break;
                }
                prev= cidx.toint();
                cidx= sList[cidx.toint()][1];
              }
            }
          }
            lines+=1;
          }
        }
        r= new Rexx("");
        cur=idxptr;
        os= rxTFile.getparms().right(new Rexx((byte)1)).toint(); //choose line terminator
        // 1 gives CR LF, 0 LF and other values CR, as in pack.
        if(os==1)sTmp=new Rexx((char)cr).OpCc(null,new Rexx((char)lf));
        else if(os==0)sTmp=new Rexx((char)lf);
        else sTmp= new Rexx((char)cr);
        for(i2=1;i2<=lines;i2++) {
          r=r.OpCc(null,sList[cur][0]).OpCc(null,sTmp);
          cur=sList[cur][1].toint();
        }
        rxTFile.stream(file,rCommand,rOpen);
        rxTFile.charout(r);
        rxTFile.stream(file,rCommand,rClose);
      }
      // Each written entry is an active record, so the entry count is also the active count.
      lActiveRec=lines;
      r= new Rexx("");
      return Err(0,true);
     }
  /**
   * Returns a string of s blanks, empty when s is 0 or less.
   */
  private Rexx spazi(Rexx s){
    long i;
    Rexx s1= new Rexx("");
    if(s.OpGt(null,rZero))
    for(i=s.OpAdd(null,rZero).toint();i>0;i--)
      s1=s1.OpCc(null,new Rexx(' '));
    return s1;
  }
  /**
   * Builds the index file name: the base name cut or padded to four characters with '_', then the
   * field number cut or padded likewise, then '.IDX'; base 'ab' and field 3 give 'ab__3___.IDX'.
   */
  private Rexx IdxName(Rexx file,Rexx field){
    Rexx ss2;
    ss2=file.left(new Rexx((byte)4),new Rexx('_'));
    ss2=ss2.OpCc(null,field.left(new Rexx((byte)4),new Rexx('_')));
    ss2=ss2.OpCc(null,new Rexx(".IDX"));
    return ss2;
  }
  /**
   * Returns the number of a field named case-insensitively, SYNTAX ERROR: for an unknown name, and
   * any numeric argument unchanged.
   */
  public Rexx fieldnum(Rexx fName){
    int i,found=0;
    Rexx sTmp2;
    if(rFileName==null)return Err(-1,true);
    if(fName.datatype(new Rexx('N')).OpEq(null,rZero)){
      sTmp2=fName.upper();
      for(i=1;i<=iHowManyFld;i++)
        if(sTmp2.OpEq(null,rRecStruct[i][1].upper())){found=i;break;}
      if(found==0)return Err(1,true);
      sTmp2= new Rexx(found);
      return sTmp2;
    }
    return fName;
  }
  /** Checks whether the filter parameter specified is valid */
  private boolean validfilter(final Rexx word) {
    // Star positions are gathered from the right. Masks with no '*' or one '*' pass; masks with
    // more pass only as exactly two stars at both ends with text between, as in '*abc*', while
    // 'a*b*' and '**' fail.
    int p;
    final int maxToks = word.length().toint();
    final int positions[] = new int[maxToks + 1];
    if (word == null | word.OpEq(null, rEmpty))
      return true;
    p = word.lastpos(new Rexx('*'), new Rexx(maxToks)).toint();
    positions[0] = 0;
    while (p != 0) {
      positions[0] += 1;
      positions[positions[0]] = p;
      p--;
      if (p > 0)
        p = word.lastpos(new Rexx('*'), new Rexx(p)).toint();
    }
    if (positions[0] <= 1)
      return true;
    return ((positions[1] == maxToks ? 1 : 0)
        & (positions[positions[0]] == 1 ? 1 : 0)
        & (positions[0] == 2 ? 1 : 0)
        & (maxToks > 2 ? 1 : 0)) != 0;
  }
  // filter(mask,value): 0=no match or empty mask, 1=match, 2=mask not handled
  private int filter(final Rexx word, final Rexx record) {
    // Matching is case-insensitive: no '*' means equality, a mask of only stars matches anything,
    // a trailing '*' a prefix, a leading '*' a suffix, one inner '*' prefix and suffix together,
    // and '*text*' containment; other masks give 2.
    int p;
    Rexx tok1, tok2;
    final int maxToks = word.length().toint();
    final int positions[] = new int[maxToks + 1];
    if (word == null | word.OpEq(null, rEmpty))
      return 0;
    p = word.lastpos(new Rexx('*'), new Rexx(maxToks)).toint();
    positions[0] = 0;
    while (p != 0) {
      positions[0] += 1;
      positions[positions[0]] = p;
      p--;
      if (p > 0)
        p = word.lastpos(new Rexx('*'), new Rexx(p)).toint();
    }
    if (positions[0] > 1) {
      if (((positions[1] == maxToks ? 1 : 0)
          & (positions[positions[0]] == 1 ? 1 : 0)
          & (positions[0] == 2 ? 1 : 0)
          & (maxToks > 2 ? 1 : 0)) != 0) {
        if (record.upper().lastpos(word.substr(new Rexx((byte)2), new Rexx(maxToks - 2)).upper()).OpNotEq(null, rZero))
          return 1;
        return 0;
      }
      return 2;
    }
    if (positions[0] == 0) {
      if (record.upper().OpEq(null, word.upper()))
        return 1;
      return 0;
    }
    if (positions[0] == maxToks) {
      return 1;
    }
    if (((positions[0] == 1 ? 1 : 0) & (positions[1] == maxToks ? 1 : 0)) != 0) {
      if (record.upper().abbrev(word.left(new Rexx(maxToks - 1)).upper()).OpNotEq(null, rZero))
        return 1;
      return 0;
    }
    if (positions[0] == 1) {
      if (positions[1] == 1) {
        // The last len-1 characters of record and mask are compared, so '*yz' matches 'xyz'.
        if (word.right(new Rexx(maxToks - 1)).upper().OpEq(null, record.right(new Rexx(maxToks - 1)).upper()))
          return 1;
        return 0;
      }
      Rexx parseResult[]= new Rexx[2];
      RexxParse.parse(word, cMaskTemplate, parseResult);
      tok1= parseResult[0];
      tok2= parseResult[1];
      // Example: 'ab*yz' accepts 'abcyz' and 'abyz'.
      if (record.upper().abbrev(tok1.upper()).OpNotEq(null, rZero)) {
        if (record.right(tok2.length()).upper().OpEq(null, tok2.upper()))
          return 1;
        return 0;
      }
      return 0;
    }
    return 2;
  }

  /**
   * Answers one condition 'field op value' from the field's index file alone; element 0 is the
   * match count, followed by record numbers taken from filled entries, and empty slots do not
   * match. '=' and '<>' take wildcard masks like filter, prefix masks using findplace to bound a
   * range; '>', '>=', '<' and '<=' select the slice of the sorted index after or before
   * findplace's position.
   */
  private int[] findmatching(Rexx argKEY_) {
    Rexx rKEY=null;
    Rexx rACT=null;
    Rexx rSTART=null;
    Rexx rEND=null;
    Rexx rLOC=null;
    Rexx rHS=null;
    Rexx rHITCOUNT=null;
    Rexx rFNAME=null;
    Rexx rRECLENGTH=null;
    Rexx placeholder=null;
    int iStarPos=0;
    Rexx rIDX=null;
    int iAST=0;
    Rexx rDATA=null;
    Rexx rLI=null;
    Rexx rHFI=null;
    Rexx rHW=null;
    Rexx rHLL=null;
    Rexx rRETURN=null;

    
    rKEY = argKEY_;
    
    // Capacity is the active count plus element 0.
    rRETURN = new Rexx(lActiveRec);
    rRETURN = rRETURN.OpAdd(null, rOne);
    int [] oRetVal = new int[rRETURN.toint()];
    Rexx[] parsetmp= new Rexx[3];RexxParse.parse(rKEY,cFilterTemplate,parsetmp);rIDX=parsetmp[0];
    rACT=parsetmp[1];
    rHS=parsetmp[2];
        rFNAME = IdxName(rFNameBase, rIDX);
        
        // Entry length: key width, '|', nine digits and the terminator.
        rRECLENGTH = rRecStruct[rIDX.toint()][0].OpAdd(null, rTen);
        rRECLENGTH = rRECLENGTH.OpAdd(null, new Rexx (iNL));
        placeholder = rxTFile.stream(rFNAME, rCommand, rQuerySize);
        // A missing, unreadable or empty index yields no matches.
        if ((placeholder.OpEq(null, new Rexx ("NOTREADY:110"))) | (placeholder.OpEq(null, rChar0)) | (placeholder.OpEq(null, rEmpty))) { rHITCOUNT = new Rexx(0);  }
                else { rHITCOUNT = new Rexx(placeholder.OpDivI(null, rRECLENGTH).toint()); }



        if (rHITCOUNT.OpEq(null, rZero)) {
            oRetVal[0] = 0;
          return oRetVal;
        }


        if ((rACT.OpEq(null, new Rexx ('=')) )|(rACT.OpEq(null, new Rexx ("<>"))) ) {
            if (rACT.OpEq(null, new Rexx('=') )) {

                // positions of the '*' wildcards, collected from the right
                int iHSLen = rHS.length().toint();
                int[] aiAstPos = new int[rHS.length().toint() + 1];
                iStarPos = rHS.lastpos(new Rexx('*'), new Rexx((iHSLen)) ).toint();
                aiAstPos[0] = 0;
                while (!(iStarPos == 0)) {
                    aiAstPos[0]++;
                    aiAstPos[aiAstPos[0]] = iStarPos;
                    if (--iStarPos>0) iStarPos = rHS.lastpos(new Rexx('*'), new Rexx((iStarPos))).toint();
                }
                // Masks with several stars are accepted only as '*text*'; others give no matches.
                if (aiAstPos[0] > 1)   {
                    // only the form *text* is accepted
                    if (((aiAstPos[1] == iHSLen? 1:0) 
                            & (aiAstPos[aiAstPos[0]] == 1? 1:0) 
                            & (aiAstPos[0] == 2? 1:0)
                                    & (iHSLen > 2? 1:0))
                                    != 0) {

                        rxTFile.stream(rFNAME, rCommand, rOpen);
                        
                        placeholder = rxTFile.stream(rCommand, rSeekAtOne);
                        
                        // The whole index is read in one piece and each entry is cut from it.
                        rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT)).OpMult(null, rRECLENGTH).toint());
                        
                        rxTFile.stream(rCommand, rClose);
int iRecCount = rHITCOUNT.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
   // Entry k's record number starts (k-1)*length + width + 2 into the buffer and is nine
   // characters long.
   rLOC = rDATA.substr(
              (((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                    .OpAdd(null, rTwo)
                    ,NINE);
   // Case-insensitive containment of the text between the stars, in filled entries only.
   if ((rDATA.substr(
              ((new Rexx (iRec-1)).OpMult(null, rRECLENGTH)).OpAdd(null, rOne)
              , rRecStruct[rIDX.toint()][0])
              .upper().lastpos(rHS.substr(rTwo, (new Rexx (iHSLen-2))).upper()).OpNotEq(null, rZero)) && (rLOC.OpNotEq(null, rVoidKey))) {
                
                iAST++;
                oRetVal[iAST] = (rLOC.strip()).toint();
                
   }
}
                        oRetVal[0] = iAST;
                        return oRetVal;
    		}
                else    {
                        oRetVal[0] = 0;
                        return oRetVal;
    		}
    	    }
	    else	{
		     // No star: case-insensitive equality with the key, compared non-strictly so the key's
		     // leading blanks do not matter.
		     if (aiAstPos[0] == 0) {

                          rxTFile.stream(rFNAME, rCommand, rOpen);
rxTFile.stream(rCommand, rSeekAtOne);
rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT)).OpMult(null, rRECLENGTH).toint());
rxTFile.stream(rCommand, rClose);
int iRecCount = rHITCOUNT.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
    rLOC = rDATA.substr(
              (((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                    .OpAdd(null, rTwo)
                    ,NINE);
    if ((rDATA.substr(
              ((new Rexx (iRec-1)).OpMult(null, rRECLENGTH)).OpAdd(null, rOne)
              , rRecStruct[rIDX.toint()][0])
              .upper().OpEq(null, rHS.upper())) && (rLOC.OpNotEq(null, rVoidKey)) ){
                
                iAST++;
                oRetVal[iAST] = (rLOC.strip()).toint();
                
    }
}
                        oRetVal[0] = iAST;
                        return oRetVal;
		}
		else    {
			// A mask made only of stars matches every filled entry.
			if (aiAstPos[0] == iHSLen) {

                            rxTFile.stream(rFNAME, rCommand, rOpen);
rxTFile.stream(rCommand, rSeekAtOne);
rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT)).OpMult(null, rRECLENGTH).toint());
rxTFile.stream(rCommand, rClose);
int iRecCount = rHITCOUNT.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
   rLOC = rDATA.substr(
              (((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                    .OpAdd(null, rTwo)
                    ,NINE);
   if (rLOC.OpNotEq(null, rVoidKey)) {
                
                iAST++;
                oRetVal[iAST] = (rLOC.strip()).toint();
                
    }
}
                            oRetVal[0] = iAST;
                            return oRetVal;
			}
			else    {
			     if (aiAstPos[0] == 1)   {
				if (aiAstPos[1] == iHSLen)    {
                			rKEY = (rHS.left(new Rexx (iHSLen-1))).upper();
        			        rSTART = rxTFile.stream(rFNAME, rCommand, rOpen);
                			rSTART = rxTFile.linein();
                			rEND = rxTFile.stream(rCommand, rSeekFromEnd.OpCc(null, rRECLENGTH));
                			rEND = rxTFile.linein();
                			rLI = rSTART.left(rSTART.length().OpSub(null, rTen));
                			rHFI = rEND.left(rEND.length().OpSub(null, rTen));
                			rxTFile.stream(rCommand, rClose);
                			// The lower bound is the prefix with its last character lowered by one
                			// and padded with the PAD_253 character, so findplace returns the last
                			// entry sorting below the prefix; the upper bound, the prefix padded
                			// the same way, ends the range. Entries start+1..end are the matches.
                			rSTART = new Rexx(findplace(rKEY.left(rKEY.length().OpSub(null, rOne)).OpCc(null, rKEY.right(rOne).c2d().OpSub(null, rOne).d2c()).OpCc(null, PAD_253.d2c().copies(rRecStruct[rIDX.toint()][0])), rRecStruct[rIDX.toint()][0].tolong(), rFNAME, rOne, rLI, new Rexx (rHITCOUNT), rHFI));
                			// bounds: just below the prefix, and the prefix padded with high characters
                			rHW = rKEY.right(rOne).c2d().OpAdd(null, rOne);
                			rEND = rKEY.OpCc(null, PAD_253.d2c().copies(rRecStruct[rIDX.toint()][0]));
                			rEND = new Rexx(findplace(rEND, rRecStruct[rIDX.toint()][0].tolong(), rFNAME, rOne, rLI, new Rexx (rHITCOUNT), rHFI));
                			oRetVal[0] = 0;
                                        // An empty range returns no matches.
                                        if (rEND.OpSub(null, rSTART).OpLt(null, rOne)) {
                                            return oRetVal;
                                        }
                			rxTFile.stream(rFNAME, rCommand, rOpen);
                			// Entry start+1 begins at start*length+1.
                			rxTFile.stream(rCommand, rSeekAt.OpCc(null, ((rSTART.OpMult(null, rRECLENGTH)).OpAdd(null, rOne))));
                			rDATA = rxTFile.charin(0, ((rEND.OpSub(null, rSTART)).OpMult(null, rRECLENGTH)).toint());

int iRecCount = (rEND.OpSub(null, rSTART)).toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
    rLOC = rDATA.substr(
                ((((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                        .OpAdd(null, rTwo))
                            ,NINE);
    if (rLOC.OpNotEq(null, rVoidKey)) {
                oRetVal[0] = oRetVal[0] + 1;
                oRetVal[oRetVal[0]] = (rLOC.strip()).toint();
                
    }
}
    rxTFile.stream(rCommand, rClose);
    return oRetVal;




	    		}
			        else	{
			     		if (aiAstPos[1] == 1)   {

//take line signifying tail search
						rKEY = rHS.right(new Rexx (iHSLen-1));
                                                
                                                // Suffix mask such as '*yz': every filled entry
                                                // whose key ends with the text, compared
                                                // case-insensitively.
                                                rxTFile.stream(rFNAME, rCommand, rOpen);
                                                rxTFile.stream(rCommand, rSeekAtOne);
                                                
                                                rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT)).OpMult(null, rRECLENGTH).toint());
                                                
                                                rxTFile.stream(rCommand, rClose);
int iRecCount = rHITCOUNT.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
   rLOC = rDATA.substr(
              (((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                    .OpAdd(null, rTwo)
                    ,NINE);
   if (((rDATA.substr(((new Rexx (iRec-1)).OpMult(null, rRECLENGTH)).OpAdd(null, rOne)
              , rRecStruct[rIDX.toint()][0])
              .right(rKEY.length())).upper().OpEq(null, rKEY.upper())  ) && (rLOC.OpNotEq(null, rVoidKey))) {
                
                iAST++;
    	        oRetVal[iAST] = (rLOC.strip()).toint();
                
    }
}
                                                oRetVal[0] = iAST;
						return oRetVal;
			    		}
				  	else    {
			     			if (aiAstPos[1] < iHSLen) {

                                                                Rexx parsearg_L[] = new Rexx[2];
rKEY = rHS;
// Inner star as in 'ab*yz': head and tail around the star; the stripped, upper-cased key must
// start with the head and end with the tail.
RexxParse.parse(rKEY,cMaskTemplate,parsearg_L);rHW = parsearg_L[0]; // head word
rHLL = parsearg_L[1]; // tail part

rxTFile.stream(rFNAME, rCommand, rOpen);
rxTFile.stream(rCommand, rSeekAtOne);
rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT)).OpMult(null, rRECLENGTH).toint());
rxTFile.stream(rCommand, rClose);
        
int iRecCount = rHITCOUNT.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
   rLOC = rDATA.substr(
              (((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                    .OpAdd(null, rTwo)
                    ,NINE);                             
   rLI = ((rDATA.substr(((new Rexx (iRec-1)).OpMult(null, rRECLENGTH)).OpAdd(null, rOne)
              , rRecStruct[rIDX.toint()][0])
              .upper()).strip());
   if (((rLI.abbrev(rHW.upper())).OpEq(null, rOne)) && (rLI.right(rHLL.length())).OpEq(null, rHLL.upper()) && (rLOC.OpNotEq(null, rVoidKey))) {
                
                                        iAST++;
	                		oRetVal[iAST] = (rLOC.strip()).toint();
    }
}
                                                oRetVal[0] = iAST;
						return oRetVal;                                              
					}
				}
			   }
			}
		    }
		 }
		}
    	    }
            else {
              if (rACT.OpEq(null, new Rexx ("<>"))) {

                // positions of the '*' wildcards, collected from the right
                int iHSLen = rHS.length().toint();
                int[] aiAstPos = new int[rHS.length().toint() + 1];
                iStarPos = rHS.lastpos(new Rexx('*'), new Rexx((iHSLen)) ).toint();
                aiAstPos[0] = 0;
                while (!(iStarPos == 0)) {
                    aiAstPos[0]++;
                    aiAstPos[aiAstPos[0]] = iStarPos;
                    if (--iStarPos>0) iStarPos = rHS.lastpos(new Rexx('*'), new Rexx((iStarPos))).toint();
                }
                // '<>' mirrors the '=' cases with each test reversed: not containing, not equal,
                // outside the prefix range, not ending with the suffix, or failing head or tail.
                if (aiAstPos[0] > 1)   {
                    // only the form *text* is accepted
                    if (((aiAstPos[1] == iHSLen? 1:0) 
                            & (aiAstPos[aiAstPos[0]] == 1? 1:0) 
                            & (aiAstPos[0] == 2? 1:0)
                                    & (iHSLen > 2? 1:0))
                                    != 0) {

                        rxTFile.stream(rFNAME, rCommand, rOpen);
                        rxTFile.stream(rCommand, rSeekAtOne);
                        rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT)).OpMult(null, rRECLENGTH).toint());
                        rxTFile.stream(rCommand, rClose);
int iRecCount = rHITCOUNT.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
   rLOC = rDATA.substr(
              (((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                    .OpAdd(null, rTwo)
                    ,NINE);
   if ((rDATA.substr(
              ((new Rexx (iRec-1)).OpMult(null, rRECLENGTH)).OpAdd(null, rOne)
              , rRecStruct[rIDX.toint()][0])
              .upper().lastpos(rHS.substr(rTwo, (new Rexx (iHSLen-2))).upper()).OpEq(null, rZero)) && (rLOC.OpNotEq(null, rVoidKey))) {
                
                iAST++;
                oRetVal[iAST] = (rLOC.strip()).toint();
                
   }
}
                        oRetVal[0] = iAST;
                        return oRetVal;
                    }
                    else    {
                        oRetVal[0] = 0;
                        return oRetVal;
                    }
                }
                if (aiAstPos[0] == 0) {

rxTFile.stream(rFNAME, rCommand, rOpen);
rxTFile.stream(rCommand, rSeekAtOne);
rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT)).OpMult(null, rRECLENGTH).toint());
rxTFile.stream(rCommand, rClose);
int iRecCount = rHITCOUNT.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
    rLOC = rDATA.substr(
              (((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                    .OpAdd(null, rTwo)
                    ,NINE);
    if ((rDATA.substr(
              ((new Rexx (iRec-1)).OpMult(null, rRECLENGTH)).OpAdd(null, rOne)
              , rRecStruct[rIDX.toint()][0])
              .upper().OpNotEq(null, rHS.upper())) && (rLOC.OpNotEq(null, rVoidKey)) ){
                
                iAST++;
                oRetVal[iAST] = (rLOC.strip()).toint();
                
    }
}
                    oRetVal[0] = iAST;
                    return oRetVal;
                }
                // A mask made only of stars also returns every filled entry under '<>'.
                if (aiAstPos[0] == iHSLen) {

rxTFile.stream(rFNAME, rCommand, rOpen);
rxTFile.stream(rCommand, rSeekAtOne);
rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT)).OpMult(null, rRECLENGTH).toint());
rxTFile.stream(rCommand, rClose);
int iRecCount = rHITCOUNT.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
   rLOC = rDATA.substr(
              (((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                    .OpAdd(null, rTwo)
                    ,NINE);
   if (rLOC.OpNotEq(null, rVoidKey)) {
                
                iAST++;
                oRetVal[iAST] = (rLOC.strip()).toint();
                
    }
}
                    oRetVal[0] = iAST;
                    return oRetVal;
                }
                if ((aiAstPos[0] == 1) & (aiAstPos[1] == iHSLen)) {
                    rKEY = (rHS.left(new Rexx (iHSLen-1))).upper();
                    rSTART = rxTFile.stream(rFNAME, rCommand, rOpen);
                    rSTART = rxTFile.linein();
                    rEND = rxTFile.stream(rCommand, rSeekFromEnd.OpCc(null, rRECLENGTH));
                    rEND = rxTFile.linein();
                    rLI = rSTART.left(rSTART.length().OpSub(null, rTen));
                    rHFI = rEND.left(rEND.length().OpSub(null, rTen));
                    rxTFile.stream(rCommand, rClose);
                    rSTART = new Rexx(findplace(rKEY.left(rKEY.length().OpSub(null, rOne)).OpCc(null, rKEY.right(rOne).c2d().OpSub(null, rOne).d2c()).OpCc(null, PAD_253.d2c().copies(rRecStruct[rIDX.toint()][0])), rRecStruct[rIDX.toint()][0].tolong(), rFNAME, rOne, rLI, new Rexx (rHITCOUNT), rHFI));
                    // bounds: just below the prefix, and the prefix padded with high characters
                    rHW = rKEY.right(rOne).c2d().OpAdd(null, rOne);
                    rEND = rKEY.OpCc(null, PAD_253.d2c().copies(rRecStruct[rIDX.toint()][0]));
                    rEND = new Rexx(findplace(rEND, rRecStruct[rIDX.toint()][0].tolong(), rFNAME, rOne, rLI, new Rexx (rHITCOUNT), rHFI));
                    // When the prefix range covers the whole index nothing is left.
                    if (rEND.OpSub(null, rSTART).OpEq(null, new Rexx (rHITCOUNT))) {
                        oRetVal[0] = 0;
                        return oRetVal;
                    }
                    // The answer is the entries outside start+1..end, that is 1..start and
                    // end+1..count.
                    rxTFile.stream(rFNAME, rCommand, rOpen);
                    // records before the matching range
                    if (rSTART.OpGt(null, rZero)) {
                        rxTFile.stream(rCommand, rSeekAtOne);
                        rDATA = rxTFile.charin(0, (rSTART.OpMult(null, rRECLENGTH)).toint());
int iRecCount = rSTART.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
    rLOC = rDATA.substr(
                ((((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                        .OpAdd(null, rTwo))
                            ,NINE);
    if (rLOC.OpNotEq(null, rVoidKey)) {
                iAST++;
                oRetVal[iAST] = (rLOC.strip()).toint();
    }
}
                    }
                    // records after the matching range
                    if (rEND.OpLt(null, new Rexx (rHITCOUNT))) {
                        rxTFile.stream(rCommand, rSeekAt.OpCc(null, ((rEND.OpMult(null, rRECLENGTH)).OpAdd(null, rOne))));
                        rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT).OpSub(null, rEND)).OpMult(null, rRECLENGTH).toint());
int iRecCount = (new Rexx (rHITCOUNT).OpSub(null, rEND)).toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
    rLOC = rDATA.substr(
                ((((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                        .OpAdd(null, rTwo))
                            ,NINE);
    if (rLOC.OpNotEq(null, rVoidKey)) {
                iAST++;
                oRetVal[iAST] = (rLOC.strip()).toint();
    }
}
                    }
                    oRetVal[0] = iAST;
                    rxTFile.stream(rCommand, rClose);
                    return oRetVal;
                }
                if (aiAstPos[0] == 1) {
                    if (aiAstPos[1] == 1) {

//take line signifying tail search
                        rKEY = rHS.right(new Rexx (iHSLen-1));

                        rxTFile.stream(rFNAME, rCommand, rOpen);
                        rxTFile.stream(rCommand, rSeekAtOne);
                        rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT)).OpMult(null, rRECLENGTH).toint());
                        rxTFile.stream(rCommand, rClose);
int iRecCount = rHITCOUNT.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
   rLOC = rDATA.substr(
              (((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                    .OpAdd(null, rTwo)
                    ,NINE);
   if (((rDATA.substr(((new Rexx (iRec-1)).OpMult(null, rRECLENGTH)).OpAdd(null, rOne)
              , rRecStruct[rIDX.toint()][0])
              .right(rKEY.length())).upper().OpNotEq(null, rKEY.upper())  ) && (rLOC.OpNotEq(null, rVoidKey))) {
                
                iAST++;
    	        oRetVal[iAST] = (rLOC.strip()).toint();
                
    }
}
                        oRetVal[0] = iAST;
                        return oRetVal;
                    }

                    Rexx parsearg_L[] = new Rexx[2];
rKEY = rHS;
RexxParse.parse(rKEY,cMaskTemplate,parsearg_L);rHW = parsearg_L[0]; // head word
rHLL = parsearg_L[1]; // tail part

rxTFile.stream(rFNAME, rCommand, rOpen);
rxTFile.stream(rCommand, rSeekAtOne);
rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT)).OpMult(null, rRECLENGTH).toint());
rxTFile.stream(rCommand, rClose);

int iRecCount = rHITCOUNT.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
   rLOC = rDATA.substr(
              (((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                    .OpAdd(null, rTwo)
                    ,NINE);                             
   rLI = ((rDATA.substr(((new Rexx (iRec-1)).OpMult(null, rRECLENGTH)).OpAdd(null, rOne)
              , rRecStruct[rIDX.toint()][0])
              .upper()).strip());
   if (((rLI.abbrev(rHW.upper())).OpEq(null, rZero) | (rLI.right(rHLL.length())).OpNotEq(null, rHLL.upper())) && (rLOC.OpNotEq(null, rVoidKey))) {
                
                                        iAST++;
	                		oRetVal[iAST] = (rLOC.strip()).toint();
    }
}
                    oRetVal[0] = iAST;
                    return oRetVal;
                }
              }
            }
	}
        else {
               // Range operators: the first and last keys bound findplace, whose answer splits the
               // sorted index.
               rxTFile.stream(rFNAME, rCommand, rOpen);
               rSTART = rxTFile.linein();
               rEND = rxTFile.stream(rCommand, rSeekFromEnd.OpCc(null, rRECLENGTH));
               rEND = rxTFile.linein();
               rLI = rSTART.left(rSTART.length().OpSub(null, rTen));
               rHFI = rEND.left(rEND.length().OpSub(null, rTen));
               
               rxTFile.stream(rCommand, rClose);
               if (rACT.OpEq(null, new Rexx ('>'))) {
// start is the last entry at or below the value, so '>' takes the entries after it: keys 10, 20,
// 30, 40 and value 25 give start 2 and entries 3 and 4.
rSTART = new Rexx(findplace(rHS, rRecStruct[rIDX.toint()][0].tolong(), rFNAME, rOne, rLI, new Rexx (rHITCOUNT), rHFI));
oRetVal[0] = 0;

                  if (new Rexx(rHITCOUNT).OpEq(null, rSTART)) {
                  
                          return oRetVal;
                  
                  }
                  
                  rxTFile.stream(rFNAME, rCommand, rOpen);
                  rxTFile.stream(rCommand, rSeekAt.OpCc(null, ((rSTART.OpMult(null, rRECLENGTH)).OpAdd(null, rOne))));
                  rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT).OpSub(null, rSTART)).OpMult(null, rRECLENGTH).toint());

int iRecCount = (new Rexx (rHITCOUNT).OpSub(null, rSTART)).toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
    rLOC = rDATA.substr(
                ((((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                        .OpAdd(null, rTwo))
                            ,NINE);
    if (rLOC.OpNotEq(null, rVoidKey)) {
                oRetVal[0] = oRetVal[0] + 1;
                oRetVal[oRetVal[0]] = (rLOC.strip()).toint();
                
    }
}
    rxTFile.stream(rCommand, rClose);
}
else {
    if (rACT.OpEq(null, new Rexx (">="))) {

// key just below the search value: last character lowered by one, padded with high characters
rHW = (rHS).right(rOne);
rHW = (rHW.c2d()).OpSub(null, rOne);
rKEY = rHS.left(rHS.length().OpSub(null, rOne));
rKEY = rKEY.OpCc(null, rHW.d2c());
rKEY = (rKEY).OpCc(null, ((PAD_253. d2c()).copies(rRecStruct[rIDX.toint()][0].OpSub(null, 
        rHS.length().OpSub(null, rOne)))));
        
// With the lowered key, start is the last entry below the value, so the entries after it are at or
// above it.
rSTART = new Rexx(findplace(rKEY, rRecStruct[rIDX.toint()][0].tolong(), rFNAME, rOne, rLI, new Rexx (rHITCOUNT), rHFI));

oRetVal[0] = 0;

if (new Rexx (rHITCOUNT).OpEq(null, rSTART)) {

        return oRetVal;

}

rxTFile.stream(rFNAME, rCommand, rOpen);
rxTFile.stream(rCommand, rSeekAt.OpCc(null, ((rSTART.OpMult(null, rRECLENGTH)).OpAdd(null, rOne))));
rDATA = rxTFile.charin(0, (new Rexx (rHITCOUNT).OpSub(null, rSTART)).OpMult(null, rRECLENGTH).toint());

int iRecCount = (new Rexx (rHITCOUNT).OpSub(null, rSTART)).toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
    rLOC = rDATA.substr(
                ((((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                        .OpAdd(null, rTwo))
                            ,NINE);
    if (rLOC.OpNotEq(null, rVoidKey)) {
                oRetVal[0] = oRetVal[0] + 1;
                oRetVal[oRetVal[0]] = (rLOC.strip()).toint();
               
    }
}
rxTFile.stream(rCommand, rClose);
}
else {
  if (rACT.OpEq(null, new Rexx ('<'))) {
// key just below the search value: last character lowered by one, padded with high characters
rHW = rHS.right(rOne);
rHW = (rHW.c2d()).OpSub(null, rOne);

rKEY = rHS.left(rHS.length().OpSub(null, rOne));
rKEY = rKEY.OpCc(null, rHW.d2c());
rKEY = rKEY.OpCc(null, ((PAD_253. d2c()).copies(rRecStruct[rIDX.toint()][0].OpSub(null, rHS.length().OpSub(null, rOne)))));

// start counts the entries below the value, and '<' returns entries 1..start.
rSTART = new Rexx(findplace(rKEY, rRecStruct[rIDX.toint()][0].tolong(), rFNAME, rOne, rLI, new Rexx (rHITCOUNT), rHFI));

oRetVal[0] = 0;
        
if (rSTART.OpEq(null, rZero)) {

        return oRetVal;

}

rxTFile.stream(rFNAME, rCommand, rOpen);
rxTFile.stream(rCommand, rSeekAtOne);
rDATA = rxTFile.charin(0, (rSTART.OpMult(null, rRECLENGTH)).toint());

int iRecCount = rSTART.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
    rLOC = rDATA.substr(
                ((((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                        .OpAdd(null, rTwo))
                            ,NINE);
    if (rLOC.OpNotEq(null, rVoidKey)) {
                oRetVal[0] = oRetVal[0] + 1;
                oRetVal[oRetVal[0]] = (rLOC.strip()).toint();
               
    }
}
rxTFile.stream(rCommand, rClose);
  }
  else {
    if (rACT.OpEq(null, new Rexx ("<="))) {
// start is the last entry at or below the value, and '<=' returns entries 1..start.
rSTART = new Rexx(findplace(rHS, rRecStruct[rIDX.toint()][0].tolong(), rFNAME, rOne, rLI, new Rexx (rHITCOUNT), rHFI));

oRetVal[0] = 0;

if (rSTART.OpEq(null, rZero)) {

        return oRetVal;

}

rxTFile.stream(rFNAME, rCommand, rOpen);
rxTFile.stream(rCommand, rSeekAtOne);
rDATA = rxTFile.charin(0, (rSTART.OpMult(null, rRECLENGTH)).toint());

int iRecCount = rSTART.toint();
for (int iRec=1; iRec<=iRecCount; iRec++) {
    rLOC = rDATA.substr(
                ((((new Rexx(iRec-1)).OpMult(null, rRECLENGTH))
                    .OpAdd(null, rRecStruct[rIDX.toint()][0]))
                        .OpAdd(null, rTwo))
                            ,NINE);
    if (rLOC.OpNotEq(null, rVoidKey)) {
                oRetVal[0] = oRetVal[0] + 1;
                oRetVal[oRetVal[0]] = (rLOC.strip()).toint();
               
    }
}
rxTFile.stream(rCommand, rClose);
  }
  }
}
}
        }
// An operator not handled above leaves element 0 at 0.
return oRetVal;
} // end findmatching


/**
 * Filters a candidate list by loading each record with rawloadrec and testing the condition on the
 * stored field; the result keeps candidate order, with element 0 counting the survivors. '=' and
 * '<>' use filter masks; the range operators compare the value with the padded field under Rexx
 * non-strict rules, so numeric values compare as numbers.
 */
private int[] findmatching(int[] argPasslist_, Rexx argKEY_) {
    Rexx rKEY=null;
    Rexx[][] rREC1=null;
    Rexx rACT1=null;
    Rexx rHS1=null;
    Rexx rIDX1=null;
    int iMatches=0;
    int iCtr=0;

    

    iCtr=1;
    // Survivors cannot outnumber the candidates, so the candidate count sizes the array.
    int [] oRetVal = new int[argPasslist_[0]+1];
    
    rKEY = argKEY_;
    Rexx[] parsetmp= new Rexx[3];RexxParse.parse(rKEY,cFilterTemplate,parsetmp);rIDX1=parsetmp[0];
    rACT1=parsetmp[1];
    rHS1=parsetmp[2];

    int iEntryCount = argPasslist_[0];
    for (int iEntry=1; iEntry<=iEntryCount; iEntry++) {
        
        rREC1 = rawloadrec(rOne, new Rexx((argPasslist_[iEntry])) );
        if (rACT1.OpEq(null, new Rexx ('=') )) {
                                                                                        
            // filter answers 1 for a match; the masks validfilter lets definefilter store are all
            // forms that filter handles, so a stored condition does not produce 2.
            iMatches = (new Rexx(filter(rHS1, rREC1[rIDX1.toint()][1].strip()))).toboolean() ? 1 : 0;
        }
        else    {
            if (rACT1.OpEq(null, new Rexx ("<>") )) {
                
                iMatches = !((new Rexx(filter(rHS1, rREC1[rIDX1.toint()][1].strip()))).toboolean()) ? 1 : 0;
        	
	    }
            else {
                if (rACT1.OpEq(null, new Rexx ('>') )) {
                    // '>' holds when the stored value is above the condition value; the other
                    // operators follow the same pattern.
                    if (rHS1.OpLt(null, rREC1[rIDX1.toint()][1]) ) iMatches=1;
                    else iMatches=0;
                }
                else {
                    if (rACT1.OpEq(null, new Rexx ('<') )) {
                        if (rHS1.OpGt(null, rREC1[rIDX1.toint()][1]) ) iMatches=1;
                        else iMatches=0;
                    }
                    else {
                         if (rACT1.OpEq(null, new Rexx (">="))) {
                            if (rHS1.OpLtEq(null, rREC1[rIDX1.toint()][1]) ) iMatches=1;
                            else iMatches=0;
                        }
                        else {
                            if (rACT1.OpEq(null, new Rexx ("<="))) {
                                if (rHS1.OpGtEq(null, rREC1[rIDX1.toint()][1]) ) iMatches=1;
                                else iMatches=0;
                            }
                            else {
                                iMatches=0;
                            }
                        }
                    }
                }
            }
        }
        if (iMatches == 1) {

            // iCtr runs one ahead of the number kept, so survivors land in elements 1, 2 and
            // onward.
            iCtr=iCtr+1;
            oRetVal[iCtr-1]=argPasslist_[iEntry];
        } // end if
    } // end for
    oRetVal[0]=iCtr-1;
    
    return oRetVal;
}
}
