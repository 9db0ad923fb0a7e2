package standin;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** The one stand-in server the tests share: the plug-in keeps the services it finds for the JVM's life. */
public final class TestServer {

	private static Server server;

	/** The server, started on the tests' inventory with node1 to node27 and group big added. */
	public static synchronized Server get() throws Exception {
		if (server == null) {
			StringBuilder inventory = new StringBuilder(Files.readString(Path.of("src/test/resources/inventory.properties")));
			for (int node = 1; node <= 27; node++) {
				inventory.append(String.format("system.node%1$d.OID=%2$d%nsystem.node%1$d.ResourceType=Server%n"
						+ "system.node%1$d.CommunicationState=2%nsystem.node%1$d.VMID=%1$d%nsystem.node%1$d.MachineType=9117%n"
						+ "system.node%1$d.Model=MMA%nsystem.node%1$d.SerialNumber=10A1B2C%nrelationship.node%1$d=cec1 Hosts node%1$d%n",
						node, 1000 + node));
			}
			inventory.append("group.big.MemberType=System\ngroup.big.members=" + nodes(1, 20) + "\n");
			Path file = Files.createTempFile("inventory", ".properties");
			file.toFile().deleteOnExit();
			Files.writeString(file, inventory);
			server = new Server(file.toString());
			server.start();
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					server.stop();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}));
		}
		return server;
	}

	/** nodeFirst,...,nodeLast */
	public static String nodes(int first, int last) {
		return IntStream.rangeClosed(first, last).mapToObj(node -> "node" + node).collect(Collectors.joining(","));
	}

	/** Waits up to ten seconds for the stand-in dconsole to log the line. */
	public static void awaitLog(String line) throws Exception {
		Path log = Path.of("/tmp/dconsole.log");
		for (int tries = 0; tries < 100; tries++) {
			if (Files.exists(log) && Files.readAllLines(log).contains(line)) {
				return;
			}
			Thread.sleep(100);
		}
		fail("/tmp/dconsole.log has no line " + line);
	}
}
