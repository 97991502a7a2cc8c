/*
 * Wraps a jmDNS ServiceInfo with a ServiceStatus that starts as UNKNOWN and changes only through
 * setStatus. Name and address lookups go to the wrapped service. setService can replace that
 * service while the status is kept. Two wrappers count as equal when their names match.
 */
package scanclient.mobile;

import javax.jmdns.ServiceInfo;

public class AugmentedServiceInfo {
	private ServiceInfo m_service;
	private ServiceStatus m_serviceStatus;
	private String m_name;
	
	public AugmentedServiceInfo(ServiceInfo service) {
		m_service = service;
		m_serviceStatus = ServiceStatus.UNKNOWN;
	}
	
	public String getName() {
		if (m_service == null) {
			return m_name;
		} else {
			return m_service.getName();
		}
	}	
	
	/**
	 * Builds host:port from the first host address, and returns null when no service is set or the
	 * service reports no addresses.
	 */
	public String getAddress() {
		if (m_service == null) {
			return null;
		} else {
			String[] addresses = m_service.getHostAddresses();
			if (addresses.length == 0) {
				return null;
			} else {
				return addresses[0] + ":" + m_service.getPort();
			}
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (!(o instanceof AugmentedServiceInfo)) {
			return false;
		} else {
			return ((AugmentedServiceInfo)o).getName().equals(getName());
		}
	}

	public void setStatus(ServiceStatus status) {
		m_serviceStatus = status;
	}

	public void setService(ServiceInfo info) {
		this.m_service = info;
	}

	public ServiceInfo getService() {
		return m_service;
	}

	public ServiceStatus getStatus() {
		return m_serviceStatus;
	}

	/**
	 * Unlike getAddress, this method and getPort read the wrapped service without a null check, so
	 * a service must be set before either is called.
	 */
	public String getHostAddress() {
		String[] addresses = m_service.getHostAddresses();
		if (addresses.length == 0) {
			return null;
		} else {
			return addresses[0];
		}			
	}

	public int getPort() {
		return m_service.getPort();
	}
}
