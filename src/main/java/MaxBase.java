/*
 * A windowed front end for a record database reached through RXDbase. It also converts between
 * that format's .dat files and dBase III .dbf files. handleEvent routes each button or page choice
 * to a method, and each method rebuilds the frame with removeAll, add and show. Data moves from
 * getdbinfo and loadrec into the shared arrays rRecordStr and rRecArr, and from there into DbList:
 * row 0 holds the field names and each later row holds one record. After a change to a field, the
 * index or the file, the code disconnects, reconnects, reloads those arrays and refills the list.
 * Record edits pass through the form buffer rRecArr2, and plugins are external commands that
 * receive the selected records on their standard input.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import netrexx.lang.Rexx;
import netrexx.lang.RexxIO;
import netrexx.lang.RexxParse;

public class MaxBase extends Frame{

/**
 * The one database connection. Every reload path disconnects it, replaces it with a new RXDbase
 * and connects again rather than reusing the object.
 */
private RXDbase dbMine=new RXDbase();

/**
 * Shared by flows that give it different meanings. In the record form it is the page whose text
 * fields were last shown, and 0 means there is nothing to save back. After DeleRec it is the
 * number of selected records minus one. After SelectIdx it is the chosen field number.
 */
private int iOldPage ;
/**
 * The DbList row of the record being modified, used by ModiRecord and MStore; SetThisIdx reuses it
 * for a list position.
 */
private int iDeleted ;
/**
 * The field number given as the first argument of every loadrec call. After a connect it is the
 * last field whose strategy starts with ISAM, GotOrder sets it from the chosen field name, and it
 * is 0 when no field qualifies.
 */
private int iIdx;
/**
 * For each selected list row, the value read from row count+2 of rRecArr; RecDel hands these
 * values to delerec.
 */
private int[] iDelArc ;
private int[] iDelVis ;

/**
 * Loaded records indexed [field][record]. Record r appears in DbList row r because row 0 is the
 * header. Element [0][1] is the number of records loaded, and row fieldcount+2 holds a per-record
 * value that is passed to modirec and delerec.
 */
private Rexx[][] rRecArr;
/**
 * Form buffer with one row per field and the value in column 1; row 0 carries 1 in column 0 and,
 * when modifying, the per-record value in column 1.
 */
private Rexx[][] rRecArr2;

/**
 * The record limit passed to loadrec; SetFirst50 sets it to "50" and SetAllRecords sets it to
 * "all".
 */
private Rexx rShowed;

/**
 * Result of getdbstats. Element 3 is shown in the title as the number of active records, and
 * AStore increments it locally.
 */
private Rexx[] rDbStats;

/**
 * The last filter text typed; CreateFilterLayout puts it back into the input field.
 */
private Rexx rFilter= new Rexx("");

/**
 * Default texts. When maxbase.mnu exists, doInitStuff replaces each one in the order listed here,
 * so that order is the file's line order.
 */
private Rexx rTXTFileNotPresent = new Rexx("File does not exist. Returning.");
private Rexx rTXTEnd = new Rexx("Conversion: finished.");
private Rexx rTXTChoose = new Rexx("Choose a database (.dat)");
private Rexx rTXTChooseDBF = new Rexx("Choose a database (.dbf)");
private Rexx rTXTNoDb = new Rexx("One-line view - no database loaded");
private Rexx rTXTOneLine = new Rexx("One-line view for database ");
private Rexx rTXTActRec = new Rexx(" active records; ");
private Rexx rTXTShowHere = new Rexx(" showed here");
private Rexx rTXTMissInfo = new Rexx("Field not added. Missing informations.");
private Rexx rTXTName = new Rexx("Field not added. Field length must be non-negative, name must be valid.");
private Rexx rTXTWrkFld = new Rexx("Currently working on Field ");
private Rexx rTXTPickName = new Rexx("Pick a name for the db (no extension)");
private Rexx rTXTMInfo = new Rexx("Can't save. Missing informations for this field.");
private Rexx rTXTMName = new Rexx("Can't save. Field length must be non-negative, name must be valid.");
private Rexx rTXTNoIndex = new Rexx("Can't save. At least a field must have an index.");
private Rexx rTXTBigger = new Rexx("Can't save. File name is bigger than 4 characters.");
private Rexx rTXTFileExists = new Rexx("Can't save. File exists.");
private Rexx rTXTSaved = new Rexx("Succesfully saved. Hit 'Cancel' to return to db browsing.");
private Rexx rTXTFindInfo = new Rexx("Separate filter conditions with the .&. token");
private Rexx rTXTFindTitle = new Rexx("You are defining the filter conditions. (Empty = resets them)");
private Rexx rTXTOrderTitle = new Rexx("Select a field to order the database by.");
private Rexx rTXTFldDelTitle = new Rexx("Select a field to be deleted.");
private Rexx rTXTModIdxTitle = new Rexx("Select the field whose indexing strategy has to be modified.");
private Rexx rTXTIdxStratTitle = new Rexx("Select the new indexing strategy for the chosen field.");
private Rexx rTXTDelDb = new Rexx("You are going to delete the current database.");
private Rexx rTXTDelDbInfo = new Rexx("Press 'yes' to continue, 'Tools..' to return to the Tools panel.");
private Rexx rTXTRDel1 = new Rexx("You are going to delete the selected record.");
private Rexx rTXTRDel2 = new Rexx("You are going to delete the ");
private Rexx rTXTRDel3 = new Rexx(" selected records.");
private Rexx rTXTRDel4 = new Rexx("Press 'yes' to continue, 'cancel' to cancel the operation.");
private Rexx rTXTWarning = new Rexx("Warning!");
private Rexx rTXTCurWork = new Rexx("Currently working on Field 1/99");
private Rexx rTXTCreateDb = new Rexx ("You are creating a new database.");
private Rexx rTXTAddFld = new Rexx("Adding a field to the current DB");
private Rexx rTXTAddFldTitle = new Rexx("You are adding a field to the current DB.");
private Rexx rTXTRecAdd = new Rexx("Form View (adding a record)");
private Rexx rTXTRecMod = new Rexx("Form View (modifying this record)");
private Rexx rTXTRecBrowse = new Rexx("Form View (just browsing)");
private Rexx rTXTSelPage = new Rexx("Select another page to see the remaining fields.");
private Rexx rTXTStore = new Rexx("Select 'Store' to save data (if not browsing), 'Cancel' to abort.");
private Rexx rTXTCantAdd1 = new Rexx("Can't add. Missing informations for this field.");
private Rexx rTXTCantAdd2 = new Rexx("Can't add. Field length must be non-negative, name must be valid.");
/**
 * These six texts fill chCrIndex and the strategy list. The store methods turn the chosen text
 * back into a code from NONE0 to ISAM11 by comparing for equality, so the six texts must stay
 * distinct.
 */
private Rexx rTXTIdxNONE0 = new Rexx("NONE (NULL values to be accepted)");
private Rexx rTXTIdxNONE1 = new Rexx("NONE (NULL values to be discarded)");
private Rexx rTXTIdxISAM00 = new Rexx("ISAM (NULL and duplicate values to be accepted)");
private Rexx rTXTIdxISAM01 = new Rexx("ISAM (duplicate values to be accepted, but no NULLs)");
private Rexx rTXTIdxISAM10 = new Rexx("ISAM (NULL values to be accepted, but no duplicates)");
private Rexx rTXTIdxISAM11 = new Rexx("ISAM (no NULLs and no duplicates)");

/**
 * Schema from getdbinfo. [0][0] is the field count, and for field i [i][0] is the length, [i][1]
 * the name and [i][2] the strategy code. The 1000 initial rows are replaced on every connect.
 */
private Rexx[][] rRecordStr = new Rexx[1000][3];

/**
 * Delete list built by RecDel: [0] is the count and [1..] are the per-record values.
 */
private Rexx[] rToDele ;

/**
 * Name of the open database without its extension; empty means none is open, and most actions
 * return early in that case.
 */
private Rexx rCurrentDb = new Rexx("");

/**
 * Field definitions for creating a database (rows 1 to 99) or adding a field (row 1). The columns
 * are laid out as in rRecordStr, and [0][0] is the highest field number reached in the editor.
 */
private Rexx[][] rTempArr= new Rexx[100][3];

/**
 * Row of rTempArr being edited in the create form, kept between 1 and 99.
 */
private int iCurrFld ;

/**
 * Scroll container that wraps DbList; it is the centre of the main, records, tools and properties
 * panels.
 */
private ScrollPanel scrolpan ;

/**
 * Metrics of the Courier 12 font, used to size DbList so that scrolling covers every line.
 */
private FontMetrics fm ;

private Font f = new Font("Courier", Font.PLAIN, 12);
private Font f2 = new Font("Courier", Font.BOLD, 24);


/**
 * Multiple-selection list: row 0 is the header line, and during conversions it serves as a status
 * log.
 */
private List DbList= new List(0,true);
/**
 * Single-selection list reused by the order, delete-field, index-field and strategy panels; the
 * handlers read its position or text.
 */
private List FieldList=new List(0,false);

private Label laCrName = new Label("Field name: ");
private Label laCrLength = new Label("Field Length: ");
private Label laCrIndex = new Label("Field Indexing: ");
private Label laCrInfo = new Label("No errors.");
private Label laFilter = new Label("Search filter: ");
private Label laPage = new Label("Current page:");
private Label laOne = new Label();
private Label laTwo = new Label();
private Label laThree = new Label();
private Label laFour = new Label();
private Label laFive = new Label();


private Choice chCrIndex = new Choice();
/**
 * The three page choices are rebuilt on each form display, for add, modify and browse mode
 * respectively, so handleEvent always compares against the current object.
 */
private Choice chPage = new Choice();
private Choice chMPage = new Choice();
private Choice chFPage = new Choice();

/**
 * Holds the field name in the create and add-field forms, and the filter text in the filter form.
 */
private TextField tfCrName = new TextField();
private TextField tfCrLength = new TextField();
/**
 * The five value slots of one form page.
 */
private TextField tfOne = new TextField();
private TextField tfTwo = new TextField();
private TextField tfThree = new TextField();
private TextField tfFour = new TextField();
private TextField tfFive = new TextField();

/**
 * A label of "-" read from maxbase.mnu keeps a button out of every panel, because each layout
 * checks for it before adding the button.
 */
private Button bnDbTools = new Button("Tools..");
private Button bnRecords= new Button("Records..");
private Button bnSelectAll = new Button("Sel All");
private Button bnDeselectAll = new Button("Des All");
private Button bnMainPanel = new Button("Main panel..");
private Button bnCreate = new Button("New DB");
private Button bnDestroy = new Button("Del DB");
private Button bnAddField = new Button("Add Field");
private Button bnDelField = new Button("Del Field");
private Button bnModFieldIdx = new Button("Mod Index");
private Button bnModThisField = new Button("Modify This Field's Indexing");
private Button bnSetThisIdx = new Button("Select This Indexing Method");
private Button bnYes = new Button("Yes");
private Button bnFilter = new Button("Set a  filter");
private Button bnFilterOk = new Button("Set this filter");
private Button bnNo = new Button("Cancel");
private Button bnGotOrder = new Button("Order By the selected field");
private Button bnDelYes = new Button("Yes");
private Button bnCrPrev = new Button("Previous field");
private Button bnFirst50 = new Button("Show only the first 50 records");
private Button bnAll = new Button("Show all the records");
private Button bnCrNext = new Button("Next field");
private Button bnCrDone = new Button("Save database");
private Button bnStoreNewField = new Button("Add this field");
private Button bnDeleteThisField = new Button("Delete this field");
private Button bnCrCancel = new Button("Cancel");
private Button bnConnect = new Button("Login");
private Button bnDisconnect =new Button("Logout");
private Button bnRefresh= new Button("Refresh Now");
private Button bnProperties = new Button("Properties");
private Button bnFormView = new Button("Form View");
private Button bnPack = new Button("Pack DB");
private Button bnAdd = new Button("Add");
private Button bnModify= new Button("Modify");
private Button bnDelete = new Button("Delete");
private Button bnOrder = new Button("Order By..");
private Button bnAStore = new Button("Store");
private Button bnMStore = new Button("Store");
private Button bnDBFtoDAT = new Button("DBF->DAT");
private Button bnDATtoDBF = new Button("DAT->DBF");


/**
 * Plugin buttons whose labels come from plugin.ini.
 */
private Button bnPuno = new Button();
private Button bnPdue = new Button();
private Button bnPtre = new Button();
private Button bnPquattro = new Button();
private Button bnPcinque = new Button();


/**
 * [0] holds the number of plugins read, and [1..5] hold the command line run for each plugin
 * button.
 */
private Rexx[] rPluginClass = new Rexx[6];


private Panel p = new Panel();
private Panel dbToolsp = new Panel();

private static final Rexx rEmpty=new Rexx("");
private static final Rexx rSix=new Rexx(6);
private static final Rexx rZero=new Rexx(0);
private static final Rexx rOne=new Rexx(1);
private static final Rexx rTwo=new Rexx(2);
private static final Rexx rThree=new Rexx(3);
private static final Rexx rFour=new Rexx(4);
private static final Rexx rFive=new Rexx(5);
private static final Rexx rDash=new Rexx('-');
private static final Rexx rNinetyNine=new Rexx(99);
private static final Rexx rSlash99=new Rexx("/99");
private static final Rexx rChar1=new Rexx('1');
/**
 * Parse template that puts the text before the first ".&." into the first variable and the rest
 * into the second.
 */
private static final char[] cAndTemplate="a '.&.' b".toCharArray();
private static final Rexx rChar3=new Rexx('3');
private static final Rexx rHex83=new Rexx("83");
private static final Rexx rThirtyFour=new Rexx(34);
private static final Rexx rThirtyTwo=new Rexx(32);
private static final Rexx rEleven=new Rexx(11);
private static final Rexx rChar0=new Rexx('0');
private static final Rexx rTwoFiftySix=new Rexx(256);
private static final Rexx rFiveTwelve=new Rexx(512);
private static final Rexx rStrThirteen=new Rexx("13");
private static final Rexx rStrTwentySix=new Rexx("26");
/**
 * Parse template that takes the first two characters and leaves the rest.
 */
private static final char[] cHexPairTemplate="a +2 b".toCharArray();

