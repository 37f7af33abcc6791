/*
 * An unchecked exception type with no fields or constructors of its own.
 */
package com.beltenor.oaid;

public final class OAIDException extends RuntimeException {
}
