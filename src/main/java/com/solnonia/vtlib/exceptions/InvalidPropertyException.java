/*
 * Builds an invalid-property exception from an optional XML details element, recording which
 * property the server rejected alongside its message.
 */
package com.solnonia.vtlib.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class InvalidPropertyException extends SolnoNiaException {
    public static final InvalidPropertyParser Companion = new InvalidPropertyParser(null);

    /**
     * Property name
     */
    private final String propertyName;

    public InvalidPropertyException(String propertyName, String message) {
        super(ErrorCode.InvalidProperty, message);
        Intrinsics.checkParameterIsNotNull(propertyName, "propertyName");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.propertyName = propertyName;
    }

    public static final class InvalidPropertyParser {
        private InvalidPropertyParser() {
        }

        public /* synthetic */ InvalidPropertyParser(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns an exception whose property name is the text of the first PropertyName
         * descendant of element, or empty text when element is null or has no such descendant.
         */
        public final SolnoNiaException create(Element element, String message) {
            Intrinsics.checkParameterIsNotNull(message, "message");

            NodeList nodeList;
            Node node;

            String propName;

            // Each assignment in the condition short-circuits, so a null element, node list or
            // first item falls through to the else branch.
            if (element != null && (nodeList = element.getElementsByTagName("PropertyName")) != null
                    && (node = nodeList.item(0)) != null) {
                propName = node.getTextContent();
            } else propName = null;

            // Any null from either branch becomes empty text, because the constructor's check
            // rejects a null property name.
            if (propName == null) propName = "";

            return new InvalidPropertyException(propName, message);
        }
    }
}
