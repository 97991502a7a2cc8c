package com.miriria.itw.server;

/** The output format of a document that a server operation composes. */
public enum Format { TIF, PDF }
