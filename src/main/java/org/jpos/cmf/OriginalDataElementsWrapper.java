package org.jpos.cmf;

import java.util.Date;

import org.jpos.iso.ISODate;

/**
 * The original data elements of a CMF reversal or void (field 56): the original MTI (4), STAN (12
 * digits), local date (yyyyMMddHHmmss, zeros when unknown) and acquiring institution code (11
 * digits), one after the other.
 */
public class OriginalDataElementsWrapper {
    private String originalMTI;
    private int originalSTAN;
    private Date originalLocalDate;
    private String originalAcquiringInstCode;

    public void setOriginalMTI(String originalMTI) {
        this.originalMTI = originalMTI;
    }
    public void setOriginalSTAN(int originalSTAN) {
        this.originalSTAN = originalSTAN;
    }
    public void setOriginalLocalDate(Date originalLocalDate) {
        this.originalLocalDate = originalLocalDate;
    }
    public void setOriginalAcquiringInstCode(String originalAcquiringInstCode) {
        this.originalAcquiringInstCode = originalAcquiringInstCode;
    }

    public String serialize() {
        String acquirer = originalAcquiringInstCode != null ? originalAcquiringInstCode : "";
        return originalMTI + String.format("%012d", originalSTAN)
            + (originalLocalDate != null ? ISODate.formatDate(originalLocalDate, "yyyyMMddHHmmss") : "00000000000000")
            + "0".repeat(Math.max(0, 11 - acquirer.length())) + acquirer;
    }
}
