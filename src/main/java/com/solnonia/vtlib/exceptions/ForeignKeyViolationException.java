package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Foreign key failure reported by the server, recording which property referenced the missing row.
 */
public final class ForeignKeyViolationException extends SolnoNiaException {
    public static final ForeignKeyViolationParser Companion = new ForeignKeyViolationParser(null);

    private final String propertyName;

    public ForeignKeyViolationException(String message, String propertyName) {
        super(ErrorCode.ForeignKeyViolation, message);
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(propertyName, "propertyName");
        this.propertyName = propertyName;
    }

    public static final class ForeignKeyViolationParser {
        private ForeignKeyViolationParser() {
        }

        public /* synthetic */ ForeignKeyViolationParser(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Reads the first PropertyName child of the details element; without details or a PropertyName
         * child the property name becomes an empty string.
         */
        public final SolnoNiaException create(Element element, String message) {
            Intrinsics.checkParameterIsNotNull(message, "message");
            if (element != null) {
                // If no PropertyName element exists, item(0) is null and the property name is empty.
                Node item = element.getElementsByTagName("PropertyName").item(0);
                if (item == null) {
                    return new ForeignKeyViolationException(message, "");
                }
                String textContent = item.getTextContent();
                Intrinsics.checkExpressionValueIsNotNull(textContent, "propertyName");
                return new ForeignKeyViolationException(message, textContent);
            }
            // Note only the property name is unknown here; the server message is kept.
            return new ForeignKeyViolationException(message, "");
        }
    }
}
