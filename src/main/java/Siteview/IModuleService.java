package Siteview;

/**
 * The service that keeps the registered modules and their resources.
 */
public interface IModuleService
{
}
