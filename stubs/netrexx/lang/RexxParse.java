/* Stand-in for the NetRexx runtime (netrexx.lang): RexxParse, the PARSE instruction.
   The template is the NetRexx template text, for example "a '|' b": each word is a
   target and fills the next slot, '.' is a placeholder, a quoted string is a literal
   pattern, +N and -N are relative positions and N or =N an absolute one. */
package netrexx.lang;

import java.util.ArrayList;

public class RexxParse
{
  public static void parse(Rexx source, char[] template, Rexx[] targets)
  {
    String s=source.toString();
    String t=new String(template);
    ArrayList<String> pending=new ArrayList<String>();
    int cursor=0,matchStart=0,slot=0,i=0;
    while(i<=t.length()) {
      while(i<t.length()&&t.charAt(i)==' ') i++;
      if(i>=t.length()) {
        slot=assign(s.substring(cursor),pending,targets,slot);
        break;
      }
      char c=t.charAt(i);
      int end,next;
      if(c=='\''||c=='"') {
        int close=t.indexOf(c,i+1);
        String lit=t.substring(i+1,close);
        i=close+1;
        int at=s.indexOf(lit,cursor);
        if(at<0) { end=s.length(); next=s.length(); matchStart=s.length(); }
        else { end=at; next=at+lit.length(); matchStart=at; }
      } else if(c=='+'||c=='-'||c=='='||Character.isDigit(c)) {
        int j=i+(Character.isDigit(c)?0:1);
        int k=j;
        while(k<t.length()&&Character.isDigit(t.charAt(k))) k++;
        int n=Integer.parseInt(t.substring(j,k));
        i=k;
        int p=c=='+'?matchStart+n:c=='-'?matchStart-n:n-1;
        p=Math.max(0,Math.min(p,s.length()));
        end=p>cursor?p:s.length();
        next=p;
        matchStart=p;
      } else {
        // A parenthesised variable pattern is taken here as a target word; NetRexx uses that
        // variable's value as the pattern.
        int k=i;
        while(k<t.length()&&t.charAt(k)!=' ') k++;
        pending.add(t.substring(i,k));
        i=k;
        continue;
      }
      slot=assign(s.substring(cursor,Math.max(cursor,end)),pending,targets,slot);
      cursor=next;
    }
  }

  /* Splits one section into words for its targets; the last one gets the rest. */
  private static int assign(String section, ArrayList<String> pending, Rexx[] targets, int slot)
  {
    for(int n=0; n<pending.size(); n++) {
      String value;
      if(n==pending.size()-1) value=section;
      else {
        section=section.replaceFirst("^ +","");
        int b=section.indexOf(' ');
        value=b<0?section:section.substring(0,b);
        section=b<0?"":section.substring(b+1);
      }
      if(!pending.get(n).equals(".")) targets[slot++]=new Rexx(value);
    }
    pending.clear();
    return slot;
  }
}
