// Stand-in for the management server's CLI exception for an option spec the command did not declare.
package com.ibm.usmi.kernel.cli;

public class CLIOptionNotInUsageException extends Exception {

	public CLIOptionNotInUsageException(String spec) {
		super(spec);
	}
}
