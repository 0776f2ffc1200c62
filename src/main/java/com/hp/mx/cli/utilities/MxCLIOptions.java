package com.hp.mx.cli.utilities;

/**
 * Marks a command-line program of the larger program.
 */
public interface MxCLIOptions
{
}
