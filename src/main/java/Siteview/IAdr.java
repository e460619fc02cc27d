package Siteview;

/**
 * The application definition repository, as other services see it.
 */
public interface IAdr
{
}
