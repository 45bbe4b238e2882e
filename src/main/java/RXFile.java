/*
 * Gives a Rexx-style stream interface over one current RandomAccessFile, and falls back to plain
 * input and output streams while no file is open. The three-argument stream answers "query exists"
 * and "query size" for a named file and opens files, and passes every other command to the
 * two-argument form, which acts only on the current file. The read methods (linein, charin) and
 * the write methods (charout, lineout) share the file and its single position, so a read after a
 * write continues from wherever the write stopped. Opening a file or attaching a stream always
 * closes the current file first.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import netrexx.lang.Rexx;

/**
 * Rexx-style stream file: one current stream with one read/write position (1-based in the
 * stream commands). Bytes 0-255 map to characters one to one. With no stream open, linein reads
 * standard input, or the input stream attached; lineout writes to the attached output stream.
 */
public class RXFile
{
  /**
   * Null while no file is open; linein, lines and charout then switch to isIn or osOut.
   */
  private RandomAccessFile rafCur;
  private InputStream isIn=System.in;
  private OutputStream osOut=System.out;
  private static final Rexx rReady=new Rexx("READY:");
  private static final Rexx rEmpty=new Rexx("");

  // Line terminator of lineout: the last character is '0' for LF, '1' for CRLF, '2' for CR.
  public Rexx getparms()
  {
    // lineout always appends '\n', which matches this value.
    return new Rexx('0');
  }

  /**
   * rCmd is passed on to the two-argument form, which does not read it; "query size" here measures
   * the named file, not the current one.
   */
  public Rexx stream(Rexx rName, Rexx rCmd, Rexx rWhat)
  {
    // Commands match after blanks are stripped and case is lowered, so " OPEN Write " equals "open
    // write".
    String sWhat=rWhat.strip().toString().toLowerCase();
    File fName=new File(rName.toString());
    if(sWhat.equals("query exists")) {
      if(rName.toString().equals("")|!fName.isFile()) return rEmpty;
      return new Rexx(fName.getAbsolutePath());
    }
    if(sWhat.equals("query size")) {
      if(!fName.isFile()) return rEmpty;
      return new Rexx(fName.length());
    }
    // Any other command starting with "open", such as plain "open", opens read-write at position
    // 1.
    if(sWhat.startsWith("open")) {
      // Closing first means a failed open leaves no stream at all, not the previous file.
      close();
      try {
        if(sWhat.equals("open read")) rafCur=new RandomAccessFile(fName,"r");
        else rafCur=new RandomAccessFile(fName,"rw");
        // open write goes on at the end, like appending; open and open read start at 1
        if(sWhat.equals("open write")) rafCur.seek(rafCur.length());
      } catch(IOException e) {
        rafCur=null;
        // OpCc joins the message with no blank, e.g. "NOTREADY:" followed directly by the
        // exception text.
        return new Rexx("NOTREADY:").OpCc(null,new Rexx(e.getMessage()));
      }
      return rReady;
    }
    return stream(rCmd,rWhat);
  }

  public Rexx stream(Rexx rCmd, Rexx rWhat)
  {
    String sWhat=rWhat.strip().toString().toLowerCase();
    if(sWhat.equals("close")) {
      close();
      return rReady;
    }
    // With no current file, every command except close reports NOTREADY:.
    if(rafCur==null) return new Rexx("NOTREADY:");
    try {
      if(sWhat.equals("query size")) return new Rexx(rafCur.length());
      if(sWhat.startsWith("seek")) {
        String sWhere=sWhat.substring(4).trim();
        // The first character after "seek" picks the origin and is skipped before the number is
        // parsed: '<' counts back from the end, '-' counts back from the current position, and any
        // other character, such as '=', gives a 1-based absolute position.
        long lN=new Rexx(sWhere.substring(1)).tolong();
        long lPos;
        if(sWhere.charAt(0)=='<') lPos=rafCur.length()-lN;
        else if(sWhere.charAt(0)=='-') lPos=rafCur.getFilePointer()-lN;
        else lPos=lN-1;
        // Example: 100-byte file, "seek <10" gives 90 and the call returns 91; from byte 50, "seek
        // -60" gives -10, which is clamped to 0 and returns 1.
        rafCur.seek(Math.max(0,lPos));
        return new Rexx(rafCur.getFilePointer()+1);
      }
    } catch(IOException e) {
      return new Rexx("NOTREADY:").OpCc(null,new Rexx(e.getMessage()));
    }
    return new Rexx("ERROR:");
  }

  private void close()
  {
    if(rafCur!=null) try { rafCur.close(); } catch(IOException e) {}
    rafCur=null;
  }

  public Rexx linein()
  {
    StringBuilder sb=new StringBuilder();
    int b;
    try {
      while(true) {
        // Reads one byte at a time; the LF ends the line and is not kept, and end of input returns
        // whatever has been collected so far.
        b=rafCur!=null?rafCur.read():isIn.read();
        if(b<0|b=='\n') break;
        sb.append((char)b);
      }
    } catch(IOException e) {}
    // One trailing CR is dropped, so CRLF and LF lines read the same.
    if(sb.length()>0&&sb.charAt(sb.length()-1)=='\r') sb.setLength(sb.length()-1);
    return new Rexx(sb.toString());
  }

  public Rexx lines()
  {
    try {
      if(rafCur!=null) return new Rexx(rafCur.getFilePointer()<rafCur.length());
      // available() counts only the bytes that can be read without blocking, so this can be 0
      // before input arrives.
      return new Rexx(isIn.available()>0);
    } catch(IOException e) {
      return new Rexx(0);
    }
  }

  public Rexx charin(long lStart, int iLength)
  {
    if(rafCur==null) return rEmpty;
    try {
      // A start of 0 or less keeps the current position; a positive start is 1-based.
      if(lStart>0) rafCur.seek(lStart-1);
      // The length is clamped to the bytes left: 10-byte file, position 8, length 5 reads 2 bytes;
      // a negative result becomes 0.
      byte[] aBuf=new byte[(int)Math.max(0,Math.min(iLength,rafCur.length()-rafCur.getFilePointer()))];
      rafCur.readFully(aBuf);
      char[] aChars=new char[aBuf.length];
      for(int i=0; i<aBuf.length; i++) aChars[i]=(char)(aBuf[i]&0xFF);
      return new Rexx(aChars);
    } catch(IOException e) {
      return rEmpty;
    }
  }

  public void charout(Rexx rData)
  {
    String s=rData.toString();
    byte[] aBuf=new byte[s.length()];
    // Each char keeps only its low 8 bits.
    for(int i=0; i<aBuf.length; i++) aBuf[i]=(byte)s.charAt(i);
    try {
      if(rafCur!=null) rafCur.write(aBuf);
      else {
        osOut.write(aBuf);
        osOut.flush();
      }
    } catch(IOException e) {}
  }

  public Rexx lineout(Rexx rLine)
  {
    // charout reports no failure, so READY: is returned in every case.
    charout(rLine.OpCc(null,new Rexx('\n')));
    return rReady;
  }

  public void delete(Rexx rName)
  {
    new File(rName.toString()).delete();
  }

  public void rename(Rexx rFrom, Rexx rTo)
  {
    new File(rFrom.toString()).renameTo(new File(rTo.toString()));
  }

  public void attachtooutputstream(OutputStream os)
  {
    // Closing the file makes the line methods use the new stream.
    close();
    osOut=os;
  }

  public void attachtoinputstream(InputStream is)
  {
    close();
    isIn=is;
  }
}
