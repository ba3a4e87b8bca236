/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.mbo;

public interface MboConstants
{
    long NOVALIDATION = 1L;
    long NOACCESSCHECK = 2L;
    long NOACTION = 8L;
}
