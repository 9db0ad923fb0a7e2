/*
 * Runs the dconsole command through the shared TestServer with given arguments, locale and
 * environment, and checks the exit code, standard output and standard error against texts taken
 * from RemoteAccessDConsoleMRI. Launches are checked through the lines the launched console
 * appends to /tmp/dconsole.log, which awaitLog polls, and through the user and password lines in
 * /tmp/dc_pw/dp. Tests that change state the server shares undo it in a finally block: os.name,
 * the dsm.core directory, the router script path and a top-ranked service.
 */
package solveza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static standin.TestServer.awaitLog;

import com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceFactory;
import org.osgi.framework.ServiceRegistration;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.TestServer;

class SolveZaCLITest {

	/** The caller's environment, with DISPLAY. */
	private static final String[] CALLER = System.getenv().entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
			.toArray(String[]::new);

	/**
	 * Equality compares code, out and err together, so a single assertEquals checks the whole
	 * outcome.
	 */
	private record Result(int code, String out, String err) {
	}

	private static Result dconsole(Locale locale, String[] environment, String... args) throws Exception {
		StringWriter out = new StringWriter();
		StringWriter err = new StringWriter();
		int code = TestServer.get().dconsole(locale, args, environment, out, err);
		return new Result(code, out.toString(), err.toString());
	}

	private static Result dconsole(String... args) throws Exception {
		return dconsole(Locale.US, CALLER, args);
	}

	/**
	 * Expectations follow the bundle's wording instead of copying it. An unknown key makes
	 * getString throw MissingResourceException, which fails the test.
	 */
	static String text(String key) {
		return ResourceBundle.getBundle(RemoteAccessDConsoleMRI.class.getName()).getString(key);
	}

	@BeforeEach
	void clearLog() throws Exception {
		// Deleting the log first means a line left by an earlier test cannot satisfy awaitLog.
		Files.deleteIfExists(Path.of("/tmp/dconsole.log"));
	}

	@Test
	void launchesAConsoleToAnLparThroughItsHmc() throws Exception {
		Result result = dconsole("-n", "lpar1");
		assertEquals(0, result.code);
		assertTrue(result.out.contains("lpar1: " + text("solveza_launching_console")));
		// The launch completes apart from the command's return, so the test waits for the logged
		// line: -n followed by the stanza the command built, ending with the credential file's
		// path.
		awaitLog("-n lpar1|hmc|127.0.0.11|TargetHWTypeModel=9117-MMA:TargetHWSerialNum=10A1B2C:TargetLPARID=3|/tmp/dc_pw/dp");
		assertEquals(List.of("hscroot", "abc123"), Files.readAllLines(Path.of("/tmp/dc_pw/dp")));
	}

	@Test
	void takesTargetsOfOneKindByGroupAddressHostNameOrOid() throws Exception {
		Result group = dconsole("-N", "rack1", "-v");
		assertEquals(0, group.code);
		assertTrue(group.out.contains("Group's rack1 members are: "));
		assertTrue(group.out.contains("Blade STANZA constructed: 'blade1|bcmm|127.0.0.13|TargetAccessID=4|/tmp/dc_pw/dp'"));
		awaitLog("-n blade1|bcmm|127.0.0.13|TargetAccessID=4|/tmp/dc_pw/dp");
		assertEquals(0, dconsole("-i", "127.0.0.22").code);
		awaitLog("-n 127.0.0.22|hmc|127.0.0.11|TargetHWTypeModel=9117-MMA:TargetHWSerialNum=10A1B2C:TargetLPARID=3|/tmp/dc_pw/dp");
		assertEquals(0, dconsole("-i", "lpar1.example").code);
		assertEquals(0, dconsole("-n", "101").code);
		awaitLog("-n 101|hmc|127.0.0.11|TargetHWTypeModel=9117-MMA:TargetHWSerialNum=10A1B2C:TargetLPARID=3|/tmp/dc_pw/dp");

		// Any two of -n, -N and -i conflict, giving exit 1 with the message and the short usage on
		// standard output. Here the header and options are joined with no newline between them,
		// unlike in the -h output.
		for (String[] twoKinds : new String[][] { { "-N", "rack1", "-n", "lpar1" }, { "-n", "lpar1", "-i", "lpar1.example" } }) {
			Result conflict = dconsole(twoKinds);
			assertEquals(1, conflict.code);
			assertEquals(text("solveza_target_flags_already_specified") + "\n" + text("dconsole_usage_header")
					+ text("dconsole_usage_options_short"), conflict.out);
		}
	}

