/*
 * Enumerates error conditions, each tagged with a numeric value and a status code that defaults to
 * 500. fromValue turns a number back into a constant by scanning the constants in declaration
 * order. The static method delegates to a singleton Companion that holds this lookup.
 */
package com.solnonia.vtlib.exceptions;

public enum ErrorCode {
    UnknownError(-1),
    OutdatedAppException(300),
    XmlParsingException(400),
    AccountDeactivated(402),
    DriverDeactivated(409),
    ParsingException(410),
    InternalError(500),
    ServiceUnavailable(503),
    InvalidObject(1000),
    ConstraintViolation(1001),
    DataIntegrityViolation(1002),
    ForeignKeyViolation(1003),
    UniqueConstraintViolation(1004),
    InvalidProperty(1005),
    InvalidOperation(11000),
    InvalidRule(1100),
    InvalidParameterValue(1101),
    InvalidParameterType(1102),
    QueryTimeout(1200),
    InvalidModule(1300),
    InvalidName(2000),
    InvalidVbusData(2001),
    ObjectNotFound(3000),
    ObjectFound(3100),
    InvalidId(4000),
    CreateError(5000),
    CreateErrorNoClassDefFound(5001),
    AccountCreationError(5010),
    MultipleObjectsFound(6000),
    ParameterRequired(7000),
    AccessDenied(8000),
    AccessDeniedLicenseExpired(8100),
    AccessDeniedNoLicense(8200),
    InvalidFunctionCall(9000),
    InvalidAccount(10000),
    UserNotLoggedIn(11000),
    UserNotFound(11001),
    UnsupportedOperation(12000),
    SessionTimeout(13000),
    AuthenticationError(13100),
    EulaNotAcceptedError(13200),
    EmailNotVerified(13300),
    DashboardOutOfDate(14000),
    CommunicationError(15000),
    IoError(15001),
    InvalidVerificationToken(16000),
    InvalidVisibilitySet(17000),
    NoValidVisibilitySet(18000),
    GeocodingError(19000),
    Timeout(19100),
    RequestExecutionError(19101),
    InterruptedError(19102),
    BatchApplicationError(19200),
    SqlError(19201),
    TransactionTimeout(19203),
    TransactionError(19204),
    DataAccessError(19205),
    ReportError(19300),
    LicenseExpiredOrDeactivatedError(20000),
    NoLicenseFoundError(20001),
    RecoverableServerError(20100),
    VbusException(20200);

    /**
     * Singleton that the static fromValue delegates to; its private constructor makes this the
     * only instance.
     */
    public static final Companion Companion = new Companion();

    /**
     * The initializer value 500 stays in place for constants built with the one-argument
     * constructor, because that constructor never assigns this field.
     */
    private int statusCode = 500;
    private int value;

    ErrorCode(int value) {
        this.value = value;
    }

    ErrorCode(int value, int statusCode) {
        this.value = value;
        this.statusCode = statusCode;
    }

    public final int getValue() {
        return value;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    /**
     * For example, fromValue(1003) scans until it reaches ForeignKeyViolation and returns it.
     */
    public static ErrorCode fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {
        private Companion() {}

        // Falls back to InternalError when no code matches
        public final ErrorCode fromValue(int value) {
            // values() returns a fresh array on each call, so every lookup is a linear scan over
            // all constants, and the first match in declaration order wins.
            for (ErrorCode errorCode : ErrorCode.values()) {
                if (errorCode.getValue() == value) {
                    return errorCode;
                }
            }
            return ErrorCode.InternalError;
        }
    }
}