public static void main (String[] args){

new MaxBase(args); }

 /**
  * Reads the optional plugin and label files, fills the strategy choice, sizes the window and
  * shows the main panel. It runs before any database is opened, so rPluginClass[0] and the labels
  * are set before any layout reads them.
  */
 private void doInitStuff(){

RXFile f= new RXFile();
int pluginNo=1;
Rexx plugExists=null;
// The query returns the file's name when the file exists and an empty string otherwise; that
// result is then used as the stream name.
plugExists=f.stream(new Rexx("plugin.ini"),new Rexx('c'),new Rexx("query exists"));

if(plugExists.OpNotEq(null,rEmpty)){
f.stream(plugExists,new Rexx('c'),new Rexx("open read"));
// Reads up to five plugins while lines remain. Each plugin takes two lines, a button label and
// then a command, and the command goes to rPluginClass[pluginNo].
while(new Rexx(new Rexx(pluginNo).OpLt(null,rSix)).OpAnd(null,new Rexx(f.lines().OpNotEq(null,rZero)))){


if(new Rexx(pluginNo).OpEq(null,rOne)){
bnPuno.setLabel(f.linein().toString());

}
else if(new Rexx(pluginNo).OpEq(null,rTwo)){
bnPdue.setLabel(f.linein().toString());

}
else if(new Rexx(pluginNo).OpEq(null,rThree)){
bnPtre.setLabel(f.linein().toString());

}
else if(new Rexx(pluginNo).OpEq(null,rFour)){
bnPquattro.setLabel(f.linein().toString());

}
else if(new Rexx(pluginNo).OpEq(null,rFive)){
bnPcinque.setLabel(f.linein().toString());


}
rPluginClass[pluginNo]=f.linein();

pluginNo=(new Rexx(pluginNo).OpAdd(null,rOne)).toint();}
f.stream(plugExists,new Rexx('c'),new Rexx("close"));
}
// pluginNo stops one past the last plugin read, so subtracting one gives the count; with three
// plugins the loop exits at 4 and the count is 3.
rPluginClass[0]=(new Rexx(pluginNo).OpSub(null,rOne));

Rexx menudexists=f.stream(new Rexx("maxbase.mnu"),new Rexx('c'),new Rexx("query exists"));
if(menudexists.OpNotEq(null,rEmpty)){
f.stream(menudexists,new Rexx('c'),new Rexx("open read"));
// The first line of the menu file, and the lines read at 313 and 320, are section separators that
// are skipped. The sections are button labels, then form labels, then messages.
f.linein();
bnDbTools.setLabel(f.linein().toString());
bnRecords.setLabel(f.linein().toString());
bnSelectAll.setLabel(f.linein().toString());
bnDeselectAll.setLabel(f.linein().toString());
bnMainPanel.setLabel(f.linein().toString());
bnCreate.setLabel(f.linein().toString());
bnDestroy.setLabel(f.linein().toString());
bnAddField.setLabel(f.linein().toString());
bnDelField.setLabel(f.linein().toString());
bnModFieldIdx.setLabel(f.linein().toString());
bnModThisField.setLabel(f.linein().toString());
bnSetThisIdx.setLabel(f.linein().toString());
bnYes.setLabel(f.linein().toString());
bnFilter.setLabel(f.linein().toString());
bnFilterOk.setLabel(f.linein().toString());
bnNo.setLabel(f.linein().toString());
bnGotOrder.setLabel(f.linein().toString());
bnDelYes.setLabel(f.linein().toString());
bnCrPrev.setLabel(f.linein().toString());
bnFirst50.setLabel(f.linein().toString());
bnAll.setLabel(f.linein().toString());
bnCrNext.setLabel(f.linein().toString());
bnCrDone.setLabel(f.linein().toString());
bnStoreNewField.setLabel(f.linein().toString());
bnDeleteThisField.setLabel(f.linein().toString());
bnCrCancel.setLabel(f.linein().toString());
bnConnect.setLabel(f.linein().toString());
bnDisconnect.setLabel(f.linein().toString());
bnRefresh.setLabel(f.linein().toString());
bnProperties.setLabel(f.linein().toString());
bnFormView.setLabel(f.linein().toString());
bnPack.setLabel(f.linein().toString());
bnAdd.setLabel(f.linein().toString());
bnModify.setLabel(f.linein().toString());
bnDelete.setLabel(f.linein().toString());
bnOrder.setLabel(f.linein().toString());
bnAStore.setLabel(f.linein().toString());
bnMStore.setLabel(f.linein().toString());
bnDBFtoDAT.setLabel(f.linein().toString());
bnDATtoDBF.setLabel(f.linein().toString());
f.linein();
laCrName.setText(f.linein().toString());
laCrLength.setText(f.linein().toString());
laCrIndex.setText(f.linein().toString());
laCrInfo.setText(f.linein().toString());
laFilter.setText(f.linein().toString());
laPage.setText(f.linein().toString());
f.linein();
rTXTFileNotPresent=f.linein();
rTXTEnd = f.linein();
rTXTChoose = f.linein();
rTXTChooseDBF=f.linein();
rTXTNoDb=f.linein();
rTXTOneLine=f.linein();
rTXTActRec=f.linein();
rTXTShowHere=f.linein();
rTXTMissInfo=f.linein();
rTXTName=f.linein();
rTXTWrkFld=f.linein();
rTXTPickName=f.linein();
rTXTMInfo=f.linein();
rTXTMName=f.linein();
rTXTNoIndex=f.linein();
rTXTBigger=f.linein();
rTXTFileExists=f.linein();
rTXTSaved=f.linein();
rTXTFindInfo=f.linein();
rTXTFindTitle=f.linein();
rTXTOrderTitle=f.linein();
rTXTFldDelTitle=f.linein();
rTXTModIdxTitle=f.linein();
rTXTIdxStratTitle=f.linein();
rTXTDelDb=f.linein();
rTXTDelDbInfo=f.linein();
rTXTRDel1=f.linein();
rTXTRDel2=f.linein();
rTXTRDel3=f.linein();
rTXTRDel4=f.linein();
rTXTWarning=f.linein();
rTXTCurWork=f.linein();
rTXTCreateDb=f.linein();
rTXTAddFld=f.linein();
rTXTAddFldTitle=f.linein();
rTXTRecAdd=f.linein();
rTXTRecMod=f.linein();
rTXTRecBrowse=f.linein();
rTXTSelPage=f.linein();
rTXTStore=f.linein();
rTXTCantAdd1=f.linein();
rTXTCantAdd2=f.linein();
rTXTIdxNONE0=f.linein();
rTXTIdxNONE1=f.linein();
rTXTIdxISAM00=f.linein();
rTXTIdxISAM01=f.linein();
rTXTIdxISAM10=f.linein();
rTXTIdxISAM11=f.linein();
f.stream(menudexists,new Rexx('c'),new Rexx("close"));
}

// The main list starts out showing at most 50 records.
rShowed = new Rexx("50");


chCrIndex.addItem(rTXTIdxNONE0.toString());
chCrIndex.addItem(rTXTIdxNONE1.toString());
chCrIndex.addItem(rTXTIdxISAM00.toString());
chCrIndex.addItem(rTXTIdxISAM01.toString());
chCrIndex.addItem(rTXTIdxISAM10.toString());
chCrIndex.addItem(rTXTIdxISAM11.toString());

 // The window takes the full screen width and half its height, placed a quarter of the way down; a
 // screen 1080 pixels high gives 540 pixels of height at y=270.
 Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

     resize (d.width,new Rexx(d.height).OpMult(null,new Rexx("0.5")).toint());

   move (0,new Rexx(d.height).OpMult(null,new Rexx("0.25")).toint());


setBackground(Color.lightGray);
setForeground(Color.black);
// the window's close reaches handleEvent also when a listener (the input methods') is on the frame
addWindowListener(new WindowAdapter(){
 public void windowClosing(WindowEvent e){
  handleEvent(new Event(MaxBase.this,Event.WINDOW_DESTROY,null));}});

fm=DbList.getFontMetrics(this.f);

scrolpan = new ScrollPanel();
// A tiny starting size; DBFill later sizes the list to its content.
DbList.reshape(0,0,10,10);
scrolpan.setClient(DbList);

DbLayout();

}

/**
 * A first argument naming an existing file opens it at start. CmdConnect strips the last four
 * characters, so the name must carry a four-character extension such as ".dat".
 */
public MaxBase(String[] args){

Rexx d=null;
RXFile f=new RXFile();

doInitStuff();
try{
d= f.stream(new Rexx(args[0]),new Rexx('c'),new Rexx("query exists"));}
catch(ArrayIndexOutOfBoundsException e){
// Without an argument the array access throws, and the empty name skips the auto-connect.
d=new Rexx("");}
if(d.OpNotEq(null,rEmpty)){

CmdConnect(new Rexx(args[0]));

}
}

public boolean handleEvent(Event e){

  // Only action events and window destruction are handled here; other events pass to the
  // superclass.
  if(new Rexx(e.id).OpEq(null,new Rexx (Event.ACTION_EVENT))){

    if (e.target instanceof Button){
     if(e.target==bnFilter){

       CreateFilterLayout();


       }
else if(e.target==bnFilterOk){

       SetFilter();


       }
else if (e.target==bnSelectAll){

       SelectAll();


       }
else if (e.target==bnDeselectAll){

       DeselectAll();


       }
else if (e.target==bnConnect){

       Connect();


       }
else if (e.target==bnDbTools){

       DbToolsLayout();


       }
else if (e.target==bnRecords){

       RecordsLayout();


       }
else if (e.target==bnMainPanel){

       DbLayout();


       }
else if (e.target==bnAddField){

       AddField();


       }
else if (e.target==bnModFieldIdx){

       ModIdx();


       }
else if (e.target==bnSetThisIdx){

       SetThisIdx();


       }
else if (e.target==bnModThisField){

       SelectIdx();


       }
else if (e.target==bnDelField){

       DelField();


       }
else if (e.target==bnStoreNewField){

       StoreNewField();


       }
else if (e.target==bnDeleteThisField){

       DeleteThisField();


       }

else if (e.target==bnFirst50){

       SetFirst50();


       }
else if (e.target==bnAll){

       SetAllRecords();


       }
else if (e.target==bnRefresh){

       RefreshView();


       }
else if (e.target==bnProperties){

       PropertiesLayout();


       }

else if (e.target==bnFormView){

       FormView();


       }
else if (e.target==bnCreate){

       Create();


       }
else if (e.target==bnDestroy){

       DbDestroy();


       }
else if (e.target==bnDisconnect){

       Disconnect();


       }
else if (e.target==bnAdd){

       AddRecord();


       }
else if (e.target==bnModify){

       ModiRecord();


       }
else if (e.target==bnDelete){

       DeleRec();


       }
else if (e.target==bnOrder){

       OrderBy();


       }
else if (e.target==bnPack){

       PackIt();


       }
else if (e.target==bnGotOrder){

       GotOrder();


       }
else if (e.target==bnYes){

       DbDel();


       }
else if (e.target==bnDelYes){

       RecDel();


       }
else if (e.target==bnNo){

       // Both cancel buttons return to the records panel without reloading from the database.
       CancelWithoutReload();


       }
else if (e.target==bnCrCancel){

       CancelWithoutReload();


       }
else if (e.target==bnCrNext){

       DbCrNext();


       }
else if (e.target==bnCrPrev){

       DbCrPrev();


       }
else if (e.target==bnCrDone){

       DbCrDone();


       }
else if (e.target==bnAStore){

       AStore();


       }
else if (e.target==bnMStore){

       MStore();


       }
else if (e.target==bnPuno){

       Lancia(1);


       }
else if (e.target==bnPdue){

       Lancia(2);


       }
else if (e.target==bnPtre){

       Lancia(3);


       }
else if (e.target==bnPquattro){

       Lancia(4);


       }
else if (e.target==bnPcinque){

       Lancia(5);


       }
else if (e.target==bnDBFtoDAT){

       DBFtoDAT();


       }
else if (e.target==bnDATtoDBF){

       DATtoDBF();


       }
	 }
	 else if (e.target instanceof Choice){

         if (e.target==chPage){

           // The page choices redraw the form at the chosen page in add (1), modify (0) or browse
           // (2) mode, which saves the page being left.
           AddRecordLayout(new Rexx(chPage.getSelectedItem()),1);


       }
              else if (e.target==chMPage){

           AddRecordLayout(new Rexx(chMPage.getSelectedItem()),0);


       }
       else if (e.target==chFPage){

           AddRecordLayout(new Rexx(chFPage.getSelectedItem()),2);


       }

       }




  }
  else if (new Rexx(e.id).OpEq(null,new Rexx(Event.WINDOW_DESTROY)))

   {
    // The database is closed before exiting only when one is open.
    if (rCurrentDb.OpNotEq(null,rEmpty)) dbMine.disconnect();



	    System.exit(0);
       return false;
      }

   return super.handleEvent(e);

   }


/**
 * Runs plugin n as an external process and writes the selected records to its standard input. The
 * output is the field count, one line per field name, the number of selected records, and then
 * each record's values in field order. For two fields and three selected rows that makes 2+2+1+6
 * lines.
 */
