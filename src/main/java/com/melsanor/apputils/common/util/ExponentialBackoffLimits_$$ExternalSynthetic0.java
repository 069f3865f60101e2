/*
 * Empty public class with no fields, methods or constructors of its own.
 */
package com.melsanor.apputils.common.util;

public class ExponentialBackoffLimits_$$ExternalSynthetic0 {
}
