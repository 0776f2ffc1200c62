package com.hp.mx.utilities;

import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Start-up of a command: its whole trace, every tracer's, goes to the file
 * &lt;LOG&gt;/&lt;name&gt;.log, written anew by each run.
 */
public class MxManagerInitialization
{
    private static final String TRACER_NAME = "MxManagerInitialization";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * Sends the trace of this run to &lt;LOG&gt;/&lt;name&gt;.log. A log file that cannot be
     * opened leaves the run without a trace, and the command goes on.
     *
     * @param name the name of the command's tracer, which names the file
     */
    public static void initDebug(String name)
    {
        File theLogDirectory = MxPathProperty.getExpandedPath("LOG");
        theLogDirectory.mkdirs();
        try
        {
            FileHandler theHandler = new FileHandler(
                new File(theLogDirectory, name + ".log").getPath());
            theHandler.setFormatter(new SimpleFormatter());
            theHandler.setLevel(Level.ALL);
            Logger theRoot = Logger.getLogger("");
            theRoot.addHandler(theHandler);
            // The console handler keeps its own level, so the console stays silent.
            theRoot.setLevel(Level.ALL);
        }
        catch (IOException ex)
        {
            DEBUG.exception(ex);
        }
        DEBUG.log("Tracing " + name);
    }
}
