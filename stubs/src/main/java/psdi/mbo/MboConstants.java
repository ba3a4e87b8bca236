/* Stand-in for Maximo (the host program, not on this machine): a plain in-memory version of what this project calls. */
package psdi.mbo;

public interface MboConstants
{
    long NOACCESSCHECK = 2L;
}