	@Test
	void passesTheFlagsToAnLparThroughItsIvmAndRefusesTheVios() throws Exception {
		assertEquals(0, dconsole("-n", "lpar2", "-c", "-r", "-o", "-l").code);
		// The flags follow the stanza, with -o passed on as -f.
		awaitLog("-n lpar2|ivm|127.0.0.12|TargetLPARID=2|/tmp/dc_pw/dp -c -r -f -l");
		assertEquals(List.of("padmin", "pad min1"), Files.readAllLines(Path.of("/tmp/dc_pw/dp")));

		Result vios = dconsole("-n", "vios2", "-v");
		// The one failing target gives 200 plus 1; with -v, both the VIOS note and the
		// not-supported message appear.
		assertEquals(201, vios.code);
		assertTrue(vios.out.contains(text("solveza_target_vios")));
		assertTrue(vios.out.contains("vios2: " + text("solveza_target_not_supported_type")));
	}

	@Test
	void logsOnToABladeWithTcpElseSecureTcpElseTheDefaultCredentials() throws Exception {
		// The three blades cover the three login sources in the method's name. blade2's USERID and
		// PASSW0RD are also what blade1 gets when no session service can be had.
		String[][] bladeAndLogin = { { "blade1", "USERID", "secret" }, { "blade3", "admin", "s3cure" },
				{ "blade2", "USERID", "PASSW0RD" } };
		for (String[] blade : bladeAndLogin) {
			assertEquals(0, dconsole("-n", blade[0]).code);
			assertEquals(List.of(blade[1], blade[2]), Files.readAllLines(Path.of("/tmp/dc_pw/dp")));
		}
		awaitLog("-n blade3|bcmm|127.0.0.15|TargetAccessID=2|/tmp/dc_pw/dp");

		// A remote session service that cannot be had stores no login.
		ServiceRegistration<?> unavailable = SolveZaActivator.getBundleContext().registerService(IRemoteSessionService.class.getName(),
				new ServiceFactory<Object>() {
					// Returning null makes getService on this registration yield nothing, and the
					// Integer.MAX_VALUE ranking puts it ahead of the real service, so a lookup by
					// ranking picks it.
					public Object getService(Bundle bundle, ServiceRegistration<Object> registration) {
						return null;
					}

					public void ungetService(Bundle bundle, ServiceRegistration<Object> registration, Object service) {
					}
				}, new Hashtable<>(Map.of(Constants.SERVICE_RANKING, Integer.MAX_VALUE)));
		try {
			assertEquals(0, dconsole("-n", "blade1").code);
			assertEquals(List.of("USERID", "PASSW0RD"), Files.readAllLines(Path.of("/tmp/dc_pw/dp")));
		} finally {
			// Unregistering lets the later tests find the real service again.
			unavailable.unregister();
		}
	}

