package com.miriria.itw.server;

import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.INode;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** What the server hands an {@link RpcExecutor} for one call: the request, its batch and pages, and the response. */
public interface RpcContext {
    HttpServletRequest getRequest();

    HttpServletResponse getResponse();

    <T> T getRequestObject(Class<T> clazz) throws ServerException;

    void setResponseObject(Object ret);

    void setResponseStatus(int sc);

    InputStream getDocumentStreamFromImages(List<ImageHandle> images, Format outputFormat, Map<String, Object> processingParams,
            Function<ImageHandle, Map<String, Object>> imageParams) throws Exception;

    InputStream getOriginalFileStream(ImageHandle image) throws Exception;

    InputStream getSourceFileStream(ImageHandle image) throws Exception;

    boolean isLicensed();

    /** The images of the given nodes' pages, or of all the call's pages when nodes is null. */
    List<ImageHandle> getRequestImages(List<? extends INode> nodes) throws ServerException;

    IBatch getBatch() throws ServerException;
}
