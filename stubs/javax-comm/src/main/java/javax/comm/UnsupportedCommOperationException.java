/*
 * Replacement for javax.comm's UnsupportedCommOperationException: thrown when the port refuses a
 * setting.
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
}
