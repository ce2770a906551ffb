/*
 * Describes a unique-constraint clash reported by the server: the id of the already existing
 * object and the names of the properties involved. The nested parser builds it from an XML details
 * element, reading one ExistingObjectId element and every PropertyName descendant. With no details
 * element it produces an empty name list and id 0.
 */
package com.solnonia.vtlib.exceptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class UniqueConstraintViolationException extends SolnoNiaException {
    public static final UniqueConstraintParser Companion = new UniqueConstraintParser(null);

    /**
     * Holds the id parsed from the details, or 0 when no details element was given.
     */
    private final int existingObjectId;
    /**
     * Read-only view over the list passed in; Collections.unmodifiableList does not copy it, so
     * later changes to the caller's list show through.
     */
    private final List<String> propertyNames;

    public final int getExistingObjectId() {
        return existingObjectId;
    }


    public UniqueConstraintViolationException(String message, List<String> propertyNames, int existingObjectId) {
        super(ErrorCode.UniqueConstraintViolation, message);
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(propertyNames, "propertyNames");
        this.existingObjectId = existingObjectId;
        List unmodifiableList = Collections.unmodifiableList(propertyNames);
        Intrinsics.checkExpressionValueIsNotNull(unmodifiableList, "Collections.unmodifiableList(propertyNames)");
        this.propertyNames = unmodifiableList;
    }

    public static final class UniqueConstraintParser {
        private UniqueConstraintParser() {
        }

        public /* synthetic */ UniqueConstraintParser(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Once element is non-null, it must hold an ExistingObjectId with integer text: a missing
         * tag makes item(0) null and the not-null check fails, and Integer.parseInt rejects
         * non-numeric text; for example, "42" gives 42 but "" throws NumberFormatException.
         */
        public final UniqueConstraintViolationException create(Element element, String message) {
            Intrinsics.checkParameterIsNotNull(message, "message");

            int i;
            int nodeLength;

            if (element != null) {
                ArrayList<String> arrayList = new ArrayList<>();

                Node existingObjIdNode = element.getElementsByTagName("ExistingObjectId").item(0);
                Intrinsics.checkExpressionValueIsNotNull(existingObjIdNode, "details.getElementsByTag…xistingObjectId\").item(0)");

                String existingObjIdString = existingObjIdNode.getTextContent();
                i = Integer.parseInt(existingObjIdString);

                NodeList propNameNodes = element.getElementsByTagName("PropertyName");
                Intrinsics.checkExpressionValueIsNotNull(propNameNodes, "propNameNodes");
                nodeLength = propNameNodes.getLength();
                // Keeps document order and duplicates; for example, PropertyName elements Email
                // then Name give the list [Email, Name].
                for (int j = 0; j < nodeLength; j++) {
                    Node propNameNode = propNameNodes.item(j);
                    Intrinsics.checkExpressionValueIsNotNull(propNameNode, "propNameNode");
                    String propertyName = propNameNode.getTextContent();
                    arrayList.add(propertyName);
                }
                return new UniqueConstraintViolationException(message, arrayList, i);
            }
            // Without details, no id or names are known, so the exception gets an empty mutable
            // list, which the constructor wraps as read-only, and id 0.
            return new UniqueConstraintViolationException(message, new ArrayList<String>(), 0);
        }

    }
}
