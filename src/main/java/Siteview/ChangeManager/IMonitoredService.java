package Siteview.ChangeManager;

/**
 * A service that registers itself with the ChangeMonitor.
 */
public interface IMonitoredService
{
}
