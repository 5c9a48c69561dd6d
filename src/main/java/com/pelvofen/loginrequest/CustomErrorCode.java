/*
 * Builds five-character error codes from a fixed prefix, the two-digit API type held by each
 * constant and an error type set at runtime. Enum constants are singletons, so setApiType and
 * setErrorType change state that every caller shares.
 */
package com.pelvofen.loginrequest;

public enum CustomErrorCode {
    INITIALIZE("00"),
    LOGIN("01"),
    LOGIN_TOKENEXCHANGE("02"),
    LOGIN_REFRESHTOKEN("03"),
    LOGIN_GETTOKEN("04"),
    LOGIN_AGREEMENT("05"),

    GETUSERINFO("10"),
    GETSHIPPINGADDRESS("11"),

    SHOWMYPAGE("12"),
    SHOWRESETPASSWORD("13"),
    SHOWMEMBERINFO("14"),
    SHOWWAONPOINT("15"),

    LOGOUT("16"),

    SETTOKENEXCHANGEINFO("17"),
    GETTOKENEXCHANGEINFO("18"),
    DELETETOKENEXCHANGEINFO("19"),

    SP_LINK_WITHDRAW("20");

    //ErrorType
    public static final String ERRORTYPE_FAILURESAVE = "99";

    private static final String INITIALCODE = "9";
    private String apiType;
    private String errorType;

    private String errorCode;

    CustomErrorCode(String s) {
        apiType = s;
    }

    public void setApiType(String s) {
        apiType = s;
    }

    public String getApiType() {
        return apiType;
    }

    public void setErrorType(String s) {
        errorType = s;
    }

    // "9" + API種別 + エラー種別、どちらかが空なら "99999"
    public String getErrorCode() {
        // setErrorType must be called first: errorType starts out null, and isEmpty on it would
        // throw instead of returning the fallback.
        if (apiType.isEmpty() || errorType.isEmpty()) {
            return "99999";
        }
        // For example, LOGIN with error type "99" gives "9" + "01" + "99" = "90199".
        return INITIALCODE + apiType + errorType;
    }

}
