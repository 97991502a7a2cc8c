/*
 * Declares the collection server's remote operations: sign-in and sign-out, batch class and schema
 * lookups, batch status and new batch ids, file upload and batch import. Every operation except
 * the two sign-in calls takes a sessionId string as its first argument.
 */
package com.cyvaren.www.AscentCollectionServer;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.xml.rpc.holders.StringHolder;

public interface APISoap extends Remote {

	public String authenticate(String domain, String vendorId, String userName, String password) throws RemoteException;

	/**
	 * Returns nothing directly. product and sessionId are StringHolder out-parameters, and their
	 * value fields carry the results back to the caller after the call.
	 */
	public void authenticateAndGetVersion(String userName, String password, String workingFolder, String version, StringHolder product, StringHolder sessionId) throws RemoteException;

	public void logOut(String sessionId) throws RemoteException;

	public String getBatchClassList(String sessionId) throws RemoteException;

	public String getBatchClass(String sessionId, String batchType) throws RemoteException;

	public String getImportBatchSchema(String sessionId) throws RemoteException;

	public String getBatchClassSchema(String sessionId) throws RemoteException;

	public String getBatchStatus(String sessionId, String batchId) throws RemoteException;

	public String getNewBatchID(String sessionId) throws RemoteException;

	public void putFile(String sessionId, String batchId, String fileName) throws RemoteException;

	/**
	 * Sends a part of the named file, the stub's attachment, to the given batch id.
	 */
	public void putFilePart(String sessionId, String batchId, String fileName) throws RemoteException;

	public void importBatch(String sessionId, String batchId, String batchImportXML) throws RemoteException;
}
