/*
 * Represents a missing server object and optionally names its type. The nested parser reads that
 * type from the first ObjectType element under an XML details element, and SolnoNiaException's
 * factory calls it for ObjectNotFound codes. When there is no details element or no ObjectType
 * element, the parser uses the single-argument constructor, which leaves the type empty.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ObjectNotFoundException extends SolnoNiaException {
    public static final ObjectNotFoundParser Companion = new ObjectNotFoundParser(null);

    private static final long serialVersionUID = 3069845101484836244L;

    /**
     * Holds the type text from the details, or empty text when none was given; it is never null,
     * because both constructors set a non-null value.
     */
    private final String objectType;

    public ObjectNotFoundException(String objectType, String message) {
        super(ErrorCode.ObjectNotFound, message);
        Intrinsics.checkParameterIsNotNull(objectType, "objectType");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.objectType = objectType;
    }

    /**
     * Used when no type is known, for example when the details element is null or has no
     * ObjectType element.
     */
    public ObjectNotFoundException(String message) {
        super(ErrorCode.ObjectNotFound, message);
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.objectType = "";
    }

    public static final class ObjectNotFoundParser {
        private ObjectNotFoundParser() {
        }

        public /* synthetic */ ObjectNotFoundParser(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Picks the two-argument constructor only when element has at least one ObjectType
         * descendant; any further ObjectType elements after the first are ignored.
         */
        public final SolnoNiaException create(Element element, String message) {
            Intrinsics.checkParameterIsNotNull(message, "message");

            if (element != null) {
                NodeList objectTypes = element.getElementsByTagName("ObjectType");
                Intrinsics.checkExpressionValueIsNotNull(objectTypes, "objectTypes");
                // Checking the length first avoids reading item(0) on an empty list, where the
                // call would return null and the following not-null check would throw.
                if (objectTypes.getLength() > 0) {
                    Node detailNode = objectTypes.item(0);
                    Intrinsics.checkExpressionValueIsNotNull(detailNode, "objectTypes.item(0)");

                    String objectType = detailNode.getTextContent();
                    Intrinsics.checkExpressionValueIsNotNull(objectType, "objectType");

                    return new ObjectNotFoundException(objectType, message);
                }
            }
            return new ObjectNotFoundException(message);
        }
    }
}