private void Lancia(int n ){


Process p=null;
int pluginNo=0;
int gues=0;
RXFile relazione=new RXFile();
int kontatore=1;
int kontatoreOut=0;
int[] selocc=new int[0];
boolean uscita=false;
selocc=DbList.getSelectedIndexes();
try{
// Probes the first element so that an empty selection returns before anything runs.
int ipoi=selocc[0];
}
catch(ArrayIndexOutOfBoundsException e){

return;
}

try {
  // Counts the selected indexes by walking the array until it throws; afterwards kontatore is the
  // selection size plus one.
  while(new Rexx(uscita).OpEq(null,rZero)){
    gues=selocc[(new Rexx(kontatore).OpSub(null,rOne)).toint()];

    kontatore=(new Rexx(kontatore).OpAdd(null,rOne)).toint();

     }}
catch(ArrayIndexOutOfBoundsException e){

gues=1;
}
kontatoreOut=(new Rexx(kontatore).OpSub(null,rOne)).toint();
for(kontatore=1;!(new Rexx(kontatore).OpGt(null,new Rexx(kontatoreOut)));kontatore++){
 // Any selection that includes the header row (index 0) aborts the plugin call.
 if(new Rexx(selocc[(new Rexx(kontatore).OpSub(null,rOne)).toint()]).OpEq(null,rZero)){
    return;
      }
  }


Runtime r=Runtime.getRuntime();
// If the command cannot be started, a message goes to the console and nothing is sent.
try{p=r.exec(rPluginClass[n].toString());}
catch(IOException e){RexxIO.Say(new Rexx("problem with plugin!:").OpCc(null,new Rexx(e.getMessage())));return;}
catch(NullPointerException e){RexxIO.Say(new Rexx("problem with plugin!:").OpCc(null,new Rexx(String.valueOf(p))).OpCc(null,new Rexx(' ')).OpCc(null,new Rexx(String.valueOf(r))));return;};
  relazione.attachtooutputstream(p.getOutputStream());
 relazione.attachtoinputstream(p.getInputStream());
int col=1;
relazione.lineout(rRecordStr[0][0]);
int last=(rRecordStr[0][0]).toint();
   for (col=1;!(new Rexx(col).OpGt(null,new Rexx(last)));col++){
     relazione.lineout(rRecordStr[col][1]);
    }
 relazione.lineout(new Rexx(kontatore).OpSub(null,rOne));
       int row=1;
       last= (new Rexx(kontatore).OpSub(null,rOne)).toint();
   for (row=1;!(new Rexx(row).OpGt(null,new Rexx(last)));row++){
       col=1;
          int fieldCount = rRecordStr[0][0].toint();
for (col=1;!(new Rexx(col).OpGt(null,new Rexx(fieldCount)));col++){
        // The list row number equals the record column in rRecArr, so selected row 5 sends
        // rRecArr[col][5].
        relazione.lineout(rRecArr[col][selocc[(new Rexx(row).OpSub(null,rOne)).toint()]]);
       }

}
}
 /**
  * Lets the user pick a .dat file and opens it as the current database. Only the bare file name
  * from the dialog is used, not its directory.
  */
 private void Connect(){

 int index=0;
 FileDialog fileDialog=new FileDialog(this,rTXTChoose.toString());
 RXFile f=new RXFile();
 fileDialog.show();
if(fileDialog.getFile()==null){return;}
Rexx rFileName=null;
rFileName=new Rexx(fileDialog.getFile());
// The extension check ignores case; right pads short names with blanks so they fail the check
// rather than breaking it.
if((rFileName.right(new Rexx((byte)4),new Rexx(' '))).upper().OpNotEq(null,new Rexx(".DAT"))){return;}
if(f.stream(rFileName,new Rexx('c'),new Rexx("query exists")).length().OpEq(null,rZero)){return;}
 dbMine.disconnect();
 dbMine=null;
 dbMine=new RXDbase();
// The database is addressed by the name without its extension, for example "PHON.dat" becomes
// "PHON".
rCurrentDb=rFileName.left( rFileName.length().OpSub(null,rFour));
   dbMine.connect(rCurrentDb);
   rRecordStr=dbMine.getdbinfo();
   iIdx=0;
   int last=(rRecordStr[0][0]).toint();
   // The loop keeps the last field whose strategy starts with ISAM, so with ISAM fields 2 and 4
   // the records load by field 4.
   for (int fld=1;!(new Rexx(fld).OpGt(null,new Rexx(last)));fld++){
     if(rRecordStr[fld][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))){
    iIdx=fld;
      }
    }
     rRecArr=dbMine.loadrec(new Rexx(iIdx),rShowed,new Rexx('1'),true);
   rDbStats=dbMine.getdbstats();
   // The frame is hidden while the list is cleared and refilled; DbLayout shows it again.
   hide();
       DbList.clear();
       DBHeader();
          DBFill();
  DbLayout();

 }
 /**
  * Same opening sequence as Connect but for a name given on the command line, with no dialog,
  * extension check or existence check.
  */
 private void CmdConnect(Rexx rFileName){

 int index=0;

    dbMine.disconnect();
    dbMine=null;
    dbMine=new RXDbase();

    rCurrentDb=rFileName.left( (rFileName.length()).OpSub(null,rFour));
   dbMine.connect(rCurrentDb);
   rRecordStr=dbMine.getdbinfo();
   iIdx=0;
   int last=(rRecordStr[0][0]).toint();
   for (int fld=1;!(new Rexx(fld).OpGt(null,new Rexx(last)));fld++){
     if(rRecordStr[fld][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))){
    iIdx=fld;
      }
    }
     rRecArr=dbMine.loadrec(new Rexx(iIdx),rShowed,new Rexx('1'),true);
   rDbStats=dbMine.getdbstats();
   hide();
       DbList.clear();
       DBHeader();
          DBFill();
  DbLayout();

 }



 /**
  * Reloads records and statistics with the current field and limit and returns to the records
  * panel; this is how a record appended by AStore becomes visible.
  */
 private void RefreshView(){


    rRecArr=dbMine.loadrec((new Rexx(iIdx)),rShowed, new Rexx('1'), true);
   rDbStats=dbMine.getdbstats();
   hide();
       DbList.clear();
       DBHeader();
          DBFill();
          RecordsLayout();


 }
 /**
  * Closes the database and resets the name, the list and the ordering field, so the main panel
  * offers only login.
  */
 private void Disconnect(){

 dbMine.disconnect();
     iIdx=0;
   hide();
   DbList.clear();
  dbMine=null;
  dbMine=new RXDbase();
  rCurrentDb=new Rexx("");
  setTitle(rTXTNoDb.toString());
   DbLayout();

 }


 private void DbDestroy(){


   if(rCurrentDb.OpEq(null,rEmpty)){return;}

   ConfirmLayout();
 }
 /**
  * Runs after the "Yes" confirmation in ConfirmLayout: it closes the database, deletes it by its
  * base name and clears every view.
  */
 private void DbDel(){


   dbMine.disconnect();
   dbMine.deletedb(rCurrentDb);
   dbMine=null;
   dbMine=new RXDbase();
   rCurrentDb=new Rexx("");
   DbLayout();
   hide();
   DbList.clear();
   show();
 }
 /**
  * Adds the header line: each field name is right-aligned to its field length and followed by a
  * dot. A name "AGE" with length 5 gives "  AGE.", and a name longer than the length keeps only
  * its rightmost characters.
  */
 private void DBHeader(){
int i=0;
Rexx header=new Rexx("");
if(rCurrentDb.OpEq(null,rEmpty)){return;}

 int col=1;
    int last=(rRecordStr[0][0]).toint();
   for (col=1;!(new Rexx(col).OpGt(null,new Rexx(last)));col++){

    header=header.OpCc(null,rRecordStr[col][1].right(rRecordStr[col][0])).OpCc(null,new Rexx('.'));

     }
DbList.addItem(header.toString());}
/**
 * Adds one list row per loaded record, with each value followed by a dot, then updates the title
 * and resizes the list.
 */
private void DBFill(){
int i= 0;
int j= 0;
Rexx fill=new Rexx("");
if(rCurrentDb.OpEq(null,rEmpty)){return;}
 int rec=1;

 int lastRec=(rRecArr[0][1]).toint();


   for (rec=1;!(new Rexx(rec).OpGt(null,new Rexx(lastRec)));rec++){
  fill=new Rexx("");
 int col=1;
    int last=(rRecordStr[0][0]).toint();



   for (col=1;!(new Rexx(col).OpGt(null,new Rexx(last)));col++){
     fill=fill.OpCc(null,rRecArr[col][rec]).OpCc(null,new Rexx('.'));

     }



    DbList.addItem(fill.toString());

   }

// The title shows the database name, the active-record count from rDbStats[3] and the number of
// records loaded.
setTitle(rTXTOneLine.OpCc(null,rCurrentDb).OpCc(null,new Rexx("; ")).OpCc(null,rDbStats[3]).OpCc(null,rTXTActRec).OpCc(null,rRecArr[0][1]).OpCc(null,rTXTShowHere).toString());
// The width is 1.2 times the pixel width of the last row, truncated to an integer, and the height
// is the line height times the row count plus one. A 500-pixel row and 51 rows give 600 pixels and
// 52 lines.
DbList.reshape(0,0,
new Rexx(fm.stringWidth(DbList.getItem((new Rexx(DbList.countItems())).OpSub(null,rOne).toint()))).OpMult(null,new Rexx("1.2")).OpDivI(null,rOne).toint(),
new Rexx(fm.getHeight()).OpMult(null,new Rexx(DbList.countItems()).OpAdd(null,rOne)).toint());
}

 /**
  * Filter form: the text field is prefilled with the current filter and the hint explains the
  * ".&." separator; bnFilterOk applies the filter through SetFilter.
  */
 private void CreateFilterLayout(){


	Container fp = new Panel();
	Container p = new Panel();
	fp.setLayout(new FlowLayout());
	if(new Rexx(bnFilterOk.getLabel()).OpNotEq(null,rDash))fp.add(bnFilterOk);
	if(new Rexx(bnRecords.getLabel()).OpNotEq(null,rDash))fp.add(bnRecords);

	p.add(laFilter);

	p.add(tfCrName);
	tfCrName.setText(rFilter.toString());


	p.setLayout(new GridLayout(1,2));



	laCrInfo.setText(rTXTFindInfo.toString());
	removeAll();
	setLayout(new BorderLayout());
	add("South",laCrInfo);
	add("Center",fp);
	add("North",p);
	setTitle(rTXTFindTitle.toString());
	show();

 }
 /**
  * Main panel. Tools is always offered. With a database open it adds records, logout, select and
  * deselect buttons and one button per plugin read; without one it offers only login.
  */
 private void DbLayout(){


int i=0;

removeAll();
setLayout(new BorderLayout());
DbList.setFont(f);
p=new Panel();
p.setLayout(new FlowLayout());
if(new Rexx(bnDbTools.getLabel()).OpNotEq(null,rDash))p.add(bnDbTools);
if(rCurrentDb.OpNotEq(null,rEmpty)){
if(new Rexx(bnRecords.getLabel()).OpNotEq(null,rDash))p.add(bnRecords);
if(new Rexx(bnDisconnect.getLabel()).OpNotEq(null,rDash))p.add(bnDisconnect);
if(new Rexx(bnSelectAll.getLabel()).OpNotEq(null,rDash))p.add(bnSelectAll);
if(new Rexx(bnDeselectAll.getLabel()).OpNotEq(null,rDash))p.add(bnDeselectAll);
// Plugin buttons are added in number order up to the count kept in rPluginClass[0].
if(rPluginClass[0].OpGt(null,rZero)){
int pluginCount=rPluginClass[0].toint();
 for (int pluginIdx=1;!(new Rexx(pluginIdx).OpGt(null,new Rexx(pluginCount)));pluginIdx++){
 if(new Rexx(pluginIdx).OpEq(null,rOne)){
 p.add(bnPuno);}
 else if(new Rexx(pluginIdx).OpEq(null,rTwo)){
 p.add(bnPdue);}
 else if(new Rexx(pluginIdx).OpEq(null,rThree)){
 p.add(bnPtre);}
 else if(new Rexx(pluginIdx).OpEq(null,rFour)){
 p.add(bnPquattro);}
 else if(new Rexx(pluginIdx).OpEq(null,rFive)){
 p.add(bnPcinque);}
}}



}
else {
if(new Rexx(bnConnect.getLabel()).OpNotEq(null,rDash)) p.add(bnConnect);
}

add("South",p);



add("Center",scrolpan);

if(rCurrentDb.OpEq(null,rEmpty)){
setTitle(rTXTNoDb.toString());}
else{
// This branch needs rDbStats and rRecArr to be loaded, which every path that sets rCurrentDb does
// first.
setTitle(rTXTOneLine.OpCc(null,rCurrentDb).OpCc(null,new Rexx("; ")).OpCc(null,rDbStats[3]).OpCc(null,rTXTActRec).OpCc(null,rRecArr[0][1]).OpCc(null,rTXTShowHere).toString());}

show();


 }
 /**
  * Records panel: record operations below the list; the title is left as it was.
  */
 private void RecordsLayout(){

removeAll();
setLayout(new BorderLayout());
DbList.setFont(f);
Container dbRecp=new Panel();
dbRecp.setLayout(new FlowLayout());
if(new Rexx(bnAdd.getLabel()).OpNotEq(null,rDash))dbRecp.add(bnAdd);
if(new Rexx(bnModify.getLabel()).OpNotEq(null,rDash))dbRecp.add(bnModify);
if(new Rexx(bnDelete.getLabel()).OpNotEq(null,rDash))dbRecp.add(bnDelete);
	if(new Rexx(bnOrder.getLabel()).OpNotEq(null,rDash))dbRecp.add(bnOrder);
	if(new Rexx(bnFilter.getLabel()).OpNotEq(null,rDash))dbRecp.add(bnFilter);
	if(new Rexx(bnFormView.getLabel()).OpNotEq(null,rDash))dbRecp.add(bnFormView);
	if(new Rexx(bnRefresh.getLabel()).OpNotEq(null,rDash))dbRecp.add(bnRefresh);
	if(new Rexx(bnMainPanel.getLabel()).OpNotEq(null,rDash))dbRecp.add(bnMainPanel);
add("South",dbRecp);


add("Center",scrolpan);
show();

}
/**
 * Tools panel. Create and the two conversions are always offered, and the buttons that change a
 * database appear only when one is open.
 */
private void DbToolsLayout(){

removeAll();
setLayout(new BorderLayout());
DbList.setFont(f);
dbToolsp=new Panel();
dbToolsp.setLayout(new FlowLayout());
if(new Rexx(bnCreate.getLabel()).OpNotEq(null,rDash))dbToolsp.add(bnCreate);

	if(rCurrentDb.OpNotEq(null,rEmpty)){
	if(new Rexx(bnDestroy.getLabel()).OpNotEq(null,rDash))dbToolsp.add(bnDestroy);
	if(new Rexx(bnPack.getLabel()).OpNotEq(null,rDash))dbToolsp.add(bnPack);
	if(new Rexx(bnAddField.getLabel()).OpNotEq(null,rDash))dbToolsp.add(bnAddField);
	if(new Rexx(bnDelField.getLabel()).OpNotEq(null,rDash))dbToolsp.add(bnDelField);
	if(new Rexx(bnModFieldIdx.getLabel()).OpNotEq(null,rDash))dbToolsp.add(bnModFieldIdx);

	}
	if(new Rexx(bnDBFtoDAT.getLabel()).OpNotEq(null,rDash))dbToolsp.add(bnDBFtoDAT);
	if(new Rexx(bnDATtoDBF.getLabel()).OpNotEq(null,rDash))dbToolsp.add(bnDATtoDBF);
	if(new Rexx(bnProperties.getLabel()).OpNotEq(null,rDash))dbToolsp.add(bnProperties);
	if(new Rexx(bnMainPanel.getLabel()).OpNotEq(null,rDash))dbToolsp.add(bnMainPanel);
add("South",dbToolsp);


add("Center",scrolpan);
if(rCurrentDb.OpEq(null,rEmpty)){
setTitle(rTXTNoDb.toString());}
else{
setTitle(rTXTOneLine.OpCc(null,rCurrentDb).OpCc(null,new Rexx("; ")).OpCc(null,rDbStats[3]).OpCc(null,rTXTActRec).OpCc(null,rRecArr[0][1]).OpCc(null,rTXTShowHere).toString());}
show();

}
/**
 * Properties panel with the buttons that choose between the 50-record limit and loading all
 * records.
 */
