/* Stand-in for the NetRexx runtime (netrexx.lang): RexxSet, the numeric settings
   that the translated code hands to each operator; it is always null here. */
package netrexx.lang;

/**
 * NetRexx's class carries digits and form; this one holds none.
 */
public class RexxSet
{
}
