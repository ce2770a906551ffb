/*
 * Keeps the util-package name pointing at the TextChangeListener type in the extensions package.
 */
package com.solnonia.vtlib.util

typealias TextChangeListener = com.solnonia.vtlib.util.extensions.TextChangeListener