private void PropertiesLayout(){

removeAll();
setLayout(new BorderLayout());
DbList.setFont(f);
Container dbPropp=new Panel();
dbPropp.setLayout(new FlowLayout());
if(new Rexx(bnFirst50.getLabel()).OpNotEq(null,rDash))dbPropp.add(bnFirst50);
if(new Rexx(bnAll.getLabel()).OpNotEq(null,rDash))dbPropp.add(bnAll);
if(new Rexx(bnDbTools.getLabel()).OpNotEq(null,rDash))dbPropp.add(bnDbTools);
add("South",dbPropp);


add("Center",scrolpan);
if(rCurrentDb.OpEq(null,rEmpty)){
setTitle(rTXTNoDb.toString());}
else{
setTitle(rTXTOneLine.OpCc(null,rCurrentDb).OpCc(null,new Rexx("; ")).OpCc(null,rDbStats[3]).OpCc(null,rTXTActRec).OpCc(null,rRecArr[0][1]).OpCc(null,rTXTShowHere).toString());}
show();

}
/**
 * type[0] is the number of entries and type[1..] are field numbers; the list shows their names,
 * and GotOrder later resolves the chosen name.
 */
private void OrderLayout(int[] type){
int j=0;
Container op=new Panel();
FieldList.clear();
 int i=type[0];
for(j=1;!(new Rexx(j).OpGt(null,new Rexx(i)));j++){

FieldList.addItem(rRecordStr[type[j]][1].toString());}
FieldList.setFont(f2);
op.setLayout(new FlowLayout());
if(new Rexx(bnGotOrder.getLabel()).OpNotEq(null,rDash))op.add(bnGotOrder);
if(new Rexx(bnRecords.getLabel()).OpNotEq(null,rDash))op.add(bnRecords);

	removeAll();
	 setLayout(new BorderLayout());

	 add("South",op);
	 add("Center",FieldList);
	 setTitle(rTXTOrderTitle.toString());
	 show();

}
/**
 * Lists every field in schema order, so DeleteThisField can use list position + 1 as the field
 * number.
 */
private void DelFieldLayout(){
int j=0;
Container op=new Panel();
FieldList.clear();
int i=rRecordStr[0][0].toint();
for(j=1;!(new Rexx(j).OpGt(null,new Rexx(i)));j++){
FieldList.addItem(rRecordStr[j][1].toString());}

FieldList.setFont(f2);
op.setLayout(new FlowLayout());
if(new Rexx(bnDeleteThisField.getLabel()).OpNotEq(null,rDash))op.add(bnDeleteThisField);
if(new Rexx(bnDbTools.getLabel()).OpNotEq(null,rDash))op.add(bnDbTools);
	removeAll();
	 setLayout(new BorderLayout());
	 add("South",op);
	 add("Center",FieldList);
	 setTitle(rTXTFldDelTitle.toString());
	 show();
}
/**
 * Lists the fields given in type. ModIdx passes all fields in order, so position + 1 is the field
 * number.
 */
private void ModIdxLayout(int[] type){
int j=0;
Container op=new Panel();
FieldList.clear();
 int i=type[0];
for(j=1;!(new Rexx(j).OpGt(null,new Rexx(i)));j++){
FieldList.addItem(rRecordStr[type[j]][1].toString());}
FieldList.setFont(f2);
op.setLayout(new FlowLayout());
if(new Rexx(bnModThisField.getLabel()).OpNotEq(null,rDash))op.add(bnModThisField);
if(new Rexx(bnDbTools.getLabel()).OpNotEq(null,rDash))op.add(bnDbTools);

	removeAll();
	 setLayout(new BorderLayout());

	 add("South",op);
	 add("Center",FieldList);
	 setTitle(rTXTModIdxTitle.toString());
	 show();
}
/**
 * Shows the strategy texts in rTempArr[1..rTempArr[0]]; this parameter hides the field of the same
 * name.
 */
private void SelectIdxLayout(Rexx[] rTempArr){
int j=0;
Container op=new Panel();
FieldList.clear();
int i=rTempArr[0].toint();
for(j=1;!(new Rexx(j).OpGt(null,new Rexx(i)));j++){
FieldList.addItem(rTempArr[j].toString());}
FieldList.setFont(f2);
op.setLayout(new FlowLayout());
if(new Rexx(bnSetThisIdx.getLabel()).OpNotEq(null,rDash))op.add(bnSetThisIdx);
if(new Rexx(bnDbTools.getLabel()).OpNotEq(null,rDash))op.add(bnDbTools);

	removeAll();
	 setLayout(new BorderLayout());

	 add("South",op);
	 add("Center",FieldList);
	 setTitle(rTXTIdxStratTitle.toString());
	 show();
}

/**
 * Confirmation screen for deleting the whole database: Yes leads to DbDel, and Tools returns
 * without deleting.
 */
private void ConfirmLayout(){
Container op=new Panel();
List cl=new List(2,false);
cl.addItem(rTXTDelDb.toString());
cl.addItem(rTXTDelDbInfo.toString());

cl.setFont(f2);
op.setLayout(new FlowLayout());
if(new Rexx(bnYes.getLabel()).OpNotEq(null,rDash))op.add(bnYes);
if(new Rexx(bnDbTools.getLabel()).OpNotEq(null,rDash))op.add(bnDbTools);

	removeAll();
	 setLayout(new BorderLayout());

	 add("South",op);
	 add("Center",cl);
	 setTitle(rTXTWarning.toString());
	 show();
}
/**
 * iOldPage holds the selection size minus one, so 0 gives the singular message.
 */
private void DeleteConfirmLayout(){
Container op=new Panel();
List cl=new List(2,false);
if(new Rexx(iOldPage).OpEq(null,rZero)){
cl.addItem(rTXTRDel1.toString());}
else{
// Three selected records give iOldPage 2, and the message reads "You are going to delete the 3
// selected records."
cl.addItem(rTXTRDel2.OpCc(null,new Rexx(iOldPage).OpAdd(null,rOne)).OpCc(null,rTXTRDel3).toString());}
cl.addItem(rTXTRDel4.toString());

cl.setFont(f2);
op.setLayout(new FlowLayout());
if(new Rexx(bnDelYes.getLabel()).OpNotEq(null,rDash))op.add(bnDelYes);
if(new Rexx(bnNo.getLabel()).OpNotEq(null,rDash))op.add(bnNo);

	removeAll();
	 setLayout(new BorderLayout());

	 add("South",op);
	 add("Center",cl);
	 setTitle(rTXTWarning.toString());
	 show();
}

/**
 * Create form showing field 1 of rTempArr. The Previous, Next and Save buttons go to DbCrPrev,
 * DbCrNext and DbCrDone.
 */
private void CreateDbLayout(){


	Container fp = new Panel();
	Container p = new Panel();
	fp.setLayout(new FlowLayout());
	if(new Rexx(bnCrPrev.getLabel()).OpNotEq(null,rDash))fp.add(bnCrPrev);
	if(new Rexx(bnCrNext.getLabel()).OpNotEq(null,rDash))fp.add(bnCrNext);
	if(new Rexx(bnCrDone.getLabel()).OpNotEq(null,rDash))fp.add(bnCrDone);
	if(new Rexx(bnDbTools.getLabel()).OpNotEq(null,rDash))fp.add(bnDbTools);

	p.add(laCrName);

	p.add(tfCrName);
	tfCrName.setText(rTempArr[1][1].toString());

	p.add(laCrLength);

	tfCrLength.setText(rTempArr[1][0].toString());
	p.add(tfCrLength);

    p.add(laCrIndex);
	p.add(chCrIndex);
     // The strategy choice always starts at the first strategy here, whatever row 1 holds.
     chCrIndex.select(rTXTIdxNONE0.toString());
	p.setLayout(new GridLayout(3,2));



	laCrInfo.setText(rTXTCurWork.toString());
	removeAll();
	setLayout(new BorderLayout());
	add("South",laCrInfo);
	add("Center",fp);
	add("North",p);
	setTitle(rTXTCreateDb.toString());
	show();

 }
  /**
   * Add-field form built from row 1 of rTempArr; its store button calls StoreNewField.
   */
  private void AddFieldLayout(){


	Container fp = new Panel();
	Container p = new Panel();
	fp.setLayout(new FlowLayout());
	if(new Rexx(bnStoreNewField.getLabel()).OpNotEq(null,rDash))fp.add(bnStoreNewField);
	if(new Rexx(bnDbTools.getLabel()).OpNotEq(null,rDash))fp.add(bnDbTools);

	p.add(laCrName);

	p.add(tfCrName);
	tfCrName.setText(rTempArr[1][1].toString());

	p.add(laCrLength);

	tfCrLength.setText(rTempArr[1][0].toString());
	p.add(tfCrLength);
	p.add(laCrIndex);
	p.add(chCrIndex);
	chCrIndex.select(rTXTIdxNONE0.toString());
	p.setLayout(new GridLayout(3,2));

	laCrInfo.setText(rTXTAddFld.toString());
	removeAll();
	setLayout(new BorderLayout());
	add("South",laCrInfo);
	add("Center",fp);
	add("North",p);
	setTitle(rTXTAddFldTitle.toString());
	show();
}
 /**
  * Shows one form page of up to five fields for record editing. Mode 1 adds, 0 modifies and any
  * other value only browses. Slot s on page P shows field s+(P-1)*5, so slot 2 on page 3 is field
  * 12. The text typed on the previous page is copied into rRecArr2 first, so switching pages loses
  * nothing.
  */
 private void AddRecordLayout(Rexx Pg,int Mode){

int vistocampi=0;
int  k=1;
Container d = new Panel();
Container p = new Panel();

removeAll();
setLayout(new BorderLayout());
d.setLayout(new FlowLayout());
if(new Rexx(Mode).OpEq(null,rOne)){
setTitle(rTXTRecAdd.toString());
if(new Rexx(bnAStore.getLabel()).OpNotEq(null,rDash))d.add(bnAStore);}
else if(new Rexx(Mode).OpEq(null,rZero)){
setTitle(rTXTRecMod.toString());
if(new Rexx(bnMStore.getLabel()).OpNotEq(null,rDash))d.add(bnMStore);}
 else{setTitle(rTXTRecBrowse.toString());}
if(new Rexx(bnNo.getLabel()).OpNotEq(null,rDash))d.add(bnNo);

// keep what was typed on the page being left
if(new Rexx(iOldPage).OpNotEq(null,rZero)){
// Each slot after the first is saved only when that field exists; with 12 fields, page 3 saves
// slots 1 and 2 only.
rRecArr2[(new Rexx(1).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(tfOne.getText());

if(rRecordStr[0][0].OpGt(null,(new Rexx(1).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))))){
rRecArr2[(new Rexx(2).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(tfTwo.getText());}

if(rRecordStr[0][0].OpGt(null,(new Rexx(2).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))))){
rRecArr2[(new Rexx(3).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(tfThree.getText());}

if(rRecordStr[0][0].OpGt(null,(new Rexx(3).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))))){
rRecArr2[(new Rexx(4).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(tfFour.getText());}

if(rRecordStr[0][0].OpGt(null,(new Rexx(4).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))))){
rRecArr2[(new Rexx(5).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(tfFive.getText());}
}

// The new page becomes the one to save on the next switch or store.
iOldPage = Pg.toint();

laOne.setText(rRecordStr[(new Rexx(1).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))).toint()][1].toString());

p.add(laOne);

// Values are shown stripped of surrounding blanks.
tfOne.setText(rRecArr2[(new Rexx(1).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))).toint()][1].strip().toString());

p.add(tfOne);
vistocampi=1;

if(rRecordStr[0][0].OpGt(null,(new Rexx(1).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))))){
p.add(laTwo);

tfTwo.setText(rRecArr2[(new Rexx(2).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))).toint()][1].strip().toString());

p.add(tfTwo);
vistocampi=2;
laTwo.setText(rRecordStr[(new Rexx(2).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))).toint()][1].toString());}




if(rRecordStr[0][0].OpGt(null,(new Rexx(2).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))))){
p.add(laThree);


tfThree.setText(rRecArr2[(new Rexx(3).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))).toint()][1].strip().toString());

p.add(tfThree);
vistocampi=3;
laThree.setText(rRecordStr[(new Rexx(3).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))).toint()][1].toString());


}

if(rRecordStr[0][0].OpGt(null,(new Rexx(3).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))))){

p.add(laFour);
tfFour.setText(rRecArr2[(new Rexx(4).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))).toint()][1].strip().toString());
p.add(tfFour);
vistocampi=4;
laFour.setText(rRecordStr[(new Rexx(4).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))).toint()][1].toString());
}

if(rRecordStr[0][0].OpGt(null,(new Rexx(4).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))))){

p.add(laFive);
tfFive.setText(rRecArr2[(new Rexx(5).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))).toint()][1].strip().toString());
p.add(tfFive);
vistocampi=5;
laFive.setText(rRecordStr[(new Rexx(5).OpAdd(null,(Pg.OpSub(null,rOne)).OpMult(null,rFive))).toint()][1].toString());
}


