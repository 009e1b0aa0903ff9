/*
 * Behaves like its parent binary packager, except that createComponent yields a DataSetField, so
 * unpacked values take that component type.
 */
package org.jpos.visa.packager;

import org.jpos.iso.ISOComponent;

public class IFB_LLHDataSet extends org.jpos.iso.IFB_LLHBINARY
{
    public IFB_LLHDataSet()
    {
        super();
    }

    public IFB_LLHDataSet(int len,String description)
    {
        super(len, description);
    }

    @Override
    public ISOComponent createComponent(int fieldNumber)
    {
        return new DataSetField(fieldNumber);
    }
}
