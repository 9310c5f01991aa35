package com.lorvaren.msamb.dsc.util;

/**
 * this enum holds the List of DSC Usage.
 *         00 digitalSignature, 01 nonRepudiation, 02 keyEncipherment,
 *         03 dataEncipherment, 04 keyAgreement, 05 keyCertSign, 06 cRLSign,
 *         07 encipherOnly, 08 decipherOnly, 09 invalidUsage.
 */
public enum EnumDSCUsage {

    /**
     * Declaration order gives ordinal() the numbers listed above, digitalSignature 0 through
     * invalidUsage 9; reordering changes them.
     */
    digitalSignature, nonRepudiation, keyEncipherment, dataEncipherment, keyAgreement, keyCertSign, cRLSign, encipherOnly, decipherOnly, invalidUsage;
    String usage;

    /**
     * @return the usage
     */
    public String getUsage() {
        return usage;
    }

    /**
     * @param usage the usage to set
     */
    public void setUsage(String usage) {
        // Enum constants are shared, so this value is seen by every user.
        this.usage = usage;
    }

}
