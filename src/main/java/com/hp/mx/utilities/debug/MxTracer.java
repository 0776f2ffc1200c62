package com.hp.mx.utilities.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named tracer. Each line goes to the java.util.logging logger of the tracer's name: enter and
 * exit at FINER, log and exception at FINE. Those levels stay below the console's, so a trace is
 * only seen where MxManagerInitialization.initDebug has sent it to a log file.
 */
public class MxTracer
{
    private final String myName;

    private final Logger myLogger;

    public MxTracer(String name)
    {
        myName = name;
        myLogger = Logger.getLogger(name);
    }

    public void enter(String method)
    {
        myLogger.entering(myName, method);
    }

    public void exit(String method)
    {
        myLogger.exiting(myName, method);
    }

    public void log(String message)
    {
        myLogger.logp(Level.FINE, myName, null, message);
    }

    public void exception(Throwable exception)
    {
        myLogger.logp(Level.FINE, myName, null, exception.toString(), exception);
    }
}
