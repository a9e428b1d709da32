/*
 * Replacement for javax.comm's PortInUseException: thrown when a port cannot be opened.
 */
package javax.comm;

public class PortInUseException extends Exception {
}