// The page selector appears only with more than five fields, and it adds one row to the grid.
if(rRecordStr[0][0].OpGt(null,(new Rexx(5)))){

p.add(laPage) ;
if(new Rexx(Mode).OpEq(null,rOne)){
chPage=new Choice();
int i=0;
// Pages are (fields + 4) integer-divided by 5: 12 fields give 16 div 5 = 3 pages, and 10 fields
// give 2.
int pages=rRecordStr[0][0].OpAdd(null,rFour).OpDivI(null,rFive).toint();
for(i=1;!(new Rexx(i).OpGt(null,new Rexx(pages)));i++){
    chPage.addItem(String.valueOf(i));
    }


p.add(chPage);

chPage.select(Pg.toString());


}
else if(new Rexx(Mode).OpEq(null,rZero)){
chMPage=new Choice();
int i=0;
int pages=rRecordStr[0][0].OpAdd(null,rFour).OpDivI(null,rFive).toint();
for(i=1;!(new Rexx(i).OpGt(null,new Rexx(pages)));i++){
    chMPage.addItem(String.valueOf(i));
    }
p.add(chMPage);
chMPage.select(Pg.toString());
}
else{
chFPage=new Choice();
int i=0;
int pages=rRecordStr[0][0].OpAdd(null,rFour).OpDivI(null,rFive).toint();
for(i=1;!(new Rexx(i).OpGt(null,new Rexx(pages)));i++){
    chFPage.addItem(String.valueOf(i));
    }

p.add(chFPage);
chFPage.select(Pg.toString());
}
laCrInfo.setText(rTXTSelPage.toString());
vistocampi= (new Rexx(vistocampi).OpAdd(null,rOne)).toint();
}
else{ laCrInfo.setText(rTXTStore.toString());}

// The grid has one row per slot shown, plus one when the page selector is present.
p.setLayout(new GridLayout(vistocampi,2));
add("South",laCrInfo);
add("Center",d);
add("North",p);
show();
 }
 /**
  * Starts a new database definition: it closes the current database, resets rows 1 to 99 to length
  * 20, an empty name and strategy NONE0, and sets the editor to field 1.
  */
 private void Create(){

 int i= 0;
 Disconnect();
int dinamico=99;
 for(i=1;!(new Rexx(i).OpGt(null,new Rexx(dinamico)));i++){

rTempArr[i][0]=new Rexx((byte)20);
rTempArr[i][1]=new Rexx("");
rTempArr[i][2]=new Rexx("NONE0");
}
CreateDbLayout();
iCurrFld= 1;

// Field count reached so far; DbCrNext raises it as the user moves forward.
rTempArr[0][0]=new Rexx((byte)1);

}
/**
 * Prepares row 1 of rTempArr with the same defaults as Create and opens the add-field form.
 */
private void AddField(){

rTempArr[1][0]=new Rexx((byte)20);
rTempArr[1][1]=new Rexx("");
rTempArr[1][2]=new Rexx("NONE0");

iCurrFld= 1;

rTempArr[0][0]=new Rexx((byte)1);
AddFieldLayout();

}
/**
 * Validates the add-field form and adds the field to the open database. The name must not be empty
 * and the length must be a number not below 1; otherwise the info label shows why and nothing
 * changes. The database is then reopened so the schema and records are reloaded, keeping the
 * current ordering field.
 */
private void StoreNewField(){
Rexx d= null;
Rexx tmpvar=null;
Rexx f=new Rexx(tfCrName.getText());
Rexx g=new Rexx(tfCrLength.getText());
if(new Rexx(f == null).OpOr(null,new Rexx(g == null))){laCrInfo.setText(rTXTCantAdd1.toString());return;}
if(new Rexx(new Rexx(f.length().OpEq(null,rZero)).OpOr(null,new Rexx((g.datatype(new Rexx('N'))).OpNotEq(null,rOne)))).
OpOr(null,new Rexx(g.OpLt(null,rOne)))){
laCrInfo.setText(rTXTCantAdd2.toString());return;}

d=new Rexx(chCrIndex.getSelectedItem());
// Turns the shown strategy text into its stored code by matching the six texts.
if(d.OpEq(null,rTXTIdxNONE0)){ tmpvar = new Rexx("NONE0");}
else if(d.OpEq(null,rTXTIdxNONE1)){ tmpvar = new Rexx("NONE1");}
else if(d.OpEq(null,rTXTIdxISAM00)){ tmpvar = new Rexx("ISAM00");}
else if(d.OpEq(null,rTXTIdxISAM01)){ tmpvar = new Rexx("ISAM01");}
else if(d.OpEq(null,rTXTIdxISAM10)){ tmpvar = new Rexx("ISAM10");}
else if(d.OpEq(null,rTXTIdxISAM11)){ tmpvar = new Rexx("ISAM11");}
dbMine.addfield(f,g,tmpvar);
   dbMine.disconnect();
   dbMine=null;
   dbMine=new RXDbase();
   dbMine.connect(rCurrentDb);
   rRecordStr=dbMine.getdbinfo();
        rRecArr=dbMine.loadrec(new Rexx(iIdx),rShowed,new Rexx('1'),true);
   rDbStats=dbMine.getdbstats();
   hide();
       DbList.clear();
       DBHeader();
          DBFill();

           DbLayout();
}

/**
 * Deletes the field selected in FieldList. No selection gives index -1, so the field number is 0
 * and the method returns.
 */
private void DeleteThisField(){
int what =0;
    what = (new Rexx(FieldList.getSelectedIndex()).OpAdd(null,rOne)).toint();
    if(new Rexx(what).OpLt(null,rOne)){return;}
    dbMine.delfield(new Rexx(what));
 dbMine.disconnect();
 dbMine=null;
 dbMine=new RXDbase();
 dbMine.connect(rCurrentDb);
 rRecordStr=dbMine.getdbinfo();
  // The ordering field is chosen again after the schema reloads, because the old number may no
  // longer name an ISAM field.
  iIdx=0;
   int last=(rRecordStr[0][0]).toint();
   for (int fld=1;!(new Rexx(fld).OpGt(null,new Rexx(last)));fld++){
     if(rRecordStr[fld][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))){
    iIdx=fld;
      }
    }
 rRecArr=dbMine.loadrec(new Rexx(iIdx),rShowed,new Rexx('1'),true);

   rDbStats=dbMine.getdbstats();

   hide();
       DbList.clear();

       DBHeader();
          DBFill();

           DbLayout();

}

/**
 * Returns to the records panel and restores the title without going back to the database.
 */
private void CancelWithoutReload(){

 RecordsLayout();
  // Resetting the page to 0 stops the next form from writing stale text fields into a new buffer.
  iOldPage = 0;

if(rCurrentDb.OpEq(null,rEmpty)){
            setTitle(rTXTNoDb.toString());}
        else{
          setTitle(rTXTOneLine.OpCc(null,rCurrentDb).OpCc(null,new Rexx("; ")).OpCc(null,rDbStats[3]).OpCc(null,rTXTActRec).OpCc(null,rRecArr[0][1]).OpCc(null,rTXTShowHere).toString());}

        show();

}

/**
 * Stores the shown field into rTempArr after the same checks as StoreNewField, moves to the next
 * row (at most 99), and shows that row with its code mapped back to text. At field 3 of 3, Next
 * moves to row 4, raises the count to 4 and shows the defaults: length 20, empty name, NONE0.
 */
private void DbCrNext(){
Rexx d=null;
Rexx tmpvar=null;
Rexx f=new Rexx(tfCrName.getText());
Rexx g=new Rexx(tfCrLength.getText());
if(new Rexx(f == null).OpOr(null,new Rexx(g == null))){laCrInfo.setText(rTXTMissInfo.toString());return;}
if(new Rexx(new Rexx(f.length().OpEq(null,rZero)).OpOr(null,new Rexx((g.datatype(new Rexx('N'))).OpNotEq(null,rOne)))).
OpOr(null,new Rexx(g.OpLt(null,rOne)))){
laCrInfo.setText(rTXTName.toString());return;}
rTempArr[iCurrFld][0]=g;
rTempArr[iCurrFld][1]=f;
d=new Rexx(chCrIndex.getSelectedItem());
if(d.OpEq(null,rTXTIdxNONE0)){ tmpvar = new Rexx("NONE0");}
else if(d.OpEq(null,rTXTIdxNONE1)){ tmpvar = new Rexx("NONE1");}
else if(d.OpEq(null,rTXTIdxISAM00)){ tmpvar = new Rexx("ISAM00");}
else if(d.OpEq(null,rTXTIdxISAM01)){ tmpvar = new Rexx("ISAM01");}
else if(d.OpEq(null,rTXTIdxISAM10)){ tmpvar = new Rexx("ISAM10");}
else if(d.OpEq(null,rTXTIdxISAM11)){ tmpvar = new Rexx("ISAM11");}


rTempArr[iCurrFld][2]=tmpvar;
// At row 99 the index stays put and the same row is shown again.
if(new Rexx(iCurrFld).OpLt(null,rNinetyNine)){ iCurrFld=(new Rexx(iCurrFld).OpAdd(null,rOne)).toint();
   if(new Rexx(iCurrFld).OpGt(null,rTempArr[0][0])){ rTempArr[0][0]=new Rexx(iCurrFld);
}}
  tfCrLength.setText(rTempArr[iCurrFld][0].toString());
   tfCrName.setText(rTempArr[iCurrFld][1].toString());
  d=rTempArr[iCurrFld][2];
   if(d.OpEq(null,new Rexx("NONE0"))){ tmpvar = rTXTIdxNONE0;}
else if(d.OpEq(null,new Rexx("NONE1"))){ tmpvar = rTXTIdxNONE1;}
else if(d.OpEq(null,new Rexx("ISAM00"))){ tmpvar = rTXTIdxISAM00;}
else if(d.OpEq(null,new Rexx("ISAM01"))){ tmpvar = rTXTIdxISAM01;}
else if(d.OpEq(null,new Rexx("ISAM10"))){ tmpvar = rTXTIdxISAM10;}
else if(d.OpEq(null,new Rexx("ISAM11"))){ tmpvar = rTXTIdxISAM11;}
  chCrIndex.select(tmpvar.toString());
laCrInfo.setText(rTXTWrkFld.OpCc(null,new Rexx(iCurrFld)).OpCc(null,rSlash99).toString());

}
/**
 * Same as DbCrNext but moves back one row, not below 1, and leaves the field count unchanged.
 */
private void DbCrPrev(){
Rexx g = null;
Rexx d=null;
Rexx tmpvar=null;
Rexx f=new Rexx(tfCrName.getText());
g=new Rexx(tfCrLength.getText());
if(new Rexx(f == null).OpOr(null,new Rexx(g == null))){laCrInfo.setText(rTXTMissInfo.toString());return;}
if(new Rexx(new Rexx(f.length().OpEq(null,rZero)).OpOr(null,new Rexx((g.datatype(new Rexx('N'))).OpNotEq(null,rOne)))).
OpOr(null,new Rexx(g.OpLt(null,rOne)))){
laCrInfo.setText(rTXTName.toString());return;}
rTempArr[iCurrFld][0]=g;
rTempArr[iCurrFld][1]=f;
d=new Rexx(chCrIndex.getSelectedItem());
if(d.OpEq(null,rTXTIdxNONE0)){ tmpvar = new Rexx("NONE0");}
else if(d.OpEq(null,rTXTIdxNONE1)){ tmpvar = new Rexx("NONE1");}
else if(d.OpEq(null,rTXTIdxISAM00)){ tmpvar = new Rexx("ISAM00");}
else if(d.OpEq(null,rTXTIdxISAM01)){ tmpvar = new Rexx("ISAM01");}
else if(d.OpEq(null,rTXTIdxISAM10)){ tmpvar = new Rexx("ISAM10");}
else if(d.OpEq(null,rTXTIdxISAM11)){ tmpvar = new Rexx("ISAM11");}
rTempArr[iCurrFld][2]=tmpvar;

if(new Rexx(iCurrFld).OpGt(null,rOne)){
iCurrFld=(new Rexx(iCurrFld).OpSub(null,rOne)).toint();}
tfCrLength.setText(rTempArr[iCurrFld][0].toString());
tfCrName.setText(rTempArr[iCurrFld][1].toString());
 d=rTempArr[iCurrFld][2];
if(d.OpEq(null,new Rexx("NONE0"))){ tmpvar = rTXTIdxNONE0;}
else if(d.OpEq(null,new Rexx("NONE1"))){ tmpvar = rTXTIdxNONE1;}
else if(d.OpEq(null,new Rexx("ISAM00"))){ tmpvar = rTXTIdxISAM00;}
else if(d.OpEq(null,new Rexx("ISAM01"))){ tmpvar = rTXTIdxISAM01;}
else if(d.OpEq(null,new Rexx("ISAM10"))){ tmpvar = rTXTIdxISAM10;}
else if(d.OpEq(null,new Rexx("ISAM11"))){ tmpvar = rTXTIdxISAM11;}
chCrIndex.select(tmpvar.toString());
laCrInfo.setText(rTXTWrkFld.OpCc(null,new Rexx(iCurrFld)).OpCc(null,rSlash99).toString());
}

/**
 * Saves the shown field, then creates the new database. At least one field up to the count must
 * have an ISAM strategy. The chosen file name must be at most four characters and name.dat must
 * not already exist. On any failure the info label says why and nothing is written.
 */
private void DbCrDone(){
Rexx d=null;
Rexx tmpvar=null;
FileDialog fileDialog=new FileDialog(this,rTXTPickName.toString());
RXFile f=new RXFile();

Rexx tmpvar2= new Rexx(tfCrName.getText());
Rexx tmpvar3= new Rexx(tfCrLength.getText());
if(new Rexx(tmpvar2 == null).OpOr(null,new Rexx(tmpvar3 == null))){laCrInfo.setText(rTXTMInfo.toString());return;}

if(new Rexx(new Rexx(tmpvar2.length().OpEq(null,rZero)).OpOr(null,new Rexx((tmpvar3.datatype(new Rexx('N'))).OpNotEq(null,rOne)))).
OpOr(null,new Rexx(tmpvar3.OpLt(null,rOne)))){
laCrInfo.setText(rTXTMName.toString());

return;}

rTempArr[iCurrFld][0]=tmpvar3;
rTempArr[iCurrFld][1]=tmpvar2;
tmpvar2=new Rexx(chCrIndex.getSelectedItem());


if(tmpvar2.OpEq(null,rTXTIdxNONE0)){ tmpvar = new Rexx("NONE0");}
else if(tmpvar2.OpEq(null,rTXTIdxNONE1)){ tmpvar = new Rexx("NONE1");}
else if(tmpvar2.OpEq(null,rTXTIdxISAM00)){ tmpvar = new Rexx("ISAM00");}
else if(tmpvar2.OpEq(null,rTXTIdxISAM01)){ tmpvar = new Rexx("ISAM01");}
else if(tmpvar2.OpEq(null,rTXTIdxISAM10)){ tmpvar = new Rexx("ISAM10");}
else if(tmpvar2.OpEq(null,rTXTIdxISAM11)){ tmpvar = new Rexx("ISAM11");}
rTempArr[iCurrFld][2]=tmpvar;

iIdx=0;

Rexx fld;
// The scan keeps the last ISAM field, and a result of 0 means there is no index.
for(fld=new Rexx((byte)1);!(fld.OpGt(null,rTempArr[0][0]));fld=fld.OpAdd(null,rOne)){

  if(rTempArr[fld.toint()][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))){
  iIdx=fld.toint();}
}
if(new Rexx(iIdx).OpEq(null,rZero)){
laCrInfo.setText(rTXTNoIndex.toString());return;}

