package org.jpos.gw.adapters;

import java.util.Optional;

import org.jpos.iso.ISOException;
import org.jpos.iso.ISOMsg;
import org.jpos.iso.ISOUtil;
import org.jpos.transaction.Context;

/**
 * Maps merchant data: CMF DE26 (MCC) to and from DE18, and the DE43 composite to and from one
 * fixed-width string.
 */
public class V87MerchantAdapter implements CMFAdapter {
    /**
     * Each spec is a DE43 subfield number and its width, in position order; 23+13+2+2 = 40, the
     * width toCMF checks for.
     */
    protected FieldSpec[] fieldmap = {
      new FieldSpec(2, 23),
      new FieldSpec(4, 13),
      new FieldSpec(5,  2),
      new FieldSpec(7,  2),
    };

    public V87MerchantAdapter() {
    }

    /**
     * A custom map should keep its widths at a total of 40, or the two directions no longer agree
     * on the layout.
     */
    public V87MerchantAdapter(FieldSpec[] fieldmap) {
        this.fieldmap = fieldmap;
    }

    @Override
    public void fromCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        // DE #26 ==> Merchant category code MCC
        result.set(18, orig.getString(26));

        // Field #41 ==> POS terminal id
        // Take directly from the original request if available,
        // otherwise keep the first 8 characters
        if (orig.hasField(41)) {
          if (request != null && request.hasField(41)) {
            result.set(41, request.getString(41));
          } else {
            // The original DE41 must hold at least 8 characters here, or substring throws.
            result.set(41, orig.getString(41).substring(0, 8));
          }
        }

        // Field #42 ==> Merchant id (15 characters)
        if (orig.hasField(42)) {
          if (request != null && request.hasField(42)) {
            result.set(42, request.getString(42));
          } else {
            // The original DE42 must hold at least 15 characters here.
            result.set(42, orig.getString(42).substring(0, 15));
          }
        }

        if (orig.hasField(43)) {
          // Take directly from the original request if available
          if (request != null && request.hasField(43)) {
            // Copies the whole DE43 component from the request, subfields included.
            result.set(request.getComponent(43));
          } else {
            // Build the fixed-width field from the sub-fields of 43
            ISOMsg m43 = (ISOMsg) orig.getComponent(43);
            if (m43 != null) {
              StringBuilder f43 = new StringBuilder(40);
              for (FieldSpec spec : fieldmap) {
                  // A missing subfield becomes blank and is padded, so later subfields keep their
                  // positions.
                  String val = Optional.ofNullable(m43.getString(spec.field)).orElse("");
                  // Longer values are cut to the width; shorter ones are space-padded on the
                  // right, e.g. "ACME" at width 23 becomes "ACME" plus 19 spaces.
                  if (val.length() > spec.len) {
                    f43.append(val, 0, spec.len);
                  } else {
                    f43.append(ISOUtil.strpad(val, spec.len));
                  }
              }

              result.set(43, f43.toString());
            }
          }
        }
    }

    @Override
    public void toCMF(ISOMsg result, ISOMsg orig, ISOMsg request, Context context) throws ISOException {
        // DE #26 <== Merchant category code MCC
        result.set(26, orig.getString(18));

        String f43 = orig.getString(43);
        // Shorter input leaves DE43 unset; characters past the mapped widths are ignored.
        if (f43 != null && f43.length() >= 40) {
          ISOMsg    m43   = new ISOMsg(43);
          int       begin = 0;

          for (FieldSpec spec : fieldmap) {
              // A negative field number skips that slice but still advances the offset.
              if (spec.field >= 0) {
                // trim strips the padding that fromCMF adds.
                m43.set(spec.field, f43.substring(begin, begin + spec.len).trim());
              }

              begin += spec.len;
          }

          result.set(m43);
        }

        // field 41 ==> Card acceptor terminal identification
        // field 42 ==> Card acceptor identification code
        if (orig.hasField(41)) {
            // pad the field with trailing spaces to 16 characters
            result.set(41, ISOUtil.strpad(orig.getString(41), 16));
        }

        if (orig.hasField(42)) {
            result.set(42, orig.getString(42));
        }
    }

    // --------------------------
    // ---- Inner class FieldSpec
    // --------------------------
    public static class FieldSpec {
        protected int field;
        protected int len;

        public FieldSpec(int field, int len) {
            this.field = field;
            this.len   = len;
        }
    }
}
