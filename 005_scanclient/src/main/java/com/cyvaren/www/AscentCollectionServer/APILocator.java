/*
 * Builds client stubs for the APISoap service over two bindings: SOAP 1.1 through APISoapStub and
 * SOAP 1.2 through APISoap12Stub. Each binding keeps a changeable endpoint address and port name
 * in fields. The no-argument getters read the current address field, turn it into a URL and pass
 * it to the URL overloads, which create the stub and set the port name on it. getPort resolves a
 * requested interface or port QName to one of these paths. setEndpointAddress routes an address
 * change to the matching binding by port local name. Changes to an address or name reach only
 * stubs created afterwards.
 */
package com.cyvaren.www.AscentCollectionServer;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class APILocator extends Service implements API {

	public APILocator() {
	}

	public APILocator(EngineConfiguration config) {
		super(config);
	}

	public APILocator(String wsdlLoc, QName sName) throws ServiceException {
		super(wsdlLoc, sName);
	}

	/**
	 * Default SOAP 1.1 endpoint, read on every getAPISoap() call, so setAPISoapEndpointAddress
	 * affects only stubs built after the change.
	 */
	private String APISoap_address = "http://localhost/AscentCollectionServer/api.asmx";

	public String getAPISoapAddress() {
		return APISoap_address;
	}

	private String APISoapWSDDServiceName = "APISoap";

	public String getAPISoapWSDDServiceName() {
		return APISoapWSDDServiceName;
	}

	public void setAPISoapWSDDServiceName(String name) {
		APISoapWSDDServiceName = name;
	}

	/**
	 * A malformed stored address comes back as a ServiceException wrapping MalformedURLException,
	 * not as a null stub.
	 */
	public APISoap getAPISoap() throws ServiceException {

		URL endpoint;
		try {
			endpoint = new URL(APISoap_address);
		}
		catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
		return getAPISoap(endpoint);
	}

	/**
	 * Returns null instead of throwing when the stub constructor raises AxisFault, so callers must
	 * check the result before use.
	 */
	public APISoap getAPISoap(URL portAddress) throws ServiceException {
		try {
			APISoapStub _stub = new APISoapStub(portAddress, this);
			_stub.setPortName(getAPISoapWSDDServiceName());
			return _stub;
		}
		catch (AxisFault e) {
			return null;
		}
	}

	public void setAPISoapEndpointAddress(String address) {
		APISoap_address = address;
	}

	/**
	 * Starts with the same default URL as the SOAP 1.1 address, but the two are changed
	 * independently through their own setters.
	 */
	private String APISoap12_address = "http://localhost/AscentCollectionServer/api.asmx";

	public String getAPISoap12Address() {
		return APISoap12_address;
	}

	private String APISoap12WSDDServiceName = "APISoap12";

	public String getAPISoap12WSDDServiceName() {
		return APISoap12WSDDServiceName;
	}

	public void setAPISoap12WSDDServiceName(String name) {
		APISoap12WSDDServiceName = name;
	}

	public APISoap getAPISoap12() throws ServiceException {

		URL endpoint;
		try {
			endpoint = new URL(APISoap12_address);
		}
		catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
		return getAPISoap12(endpoint);
	}

	public APISoap getAPISoap12(URL portAddress) throws ServiceException {
		try {
			APISoap12Stub _stub = new APISoap12Stub(portAddress, this);
			_stub.setPortName(getAPISoap12WSDDServiceName());
			return _stub;
		}
		catch (AxisFault e) {
			return null;
		}
	}

	public void setAPISoap12EndpointAddress(String address) {
		APISoap12_address = address;
	}

	/**
	 * Matches on APISoap assignability, so APISoap or any subtype yields a SOAP 1.1 stub at the
	 * current address. Any failure, such as a malformed address or a null class, which makes
	 * isAssignableFrom throw, is rethrown as ServiceException.
	 */
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		try {
			if (APISoap.class.isAssignableFrom(serviceEndpointInterface)) {
				APISoapStub _stub = new APISoapStub(new URL(APISoap_address), this);
				_stub.setPortName(getAPISoapWSDDServiceName());
				return _stub;
			}
			if (APISoap.class.isAssignableFrom(serviceEndpointInterface)) {
				APISoap12Stub _stub = new APISoap12Stub(new URL(APISoap12_address), this);
				_stub.setPortName(getAPISoap12WSDDServiceName());
				return _stub;
			}
		}
		catch (Throwable t) {
			throw new ServiceException(t);
		}
		throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
	}

	/**
	 * A null port name falls back to lookup by interface. The local parts APISoap and APISoap12 go
	 * through the no-argument getters, which may return null. Any other name builds a stub from
	 * the interface and renames its port to the given QName.
	 */
	public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
		if(portName == null) {
			return getPort(serviceEndpointInterface);
		}

		String inputPortName = portName.getLocalPart();
		if("APISoap".equals(inputPortName)) {
			return getAPISoap();
		}
		else if("APISoap12".equals(inputPortName)) {
			return getAPISoap12();
		}
		else  {
			Remote _stub = getPort(serviceEndpointInterface);
			((Stub) _stub).setPortName(portName);
			return _stub;
		}
	}

	public QName getServiceName() {
		return new QName("http://www.cyvaren.com/AscentCollectionServer/", "API");
	}

	/**
	 * Created lazily on the first getPorts call and reused afterwards; it holds the two port
	 * QNames in the service namespace.
	 */
	private HashSet ports = null;

	public Iterator getPorts() {
		if (ports == null) {
			ports = new HashSet();
			ports.add(new QName("http://www.cyvaren.com/AscentCollectionServer/", "APISoap"));
			ports.add(new QName("http://www.cyvaren.com/AscentCollectionServer/", "APISoap12"));
		}
		return ports.iterator();
	}

	/**
	 * Accepts only the exact names APISoap and APISoap12; any other name, including null, throws
	 * ServiceException.
	 */
	public void setEndpointAddress(String portName, String address) throws ServiceException {
		if ("APISoap".equals(portName)) {
			setAPISoapEndpointAddress(address);
		}
		else if("APISoap12".equals(portName)) {
			setAPISoap12EndpointAddress(address);
		}
		else {
			throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
		}
	}

	/**
	 * Uses only the local part, so the namespace of portName is ignored; a null portName throws
	 * NullPointerException.
	 */
	public void setEndpointAddress(QName portName, String address) throws ServiceException {
		setEndpointAddress(portName.getLocalPart(), address);
	}
}