fileDialog.show();
if(fileDialog.getFile()==null){return;}
tmpvar2=new Rexx(fileDialog.getFile());

// The length check applies to the name as typed, so "ab.dat" (6 characters) is refused and "PHON"
// is accepted.
if(tmpvar2.length().OpGt(null,rFour)){laCrInfo.setText(rTXTBigger.toString());return;}
if(f.stream(tmpvar2.OpCc(null,new Rexx(".dat")),new Rexx('c'),new Rexx("query exists")).length().OpNotEq(null,rZero)){laCrInfo.setText(rTXTFileExists.toString());return;}

// Connecting with a definition array creates the files. The database is then closed and not
// opened, so the user returns with Cancel as the message says.
dbMine.connect(tmpvar2,rTempArr);
dbMine.disconnect();
dbMine=null;
dbMine=new RXDbase();
 laCrInfo.setText(rTXTSaved.toString());


}

/**
 * Builds an empty buffer with one row per field and opens the form at page 1 in add mode.
 */
private void AddRecord(){

int i= 0;
if(rCurrentDb.OpEq(null,rEmpty)){return;}
// Rows run 0 to field count, so field i sits at row i.
rRecArr2=new Rexx[rRecordStr[0][0].OpAdd(null,rOne).toint()][2];
rRecArr2[0][0]=new Rexx((byte)1);

int fld=1;
    int last=(rRecordStr[0][0]).toint();
   for (fld=1;!(new Rexx(fld).OpGt(null,new Rexx(last)));fld++){
   rRecArr2[fld][1]=new Rexx("");
}

 iOldPage = 0;
 AddRecordLayout(new Rexx((byte)1),1);


}

/**
 * Copies the shown page into the buffer with the same page formula as AddRecordLayout, then
 * appends the record.
 */
private void AStore(){

rRecArr2[(new Rexx(1).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(tfOne.getText());
if(rRecordStr[0][0].OpGt(null,(new Rexx(1).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))))){rRecArr2[(new Rexx(2).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(
tfTwo.getText());}
if(rRecordStr[0][0].OpGt(null,(new Rexx(2).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))))){rRecArr2[(new Rexx(3).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(
tfThree.getText());}
if(rRecordStr[0][0].OpGt(null,(new Rexx(3).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))))){rRecArr2[(new Rexx(4).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(
tfFour.getText());}
if(rRecordStr[0][0].OpGt(null,(new Rexx(4).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))))){rRecArr2[(new Rexx(5).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(
tfFive.getText());}


 dbMine.saverec(rRecArr2, new Rexx("APPEND"));
     // The active count is raised in memory rather than reloaded, and the list is not refreshed,
     // so the new row appears only after a reload such as Refresh.
     rDbStats[3]=rDbStats[3].OpAdd(null,rOne);
  CancelWithoutReload();


}

/**
 * Opens the single selected record in modify mode. The AWT getSelectedIndex returns -1 unless
 * exactly one row is selected, so no selection, several selected rows or the header row (0) all
 * return early.
 */
private void ModiRecord(){

int i= 0;

iDeleted = DbList.getSelectedIndex();
if(new Rexx(new Rexx(iDeleted).OpLt(null,rOne)).OpOr(null,new Rexx(rCurrentDb.OpEq(null,rEmpty)))){return;}


// Four rows beyond the field count are allocated; only rows 0 to count are filled.
rRecArr2=new Rexx[(rRecordStr[0][0].OpAdd(null,rFour)).toint()][2];
rRecArr2[0][0]=new Rexx((byte)1);
// Row 0 carries the record's per-record value from row count+2, which modirec receives with the
// buffer.
rRecArr2[0][1]=rRecArr[(rRecordStr[0][0].OpAdd(null,rTwo)).toint()][iDeleted];
int fld=1;
    int last=(rRecordStr[0][0]).toint();
   for (fld=1;!(new Rexx(fld).OpGt(null,new Rexx(last)));fld++){

rRecArr2[fld][1]=rRecArr[fld][iDeleted];
}

 iOldPage = 0;
 AddRecordLayout(new Rexx((byte)1),0);


}
/**
 * Same buffer setup as ModiRecord for the single selected row, but opens the form in browse mode,
 * which offers no store button.
 */
private void FormView(){

int i= 0;
int j=0;
int selectedIndex = DbList.getSelectedIndex();
if(new Rexx(new Rexx(selectedIndex).OpLt(null,rOne)).OpOr(null,new Rexx(rCurrentDb.OpEq(null,rEmpty)))){return;}

rRecArr2=new Rexx[(rRecordStr[0][0].OpAdd(null,rFour)).toint()][2];

rRecArr2[0][0]=new Rexx((byte)1);
rRecArr2[0][1]=rRecArr[(rRecordStr[0][0].OpAdd(null,rTwo)).toint()][selectedIndex];

 int fld=1;
    int last=(rRecordStr[0][0]).toint();
   for (fld=1;!(new Rexx(fld).OpGt(null,new Rexx(last)));fld++){

rRecArr2[fld][1]=rRecArr[fld][selectedIndex];
}

 iOldPage = 0;
 AddRecordLayout(new Rexx((byte)1),2);


}
/**
 * Builds a string of rHowMany blanks; zero or a negative count gives an empty string, and 3 gives
 * three blanks.
 */
private Rexx spaces(Rexx rHowMany){

Rexx rSpaces = new Rexx("");
if(rHowMany.OpGt(null,rZero)){
for(int n=rHowMany.OpAdd(null,rZero).toint();n>0;n--){

rSpaces = rSpaces.OpCc(null, new Rexx (' '));
}

}

return rSpaces;
}

/**
 * Copies the shown page into the buffer, sends it to modirec and refreshes the list from memory
 * only.
 */
private void MStore(){

int i= 0;
rRecArr2[(new Rexx(1).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(tfOne.getText());
if(rRecordStr[0][0].OpGt(null,(new Rexx(1).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))))){rRecArr2[(new Rexx(2).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(
tfTwo.getText());}
if(rRecordStr[0][0].OpGt(null,(new Rexx(2).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))))){rRecArr2[(new Rexx(3).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(
tfThree.getText());}
if(rRecordStr[0][0].OpGt(null,(new Rexx(3).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))))){rRecArr2[(new Rexx(4).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(
tfFour.getText());}
if(rRecordStr[0][0].OpGt(null,(new Rexx(4).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))))){rRecArr2[(new Rexx(5).OpAdd(null,(new Rexx(iOldPage).OpSub(null,rOne)).OpMult(null,rFive))).toint()][1]=new Rexx(
tfFive.getText());}

 int s=1;

    int last=(rRecordStr[0][0]).toint();

// on success, update the in-memory row right-aligned to each field length
if(dbMine.modirec(rRecArr2).left(new Rexx((byte)1)).OpEq(null,rChar1)){
   for (s=1;!(new Rexx(s).OpGt(null,new Rexx(last)));s++){

rRecArr[s][iDeleted] = spaces((rRecordStr[s][0].OpSub(null,rRecArr2[s][1].length())))
.OpCc(null,rRecArr2[s][1]);

}}

hide();
      DbList.clear();

       DBHeader();

          DBFill();
 CancelWithoutReload();


}
/**
 * Collects the selected rows for deletion and asks for confirmation.
 */
private void DeleRec(){


int i=0;
int j=0;

 boolean uscita=false;
if(rCurrentDb.OpEq(null,rEmpty)){return;}


iDelVis = DbList.getSelectedIndexes();
// An empty selection, or one whose first index is the header row, clears the header selection and
// stops.
if(iDelVis.length==0||new Rexx(iDelVis[0]).OpEq(null,rZero)){DbList.deselect(0);return;}
iOldPage = 0;

// count the selected rows
while(!uscita){
try{
int gues=iDelVis[new Rexx(iOldPage).toint()];
iOldPage=(new Rexx(iOldPage).OpAdd(null,rOne)).toint();}
catch(ArrayIndexOutOfBoundsException x){
uscita=true;
}
}
// The count loop leaves iOldPage at the selection size, so it ends one lower; DeleteConfirmLayout
// and RecDel depend on that.
iOldPage=(new Rexx(iOldPage).OpSub(null,rOne)).toint();

if(new Rexx(iOldPage).OpLt(null,rZero)){return;}
iDelArc = new int[(new Rexx(iOldPage).OpAdd(null,rOne)).toint()];
i=iOldPage;
for(j=0;!(new Rexx(j).OpGt(null,new Rexx(i)));j++){

// Selected rows 2 and 5 give iOldPage 1 and iDelArc holding rRecArr[n+2][2] and rRecArr[n+2][5],
// where n is the field count.
iDelArc[j]=rRecArr[(rRecordStr[0][0].OpAdd(null,rTwo)).toint()][iDelVis[j]].toint();}

DeleteConfirmLayout();

}


/**
 * Runs after the delete confirmation: it builds the delete list from iDelArc, deletes those
 * records and reloads.
 */
private void RecDel(){
int j=0;

int badge=0;

// Index 0 holds the count, iOldPage+1, and indexes 1..count hold the values, so two records need
// an array of 3.
rToDele=new Rexx[(new Rexx(iOldPage).OpAdd(null,rTwo)).toint()];
rToDele[0]=(new Rexx(iOldPage).OpAdd(null,rOne));
badge=(new Rexx(iOldPage).OpAdd(null,rOne)).toint();
for(j=1;!(new Rexx(j).OpGt(null,new Rexx(badge)));j++){

rToDele[j]=new Rexx(iDelArc[(new Rexx(j).OpSub(null,rOne)).toint()]);}
dbMine.delerec(rToDele, true);
rRecArr=dbMine.loadrec((new Rexx(iIdx)), rShowed, new Rexx('1'), true);
rDbStats=dbMine.getdbstats();
hide();
      DbList.clear();

       DBHeader();

          DBFill();

           RecordsLayout();
}
/**
 * Offers only fields whose strategy starts with ISAM as ordering choices; index 0 holds how many
 * were found.
 */
private void OrderBy(){
int i=0;
int k=1;
if(rCurrentDb.OpEq(null,rEmpty)){return;}
int[] selocc = new int[rRecordStr[0][0].OpAdd(null,rTwo).toint()];

int fld=1;
    int last=(rRecordStr[0][0]).toint();
   for (fld=1;!(new Rexx(fld).OpGt(null,new Rexx(last)));fld++){


if(rRecordStr[fld][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))){

selocc[k]=fld;


k=(new Rexx(k).OpAdd(null,rOne)).toint();}
}
selocc[0]=(new Rexx(k).OpSub(null,rOne)).toint();
OrderLayout(selocc);}
private void DelField(){
if(rCurrentDb.OpEq(null,rEmpty)){return;}
DelFieldLayout();
}
/**
 * Offers every field in order, so list position + 1 is the field number that SelectIdx records.
 */
private void ModIdx(){

int i=0;
int k=1;
if(rCurrentDb.OpEq(null,rEmpty)){return;}
int[] selocc = new int[rRecordStr[0][0].OpAdd(null,rTwo).toint()];

int fld=1;
    int last=(rRecordStr[0][0]).toint();
   for (fld=1;!(new Rexx(fld).OpGt(null,new Rexx(last)));fld++){


selocc[k]=fld;

k=(new Rexx(k).OpAdd(null,rOne)).toint();}
selocc[0]=(new Rexx(k).OpSub(null,rOne)).toint();
ModIdxLayout(selocc);
}
/**
 * Records the chosen field number in iOldPage, then lists the six strategies, with index 0 holding
 * 6.
 */
private void SelectIdx(){
Rexx[] ties = new Rexx[7];
if(rCurrentDb.OpEq(null,rEmpty)){return;}
iOldPage = (new Rexx(FieldList.getSelectedIndex()).OpAdd(null,rOne)).toint();

if(new Rexx(iOldPage).OpLt(null,rOne)){return;}

ties[1]=rTXTIdxNONE0;
ties[2]=rTXTIdxNONE1;
ties[3]=rTXTIdxISAM00;
ties[4]=rTXTIdxISAM01;
ties[5]=rTXTIdxISAM10;
ties[6]=rTXTIdxISAM11;
ties[0]=new Rexx((byte)6);
SelectIdxLayout(ties);
}
/**
 * Applies the chosen strategy to the field recorded in iOldPage, then reopens the database and
 * picks the ordering field again.
 */
private void SetThisIdx(){
Rexx bello =null;
int i = 0;
int mascot=0;

if(rCurrentDb.OpEq(null,rEmpty)){return;}
iDeleted = FieldList.getSelectedIndex();
if(new Rexx(iDeleted).OpLt(null,rZero)){return;}
Rexx adesso= new Rexx(FieldList.getSelectedItem());
if(adesso.OpEq(null,rTXTIdxNONE0)){ bello = new Rexx("NONE0");}
else if(adesso.OpEq(null,rTXTIdxNONE1)){ bello = new Rexx("NONE1");}
else if(adesso.OpEq(null,rTXTIdxISAM00)){ bello = new Rexx("ISAM00");}
else if(adesso.OpEq(null,rTXTIdxISAM01)){ bello = new Rexx("ISAM01");}
else if(adesso.OpEq(null,rTXTIdxISAM10)){ bello = new Rexx("ISAM10");}
else if(adesso.OpEq(null,rTXTIdxISAM11)){ bello = new Rexx("ISAM11");}

// a field may lose its index only if at least two indexed fields exist
if(bello.left(new Rexx((byte)4)).OpEq(null,new Rexx("NONE"))){
int mio=(rRecordStr[0][0]).toint();
for (int mio2=1;!(new Rexx(mio2).OpGt(null,new Rexx(mio)));mio2++){
// The count includes the field being changed. If it is the only field not set to NONE, the count
// is 1 and the change is refused.
if(rRecordStr[mio2][2].left(new Rexx((byte)4)).OpNotEq(null,new Rexx("NONE"))){
mascot=(new Rexx(mascot).OpAdd(null,rOne)).toint();}
}

if(new Rexx(mascot).OpLt(null,rTwo)){return;}
}
dbMine.modfieldidx(new Rexx(iOldPage), bello);
dbMine.disconnect();
 dbMine=null;
 dbMine=new RXDbase();

   dbMine.connect(rCurrentDb);
   rRecordStr=dbMine.getdbinfo();
   iIdx=0;
   int mio=(rRecordStr[0][0]).toint();
   for (int mio2=1;!(new Rexx(mio2).OpGt(null,new Rexx(mio)));mio2++){
     if(rRecordStr[mio2][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))){
    iIdx=mio2;
      }
    }
     rRecArr=dbMine.loadrec(new Rexx(iIdx),rShowed,new Rexx('1'),true);
   rDbStats=dbMine.getdbstats();
   hide();
       DbList.clear();
       DBHeader();
          DBFill();


DbLayout();
}
/**
 * Orders the view by the chosen field. The name is turned into a field number through fieldnum,
 * and the records are reloaded without reloading the statistics.
 */
