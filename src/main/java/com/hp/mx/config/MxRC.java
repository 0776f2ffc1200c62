package com.hp.mx.config;

import com.hp.mx.utilities.MxPathProperty;
import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.io.IOException;

/**
 * Control of the larger program's daemons through their scripts in the RC folder.
 */
public class MxRC
{
    private static final String TRACER_NAME = "MxRC";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    /**
     * The control script of the server daemon.
     */
    public static final String SERVER = "mxserver";

    /**
     * Runs &lt;RC&gt;/&lt;daemon&gt; &lt;action&gt; and waits for it. A script that is missing or
     * fails is traced, and the caller goes on.
     *
     * @param action the action, such as "start" or "stop"
     * @param daemon the name of the daemon's control script
     */
    public static void daemonAction(String action, String daemon)
    {
        DEBUG.enter("daemonAction(String,String)");
        File theScript = new File(MxPathProperty.getExpandedPath("RC"), daemon);
        DEBUG.log("Running: " + theScript + " " + action);
        try
        {
            Process theProcess = new ProcessBuilder(theScript.getPath(), action)
                .inheritIO().start();
            DEBUG.log("Exit status: " + theProcess.waitFor());
        }
        catch (IOException | InterruptedException ex)
        {
            DEBUG.exception(ex);
        }
        DEBUG.exit("daemonAction(String,String)");
    }
}
