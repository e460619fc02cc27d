package Siteview;

/**
 * Settings of the application, handed in by the caller.
 */
public interface ISettings
{
	/** The value of the named setting as text, e.g. for "Siteview.Application.Language". */
	String GetSettingAsString(String key);
}
