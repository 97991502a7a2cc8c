/*
 * Declares the service side of the APISoap client: each of the two bindings hands out an APISoap
 * port, either at its stored default address or at a caller-given URL.
 */
package com.cyvaren.www.AscentCollectionServer;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface API extends Service {

	public String getAPISoapAddress();

	public APISoap getAPISoap() throws ServiceException;

	public APISoap getAPISoap(URL portAddress) throws ServiceException;

	public String getAPISoap12Address();

	public APISoap getAPISoap12() throws ServiceException;

	public APISoap getAPISoap12(URL portAddress) throws ServiceException;
}
