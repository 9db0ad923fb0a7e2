// Stand-in for the management server's CLI exception for an argument that is not an option of the command.
package com.ibm.usmi.kernel.cli;

public class CLIInvalidArgumentException extends Exception {

	private final String invalidArg;

	public CLIInvalidArgumentException(String invalidArg) {
		super(invalidArg);
		this.invalidArg = invalidArg;
	}

	public String getInvalidArg() {
		return invalidArg;
	}
}