private void GotOrder(){
int u = 0;

u=FieldList.getSelectedIndex();
if(new Rexx(u).OpLt(null,rZero)){return;}
iIdx = dbMine.fieldnum(new Rexx(FieldList.getSelectedItem())).toint();
rRecArr=dbMine.loadrec(new Rexx(iIdx),rShowed,new Rexx('1'),true);

hide();
      DbList.clear();


 // The records panel is shown before the list is refilled; DBFill adds the rows and sets the title
 // afterwards.
 RecordsLayout();
       DBHeader();

          DBFill();

}

/**
 * Limits loading to 50 records, reloads and returns to the main panel.
 */
private void SetFirst50(){

rShowed = new Rexx("50");
 rRecArr=dbMine.loadrec(new Rexx(iIdx),rShowed,new Rexx('1'),true);
   rDbStats=dbMine.getdbstats();
hide();
      DbList.clear();
       DBHeader();

          DBFill();
DbLayout();

}
/**
 * Removes the limit, reloads every record and returns to the main panel.
 */
private void SetAllRecords(){

rShowed = new Rexx("all");
 rRecArr=dbMine.loadrec(new Rexx(iIdx),rShowed,new Rexx('1'),true);
   rDbStats=dbMine.getdbstats();
hide();
      DbList.clear();
       DBHeader();

          DBFill();
DbLayout();

}


/**
 * Counts the selected rows the same way Lancia does, then deselects each one while the frame is
 * hidden.
 */
private void DeselectAll(){
int q = 0;
int G=1;
boolean u=false;
int[] selocc=DbList.getSelectedIndexes();
try{int l3=selocc[0];}
catch(ArrayIndexOutOfBoundsException e){
return;
}
try{
while(new Rexx(u).OpEq(null,rZero)){

 int lm=selocc[(new Rexx(G).OpSub(null,rOne)).toint()];
 G=(new Rexx(G).OpAdd(null,rOne)).toint();
}}
catch(ArrayIndexOutOfBoundsException a){
int ade=1;
}

hide();
int rec=1;
    int last=(new Rexx(G).OpSub(null,rOne)).toint();
   for (rec=1;!(new Rexx(rec).OpGt(null,new Rexx(last)));rec++){

 DbList.deselect(selocc[(new Rexx(rec).OpSub(null,rOne)).toint()]);

}
show();
}

private void SelectAll(){

int i = 0;
int j = 0;
int k=DbList.countItems();
if(new Rexx(k).OpGt(null,rZero)){
hide();


int ecc=(new Rexx(k).OpSub(null,rOne)).toint();
// Selects rows 1 to count-1, leaving the header row 0 unselected.
for(i=1;!(new Rexx(i).OpGt(null,new Rexx(ecc)));i++){


    DbList.select(i);
}

show();}
}


/**
 * Packs the database, reopens it, picks the ordering field again and returns to the tools panel.
 */
private void PackIt(){

int i= 0;
if(rCurrentDb.OpEq(null,rEmpty)){return;}


dbMine.pack();
 dbMine.disconnect();
     dbMine= null;
    dbMine=new RXDbase();
 dbMine.connect(rCurrentDb);
 rRecordStr=dbMine.getdbinfo();
iIdx=0;
int msupero=(rRecordStr[0][0]).toint();
         for (int reloaded=1;!(new Rexx(reloaded).OpGt(null,new Rexx(msupero)));reloaded++){
  if(rRecordStr[reloaded][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))){

  iIdx=reloaded;}

  }
     rRecArr=dbMine.loadrec(new Rexx(iIdx) ,rShowed,new Rexx('1'),true);
   rDbStats=dbMine.getdbstats();
 hide();
       DbList.clear();

       DBHeader();

         DBFill();

           DbToolsLayout();
}
/**
 * Splits the filter text at each ".&." into conditions and passes them to definefilter, then
 * reloads and shows the records panel. The condition array holds the count at index 0 and the
 * conditions from index 1 on. Empty text sends an empty count, which the form title describes as
 * clearing the filter.
 */
private void SetFilter(){


Rexx tmpvar= null;
Rexx[] selocc=new Rexx[100];
int all=0;
 rFilter=new Rexx(tfCrName.getText());
tmpvar= rFilter;
if(rFilter.OpNotEq(null,rEmpty)){

boolean uscita=false;
boolean firstTime=true;
Rexx[] obj = new Rexx[2];

// The first pass always parses; later passes stop when the remainder is empty. "X .&. Y" gives two
// conditions, and "X.&." gives one.
while(!uscita){
if(firstTime){

      firstTime=false;

    }
  else if(tmpvar.OpEq(null,rEmpty)){

	       break;
    }
 all=(new Rexx(all).OpAdd(null,rOne)).toint();

RexxParse.parse(tmpvar,cAndTemplate,obj);
Rexx parola = obj[0];
tmpvar=obj[1];
selocc[all]=parola;}

selocc[0]=new Rexx(all);
  }
else{
selocc[0]=new Rexx("");
}

dbMine.definefilter(selocc);

    rRecArr=dbMine.loadrec(new Rexx(iIdx),rShowed,new Rexx('1'),true);
   rDbStats=dbMine.getdbstats();
   hide();
     DbList.clear();
      DBHeader();
         DBFill();
      RecordsLayout();}


/**
 * Converts a dBase III file into a new database. It reads the 32-byte file header and one 32-byte
 * descriptor per field, creates a temporary database named _$$$ with those fields, copies every
 * record into it, and writes memo text to _$$$.txt. Unless def ends in "____", the results are
 * then renamed after def.
 */
private void ConvertDbfToDat(Rexx dbfName,Rexx def){


Rexx for_field=null;
Rexx using=new Rexx((byte)0);
Rexx[] header_part=new Rexx[7];
RXFile f=new RXFile();
RXFile mem=new RXFile();
RXDbase dbAdd=new RXDbase();
RXFile rit=new RXFile();
f.stream(dbfName,new Rexx('c'),new Rexx("open read"));

Rexx vv=f.charin(0, 32);
// The first byte must be 03 (dBase III) or 83 (dBase III with memo); anything else is reported in
// the list and the file is closed.
if(new Rexx(vv.substr( new Rexx((byte)1), new Rexx((byte)1)).OpNotEq(null,rChar3.d2c())).OpAnd(null,new Rexx(vv.substr( new Rexx((byte)1), new Rexx(
(byte)1)).OpNotEq(null,rHex83.x2c())))){

f.stream(new Rexx('c'),new Rexx("close"));
DbList.addItem("Not a dBase III file. Returning.");
return;}
// files with memo fields
if(vv.substr( new Rexx((byte)1), new Rexx((byte)1)).OpEq(null,rHex83.x2c())){

// The memo file has the same base name with .dbt; when it is missing, memo fields are copied as
// their raw values only.
Rexx memoName=dbfName.substr(new Rexx((byte)1),(dbfName.length().OpSub(null,rFour))).OpCc(null,new Rexx(".dbt"));
if(mem.stream(memoName,new Rexx('c'),new Rexx("query exists")).length().OpEq(null,rZero)){

using=new Rexx((byte)0);}
else{
using=new Rexx((byte)1);
mem.stream(memoName,new Rexx('c'),new Rexx("open read"));

rit.delete(new Rexx("_$$$.txt"));
 rit= null;
rit=new RXFile();
rit.stream(new Rexx("_$$$.txt"),new Rexx('c'),new Rexx("open write"));}
}
// Bytes 2 to 4 are the last-update year, month and day, each read as one unsigned byte.
header_part[1]=vv.substr(new Rexx((byte)2),new Rexx((byte)1));
header_part[1]=header_part[1].c2x();
header_part[1]=header_part[1].x2d();
header_part[2]=vv.substr(new Rexx((byte)3),new Rexx((byte)1));
header_part[2]=header_part[2].c2x();
header_part[2]=header_part[2].x2d();
header_part[3]=vv.substr(new Rexx((byte)4),new Rexx((byte)1));
header_part[3]=header_part[3].c2x();
header_part[3]=header_part[3].x2d();

// Bytes 5 to 8 hold the record count in little-endian order, so they are reversed before the hex
// conversion; bytes 01 02 00 00 give 513.
header_part[4]=(vv.substr(new Rexx((byte)5),new Rexx((byte)4))).reverse();
int t=1;
Rexx hexDigits=new Rexx("");
for(t=1;!(new Rexx(t).OpGt(null,rFour));t++){
hexDigits=hexDigits.OpCc(null,header_part[4].substr(new Rexx(t),new Rexx((byte)1)).c2x());
}
header_part[4]=hexDigits.x2d();
// Bytes 9 and 10 are the header length and bytes 11 and 12 the record length, both little-endian.
// The division below gives fields: a 97-byte or 98-byte header both yield 2.
header_part[5]=(vv.substr(new Rexx((byte)9),new Rexx((byte)2))).reverse();
hexDigits=new Rexx("");
for(t=1;!(new Rexx(t).OpGt(null,rTwo));t++){
hexDigits=hexDigits.OpCc(null,header_part[5].substr(new Rexx(t),new Rexx((byte)1)).c2x());
}
header_part[5]=hexDigits.x2d();
// number of field descriptors in the header, which ends in 0D or in 0D 00
Rexx fields=header_part[5].OpSub(null,new Rexx(33)).OpDivI(null,rThirtyTwo);
header_part[6]=(vv.substr(new Rexx((byte)11),new Rexx((byte)2))).reverse();
hexDigits=new Rexx("");
for(t=1;!(new Rexx(t).OpGt(null,rTwo));t++){
hexDigits=hexDigits.OpCc(null,header_part[6].substr(new Rexx(t),new Rexx((byte)1)).c2x());
}
header_part[6]=hexDigits.x2d();

// the header must describe a layout that fits in the file: at least one field,
// one byte per field after the deletion flag, and all records present
Rexx dbfSize=new Rexx(String.valueOf(new File(dbfName.toString()).length()));
if(fields.OpLt(null,rOne)
||!header_part[6].OpGt(null,fields)
||header_part[5].OpGt(null,dbfSize)
||header_part[4].OpMult(null,header_part[6]).OpGt(null,dbfSize.OpSub(null,header_part[5]))){
f.stream(new Rexx('c'),new Rexx("close"));
mem.stream(new Rexx('c'),new Rexx("close"));
rit.stream(new Rexx('c'),new Rexx("close"));
return;}


// Arrays are 1-based, with row 0 for the counts: data follows the rRecordStr layout and record is
// [field][record].
Rexx[] columns= new Rexx[fields.OpAdd(null,rOne).toint()];
Rexx[][] data=new Rexx[fields.OpAdd(null,rOne).toint()][3];
Rexx[][] record=new Rexx[fields.OpAdd(null,rOne).toint()][header_part[4].OpAdd(null,rOne).toint()];
data[0][0]=fields;
for(Rexx name=new Rexx((byte)1);!(name.OpGt(null,fields));name=name.OpAdd(null,rOne)){

// Each descriptor is read in turn; the name is bytes 1 to 11, ending at the first NUL byte.
vv= f.charin(0, 32);
for_field =vv.substr(new Rexx((byte)1),new Rexx((byte)11));
Rexx fieldName=new Rexx("");
for(Rexx k=new Rexx((byte)1);!k.OpGt(null,rEleven)&&!for_field.substr(k,new Rexx((byte)1)).OpEq(null,rChar0.d2c());k=k.OpAdd(null,rOne)){
fieldName=fieldName.OpCc(null,for_field.substr(k,new Rexx((byte)1)));
}
int n=name.toint();
data[n][0]=new Rexx((byte)0);
data[n][1]=fieldName;
data[n][2]=new Rexx("NONE0");
// Byte 12 is the field type, and byte 17 is the length.
columns[n]=vv.substr(new Rexx((byte)12),new Rexx((byte)1));

Rexx lenLow=vv.substr(new Rexx((byte)17),new Rexx((byte)1)).c2x().x2d();
Rexx lenHigh=vv.substr(new Rexx((byte)18),new Rexx((byte)1)).c2x().x2d();
// For character fields a non-zero byte 18 is the high byte of the length: 1 and 44 give 300. Other
// types use byte 17 alone.
if(new Rexx(columns[n].OpEq(null,new Rexx('C'))).OpAnd(null,new Rexx(lenHigh.OpGt(null,rZero)))){
data[n][0]=(lenHigh.OpMult(null,rTwoFiftySix)).OpAdd(null,lenLow);
}
else{
data[n][0]=lenLow;}
}

// All fields are imported with no index except field 1, so the new database has the ISAM field
// that every database here needs.
data[1][2]=new Rexx("ISAM00");
dbAdd.deletedb(new Rexx("_$$$"));


RXDbase dbNew= new RXDbase();
dbNew.connect(new Rexx("_$$$"),data);

// The seek to header length + 1 puts the stream at the first byte of the first record.
f.stream(new Rexx('c'),new Rexx("seek =").OpCc(null,header_part[5].OpAdd(null,rOne)));

record[0][0]=header_part[4];
for(Rexx record_find=new Rexx((byte)1);!record_find.OpGt(null,header_part[4]);record_find=record_find.OpAdd(null,rOne)){
// Byte 1 of each record is the deletion flag, so scan starts at 1 and field c begins at scan+1.
// With lengths 5 and 3, field 1 is bytes 2 to 6 and field 2 is bytes 7 to 9.
Rexx for_record=f.charin(0, header_part[6].toint());
Rexx scan=new Rexx((byte)1);
int r=record_find.toint();
for(Rexx i=new Rexx((byte)1);!i.OpGt(null,fields);i=i.OpAdd(null,rOne)){
int c=i.toint();
record[c][r]=for_record.substr(scan.OpAdd(null,rOne),data[c][0]);

// Logical fields become N when blank or F, and S for anything else.
if(columns[c].upper().OpEq(null,new Rexx('L'))){
if(new Rexx(record[c][r].OpEq(null,new Rexx(' '))).OpXor(null,new Rexx(record[c][r].OpEq(null,new Rexx('F'))))){

record[c][r]=new Rexx('N');
}
else{
record[c][r]=new Rexx('S');}
}
// copy the memo text block by block into the memo output file; a blank memo field has none
if(new Rexx(columns[c].upper().OpEq(null,new Rexx('M'))).OpAnd(null,new Rexx(using.OpEq(null,rOne)))&&record[c][r].OpNotEq(null,rEmpty)){
// The memo value is a block number and blocks are 512 bytes. Reading and discarding block*512
// bytes from the start positions the file at that block, so block 12 skips 6144 bytes.
Rexx val=record[c][r].OpMult(null,rFiveTwelve);
mem.stream(new Rexx('c'),new Rexx("seek =1"));
mem.charin(0, val.toint());
Rexx block=mem.charin(0, 512);
rit.lineout(new Rexx("Record ").OpCcblank(null,record_find));
while(true){
// Text is copied up to the 1A byte that ends a memo; blocks without it are written whole before
// the next one is read.
Rexx endPos=block.pos(new Rexx("1A").x2c());
if(endPos.OpGt(null,rZero)){
rit.lineout(block.left(endPos.OpSub(null,rOne)));
break;
}
rit.charout(block);
block=mem.charin(0, 512);
}
}
scan=scan.OpAdd(null,data[c][0]);
}
}
// OVERWRITE writes all records at once, with the count taken from record[0][0].
dbNew.saverec(record,new Rexx("OVERWRITE"));

dbNew.disconnect();
dbNew= null;

f.stream(new Rexx('c'),new Rexx("close"));

mem.stream(new Rexx('c'),new Rexx("close"));

rit.stream(new Rexx('c'),new Rexx("close"));

// The new index file name uses def's first four characters padded with "_", so def "AB" gives
// "AB__1___.IDX".
if(def.right(new Rexx((byte)4)).OpNotEq(null,new Rexx("____"))){
RXFile renamer=new RXFile();
renamer.rename(new Rexx("_$$$.dat"),(def.OpCc(null,new Rexx(".dat"))));
renamer.rename(new Rexx("_$$$1___.IDX"),(def.left(new Rexx((byte)4),new Rexx('_')).OpCc(null,new Rexx("1___.IDX"))));
if(using.OpEq(null,rOne)){
renamer.rename(new Rexx("_$$$.txt"),(def.OpCc(null,new Rexx(".txt"))));}
renamer=null;
}

}

