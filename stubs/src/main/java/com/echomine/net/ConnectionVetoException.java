/*
 * Stand-in for the echomine Muse library's ConnectionVetoException (not available).
 */
package com.echomine.net;

/**
 * Thrown by a listener's connectionStarting to stop the connection from being made.
 */
public class ConnectionVetoException extends Exception
{
}
