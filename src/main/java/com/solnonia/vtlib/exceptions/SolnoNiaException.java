/*
 * Defines the root runtime exception that carries an ErrorCode, and a factory that turns a server
 * error code, a message and an optional XML details element into the matching subclass. The static
 * create delegates to the factory instance held in Companion. Codes with structured details go to
 * the subclass's own parser, other listed codes build plain subclasses from the message, and any
 * remaining code falls back to the caller's exception or to an UnknownServerError.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.w3c.dom.Element;

/**
 * Base class for all SolnoNia exceptions.
 * Factory methods used to parse body of response to exception detailed object.
 *
 * @property code Exception code
 */
public class SolnoNiaException extends RuntimeException {
    public static final ExceptionFactory Companion = new ExceptionFactory(null);

    /**
     * The factory's create, as a static for callers that name the class.
     */
    public static SolnoNiaException create(ErrorCode errorCode, String message, Element element,
                                           SolnoNiaException unknownServerError) {
        return Companion.create(errorCode, message, element, unknownServerError);
    }

    public final ErrorCode getCode() {
        return this.code;
    }

    /**
     * Each constructor sets this once after a non-null check, so getCode returns the code fixed at
     * construction.
     */
    private ErrorCode code;

    /**
     * The only constructor that takes no message, which leaves getMessage null.
     */
    public SolnoNiaException(ErrorCode code) {
        super();
        Intrinsics.checkParameterIsNotNull(code, "code");
        this.code = code;
    }

    public SolnoNiaException(ErrorCode code, String message) {
        super(message);
        Intrinsics.checkParameterIsNotNull(code, "code");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.code = code;
    }

    public SolnoNiaException(ErrorCode code, String message, Throwable cause) {
        super(message, cause);
        Intrinsics.checkParameterIsNotNull(code, "code");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.code = code;
    }

    public static final class ExceptionFactory {
        private ExceptionFactory() {
        }

        public /* synthetic */ ExceptionFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Both errorCode and message must be non-null, while element may be null; in that case the
         * parsers fall back to defaults such as empty names or a zero id.
         */
        public final SolnoNiaException create(ErrorCode errorCode, String message, Element element,
                                               SolnoNiaException unknownServerError) {
            Intrinsics.checkParameterIsNotNull(errorCode, "errorCode");
            Intrinsics.checkParameterIsNotNull(message, "message");

            SolnoNiaException vtEx;

            switch (errorCode) {
                case DataAccessError:
                    vtEx = new DataAccessException(message);
                    break;

                case TransactionError:
                    vtEx = new TransactionException(message);
                    break;

                case UniqueConstraintViolation:
                    vtEx = UniqueConstraintViolationException.Companion.create(element, message);
                    break;

                case ForeignKeyViolation:
                    vtEx = ForeignKeyViolationException.Companion.create(element, message);
                    break;

                case AccessDenied:
                    // No cause is attached, because the factory has only the server's text to pass
                    // on.
                    vtEx = new AccessDeniedException(message, null);
                    break;

                case SessionTimeout:
                    // Created with no arguments, so the message passed to create is not handed on.
                    vtEx = new VtSessionTimeoutException();
                    break;

                case TransactionTimeout:
                    vtEx = new TransactionTimeoutException(message);
                    break;

                case InvalidOperation:
                    vtEx = new InvalidOperationException(message);
                    break;

                case ObjectNotFound:
                    vtEx = ObjectNotFoundException.Companion.create(element, message);
                    break;

                case InvalidProperty:
                    vtEx = InvalidPropertyException.Companion.create(element, message);
                    break;

                default: {
                    // A caller-supplied fallback takes priority over a new UnknownServerError,
                    // which keeps the original code; for example, an AuthenticationError code
                    // reaching this branch stays AuthenticationError.
                    vtEx = unknownServerError != null ? unknownServerError : new UnknownServerError(errorCode, message);
                    break;
                }
            }
            return vtEx;
        }
    }
}
