// Stand-in for the management server's command-line option parser. It parses the option specs a
// command passes ("N|groups=" is -N or --groups with a value, "l|log" a flag, "h|?" is -h or -?,
// "help" is --help) with commons-cli.
package com.ibm.usmi.kernel.cli;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

public class CLIGetOpts {

	private final Options options = new Options();

	/** Each spec, without its "=", with the options that stand for its names. */
	private final Map<String, List<Option>> specs = new LinkedHashMap<>();

	private CommandLine line;

	public CLIGetOpts(String[] optionSpecs) {
		for (String spec : optionSpecs) {
			String names = spec.replace("=", "");
			List<Option> aliases = new ArrayList<>();
			for (String name : names.split("\\|")) {
				boolean letter = name.length() == 1;
				Option option = Option.builder(letter ? name : null).longOpt(letter ? null : name).hasArg(spec.endsWith("="))
						.build();
				options.addOption(option);
				aliases.add(option);
			}
			specs.put(names, aliases);
		}
	}

	public void parseCommandLine(String[] args) throws CLIInvalidArgumentException, CLINoValueGivenToOptionException {
		try {
			line = new DefaultParser(false).parse(options, args);
		} catch (MissingArgumentException e) {
			Option option = e.getOption();
			throw new CLINoValueGivenToOptionException(option.getOpt() != null ? "-" + option.getOpt() : "--" + option.getLongOpt());
		} catch (UnrecognizedOptionException e) {
			throw new CLIInvalidArgumentException(e.getOption());
		} catch (ParseException e) {
			throw new CLIInvalidArgumentException(e.getMessage());
		}
		if (line.getArgs().length > 0) {
			throw new CLIInvalidArgumentException(line.getArgs()[0]);
		}
	}

	public boolean argumentGiven(String spec) throws CLIOptionNotInUsageException {
		return aliases(spec).stream().anyMatch(line::hasOption);
	}

	public String argumentValue(String spec) throws CLIOptionNotInUsageException {
		for (Option option : aliases(spec)) {
			if (line.hasOption(option)) {
				return line.getOptionValue(option);
			}
		}
		return null;
	}

	/** The number of specs given on the command line. */
	int givenCount() {
		return (int) specs.values().stream().filter(aliases -> aliases.stream().anyMatch(line::hasOption)).count();
	}

	private List<Option> aliases(String spec) throws CLIOptionNotInUsageException {
		List<Option> aliases = specs.get(spec);
		if (aliases == null) {
			throw new CLIOptionNotInUsageException(spec);
		}
		return aliases;
	}
}