	@Test
	void writesTheRouterScriptAnewForItsOwnerAloneAndHandsTheStanzaOnWithNoShell() throws Exception {
		Path router = Path.of("/tmp/dconsole_router");
		// The script starts readable and executable by everyone, so the check after the run shows
		// that the command resets its permissions rather than keeping them.
		Files.writeString(router, "#!/bin/sh\nexit 0\n");
		Files.setPosixFilePermissions(router, PosixFilePermissions.fromString("rwxr-xr-x"));
		assertEquals(0, dconsole("-n", "o'brien", "-c").code);
		awaitLog("-n o'brien|hmc|127.0.0.11|TargetHWTypeModel=9117-MMA:TargetHWSerialNum=10A1B2C:TargetLPARID=5|/tmp/dc_pw/dp -c");
		assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(router)));
	}

	@Test
	void countsTargetsNotFoundNotManagedOrNotSupportedInTheReturnCode() throws Exception {
		Result names = dconsole("-n", "nosuch,lpar3,103,cec1,lpar1");
		// Of the five names only lpar1 launches: nosuch is not found, lpar3 and 103 have
		// communication off, and cec1 is not supported, so the code is 200 plus 4.
		assertEquals(204, names.code);
		assertTrue(names.out.contains(text("solveza_target_not_found") + "nosuch\n"));
		assertTrue(names.out.contains("lpar3: " + text("solveza_target_communication_off")));
		assertTrue(names.out.contains("103: " + text("solveza_target_communication_off")));
		assertTrue(names.out.contains("cec1: " + text("solveza_target_not_supported_type")));
		awaitLog("-n lpar1|hmc|127.0.0.11|TargetHWTypeModel=9117-MMA:TargetHWSerialNum=10A1B2C:TargetLPARID=3|/tmp/dc_pw/dp");

		Result address = dconsole("-i", "127.0.0.23");
		assertEquals(201, address.code);
		assertTrue(address.out.contains("127.0.0.23: " + text("solveza_target_communication_off")));

		Result groups = dconsole("-N", "empty,racks,nosuch");
		// Each group fails once: empty and racks have no system members and nosuch is not found,
		// giving 203.
		assertEquals(203, groups.code);
		assertTrue(groups.out.contains("empty: " + text("solveza_group_has_no_members")));
		assertTrue(groups.out.contains("racks: " + text("solveza_group_has_no_members")));
		assertTrue(groups.out.contains(text("solveza_group_not_found") + " nosuch\n"));
	}

	@Test
	void launchesAtMost25Consoles() throws Exception {
		Result result = dconsole("-n", TestServer.nodes(1, 27));
		assertEquals(202, result.code);
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
		// number of times the text occurs, even at the very end.
		assertEquals(25, result.out.split(text("solveza_launching_console"), -1).length - 1);
		assertEquals(2, result.out.split(text("solveza_cannot_launch_too_many"), -1).length - 1);
	}

	@Test
	void helpPrintsTheUsageOrTheManualPage() throws Exception {
		String usage = text("dconsole_usage_header") + "\n" + text("dconsole_usage_options_short") + "\n";
		assertEquals(new Result(0, usage, ""), dconsole("-h"));
		assertEquals(new Result(0, usage, ""), dconsole("-?"));
		// An unknown locale still prints the usage, but the exit code is 29.
		assertEquals(new Result(29, usage, ""), dconsole(new Locale("xx", "YY"), CALLER, "-h"));
		assertEquals(new Result(1, "", "The help option cannot be given with other options.\n"), dconsole("-h", "-n", "lpar1"));
		assertEquals(new Result(0, text("dconsole_manpage_header") + text("dconsole_usage_options") + text("dconsole_manpage_trailer"), ""),
				dconsole("--help"));
	}

	@Test
	void refusesWhatTheCommandChecksBeforeLaunching() throws Exception {
		// Option errors go to standard error with exit 1, while refusals of the targets or the
		// environment print a bundle text on standard output.
		assertEquals(new Result(1, "", "-x is not a valid option.\n"), dconsole("-x"));
		assertEquals(new Result(1, "", "The option -n needs a value.\n"), dconsole("-n"));
		assertEquals(new Result(20, text("solveza_no_valid_targets") + "\n", ""), dconsole("-v"));
		String[] noDisplay = List.of(CALLER).stream().filter(variable -> !variable.startsWith("DISPLAY=")).toArray(String[]::new);
		assertEquals(new Result(1, text("solveza_no_display") + "\n", ""), dconsole(Locale.US, noDisplay, "-n", "lpar1"));

		Path router = Path.of("/tmp/dconsole_router");
		Files.deleteIfExists(router);
		// A directory at the router path cannot be written as a file, which gives exit 10.
		Files.createDirectory(router);
		try {
			assertEquals(new Result(10, text("solveza_no_router_script") + "\n", ""), dconsole("-n", "lpar1"));
		} finally {
			Files.delete(router);
		}
		Path dsm = Files.move(Path.of(SolveZaCLI.DSM_CORE_DIR), Path.of(SolveZaCLI.DSM_CORE_DIR + ".off"));
		try {
			assertEquals(new Result(1, text("dconsole_dsmcore_not_installed") + "\n", ""), dconsole("-n", "lpar1"));
		} finally {
			Files.move(dsm, Path.of(SolveZaCLI.DSM_CORE_DIR));
		}
		System.setProperty("os.name", "Linux");
		try {
			assertEquals(new Result(1, "Linux: " + text("dconsole_command_not_supported") + "\n", ""), dconsole("-n", "lpar1"));
		} finally {
			System.setProperty("os.name", "AIX");
		}
	}
}
