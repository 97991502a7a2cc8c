package com.miriria.tc.model;

import java.awt.Frame;

import com.miriria.tc.model.object.IBatch;

/** An integration that receives the batches the client sends: it checks a batch before it is sent. */
public interface ITTCSendIntf
{
    boolean preSendValidate(Frame parent, IBatch batch);
}
