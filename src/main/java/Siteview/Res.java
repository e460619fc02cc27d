/*
 * Lazily obtains the "Default" named resource reader and serves strings from it.
 * GetExceptionString returns the resource id itself when no reader is available or when the lookup
 * throws MissingManifestResourceException.
 */
package Siteview;

import system.Reflection.Assembly;
import system.Resources.MissingManifestResourceException;

/**
 * Represents the siteview.net resource manager.
 */
public class Res
{
    private static ResxReader m_defaultResources;

    private Res()
    {
    }

    public static String GetExceptionString(String resourceId)
    {
        // The resource id is the fallback result, so callers always get non-empty text for a known
        // key.
        String exceptionString = resourceId;
        ResxReader resManager = get_Default();
        if(resManager != null)
        {
            try
            {
                exceptionString = resManager.GetString(resourceId);
            }
            catch(MissingManifestResourceException e)
            {
            }
        }
        return exceptionString;
    }

    /**
     * <p>Gets the siteview.net default resource manager.</p>
     * 
     * @return Type:  <b>ResxReader</b>
     * The default resource manager.
     */
    public static ResxReader get_Default()
    {
        if(m_defaultResources == null)
        {
            // Created on first use and cached, so later calls return the same reader.
            m_defaultResources = ResourceUtils.GetNamedResourceManager("Default", Assembly.GetCallingAssembly());
        }
        return m_defaultResources;
    }
}