/**
 * Writes a dBase III file from the database def: a 32-byte header, one 32-byte descriptor per
 * field, the 0D 00 terminator, the records and a final 1A byte. Every field is written as
 * character type.
 */
private void ConvertDatToDbf(Rexx def,Rexx newf){

Rexx[] header_part=new Rexx[7];
RXFile f=new RXFile();
RXDbase dbAdd=new RXDbase();
Date date=new Date();
// The extension is dropped because the database is opened by its base name.
if(def.lower().right(new Rexx((byte)4)).OpEq(null,new Rexx(".dat"))){
def=def.left(def.length().OpSub(null,rFour));
}
dbAdd.connect(def);
Rexx[][] data= dbAdd.getdbinfo();
Rexx[] rDbStats= dbAdd.getdbstats();
Rexx[][] columns= new Rexx[ data[0][0].OpAdd(null,rOne).toint()][5];
columns[0][0]= new Rexx((byte)2);
// The records are loaded by the first ISAM field, whereas the connect paths use the last one.
Rexx rFirstIsam =new Rexx((byte)0);
int op=1;
for(op=1;!(new Rexx(op).OpGt(null,data[0][0]));op=op+1){
if(new Rexx(data[op][2].left(new Rexx((byte)4)).OpEq(null,new Rexx("ISAM"))).
OpAnd(null,new Rexx(rFirstIsam.OpEq(null,rZero)))){

rFirstIsam= new Rexx(op);
}
// Names are cut or padded with NUL bytes to 10 characters, and one more NUL follows in the
// descriptor.
columns[op][1]=data[op][1].left(new Rexx((byte)10),rChar0.d2c());
columns[op][2]=new Rexx('C');
// Lengths of 256 or more are split into a low byte and a high byte: 300 gives 44 and 1, which
// ConvertDbfToDat reads back.
if(data[op][0].OpLt(null,rTwoFiftySix)){
columns[op][3]=data[op][0];
columns[op][4]=new Rexx((byte)0);
}
else{
columns[op][3] = data[op][0].OpRem(null,rTwoFiftySix);
columns[op][4] = data[op][0].OpDivI(null,rTwoFiftySix);
}

}
f.delete(newf);

RXFile binf=new RXFile();
binf.stream(newf,new Rexx('c'),new Rexx("open write"));
// The year byte is what Date.getYear returns (years since 1900), and the month is shifted from
// 0-based to 1-based.
header_part[1]=new Rexx(date.getYear()).d2c();
header_part[2]=new Rexx(date.getMonth()).OpAdd(null,rOne).d2c();
header_part[3]=new Rexx(date.getDate()).d2c();
// The record count becomes 8 hex digits, then 4 bytes reversed to little-endian: 513 gives bytes
// 01 02 00 00.
header_part[4]=xToc((rDbStats[3].d2x(new Rexx((byte)8)))).reverse();


// The header length is 32 header bytes plus 32 per field plus the two-byte 0D 00 terminator, so 2
// fields give 98.
header_part[5]=xToc((rThirtyFour.OpAdd(null,((data[0][0]).OpMult(null,rThirtyTwo)))).d2x(new Rexx((byte)4))).reverse();

// record length
Rexx dim= new Rexx((byte)0);
for(op=1;!(new Rexx(op).OpGt(null,data[0][0]));op=op+1){
if(columns[op][4].OpGt(null,rZero)){

dim= dim.OpAdd(null,(columns[op][4]).OpMult(null,rTwoFiftySix));
dim= dim.OpAdd(null,columns[op][3]);
}
else{
dim= dim.OpAdd(null,columns[op][3]);
}

}


// The record length is the sum of the field lengths plus 1 for the deletion-flag byte.
header_part[6]=xToc(((dim).OpAdd(null,rOne)).d2x(new Rexx((byte)4))).reverse();
Rexx buf=new Rexx("");

// Signature 03, the date, the count and the two lengths make 12 bytes, padded with NUL to 32.
buf=rChar3.d2c().OpCc(null,header_part[1]).OpCc(null,header_part[2]).OpCc(null,header_part[3]).OpCc(null,header_part[4]).OpCc(null,header_part[5]).OpCc(null,header_part[6]).left(new Rexx((byte)32),rChar0.d2c());
int fld =  0;
for(fld=1;!(new Rexx(fld).OpGt(null,data[0][0]));fld=fld+1){
// Each descriptor is 11 name bytes, the type padded to 5 bytes, the length byte, and the high byte
// padded to 15 bytes: 32 in all.
buf=buf.OpCc(null,columns[fld][1].OpCc(null,rChar0.d2c())).OpCc(null,columns[fld][2].left(new Rexx((byte)5),rChar0.d2c())).OpCc(null,columns[fld][3].d2c()).OpCc(null,columns[fld][4].d2c().left(new Rexx((byte)15),rChar0.d2c()));

}
buf=buf.OpCc(null,rStrThirteen.d2c()).OpCc(null,rChar0.d2c());


binf.charout(buf);
dbAdd.disconnect();


RXDbase dbNew = new RXDbase();
dbNew.connect(def);

Rexx[][] recArr= dbNew.loadrec(rFirstIsam, new Rexx("all"), new Rexx('1'), true);
for(Rexx lin_call=new Rexx((byte)1);!(lin_call.OpGt(null,recArr[0][0]));lin_call=lin_call.OpAdd(null,rOne)){

// Each record starts with a blank deletion flag followed by the field values, with no separator
// between them.
Rexx linea=new Rexx(' ');

for(op=1;!(new Rexx(op).OpGt(null,data[0][0]));op=op+1){
linea=linea.OpCc(null,recArr[op][lin_call.toint()]);
}
binf.charout(linea);


}

// The final 1A byte marks the end of the file.
binf.charout(rStrTwentySix.d2c());
dbNew.disconnect();

dbNew=null;
binf.stream(new Rexx('c'),new Rexx("close"));

}
/**
 * Turns a hex string into bytes two digits at a time: "0062" gives the bytes 00 and 62. An empty
 * string gives an empty result.
 */
public Rexx xToc(Rexx hexStr){
Rexx r = new Rexx("");
Rexx[] tmpvar1;
  while(hexStr.OpNotEq(null,rEmpty)){
   tmpvar1 = new Rexx[2];    RexxParse.parse(hexStr, cHexPairTemplate, tmpvar1);

  hexStr=tmpvar1[1];
   r=r.OpCc(null,tmpvar1[0].x2c());
 }
 return r;
 }
/**
 * Asks for a source .dat and a target .dbf, adding the extension when it is missing, and logs the
 * steps in DbList. The open database is closed first because the list is taken over as the log.
 */
public void DATtoDBF(){

FileDialog fileDialog=new FileDialog(this,rTXTChoose.toString());
FileDialog testfil2=new FileDialog(this,rTXTChooseDBF.toString());
Rexx sample=new Rexx("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
RXFile f=new RXFile();
DbList.clear();
// The list is sized to four times the width of a 48-character sample and five lines high.
DbList.reshape(0,0,
new Rexx(fm.stringWidth(sample.toString())).OpMult(null,rFour).OpDivI(null,rOne).toint(),
new Rexx(fm.getHeight()).OpMult(null,rFive).toint());
dbMine.disconnect();
dbMine=null;
dbMine=new RXDbase();
rCurrentDb=new Rexx("");
fileDialog.show();
if(fileDialog.getFile()==null){DbList.addItem(rTXTFileNotPresent.toString());
return;}
Rexx rFileName=null;
rFileName=new Rexx(fileDialog.getFile());
if((rFileName.right(new Rexx((byte)4),new Rexx(' '))).upper().OpNotEq(null,new Rexx(".DAT"))){
rFileName= rFileName.OpCc(null,new Rexx(".dat"));}
// Only the source must exist; ConvertDatToDbf deletes any existing target before writing.
if(f.stream(rFileName,new Rexx('c'),new Rexx("query exists")).length().OpEq(null,rZero)){
DbList.addItem(rTXTFileNotPresent.toString());
return;
}
testfil2.show();
if(testfil2.getFile()==null){DbList.addItem(rTXTFileNotPresent.toString());
return;}
Rexx dbfFile=null;
dbfFile=new Rexx(testfil2.getFile());
if((dbfFile.right(new Rexx((byte)4),new Rexx(' '))).upper().OpNotEq(null,new Rexx(".DBF"))){
dbfFile= dbfFile.OpCc(null,new Rexx(".dbf"));}

DbList.addItem(rFileName.OpCc(null,new Rexx("-->")).OpCc(null,dbfFile).toString());
DbList.reshape(0,0,
new Rexx(fm.stringWidth(DbList.getItem((new Rexx(DbList.countItems())).OpSub(null,rOne).toint()))).OpMult(null,rFour).OpDivI(null,rOne).toint(),
new Rexx(fm.getHeight()).OpMult(null,rFive).toint());
ConvertDatToDbf(rFileName,dbfFile);

DbList.addItem(rTXTEnd.toString());

}
/**
 * Asks for a source .dbf and a target .dat, adding the extension when it is missing, and logs the
 * steps in DbList.
 */
public void DBFtoDAT(){

FileDialog testfil2=new FileDialog(this,rTXTChooseDBF.toString());
FileDialog fileDialog=new FileDialog(this,rTXTChoose.toString());
Rexx sample=new Rexx("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
RXFile f=new RXFile();
DbList.clear();
DbList.reshape(0,0,
new Rexx(fm.stringWidth(sample.toString())).OpMult(null,rFour).OpDivI(null,rOne).toint(),
new Rexx(fm.getHeight()).OpMult(null,rFive).toint());
dbMine.disconnect();
dbMine=null;
dbMine=new RXDbase();
rCurrentDb=new Rexx("");
testfil2.show();
if(testfil2.getFile()==null){DbList.addItem(rTXTFileNotPresent.toString());
return;}
Rexx rFileName=null;
Rexx datFile=null;
rFileName=new Rexx(testfil2.getFile());
if((rFileName.right(new Rexx((byte)4),new Rexx(' '))).upper().OpNotEq(null,new Rexx(".DBF"))){
rFileName= rFileName.OpCc(null,new Rexx(".dbf"));}
if(f.stream(rFileName,new Rexx('c'),new Rexx("query exists")).length().OpEq(null,rZero)){
DbList.addItem(rTXTFileNotPresent.toString());
return;
}
fileDialog.show();
if(fileDialog.getFile()==null){DbList.addItem(rTXTFileNotPresent.toString());
return;}
datFile=new Rexx(fileDialog.getFile());
if((datFile.right(new Rexx((byte)4),new Rexx(' '))).upper().OpNotEq(null,new Rexx(".DAT"))){
datFile=datFile.OpCc(null,new Rexx(".dat"));}
DbList.addItem(rFileName.OpCc(null,new Rexx("-->")).OpCc(null,datFile).toString());
// The converter receives the target name without ".dat" and uses it as the base for the renamed
// files.
ConvertDbfToDat(rFileName,datFile.left((datFile.length().OpSub(null,rFour))));
DbList.addItem(rTXTEnd.toString());
}

}
