package com.quabelor.ibm.tivoli.commtmplt;

import java.rmi.RemoteException;

import psdi.common.commtmplt.CommTemplateSet;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set whose members are QuabeLorCommTemplate objects, so every template loaded through this set
 * uses the quabeLor send path.
 */
public class QuabeLorCommTemplateSet extends CommTemplateSet
{

    public QuabeLorCommTemplateSet(final MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    @Override
    protected Mbo getMboInstance(final MboSet ms) throws MXException, RemoteException
    {
        // Maximo calls this factory for each record, so this is the only point where the subclass
        // replaces the standard CommTemplate.
        return new QuabeLorCommTemplate(ms);
    }

}
