package Siteview;

/**
 * The meta data repository seen through its perspectives.
 */
public interface IPerspectiveMdr
{
}
