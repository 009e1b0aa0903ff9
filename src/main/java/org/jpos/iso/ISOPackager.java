package org.jpos.iso;

import java.io.IOException;
import java.io.InputStream;

import org.jpos.util.LogSource;

/**
 * @see ISOFieldPackager
 * @see ISOMsg
 * @see LogSource
 * @see Loggeable
 * @see Logger
 */
public interface ISOPackager extends LogSource {
    /**
     * pack this Component into a byte array
     * @param c - component to pack
     * @return packed message
     * @throws ISOException
     */
    public byte[] pack(ISOComponent c) throws ISOException;
    /**
     * unpack component from a byte array
     * @param c - a component to unpack
     * @param b - binary image
     * @return consumed bytes
     * @throws ISOException
     */
    public int unpack(ISOComponent c, byte[] b) throws ISOException;
    /**
     * unpack component from an InputStream
     * @param c - a component to unpack
     * @param in - input stream
     * @throws IOException
     * @throws ISOException
     */
    public void unpack(ISOComponent c, InputStream in)
                       throws IOException, ISOException;
    /**
     * Returns the description of field fldNumber as laid out by this packager for component c.
     */
    public String getFieldDescription(ISOComponent c, int fldNumber);
    
    /**
     * Helper method. Packager should return proper
     * ISOMsg class (an instance of ISOMsg or subclass)
     * 
     * @return an instance of ISOMsg (or subclass)
     */
    public ISOMsg createISOMsg();
}
