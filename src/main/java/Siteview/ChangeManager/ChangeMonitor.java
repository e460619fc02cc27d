package Siteview.ChangeManager;

import java.util.HashMap;

/**
 * Keeps the services that registered to be told of changes, by service name. Made by the caller.
 */
public class ChangeMonitor
{
	private HashMap<String, IMonitoredService> m_services = new HashMap<String, IMonitoredService>();

	public ChangeMonitor()
	{
	}

	/** Registers the service under its name, replacing an earlier one of the same name. */
	public synchronized void AddMonitoredService(String serviceName, IMonitoredService svc)
	{
		// HashMap has no locking of its own, so every put goes through this method's lock.
		m_services.put(serviceName, svc);
	}
}
