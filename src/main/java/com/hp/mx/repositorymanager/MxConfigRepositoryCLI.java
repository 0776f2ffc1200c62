/*
 * Parses mxconfigrepo options with Getopt, optionally writes the database property file named by
 * -f, then runs the repository operation picked by the last mode option and exits the JVM with
 * status 0 or 1. The option loop only records a mode number, a file name, a password and a force
 * flag; nothing acts until the loop ends. The property-file step always runs before the mode
 * switch, so a failure there exits before any repository operation starts. Errors reach the user
 * on stderr through errExit, or as the usage text on stdout for bad options.
 */
package com.hp.mx.repositorymanager;

import com.hp.mx.cli.utilities.MxCLIOptions;
import com.hp.mx.utilities.MxAssert;
import com.hp.mx.utilities.MxManagerInitialization;
import com.hp.mx.utilities.debug.MxTracer;

import gnu.getopt.Getopt;

public class MxConfigRepositoryCLI implements MxCLIOptions
{
	private static final String COMMAND_NAME = "mxconfigrepo";
	private static final String TRACER_NAME = "MxConfigRepositoryCLI";
	private static final MxTracer DEBUG = new MxTracer(TRACER_NAME);

	/** The usage message for mxconfigrepo. */
  private static final String[] USAGE =
	{
	  "usage: " + COMMAND_NAME + " -"
			+ 'f' + " <filename>",

	  "       " + COMMAND_NAME + " -"
		  + 'a' + " [-"
		  + 'f' + " <filename>" + "]" + " [-"
		  + 'F' + "]/[-"
		  + 'p' + " <Password>" +"]",

		"       " + COMMAND_NAME + " -"
			+ 'r',

	  "       " + COMMAND_NAME + " -"
		  + 'U' + " [-"
		  + 'f' + " <filename>" + "]" + " [-"
		  + 'F' + "]/[-"
		  + 'p' + " <Password>" +"]",

		"       " + COMMAND_NAME + " -"
			+ 's' + " ["
		  + "-" + 'f' + " <filename>" + "]",

		"       " + COMMAND_NAME + " -"
			+ 'u' + ""
	};

	/** The command line options string for mxconfigrepo. */
  private static final String GETOPT_OPTSTRING =
	  "-" +
	  ':' +		// Report a missing option argument as ':'.
		'a' +
		'F' +
		'r' +

		'U' +
		's' +
		'u' +
		'f' + ":" +
	  'p' + ":";

	/** The status code when mxconfigrepo exits successfully. */
	private static final int SUCCESS = 0;
	
	/** The status code when mxconfigrepo exits unsuccessfully. */
	private static final int FAILURE = 1;

