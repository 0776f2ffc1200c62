package com.hp.mx.utilities;

import com.hp.mx.utilities.debug.MxTracer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * A property file. Adding, modifying and removing a property reads the file again first and saves
 * it at once, so the change is made to the file as it is on disk and the next reader, in this
 * process or a later one, finds it.
 */
public class MxPropertyFile
{
    private static final String TRACER_NAME = "MxPropertyFile";

    private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

    private final Properties myProperties = new Properties();

    private File myFile;

    /**
     * Names the file, and loads its properties when it exists.
     *
     * @param file the property file
     */
    public void setFile(File file)
    {
        DEBUG.enter("setFile(File)");
        myFile = file;
        myProperties.clear();
        if (file.exists())
        {
            try (InputStream theStream = new FileInputStream(file))
            {
                myProperties.load(theStream);
            }
            catch (IOException ex)
            {
                DEBUG.exception(ex);
                DEBUG.exit("setFile(File)");
                throw new UncheckedIOException(ex);
            }
        }
        DEBUG.exit("setFile(File)");
    }

    /**
     * @exception MxUndefinedPropertyException the key is not defined
     */
    public String getProperty(String key)
    {
        String theValue = myProperties.getProperty(key);
        if (null == theValue)
        {
            throw new MxUndefinedPropertyException(key);
        }
        return theValue;
    }

    /**
     * @exception MxUndefinedPropertyException the key is not defined
     * @exception NumberFormatException the value is not a number
     */
    public int getIntProperty(String key)
    {
        return Integer.parseInt(getProperty(key).trim());
    }

    /**
     * @exception MxDefinedPropertyException the key is defined already
     */
    public void addProperty(String key, String value)
    {
        setFile(myFile);
        if (myProperties.containsKey(key))
        {
            throw new MxDefinedPropertyException(key);
        }
        myProperties.setProperty(key, value);
        save();
    }

    /**
     * @exception MxUndefinedPropertyException the key is not defined
     */
    public void modifyProperty(String key, String value)
    {
        setFile(myFile);
        getProperty(key);
        myProperties.setProperty(key, value);
        save();
    }

    /**
     * @exception MxUndefinedPropertyException the key is not defined
     */
    public void removeProperty(String key)
    {
        setFile(myFile);
        getProperty(key);
        myProperties.remove(key);
        save();
    }

    /**
     * Writes the properties to the file, its folder created when missing.
     */
    public void store() throws IOException
    {
        DEBUG.enter("store()");
        myFile.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream theStream = new FileOutputStream(myFile))
        {
            myProperties.store(theStream, null);
        }
        DEBUG.log("Stored " + myFile);
        DEBUG.exit("store()");
    }

    private void save()
    {
        try
        {
            store();
        }
        catch (IOException ex)
        {
            DEBUG.exception(ex);
            throw new UncheckedIOException(ex);
        }
    }
}
