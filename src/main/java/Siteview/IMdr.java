package Siteview;

/**
 * The meta data repository, as other services see it.
 */
public interface IMdr
{
}
