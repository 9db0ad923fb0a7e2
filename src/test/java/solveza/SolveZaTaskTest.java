/*
 * Runs the console task through the shared TestServer on selected target names and checks the map
 * it returns and the lines it writes. VtAppCommandString joins one connect entry per connected
 * target with semicolons and may end with a FAILED entry that lists what could not be connected.
 * VtAppTargetHost then reads All, Some or Failed. When nothing can be launched, the map is null
 * and the reason is the last line written.
 */
package solveza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solveza.SolveZaCLITest.text;
import static standin.TestServer.awaitLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import standin.TestServer;

class SolveZaTaskTest {

	/**
	 * lpar1's expected entry, shared by the tests that check that it comes first.
	 */
	private static final String LPAR1 = "C1A0*0057*0001*hmc*127.0.0.11***/tmp/dc_pw/dp127.0.0.11*0*1*s_A='lpar1',s_D=3,s_M=9117-MMA,s_N=10A1B2C";

	private record Shown(HashMap map, String out) {
	}

	private static Shown console(String... targets) throws Exception {
		StringWriter out = new StringWriter();
		HashMap map = TestServer.get().console(Locale.US, new PrintWriter(out, true), targets);
		return new Shown(map, out.toString());
	}

	private static String commandString(String... targets) throws Exception {
		return (String) console(targets).map.get("VtAppCommandString");
	}

	@Test
	void connectsTheSelectedLparAndBladeInOneStringAndStartsTheDaemon() throws Exception {
		Files.deleteIfExists(Path.of("/tmp/dconsole.log"));
		Shown shown = console("lpar1", "blade1");
		assertTrue(shown.out.startsWith(text("solveza_task_label") + " (Vt Console Application, in RemoteAccessSubMenu)"));
		assertEquals(LPAR1 + ";C1A0*0052*0001*bcmm*127.0.0.13***/tmp/dc_pw/dp127.0.0.13*0*1*TargetAccessID=4,TargetName='blade1'",
				shown.map.get("VtAppCommandString"));
		assertEquals(InetAddress.getLocalHost().getHostName(), shown.map.get("VtAppDaemonHost"));
		assertEquals("All", shown.map.get("VtAppTargetHost"));
		// Each controller gets its own credential file: the shared path followed by the
		// controller's address.
		assertEquals(List.of("USERID", "secret"), Files.readAllLines(Path.of("/tmp/dc_pw/dp127.0.0.13")));
		// The logged -sdo line shows that dconsole was run to start the daemon.
		awaitLog("-sdo");
	}

	@Test
	void expandsSelectedGroupsOfSystemsSkippingMembersAlreadyConnected() throws Exception {
		String connected = commandString("lpar1", "rack1", "rack2");
		// Selecting blade1 and rack1 together below still gives two entries, so a group member
		// that is already selected is not repeated.
		assertEquals(3, connected.split(";").length);
		assertTrue(connected.startsWith(LPAR1 + ";"));
		assertTrue(connected.contains("TargetName='blade1'"));
		assertTrue(connected.contains("s_A='lpar2',s_D=2"));
		Shown allConnected = console("lpar1", "blade1", "rack1");
		assertEquals(2, ((String) allConnected.map.get("VtAppCommandString")).split(";").length);
		assertEquals("All", allConnected.map.get("VtAppTargetHost"));
		assertTrue(console("racks").out.endsWith("racks: not a target of this task\n"));
		assertTrue(console("hmc1").out.endsWith("hmc1: not a target of this task\n"));
	}

	@Test
	void listsTheTargetsThatFailAfterTheConnectedOnes() throws Exception {
		Shown some = console("mixed", "cec1", "empty");
		// Failures are listed after the connected entries, with vios2 from the group mixed first
		// and then the names in the order given.
		assertTrue(((String) some.map.get("VtAppCommandString")).endsWith("s_A='lpar2',s_D=2;FAILED: vios2, cec1, empty"));
		assertEquals("Some", some.map.get("VtAppTargetHost"));
		Shown failed = console("cec1", "empty");
		// With nothing connected, the string is only the FAILED entry, ending with a semicolon.
		assertEquals("FAILED: cec1, empty;", failed.map.get("VtAppCommandString"));
		assertEquals("Failed", failed.map.get("VtAppTargetHost"));
	}

	@Test
	void connectsAtMost25TargetsAcrossGroupsAndNodes() throws Exception {
		List<String> targets = new ArrayList<>(List.of("big"));
		targets.addAll(List.of(TestServer.nodes(21, 27).split(",")));
		String connected = commandString(targets.toArray(new String[0]));
		// big's 20 members plus node21 to node27 make 27 targets. 25 are connected and the FAILED
		// entry names the two left over, 26 pieces in all.
		assertEquals(26, connected.split(";").length);
		assertTrue(connected.endsWith("s_A='node25',s_D=25,s_M=9117-MMA,s_N=10A1B2C;FAILED: node26, node27"));
	}

	@Test
	void showsWhyNoConsoleCanBeLaunched() throws Exception {
		// With no selection, the task returns no map.
		assertNull(console().map);
		System.setProperty("os.name", "Linux");
		try {
			Shown shown = console("lpar1");
			assertNull(shown.map);
			assertTrue(shown.out.endsWith("Linux: " + text("dconsole_command_not_supported") + "\n"));
		} finally {
			System.setProperty("os.name", "AIX");
		}
		Path dsm = Files.move(Path.of(SolveZaCLI.DSM_CORE_DIR), Path.of(SolveZaCLI.DSM_CORE_DIR + ".off"));
		try {
			assertTrue(console("lpar1").out.endsWith("AIX: " + text("dconsole_dsmcore_not_installed") + "\n"));
		} finally {
			Files.move(dsm, Path.of(SolveZaCLI.DSM_CORE_DIR));
		}
		Path dconsole = Path.of("/bin/dconsole");
		// Without execute permission on /bin/dconsole, the daemon cannot be started.
		Files.setPosixFilePermissions(dconsole, PosixFilePermissions.fromString("rw-r--r--"));
		try {
			assertTrue(console("lpar1").out.endsWith("AIX: " + text("solveza_cannot_start_daemon") + "\n"));
		} finally {
			Files.setPosixFilePermissions(dconsole, PosixFilePermissions.fromString("rwxr-xr-x"));
		}
	}
}
