package kd.pmgt.pmbs.common.enums;

/** The stored enable flag of a record. */
public enum EnableEnum {
    ENABLE("1"),
    DISABLE("0");

    /**
     * The text stored in the enable field; the collect tests read "1" after audit and "0" after
     * unaudit.
     */
    private final String value;

    EnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
