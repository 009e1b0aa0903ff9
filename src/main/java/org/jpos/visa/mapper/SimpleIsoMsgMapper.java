package org.jpos.visa.mapper;

import java.util.function.BiConsumer;

import org.jpos.iso.ISOMsg;

public class SimpleIsoMsgMapper implements BiConsumer<ISOMsg,ISOMsg>
{

    private String sourceField;
    private String destinationField;

    public SimpleIsoMsgMapper(String sourceField, String destinationField)
    {
        this.sourceField = sourceField;
        this.destinationField = destinationField;
    }

    @Override
    public void accept(ISOMsg source, ISOMsg destination)
    {
        // A missing source field leaves the destination untouched.
        if(!source.hasField(sourceField)) {
            return;
        }

        // The value is read from source, and the old field, if another one, is cleared on
        // destination. When both are the same message, this moves the field.
        destination.set(destinationField, source.getString(sourceField));
        // unset value from old field
        if (!sourceField.equals(destinationField))
            destination.unset(sourceField);
    }

}
