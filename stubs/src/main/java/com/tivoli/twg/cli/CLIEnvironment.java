// Stand-in for the management server's API: the environment of whoever ran the CLI command.
package com.tivoli.twg.cli;

import java.util.HashMap;
import java.util.Map;

public class CLIEnvironment {

	private static CLIEnvironment instance;

	private final Map<String, String> variables = new HashMap<>();

	private CLIEnvironment(String[] envArgs) {
		for (String variable : envArgs) {
			int equals = variable.indexOf('=');
			if (equals > 0) {
				variables.put(variable.substring(0, equals), variable.substring(equals + 1));
			}
		}
	}

	/** Makes envArgs, each NAME=value, the environment of the command about to run. */
	public static void setEnvironment(String[] envArgs) {
		instance = new CLIEnvironment(envArgs);
	}

	public static CLIEnvironment getInstance() {
		return instance;
	}

	public String getenv(String name) {
		return variables.get(name);
	}
}
