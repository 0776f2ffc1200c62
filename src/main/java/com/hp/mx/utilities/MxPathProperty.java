package com.hp.mx.utilities;

import java.io.File;
import java.util.Locale;

/**
 * The folders of the installation. The system property mx.home names the install folder, the
 * working folder when it is unset; a folder such as CONFIG is &lt;mx.home&gt;/config.
 */
public class MxPathProperty
{
    /**
     * @param name the folder's name, such as CONFIG, MYSQL, LOG or RC
     * @return the absolute folder &lt;mx.home&gt;/&lt;name in lower case&gt;
     */
    public static File getExpandedPath(String name)
    {
        String theHome = System.getProperty("mx.home", System.getProperty("user.dir"));
        return new File(theHome, name.toLowerCase(Locale.ROOT)).getAbsoluteFile();
    }
}
