package com.hp.mx.exceptions;

/**
 * Base of the program's checked exceptions. The message is the default message followed by the
 * message parameters. The message key and the code name the message in the larger program's
 * resource files, which this repository does not hold.
 */
public abstract class MxException extends Exception
{
    private String[] myMessageParameters;

    public MxException(String defaultMessage, String messageKey, int code)
    {
        super(defaultMessage);
    }

    public MxException(String defaultMessage, String messageKey, Exception cause, int code)
    {
        super(defaultMessage, cause);
    }

    public void setMessageParameterList(String[] parameters)
    {
        myMessageParameters = parameters;
    }

    public String getMessage()
    {
        StringBuilder theMessage = new StringBuilder(super.getMessage());
        if (null != myMessageParameters)
        {
            for (int i = 0; i < myMessageParameters.length; i++)
            {
                theMessage.append(' ').append(myMessageParameters[i]);
            }
        }
        return theMessage.toString();
    }
}
