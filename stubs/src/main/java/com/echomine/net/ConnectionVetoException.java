package com.echomine.net;

/**
 * Stand-in for the echomine Muse library: thrown by a listener's connectionStarting to stop the
 * connection from being made.
 */
public class ConnectionVetoException extends Exception
{
}
