/* Stand-in for the NetRexx runtime (netrexx.lang): Rexx, the string value that is
   also a decimal number. Only the members that the program calls are here, with the
   Rexx meaning: arithmetic is decimal, comparisons are the non-strict ones and the
   character functions work on characters 0-255. */
package netrexx.lang;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public class Rexx
{
  private final String value;

  public Rexx(String s) { value=s; }
  public Rexx(char c) { value=String.valueOf(c); }
  public Rexx(char[] c) { value=new String(c); }
  public Rexx(byte n) { value=String.valueOf(n); }
  public Rexx(int n) { value=String.valueOf(n); }
  public Rexx(long n) { value=String.valueOf(n); }
  public Rexx(boolean b) { value=b?"1":"0"; }
  public Rexx(Rexx r) { value=r.value; }

  public String toString() { return value; }

  /* The number this value holds, or null when it is not a number. */
  private BigDecimal number()
  {
    String s=value.trim();
    if(s.length()>1&&(s.charAt(0)=='+'||s.charAt(0)=='-'))
      s=s.charAt(0)+s.substring(1).trim();
    if(!s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) return null;
    return new BigDecimal(s.startsWith("+")?s.substring(1):s);
  }

  private BigDecimal num()
  {
    BigDecimal n=number();
    if(n==null) throw new NumberFormatException("Not a number: "+value);
    return n;
  }

  private static Rexx of(BigDecimal n)
  {
    if(n.signum()==0&&n.scale()<=0) return new Rexx("0");
    return new Rexx(n.toPlainString());
  }

  public int toint() { return num().intValueExact(); }
  public long tolong() { return num().longValueExact(); }
  public boolean toboolean()
  {
    if(value.equals("1")) return true;
    if(value.equals("0")) return false;
    throw new NumberFormatException("Not a boolean: "+value);
  }

  /* Operators */
  public Rexx OpCc(RexxSet set, Rexx r) { return new Rexx(value+r.value); }
  public Rexx OpCcblank(RexxSet set, Rexx r) { return new Rexx(value+" "+r.value); }
  /**
   * The RexxSet argument is ignored and the arithmetic is exact BigDecimal arithmetic, unlike
   * NetRexx, which rounds each result to the numeric digits in force (nine by default) and can
   * give exponential notation. This stub never rounds, and of always writes plain digits, so
   * 123456789*10 gives 1234567890 here.
   */
  public Rexx OpAdd(RexxSet set, Rexx r) { return of(num().add(r.num())); }
  public Rexx OpSub(RexxSet set, Rexx r) { return of(num().subtract(r.num())); }
  public Rexx OpMult(RexxSet set, Rexx r) { return of(num().multiply(r.num())); }
  public Rexx OpDivI(RexxSet set, Rexx r) { return of(num().divide(r.num(),0,RoundingMode.DOWN)); }
  public Rexx OpRem(RexxSet set, Rexx r) { return of(num().remainder(r.num())); }

  /* The non-strict comparison: numeric when both are numbers, otherwise without
     leading and trailing blanks, the shorter padded with blanks, and caseless:
     characters that differ are compared in lower case. */
  private int compare(Rexx r)
  {
    BigDecimal a=number(),b=r.number();
    if(a!=null&&b!=null) return a.compareTo(b);
    String x=strip().value,y=r.strip().value;
    int n=Math.max(x.length(),y.length());
    for(int i=0; i<n; i++) {
      char cx=Character.toLowerCase(i<x.length()?x.charAt(i):' ');
      char cy=Character.toLowerCase(i<y.length()?y.charAt(i):' ');
      if(cx!=cy) return cx<cy?-1:1;
    }
    return 0;
  }

  public boolean OpEq(RexxSet set, Rexx r) { return compare(r)==0; }
  public boolean OpNotEq(RexxSet set, Rexx r) { return compare(r)!=0; }
  public boolean OpGt(RexxSet set, Rexx r) { return compare(r)>0; }
  public boolean OpLt(RexxSet set, Rexx r) { return compare(r)<0; }
  public boolean OpGtEq(RexxSet set, Rexx r) { return compare(r)>=0; }
  public boolean OpLtEq(RexxSet set, Rexx r) { return compare(r)<=0; }
  public boolean OpAnd(RexxSet set, Rexx r) { return toboolean()&r.toboolean(); }
  public boolean OpOr(RexxSet set, Rexx r) { return toboolean()|r.toboolean(); }
  public boolean OpXor(RexxSet set, Rexx r) { return toboolean()^r.toboolean(); }

  /* String functions */
  public Rexx length() { return new Rexx(value.length()); }
  public Rexx strip() { return new Rexx(value.replaceAll("^ +| +$","")); }
  public Rexx upper() { return new Rexx(value.toUpperCase()); }
  public Rexx lower() { return new Rexx(value.toLowerCase()); }
  public Rexx reverse() { return new Rexx(new StringBuilder(value).reverse().toString()); }

  public Rexx left(Rexx n) { return left(n,new Rexx(' ')); }
  public Rexx left(Rexx n, Rexx pad)
  {
    int len=n.toint();
    if(len<=value.length()) return new Rexx(value.substring(0,len));
    return new Rexx(value+pad.value.substring(0,1).repeat(len-value.length()));
  }

  public Rexx right(Rexx n) { return right(n,new Rexx(' ')); }
  public Rexx right(Rexx n, Rexx pad)
  {
    int len=n.toint();
    if(len<=value.length()) return new Rexx(value.substring(value.length()-len));
    return new Rexx(pad.value.substring(0,1).repeat(len-value.length())+value);
  }

  public Rexx substr(Rexx start, Rexx len)
  {
    int from=start.toint()-1,n=len.toint();
    String s=from<value.length()?value.substring(from):"";
    return new Rexx(s).left(new Rexx(n));
  }

  public Rexx pos(Rexx needle)
  {
    if(needle.value.length()==0) return new Rexx(0);
    return new Rexx(value.indexOf(needle.value)+1);
  }

  public Rexx lastpos(Rexx needle) { return lastpos(needle,new Rexx(value.length())); }
  public Rexx lastpos(Rexx needle, Rexx start)
  {
    if(needle.value.length()==0) return new Rexx(0);
    return new Rexx(value.lastIndexOf(needle.value,start.toint()-needle.value.length())+1);
  }

  public Rexx abbrev(Rexx info) { return new Rexx(value.startsWith(info.value)); }
  public Rexx copies(Rexx n) { return new Rexx(value.repeat(n.toint())); }

  /**
   * Only the type N is handled here, and every other type letter throws. NetRexx's datatype also
   * accepts types such as A, B, D, L, M, U, W and X.
   */
  public Rexx datatype(Rexx type)
  {
    if(type.value.toUpperCase().equals("N")) return new Rexx(number()!=null);
    throw new IllegalArgumentException("datatype "+type.value);
  }

  /* Conversions on characters 0-255 */
  private BigInteger whole() { return num().toBigIntegerExact(); }

  public Rexx c2d()
  {
    BigInteger n=BigInteger.ZERO;
    for(int i=0; i<value.length(); i++)
      n=n.shiftLeft(8).add(BigInteger.valueOf(value.charAt(i)&0xFF));
    return new Rexx(n.toString());
  }

  public Rexx d2c()
  {
    BigInteger n=whole();
    StringBuilder s=new StringBuilder();
    do {
      s.insert(0,(char)n.and(BigInteger.valueOf(0xFF)).intValue());
      n=n.shiftRight(8);
    } while(n.signum()>0);
    return new Rexx(s.toString());
  }

  public Rexx c2x()
  {
    StringBuilder s=new StringBuilder();
    for(int i=0; i<value.length(); i++)
      s.append(String.format("%02X",value.charAt(i)&0xFF));
    return new Rexx(s.toString());
  }

  public Rexx x2c()
  {
    String h=value.replace(" ","");
    if(h.length()%2==1) h="0"+h;
    StringBuilder s=new StringBuilder();
    for(int i=0; i<h.length(); i+=2)
      s.append((char)Integer.parseInt(h.substring(i,i+2),16));
    return new Rexx(s.toString());
  }

  public Rexx x2d()
  {
    String h=value.replace(" ","");
    return new Rexx(h.length()==0?"0":new BigInteger(h,16).toString());
  }

  public Rexx d2x(Rexx n) { return new Rexx(whole().toString(16).toUpperCase()).right(n,new Rexx('0')); }
}