	/**
	 * Provides a CLI for configuring the repository.
	 * 
	 * @param args The command line arguments.
	 */
	public static void main(String args[])
	{
    // Mode numbers are 0 for none, 1 configure (-a), 2 update (-U), 3 unconfigure (-r), 4 setup
    // (-s) and 5 unsetup (-u); each mode option overwrites the last, so "-a -U" runs update (2).
    int theMode = 0;
    String theFileName = null;
    boolean theFileEn = false;
    String thePassword = null;
    // The password and the force flag are passed only to the configure and update operations.
    boolean theForceFlag = false;

		MxManagerInitialization.initDebug(TRACER_NAME);
		DEBUG.enter(TRACER_NAME + ".main");
    // The option string starts with '-', so Getopt hands back a non-option argument as code 1; the
    // ':' after it makes a missing -f or -p argument return ':' instead of '?'.
    Getopt g = new Getopt(COMMAND_NAME, args, GETOPT_OPTSTRING);
    
    // Turns off Getopt's own error messages, so the usage text printed below is the only output
    // for a bad option.
    g.setOpterr(false);
		int c;
		while ((c = g.getopt()) != -1)
		{
			switch (c)
			{
      case 'f':
				theFileName = g.getOptarg();
				theFileEn = true;
				break;
      case 'a':
        theMode = 1;
				break;
      case 'U':
        theMode = 2;
				break;
      case 'r':
        theMode = 3;
				break;
      case 's':
        theMode = 4;
				break;
      case 'u':
        theMode = 5;
				break;
      case 'p':
        thePassword = g.getOptarg();
        break;
      case 'F':
        theForceFlag = true;
        break;
      // A stray operand, a missing argument or an unknown option prints the usage and exits with
      // status 1 at once, so later options are never read.
      case 1:				// Don't understand.
      case ':':			// Missing argument.
      case '?':			// Illegal option.
				printUsageMessage();
		    DEBUG.exit(TRACER_NAME + ".main");
				System.exit(FAILURE);
      default:
        break;
      }
    }

    if (theFileEn)
      {
        // This check uses only the final mode, so "-f x -r" is refused, but "-r -a -f x" is
        // accepted because -a replaced -r.
        if (3 == theMode || 5 == theMode)
          {
            printUsageMessage();
            // errExit terminates the JVM, so the property file is not written in this case.
            errExit("Cannot setup properties file when unsetup/remove the repository.");
          }
        
        DEBUG.log("Configuring the DB property file");
        
        try
          {
            // The file is written even when no mode option was given; then it is the only action
            // before exiting with SUCCESS.
            MxConfigRepository.createProperties(theFileName);
          }
        catch (Exception theException)
          {
            DEBUG.exception(theException);
            DEBUG.exit(TRACER_NAME + ".main");
            errExit(theException.toString());
          }
      }
    
    try
      {
        // Mode 0 matches no case, so a run with only -f, or with just -p or -F, ends with SUCCESS
        // and does not touch the repository.
        switch(theMode)
          {
          case 4:
            System.out.println("Performing repository setup.");
            MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_SETUP);
            System.out.println("Completed setup of the repository.");
            break;
          case 1:
          	System.out.println("Performing repository configuration.");
            MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_CONFIG, thePassword, theForceFlag);
            System.out.println("Completed configuration of the repository.");
          	break;
          case 2:
            System.out.println("Performing repository update.");
            MxConfigRepository.configRepository(MxConfigOperator_t.OPERATOR_UPDATE, thePassword, theForceFlag);
            System.out.println("Completed update of the repository.");
            break;
          case 3:
            System.out.println("Performing repository unconfigurationp.");
            MxConfigRepository.unconfigRepository(MxConfigOperator_t.OPERATOR_UNCONFIG);
            System.out.println("Completed unconfiguration of the repository.");
            break;
          case 5:
            System.out.println("Performing repository unsetup.");
            MxConfigRepository.unconfigRepository(MxConfigOperator_t.OPERATOR_UNSETUP);
            System.out.println("Completed unsetup of the repository.");
            break;
          }
      }
    catch (Exception theException)
      {
    // Any failure of the chosen operation is shown on stderr as the exception's toString, with
    // exit status 1.
    DEBUG.exit(TRACER_NAME + ".main");
        errExit(theException.toString());
      }

		DEBUG.exit(TRACER_NAME + ".main");
    System.exit(SUCCESS);
	}

  /*-----------------------------------------------------------------------
   * private static void printUsageMessage()
   *-----------------------------------------------------------------------*/
  private static void printUsageMessage()
  {
    // Asserts that USAGE exists and is not empty, then prints each line of it to standard output.
    DEBUG.enter("printUsageMessage");

    MxAssert.assertTrue(null != USAGE);
    int theSize = USAGE.length;
    MxAssert.assertTrue(0 != theSize);
		for (int i = 0; i < theSize; i++)
    {
      System.out.println(USAGE[i]);
		}

    DEBUG.exit("printUsageMessage");
  }

  /*-----------------------------------------------------------------------
   * private static void errExit(String theMessage)
   *-----------------------------------------------------------------------*/
  private static void errExit(String theMessage)
  {
    // Prints to stderr, logs, then exits with FAILURE; it never returns, so code after a call to
    // it does not run.
    DEBUG.enter("errExit");
    System.err.println("Error: " + theMessage);
    DEBUG.log("Error: " + theMessage);
    System.exit(FAILURE);
  }
}
